/*
 * Supplies board theme rows for a spinner, with a name and a preview image. The closed view and
 * the dropdown both use the same theme row layout. Each inflated row stores a
 * ChessBoardThemeHolder in its tag, so a recycled row reuses the views that were already looked
 * up.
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
import com.calvelix.chess.utils.BoardTheme;

public class ChessBoardThemeAdapter extends ArrayAdapter<BoardTheme> {
    public ChessBoardThemeAdapter(Context context, BoardTheme[] themes) {
        super(context, R.layout.canvas_theme_dropdown_row, themes);
    }

    /**
     * Binds the same fields as getView, but checks the image resource before setting it.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater  inflater = LayoutInflater.from(getContext());
        BoardTheme theme = getItem(position);
        ChessBoardThemeHolder holder;
        View  parentView;

        // Only views tagged with this holder are reused. Any other convertView is ignored and a
        // new row is inflated.
        if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof ChessBoardThemeHolder)) {
            parentView = convertView;
            holder = (ChessBoardThemeHolder)parentView.getTag();
        } else {
            parentView = inflater.inflate(R.layout.canvas_theme_dropdown_row, parent, false);
            holder = new ChessBoardThemeHolder(parentView);
            parentView.setTag(holder);
        }

        // Set the text
        holder.name.setText(theme.getName());

        // Show the image only when the theme has one
        int imageRes = theme.getImageRes();

        // Visibility is set on every bind, because a recycled row may have been hidden for a theme
        // without an image. For example, a resource id of 0 hides the image and skips
        // setImageResource, so the old drawable stays on the hidden view.
        holder.image.setVisibility((imageRes <= 0) ? View.GONE : View.VISIBLE);

        if (imageRes > 0) {
            holder.image.setImageResource(theme.getImageRes());
        }
        return parentView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater  inflater = LayoutInflater.from(getContext());
        BoardTheme theme = getItem(position);
        ChessBoardThemeHolder holder;
        View    parentView;

        if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof ChessBoardThemeHolder)) {
            parentView = convertView;
            holder = (ChessBoardThemeHolder)parentView.getTag();
        } else {
            parentView = inflater.inflate(R.layout.canvas_theme_dropdown_row, parent, false);
            holder = new ChessBoardThemeHolder(parentView);
            parentView.setTag(holder);
        }

        // Set the text
        holder.name.setText(theme.getName());

        // Set the image
        holder.image.setImageResource(theme.getImageRes());

        return parentView;
    }

    /**
     * Private holder for the name and image views of a theme row. The lookup runs once per
     * inflated row.
     */
    private class ChessBoardThemeHolder {
        public TextView name;
        public ImageView image;

        public ChessBoardThemeHolder(View convertView) {
            name = convertView.findViewById(R.id.dialog_canvas_theme_name);
            image = convertView.findViewById(R.id.dialog_canvas_theme_image);
        }
    }
}
