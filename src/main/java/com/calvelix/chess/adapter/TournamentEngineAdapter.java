/*
 * Lists the engines entered in a tournament. Each row shows the entry's name, the friendly name of
 * its executable, and an author line built from a format string resource. ArrayAdapter works
 * directly on the list given to the constructor, so updateEngines clears and refills that same
 * list.
 */
package com.calvelix.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.tournament.EngineEntry;

import java.util.List;

public class TournamentEngineAdapter extends ArrayAdapter<EngineEntry> {

    public TournamentEngineAdapter(Context ctx, List<EngineEntry> engines) {
        super(ctx, R.layout.tournament_engine_row, engines);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        EngineEntry e = getItem(position);

        View row = null;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ChessTournamentEngineHolder) {
            row = convertView;
        }

        ChessTournamentEngineHolder holder = null;

        if (row != null) {
            holder = (ChessTournamentEngineHolder)row.getTag();
        } else {
            row = inflater.inflate(R.layout.tournament_engine_row, parent, false);
            holder = new ChessTournamentEngineHolder(row);
            row.setTag(holder);
        }

        holder.name.setText(e.getName());
        holder.actualName.setText(e.getExecutable().getFriendlyName());
        // message_engine_by is used as a format string whose placeholder String.format fills with
        // the executable's author, in the default locale.
        holder.author.setText(String.format(getContext().getString(R.string.message_engine_by), e.getExecutable().getAuthor()));

        return row;
    }

    public void updateEngines(Iterable<EngineEntry> engines) {
        // Because the constructor's list is the backing store, this clear and the adds below also
        // change the caller's list.
        clear();
        for (EngineEntry e : engines) {
            add(e);
        }
        notifyDataSetChanged();
    }

    /**
     * The tournament_engine_row layout must define all three ids that getView binds.
     */
    public class ChessTournamentEngineHolder {
        public TextView name;
        public TextView actualName;
        public TextView author;

        public ChessTournamentEngineHolder(View row) {
            name = (TextView)row.findViewById(R.id.tournament_engine_name);
            actualName = (TextView)row.findViewById(R.id.tournament_engine_actual_name);
            author = (TextView)row.findViewById(R.id.tournament_engine_author);
        }
    }
}
