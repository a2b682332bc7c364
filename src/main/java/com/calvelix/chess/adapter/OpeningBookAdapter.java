/*
 * Shows opening books in a spinner, grouped by where each book came from. updateBooks orders the
 * list by source, in BookSource declaration order, and by name within each source. getDropDownView
 * relies on that grouping to put a source header above the first book of each group. The closed
 * view shows only the name. Each dropdown row also has a close button that unregisters the book at
 * the position stored in the button's tag.
 */
package com.calvelix.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.openingbook.BookSource;
import com.calvelix.chess.openingbook.OpeningBook;
import com.calvelix.chess.openingbook.OpeningBooks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpeningBookAdapter extends ArrayAdapter<OpeningBook> {

    public OpeningBookAdapter(Context ctx) {
        super(ctx, android.R.layout.simple_spinner_item, new ArrayList<OpeningBook>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        OpeningBook entry = getItem(position);

        View row = null;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ChessOpeningBookHolder) {
            row = convertView;
        }

        ChessOpeningBookHolder holder = null;

        if (row != null) {
            holder = (ChessOpeningBookHolder)row.getTag();
        } else {
            row = inflater.inflate(R.layout.chess_opening_book_row, parent, false);
            holder = new ChessOpeningBookHolder(row);
            row.setTag(holder);
        }

        holder.name.setText(entry.getName());

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        OpeningBook entry = getItem(position);

        // Determine whether we should display a separator or not based on book source
        BookSource src = entry.getSource();
        // A header appears where the source changes from the row above. With sources A, A, B, the
        // rows at positions 0 and 2 get a header and the row at 1 does not. This gives one header
        // per source only if equal sources are adjacent, which updateBooks arranges.
        boolean canShowSep = false;
        if (position == 0) {
            canShowSep = true;
        }
        if (position > 0) {
            OpeningBook prev = getItem(position - 1);
            if (src != prev.getSource()) {
                canShowSep = true;
            }
        }

        View row = null;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ChessOpeningBookDropdownHolder) {
            row = convertView;
        }

        ChessOpeningBookDropdownHolder holder = null;

        if (row != null) {
            holder = (ChessOpeningBookDropdownHolder)row.getTag();
        } else {
            row = inflater.inflate(R.layout.chess_opening_book_dropdown_row, parent, false);
            holder = new ChessOpeningBookDropdownHolder(row);
            row.setTag(holder);
        }

        // The separator is shown or hidden on every bind because a recycled row may still be in
        // the other state from its previous position. When it is hidden, the source text is left
        // unchanged.
        if (canShowSep) {
            holder.source.setText(ChessLabels.describeBookSource(getContext(), src));
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        holder.name.setText(entry.getName());

        // The position is stored on the button at each bind because the click listener is attached
        // once per holder and must learn which row it currently belongs to.
        holder.closeButton.setTag(position);

        // Only show the close button on books that are not built in
        int closeVisibility = View.GONE;
        if (entry.getSource() != BookSource.BUILT_IN) {
            closeVisibility = View.VISIBLE;
        }
        // Visibility is set in both cases so that a recycled row does not keep the button state of
        // another book.
        holder.closeButton.setVisibility(closeVisibility);

        return row;
    }

    public void updateBooks(Iterable<OpeningBook> books) {
        // Buckets the books by source so each group can be sorted on its own. A source with no
        // books gets no key and adds nothing.
        Map<BookSource, List<OpeningBook>> bookMap = new HashMap<BookSource, List<OpeningBook>>();
        for (OpeningBook b : books) {
            BookSource src = b.getSource();
            if (!bookMap.containsKey(src)) {
                bookMap.put(src, new ArrayList<OpeningBook>());
            }
            bookMap.get(src).add(b);
        }

        clear();
        // Iterating BookSource.values() instead of the map fixes the group order to the enum's
        // declaration order, because HashMap iteration order is unspecified.
        for (BookSource src : BookSource.values()) {
            if (bookMap.containsKey(src)) {
                List<OpeningBook> sortedBooks = bookMap.get(src);

                // Within one source, books are ordered by the natural compareTo order of their
                // names.
                Comparator<OpeningBook> c = (OpeningBook b1, OpeningBook b2) -> b1.getName().compareTo(b2.getName());

                Collections.sort(sortedBooks, c);

                for (OpeningBook b : sortedBooks) {
                    add(b);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the views of a dropdown row. The close listener is attached once, here. At click time
     * it reads the position from the button tag and checks it against the current count, so a tag
     * beyond the end of a list that has since shrunk is ignored.
     */
    public class ChessOpeningBookDropdownHolder {
        public LinearLayout separator;
        public TextView source;
        public TextView name;
        public ImageButton closeButton;

        public ChessOpeningBookDropdownHolder(View row) {
            separator = (LinearLayout)row.findViewById(R.id.chess_opening_book_separator);
            source = (TextView)row.findViewById(R.id.chess_opening_book_source);
            name = (TextView)row.findViewById(R.id.chess_opening_book_name);
            closeButton = (ImageButton)row.findViewById(R.id.chess_opening_book_close_button);
            // The lambda reaches the enclosing adapter through owner(), so a click resolves the
            // position against the adapter's items and context as they are at that moment.
            ChessOpeningBookDropdownHolder holder = this;
            closeButton.setOnClickListener(v -> {
                if (v.getTag() != null && v.getTag() instanceof Integer) {
                    int idx = (Integer) v.getTag();
                    if (idx >= 0 && idx < holder.owner().getCount()) {
                        OpeningBooks.unregisterBook(holder.owner().getContext(), holder.owner().getItem(idx), false);
                    }
                }
            });
        }

        private OpeningBookAdapter owner() {
            return OpeningBookAdapter.this;
        }
    }

    public class ChessOpeningBookHolder {
        public TextView name;

        public ChessOpeningBookHolder(View row) {
            name = (TextView)row.findViewById(R.id.chess_opening_book_row_name);
        }
    }
}
