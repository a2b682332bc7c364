/*
 * Lists tournaments in a spinner by their configured name. Dropdown rows add a close button, shown
 * only when the tournament allows the close command. A click goes through
 * TournamentDropdownClickListener, which reads the row position from the button tag and sends
 * close to the tournament at that position. updateTournaments replaces the contents in the order
 * the iterable gives them, without sorting.
 */
package com.calvelix.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.tournament.Tournament;
import com.calvelix.chess.tournament.TournamentCommand;

import java.util.ArrayList;

public class TournamentAdapter extends ArrayAdapter<Tournament> {

    public TournamentAdapter(Context ctx) {
        super(ctx, android.R.layout.simple_spinner_item, new ArrayList<Tournament>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Tournament t = getItem(position);

        View row = null;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ChessTournamentHolder) {
            row = convertView;
        }

        ChessTournamentHolder holder = null;

        if (row != null) {
            holder = (ChessTournamentHolder)row.getTag();
        } else {
            row = inflater.inflate(R.layout.tournament_row, parent, false);
            holder = new ChessTournamentHolder(row);
            row.setTag(holder);
        }

        holder.name.setText(t.getConfig().getName());

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Tournament t = getItem(position);

        View row = null;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ChessTournamentDropdownHolder) {
            row = convertView;
        }

        ChessTournamentDropdownHolder holder = null;

        if (row != null) {
            holder = (ChessTournamentDropdownHolder)row.getTag();
        } else {
            row = inflater.inflate(R.layout.tournament_dropdown_row, parent, false);
            holder = new ChessTournamentDropdownHolder(row);
            row.setTag(holder);
        }

        holder.name.setText(t.getConfig().getName());

        // The tag is refreshed on every bind because the listener is created once per holder and
        // the row may be recycled for another position.
        holder.closeButton.setTag(position);

        int closeVisibility = View.GONE;
        // The boolean result of isCommandAllowed(CLOSE) decides whether the close button is shown. This
        // call runs on every bind of a dropdown row.
        if (t.isCommandAllowed(TournamentCommand.CLOSE)) {
            closeVisibility = View.VISIBLE;
        }
        // Set in both cases so that a recycled row does not keep the button state of another
        // tournament.
        holder.closeButton.setVisibility(closeVisibility);

        return row;
    }

    /**
     * Clears and refills in iteration order, so an empty iterable leaves the spinner empty.
     */
    public void updateTournaments(Iterable<Tournament> tournaments) {
        clear();
        for (Tournament t : tournaments) {
            add(t);
        }
        notifyDataSetChanged();
    }

    public class ChessTournamentHolder {
        public TextView name;

        public ChessTournamentHolder(View row) {
            name = (TextView)row.findViewById(R.id.tournament_name);
        }
    }

    /**
     * Both holders look up the same tournament_name id, so each of the two row layouts must define
     * it.
     */
    public class ChessTournamentDropdownHolder {
        public TextView name;
        public ImageButton closeButton;

        public ChessTournamentDropdownHolder(View row) {
            name = (TextView)row.findViewById(R.id.tournament_name);

            closeButton = (ImageButton)row.findViewById(R.id.tournament_close_button);
            // The listener keeps the enclosing adapter, so a click resolves the position against
            // the adapter's current items, not the items at bind time.
            closeButton.setOnClickListener(new TournamentDropdownClickListener(this, TournamentAdapter.this));
        }
    }
}
