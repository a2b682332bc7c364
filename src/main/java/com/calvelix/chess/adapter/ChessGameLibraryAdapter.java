/*
 * Lists registered game libraries in a spinner. The closed view shows a library name. The dropdown
 * groups libraries under one header per LibrarySource, and each row has a close button that
 * unregisters its library. setLibraries orders the list by source in enum declaration order and by
 * name within each source. This keeps equal sources next to each other, which the dropdown's
 * previous-row check needs. The close action is handled inline here and calls GameLibraries
 * directly.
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
import com.calvelix.chess.library.GameLibraries;
import com.calvelix.chess.library.GameLibraryDefinition;
import com.calvelix.chess.library.LibrarySource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChessGameLibraryAdapter extends ArrayAdapter<GameLibraryDefinition> {
    public ChessGameLibraryAdapter(Context context) {
        // Starts with an empty list. Its content comes from setLibraries.
        super(context, android.R.layout.simple_spinner_item, new ArrayList<>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        GameLibraryDefinition item = getItem(position);
        ChessGameLibraryHolder holder;
        View parentView;

        if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof ChessGameLibraryHolder)) {
            parentView = convertView;
            holder = (ChessGameLibraryHolder)parentView.getTag();
        } else {
            parentView = inflater.inflate(R.layout.chess_game_library_row, parent, false);
            holder = new ChessGameLibraryHolder(parentView);
            parentView.setTag(holder);
        }

        // Show the library name
        holder.name.setText(item.getName());

        return parentView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        GameLibraryDefinition item = getItem(position);
        LibrarySource source = item.getSource();
        // Sources are compared by identity as enum constants. With sources S, S, T, rows 0 and 2
        // get the header.
        boolean firstInSection = position == 0;

        if (position > 0) {
            firstInSection = source != getItem(position - 1).getSource();
        }

        ChessGameLibraryDropdownHolder holder;
        View parentView;

        // Only a view tagged with this holder type is rebound. Any other view is replaced by a
        // newly inflated row.
        if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof ChessGameLibraryDropdownHolder)) {
            parentView = convertView;
            holder = (ChessGameLibraryDropdownHolder)parentView.getTag();
        } else {
            parentView = inflater.inflate(R.layout.chess_game_library_dropdown_row, parent, false);
            holder = new ChessGameLibraryDropdownHolder(parentView);
            parentView.setTag(holder);
        }

        // Show the source header only for the first library of each source
        if (firstInSection) {
            holder.source.setText(ChessLabels.describeLibrarySource(getContext(), source));
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        // Configure
        holder.name.setText(item.getName());
        // The position tag is refreshed at every bind, so the listener set when the row was
        // inflated acts on the library now shown.
        holder.closeButton.setTag(position);
        // Every library row shows its close button.
        holder.closeButton.setVisibility(View.VISIBLE);

        return parentView;
    }

    public void setLibraries(Iterable<GameLibraryDefinition> libraries) {
        // Groups the libraries by LibrarySource. The map's iteration order is irrelevant, because
        // the output follows LibrarySource.values().
        Map<LibrarySource, List<GameLibraryDefinition>> byCategory = new HashMap<>();

        // Group the libraries by source
        for (GameLibraryDefinition library : libraries) {
            LibrarySource source = library.getSource();

            if (!byCategory.containsKey(source)) {
                byCategory.put(source, new ArrayList<>());
            }

            byCategory.get(source).add(library);
        }

        // Clearing comes after grouping. An empty iterable leaves the adapter empty.
        clear();

        for (LibrarySource source : LibrarySource.values()) {
            if (byCategory.containsKey(source)) {
                List<GameLibraryDefinition> collection = byCategory.get(source);

                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                Collections.sort(collection, (o1, o2) -> o1.getName().compareTo(o2.getName()));

                for (GameLibraryDefinition library : collection) {
                    add(library);
                }
            }
        }

        notifyDataSetChanged();
    }

    public class ChessGameLibraryHolder {
        public TextView name;

        public ChessGameLibraryHolder(View parent) {
            name = parent.findViewById(R.id.chess_game_library_row_name);
        }
    }

    public class ChessGameLibraryDropdownHolder {
        public LinearLayout separator;
        public TextView source;
        public TextView name;
        public ImageButton closeButton;

        public ChessGameLibraryDropdownHolder(View parent) {
            separator = parent.findViewById(R.id.chess_game_library_separator);
            source = parent.findViewById(R.id.chess_game_library_source);
            name = parent.findViewById(R.id.chess_game_library_name);
            closeButton = parent.findViewById(R.id.chess_game_library_close_button);

            // The tag is read when the button is clicked and is checked against the current count.
            // This matters because the list may have shrunk since the row was bound.
            closeButton.setOnClickListener(view -> {
                if ((view.getTag() != null) && (view.getTag() instanceof Integer)) {
                    int position = (Integer)view.getTag();

                    if ((position >= 0) && (position < adapter().getCount())) {
                        GameLibraries.unregister(adapter().getContext(), adapter().getItem(position), false);
                    }
                }
            });
        }

        /**
         * Gives the lambda a named way to reach the outer adapter instance.
         */
        private ChessGameLibraryAdapter adapter() {
            return ChessGameLibraryAdapter.this;
        }
    }


}
