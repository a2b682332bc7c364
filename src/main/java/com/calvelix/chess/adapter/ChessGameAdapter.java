/*
 * Shows the open chess games in a spinner. The closed view shows one game's title, plus a marker
 * image when the game is not interactive. The dropdown groups games under category headers and
 * gives each row a close button. setGames rebuilds the list in GameCategory declaration order,
 * sorted by title within each category, so the dropdown's header check against the previous row
 * works. Close taps go through ChessGameDropdownClickListener to the GameController passed to the
 * constructor.
 */
package com.calvelix.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;
import com.calvelix.chess.activities.options.GameCategory;
import com.calvelix.chess.game2.AbstractChessGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChessGameAdapter extends ArrayAdapter<AbstractChessGame> {
    /**
     * Receives close requests from the dropdown rows. It is package-private so the click listener
     * can reach it.
     */
    GameController callback;

    // Constructor
    public ChessGameAdapter(Context context, GameController callback) {
        // Starts empty and is filled by setGames. Both view methods inflate their own layouts.
        super(context, android.R.layout.simple_spinner_item, new ArrayList<AbstractChessGame>());
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        AbstractChessGame item = getItem(position);
        ChessGameHolder holder;
        View parentView;

        if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof ChessGameHolder)) {
            parentView = convertView;
            holder = (ChessGameHolder)parentView.getTag();
        } else {
            parentView = inflater.inflate(R.layout.chess_game_row, parent, false);
            holder = new ChessGameHolder(parentView);
            parentView.setTag(holder);
        }

        // Show the title and mark games that are not interactive
        holder.title.setText(item.toString());
        holder.image.setVisibility(item.isInteractive() ? View.GONE : View.VISIBLE);

        return parentView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        AbstractChessGame item = getItem(position);
        GameCategory category = GameCategory.categoryOf(item);
        // A header starts at position 0 and wherever the category differs from the previous
        // game's. With categories X, X, Y, only rows 0 and 2 show a header.
        boolean firstInSection = position == 0;

        if (position > 0) {
            firstInSection = category != GameCategory.categoryOf(getItem(position - 1));
        }

        ChessGameDropdownHolder holder;
        View parentView;

        if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof ChessGameDropdownHolder)) {
            parentView = convertView;
            holder = (ChessGameDropdownHolder)parentView.getTag();
        } else {
            parentView = inflater.inflate(R.layout.chess_game_dropdown_row, parent, false);
            holder = new ChessGameDropdownHolder(parentView);
            parentView.setTag(holder);
        }

        // Configure
        if (firstInSection) {
            holder.category.setText(category.label(getContext()));
            holder.image.setVisibility(item.isInteractive() ? View.GONE : View.VISIBLE);
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        holder.title.setText(item.toString());
        // The position is stored on the button at every bind. The one listener created with the
        // holder therefore reads the game now shown, even after the row is recycled.
        holder.closeButton.setTag(position);
        holder.closeButton.setVisibility(item.canFinishGame() ? View.VISIBLE : View.GONE);

        return parentView;
    }

    public void setGames(Iterable<AbstractChessGame> items) {
        // Games are first put into buckets by category. The map's order does not matter, because
        // the output follows the enum order below.
        Map<GameCategory, List<AbstractChessGame>> byCategory = new HashMap<>();

        // Separate the games into the correct arrays
        for (AbstractChessGame game : items) {
            GameCategory category = GameCategory.categoryOf(game);

            if (!byCategory.containsKey(category)) {
                byCategory.put(category, new ArrayList<>());
            }

            byCategory.get(category).add(game);
        }

        // Clearing happens only after grouping has finished. An empty iterable leaves the adapter
        // empty.
        clear();

        // GameCategory.values() gives categories in declaration order, and categories with no
        // games are skipped. Each bucket is sorted by toString, so titles B, A in one category are
        // added as A, B.
        for (GameCategory category : GameCategory.values()) {
            if (byCategory.containsKey(category)) {
                List<AbstractChessGame> collection = byCategory.get(category);

                Collections.sort(collection, (o1, o2) -> o1.toString().compareTo(o2.toString()));

                for (AbstractChessGame game : collection) {
                    add(game);
                }
            }
        }

        notifyDataSetChanged();
    }

    public class ChessGameHolder {
        public TextView title;
        public ImageView image;

        public ChessGameHolder(View parent) {
            title = parent.findViewById(R.id.chess_game_row_title);
            image = parent.findViewById(R.id.chess_game_row_image);
        }
    }

    public class ChessGameDropdownHolder {
        public LinearLayout separator;
        public TextView category;
        public TextView title;
        public ImageView image;
        public ImageButton closeButton;

        public ChessGameDropdownHolder(View parent) {
            separator = parent.findViewById(R.id.chess_game_separator);
            category = parent.findViewById(R.id.chess_game_category);
            title = parent.findViewById(R.id.chess_game_title);
            image = parent.findViewById(R.id.chess_game_row_image);
            closeButton = parent.findViewById(R.id.chess_game_close_button);

            // The listener is attached once, when the row is inflated, and keeps this holder and
            // the outer adapter.
            closeButton.setOnClickListener(new ChessGameDropdownClickListener(this, ChessGameAdapter.this));
        }
    }
}
