/*
 * Lists the candidate moves from an opening book, with the highest weight first. updateEntries
 * copies the entries and sorts them by descending weight before adding them. getView shows each
 * move in SAN, its weight as a percentage, and a two-part bar whose split follows the weight.
 */
package com.calvelix.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.openingbook.BookEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OpeningBookEntryAdapter extends ArrayAdapter<BookEntry> {

    public OpeningBookEntryAdapter(Context ctx) {
        super(ctx, R.layout.opening_book_entry_row, new ArrayList<BookEntry>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        BookEntry entry = getItem(position);

        View row = null;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ChessOpeningBookEntryHolder) {
            row = convertView;
        }

        ChessOpeningBookEntryHolder holder = null;

        if (row != null) {
            holder = (ChessOpeningBookEntryHolder)row.getTag();
        } else {
            row = inflater.inflate(R.layout.opening_book_entry_row, parent, false);
            holder = new ChessOpeningBookEntryHolder(row);
            row.setTag(holder);
        }

        // The weight is treated as a fraction and shown with at most one decimal, so 0.4567
        // becomes "45.7%" and 0.5 becomes "50%".
        DecimalFormat df = new DecimalFormat("0.#");
        double entryWeight = entry.getWeight();
        holder.algebraic.setText(entry.getMove().getSan());
        holder.weight.setText(String.format("%s%%", df.format(entryWeight * 100)));
        // Both bar parts get zero width and a layout weight, so the parent LinearLayout splits its
        // width in the ratio weight to 1 - weight. A weight of 0.25 fills a quarter of the bar.
        holder.barActive.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (float)entryWeight));
        holder.barInactive.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (float)(1.0 - entryWeight)));

        return row;
    }

    public void updateEntries(Iterable<BookEntry> entries) {
        // Replaces all entries. A null iterable only clears the list.
        clear();

        List<BookEntry> bookEntries = new ArrayList<BookEntry>();
        if (entries != null) {
            for (BookEntry be : entries) {
                bookEntries.add(be);
            }
        }

        // Sort for highest probability of play to be first
        Comparator<BookEntry> comp = (BookEntry be1, BookEntry be2) -> {
            // Returns 1 when the first weight is smaller, which puts larger weights earlier, so
            // 0.7 sorts before 0.2.
            if (be1.getWeight() < be2.getWeight()) {
                return 1;
            } else if (be1.getWeight() > be2.getWeight()) {
                return -1;
            }
            return 0;
        };
        // Collections.sort is stable, so moves with equal weight keep the order in which they
        // arrived.
        Collections.sort(bookEntries, comp);

        for (BookEntry be : bookEntries) {
            add(be);
        }
        notifyDataSetChanged();
    }

    /**
     * The row layout must define all four ids. The two bar views must sit in a LinearLayout,
     * because getView gives them LinearLayout parameters.
     */
    public class ChessOpeningBookEntryHolder {
        public TextView algebraic;
        public TextView weight;
        public View barActive;
        public View barInactive;

        public ChessOpeningBookEntryHolder(View row) {
            algebraic = (TextView)row.findViewById(R.id.fragment_opening_book_valid_move_row_algebraic);
            weight = (TextView)row.findViewById(R.id.fragment_opening_book_valid_move_row_weight);
            barActive = row.findViewById(R.id.fragment_opening_book_valid_move_row_bar_active);
            barInactive = row.findViewById(R.id.fragment_opening_book_valid_move_row_bar_inactive);
        }
    }
}
