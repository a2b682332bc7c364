/*
 * Backs a spinner of numeric levels made of LevelItem objects. populateRange refills the list with
 * consecutive levels from min to max. The dropdown shows each item's full label, while the
 * collapsed view shows only the number, or a full-strength string for level -1.
 */
package com.calvelix.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvelix.chess.R;

import java.util.List;

public class IntRangeAdapter extends ArrayAdapter<LevelItem> {


    private boolean compact;

    public IntRangeAdapter(Context context, boolean compact){
        // The -1 resource ids are never inflated, because both view methods are overridden and
        // pick their own layouts.
        super(context,-1,-1);
        this.compact = compact;
    }

    public IntRangeAdapter(Context context, boolean compact, List<LevelItem> objects) {
        super(context, R.layout.spinner_dropdown_item, objects);
        this.compact = compact;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater=LayoutInflater.from(getContext());
        View row;
        LevelItem item = getItem(position);

        if(convertView!=null){
            row = convertView;
        }else{
            row = inflater.inflate(R.layout.spinner_dropdown_item,parent,false);
        }

        ((TextView) row).setText(item.getLabel());

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater=LayoutInflater.from(getContext());
        View row;

        LevelItem item = getItem(position);

        if(convertView!=null){
            row = convertView;
        }else{
            // In compact mode the collapsed view uses the smaller dropdown layout as well.
            row = inflater.inflate(compact? R.layout.spinner_dropdown_item : R.layout.spinner_item,parent,false);
        }

        // A level of -1 is shown as the full-strength string instead of a number.
        if(item.getLevel()!=-1) {
            ((TextView) row).setText(Integer.toString(item.getLevel()));
        }else {
            ((TextView) row).setText(getContext().getString(R.string.dialog_configure_engine_full_strength));
        }

        return row;

    }

    // Fills the adapter with min..max and returns the position of currentSetting, or -1
    public int populateRange(int min, int max, int currentSetting){
        clear();

        int index = -1;

        // Negative bounds leave the adapter empty and return -1. For min 3, max 5 and current 4,
        // the items are 3, 4 and 5 and the result is 1.
        if(min>=0 && max>=0){
            for(int x=min;x<=max;x++){
                add(new LevelItem(getContext(), x, min, max));
                if(x==currentSetting){
                    index = getCount() - 1;
                }
            }
        }

        return index;

    }
}
