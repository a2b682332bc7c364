/*
 * Supplies the rows for a spinner of analysis engines. getView builds the collapsed row from
 * analysis_engine_row and getDropDownView builds each open-list row from
 * analysis_engine_dropdown_row. Both then fill an AnalysisEngineHolder through bindRow with the
 * engine's icon and name. Every inflated row stores its holder as its view tag, and the holder's
 * dropDown flag decides whether a recycled view can be reused or must be inflated again.
 */
package com.calvelix.chess.fragments.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.presenter.EngineEntry;

import java.util.List;

public class AnalysisEngineAdapter extends ArrayAdapter<EngineEntry> {

    public AnalysisEngineAdapter(Context context, List<EngineEntry> engines) {
        super(context, R.layout.analysis_engine_row, engines);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        EngineEntry item = getItem(position);

        AnalysisEngineHolder holder;
        // A new drop-down row is inflated when there is nothing to recycle, when the recycled view
        // has no holder, or when its holder came from a collapsed row; any non-null tag is cast to
        // AnalysisEngineHolder, so other tags would throw.
        if (convertView == null || convertView.getTag() == null || ((AnalysisEngineHolder)convertView.getTag()).dropDown == false) {
            convertView = inflater.inflate(R.layout.analysis_engine_dropdown_row, null, false);
            holder = new AnalysisEngineHolder(convertView);
            holder.dropDown = true;
            convertView.setTag(holder);
        }
        else {
            holder = (AnalysisEngineHolder) convertView.getTag();
        }

        bindRow(item, holder);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        EngineEntry item = getItem(position);

        AnalysisEngineHolder holder;
        // Mirror of the drop-down check: a recycled view is reused here only if its holder is
        // marked as a collapsed row.
        if (convertView == null || convertView.getTag() == null || ((AnalysisEngineHolder)convertView.getTag()).dropDown == true) {
            convertView = inflater.inflate(R.layout.analysis_engine_row, null, false);
            holder = new AnalysisEngineHolder(convertView);
            holder.dropDown = false;
            convertView.setTag(holder);
        }
        else {
            holder = (AnalysisEngineHolder) convertView.getTag();
        }

        bindRow(item, holder);
        return convertView;
    }

    private void bindRow(EngineEntry item, AnalysisEngineHolder holder) {
        // The engine's icon is applied as the background of roleView rather than as image content,
        // which is why roleView can be a plain View.
        holder.roleView.setBackgroundResource(item.getEngine().getIconRes());
        holder.nameView.setText(item.getName());
    }


    public class AnalysisEngineHolder {
        public View roleView;
        public TextView nameView;
        // Set when the holder belongs to a drop-down row, so rows are not reused across the two layouts
        public boolean dropDown;

        /**
         * Both layouts must contain these two ids; if either lookup returns null, bindRow throws
         * when it writes to that view.
         */
        public AnalysisEngineHolder(View row) {
            roleView = row.findViewById(R.id.analysis_engine_role);
            nameView = row.findViewById(R.id.analysis_engine_name);
        }
    }
}
