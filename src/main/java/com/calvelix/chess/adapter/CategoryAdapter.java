/*
 * Adapts a list of LabeledSection items for a spinner. The closed view shows one line that joins
 * an item's title and category. The dropdown groups items under a header that appears only where
 * the title differs from the item above. Grouping looks only at neighbours, so items with equal
 * titles must already sit next to each other, or one title gets several headers. Each row keeps a
 * holder in its tag, so a recycled row skips the findViewById lookups.
 */
package com.calvelix.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.options.LabeledSection;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<LabeledSection> {
    public CategoryAdapter(Context context, List<LabeledSection> items) {
        super(context, R.layout.category_row, items);
    }

    /**
     * Compares the resolved title with the item just above. For titles A, A, B, positions 0 and 2
     * return true and position 1 returns false. Position 0 always starts a section.
     */
    private boolean isFirstInSection(int position) {
        LabeledSection item = getItem(position);

        if (position > 0) {
            LabeledSection previous = getItem(position - 1);

            return !item.title(getContext()).equals(previous.title(getContext()));
        }

        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LabeledSection  item = getItem(position);
        CategoryHolder holder;
        View    parentView;

        // A recycled view is reused only when its tag holds this holder type. Otherwise a fresh
        // row is inflated and its holder is stored in the tag.
        if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof CategoryHolder)) {
            parentView = convertView;
            holder = (CategoryHolder)parentView.getTag();
        } else {
            parentView = inflater.inflate(R.layout.category_row, parent, false);
            holder = new CategoryHolder(parentView);
            parentView.setTag(holder);
        }

        // Place the text into the default space
        holder.text.setText(String.format("%s: %s", item.title(getContext()), item.category(getContext())));

        return parentView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater  inflater = LayoutInflater.from(getContext());
        LabeledSection  item = getItem(position);
        CategoryDropdownHolder holder;
        View    parentView;
        boolean firstInSection = isFirstInSection(position);

        if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof CategoryDropdownHolder)) {
            parentView = convertView;
            holder = (CategoryDropdownHolder)parentView.getTag();
        } else {
            parentView = inflater.inflate(R.layout.category_dropdown_row, parent, false);
            holder = new CategoryDropdownHolder(parentView);
            parentView.setTag(holder);
        }

        // The separator is hidden in the else branch because a recycled row may still show a
        // header from the item it showed before.
        if (firstInSection) {
            holder.separator.setText(item.title(getContext()));
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        // Place the text into the default space
        holder.title.setText(item.category(getContext()));

        return parentView;
    }

    public class CategoryHolder {
        public TextView text;

        public CategoryHolder(View parent) {
            text = parent.findViewById(android.R.id.text1);
        }
    }

    public class CategoryDropdownHolder {
        public TextView separator;
        public TextView title;

        public CategoryDropdownHolder(View parent) {
            separator = parent.findViewById(R.id.separator);
            title = parent.findViewById(R.id.title);
        }
    }
}
