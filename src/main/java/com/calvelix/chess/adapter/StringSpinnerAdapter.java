/*
 * Shows plain strings in a spinner. It inflates spinner_item for the closed view and
 * spinner_dropdown_item for dropdown rows. Both methods cast the row itself to TextView, so the
 * root of each layout must be a TextView.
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

public class StringSpinnerAdapter extends ArrayAdapter<String> {
    public StringSpinnerAdapter(Context context, List<String> items) {
        // This resource is not used for drawing, because both view methods inflate their own
        // layouts.
        super(context, R.layout.spinner_dropdown_item, items);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater  inflater = LayoutInflater.from(getContext());
        String item = getItem(position);
        TextView myText;

        // Any non-null convertView is reused as it is, with no tag check, and is cast straight to
        // TextView.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
        }
        myText = (TextView)convertView;

        // Place the text into the default space
        myText.setText(item);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater  inflater = LayoutInflater.from(getContext());
        String item = getItem(position);
        TextView myText;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
        }
        myText = (TextView)convertView;

        // Place the text into the default space
        myText.setText(item);

        return convertView;
    }
}
