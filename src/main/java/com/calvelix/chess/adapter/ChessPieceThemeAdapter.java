/*
 * Renders an array of piece themes as rows with a localized name and an icon, for both the closed
 * selector and its dropdown list. Both row methods inflate the same row layout and bind the same
 * holder type, so a row built by one can be recycled by the other. A recycled view is used only
 * when its tag is that holder; otherwise a new row is inflated and tagged, so the child lookups
 * run once per row.
 */
package com.calvelix.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.utils.PieceTheme;

public class ChessPieceThemeAdapter extends ArrayAdapter<PieceTheme> {
    /**
     * Caches the two child views of a row so that binding only sets text and image. The row layout
     * must contain both ids, or the binding calls are made on null views.
     */
    private class ChessPieceThemeHolder {
        public TextView name;
        public ImageView image;

        public ChessPieceThemeHolder(View view) {
            name = (TextView) view.findViewById(R.id.dialog_canvas_theme_name);
            image = (ImageView) view.findViewById(R.id.dialog_canvas_theme_image);
        }
    }

    public ChessPieceThemeAdapter(Context context, PieceTheme[] themes) {
        super(context, R.layout.canvas_theme_dropdown_row, themes);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        PieceTheme theme = getItem(position);

        View row = null;
        // A view whose tag is null or is not this holder cannot be bound, so it is dropped and a
        // new row is inflated.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ChessPieceThemeHolder) {
            row = convertView;
        }

        ChessPieceThemeHolder holder = null;

        if (row != null) {
            holder = (ChessPieceThemeHolder)row.getTag();
        } else {
            row = inflater.inflate(R.layout.canvas_theme_dropdown_row, parent, false);
            holder = new ChessPieceThemeHolder(row);
            row.setTag(holder);
        }

        // Both values are resource ids, so the text and the drawable are resolved from app
        // resources when the row is bound.
        holder.name.setText(theme.getNameRes());
        holder.image.setImageResource(theme.getIconRes());

        return row;
    }

    /**
     * Binds exactly as the dropdown row does. Name and icon are set on every call because a
     * recycled row still shows its previous theme.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        PieceTheme theme = getItem(position);

        View row = null;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ChessPieceThemeHolder) {
            row = convertView;
        }

        ChessPieceThemeHolder holder = null;

        if (row != null) {
            holder = (ChessPieceThemeHolder)row.getTag();
        } else {
            row = inflater.inflate(R.layout.canvas_theme_dropdown_row, parent, false);
            holder = new ChessPieceThemeHolder(row);
            row.setTag(holder);
        }

        holder.name.setText(theme.getNameRes());
        holder.image.setImageResource(theme.getIconRes());

        return row;
    }
}
