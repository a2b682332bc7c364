/*
 * Lists engine configurations by friendly name in a spinner. The adapter starts empty and is
 * filled through updateDefinitions. The closed and dropdown views differ only in the layout they
 * pass to bindView, which reuses a tagged row or inflates and tags a new one.
 */
package com.calvelix.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.engine.config.EngineConfig;

import java.util.ArrayList;

public class EngineDefinitionAdapter extends ArrayAdapter<EngineConfig> {

    public EngineDefinitionAdapter(Context context) {
        super(context, R.layout.spinner_item, new ArrayList<EngineConfig>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(R.layout.spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(R.layout.spinner_dropdown_item, position, convertView, parent);
    }

    /**
     * Replaces the whole contents by clearing the old entries first, so an empty iterable leaves
     * the spinner empty. The final notify refreshes the attached views once the batch is added.
     */
    public void updateDefinitions(Iterable<EngineConfig> defs) {
        clear();
        for (EngineConfig ec : defs) {
            add(ec);
        }
        notifyDataSetChanged();
    }

    /**
     * Every layout passed here must contain a TextView with android.R.id.text1, because the holder
     * looks up the label by that id.
     */
    private View bindView(int layout, int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        EngineConfig ec = getItem(position);

        View row = null;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ChessTournamentEngineDefinitionHolder) {
            row = convertView;
        }

        ChessTournamentEngineDefinitionHolder holder = null;

        if (row != null) {
            holder = (ChessTournamentEngineDefinitionHolder)row.getTag();
        } else {
            row = inflater.inflate(layout, parent, false);
            holder = new ChessTournamentEngineDefinitionHolder(row);
            row.setTag(holder);
        }

        holder.name.setText(ec.getFriendlyName());

        return row;
    }

    public class ChessTournamentEngineDefinitionHolder {
        public TextView name;

        public ChessTournamentEngineDefinitionHolder(View row) {
            name = (TextView)row.findViewById(android.R.id.text1);
        }
    }
}
