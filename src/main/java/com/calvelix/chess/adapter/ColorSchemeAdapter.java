/*
 * Supplies color scheme rows for a spinner, each showing a label, a light and dark checker preview
 * and, for custom schemes, a close button. getView and getDropDownView both go through buildView,
 * and only the collapsed view of a non-removable adapter uses the plain platform text row. The
 * adapter never removes anything itself: a close click looks up the scheme at the button's stored
 * position and reports it to the SchemeRemovedListener, which is left to change the list.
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
import com.calvelix.chess.preferences.ColorScheme;
import com.calvelix.chess.views.ColorCheckerViewer;

import java.util.List;

public class ColorSchemeAdapter extends ArrayAdapter<ColorScheme> {

    /**
     * Receives the scheme whose close button was clicked; the adapter does not take it out of its
     * own list.
     */
    public interface SchemeRemovedListener {
        void onSchemeRemoved(final ColorScheme scheme);
    }

    private SchemeRemovedListener removedListener;
    private boolean removable;

    public ColorSchemeAdapter(Context context, List<ColorScheme> objects, SchemeRemovedListener removedListener, boolean removable) {
        // The resource passed here is not what buildView inflates, since buildView always chooses
        // its own layout.
        super(context, removable ? R.layout.color_scheme_row : android.R.layout.simple_spinner_dropdown_item, objects);
        this.removedListener = removedListener;
        this.removable = removable;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return buildView(position, convertView, parent, true);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return buildView(position, convertView, parent, false);
    }

    private View buildView(int position, View convertView, ViewGroup parent, boolean dropDown) {
        LayoutInflater inflater=LayoutInflater.from(getContext());
        View row;
        ColorScheme item = getItem(position);

        // This plain text row is inflated fresh on each call and never reuses convertView.
        if(!removable && !dropDown){
            row = inflater.inflate(android.R.layout.simple_spinner_item,parent,false);
            ((TextView) row).setText(item.getLabel());

        }else{
            ColorSchemeHolder holder;

            // A recycled view is reused only when its tag is a holder, because rows from the plain
            // text branch carry no tag.
            if(convertView!=null && convertView.getTag()!=null && convertView.getTag() instanceof ColorSchemeHolder){
                row = convertView;
                holder = (ColorSchemeHolder) convertView.getTag();

            }else{

                row = inflater.inflate(R.layout.color_scheme_row,parent,false);
                holder = new ColorSchemeHolder(row);
                row.setTag(holder);
            }

            holder.nameText.setText(item.getLabel());
            // The close button carries its row position for the click handler
            holder.closeButton.setTag(position);
            // The button is hidden for schemes that are not custom and whenever no listener was
            // supplied.
            holder.closeButton.setVisibility(item.isCustom() && removedListener!=null?View.VISIBLE:View.GONE);

            holder.checkerViewer.setLightColor(item.getPrimaryColor());
            holder.checkerViewer.setDarkColor(item.getSecondaryColor());
        }

        return row;

    }

    private class ColorSchemeHolder{

        public TextView nameText;
        public ImageButton closeButton;
        public ColorCheckerViewer checkerViewer;

        public ColorSchemeHolder(final View view){
            nameText = (TextView) view.findViewById(R.id.dialog_color_scheme_name);
            closeButton = (ImageButton) view.findViewById(R.id.dialog_color_scheme_close_button);
            checkerViewer = (ColorCheckerViewer) view.findViewById(R.id.dialog_color_scheme_checker_viewer);

            final ColorSchemeHolder holder = this;
            // The position is read from the button's tag at click time, so a recycled row reports
            // the position it was last bound to; a position outside the current list is ignored.
            closeButton.setOnClickListener(view1 -> {
                if(view1.getTag()!=null && view1.getTag() instanceof Integer){
                    int position = (Integer) view1.getTag();
                    if(position>=0 && position<holder.outerAdapter().getCount() && holder.outerAdapter().removedListener!=null){
                        holder.outerAdapter().removedListener.onSchemeRemoved(holder.outerAdapter().getItem(position));
                    }
                }
            });
        }

        private ColorSchemeAdapter outerAdapter(){
            return ColorSchemeAdapter.this;
        }

    }


}
