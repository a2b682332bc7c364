/*
 * Keeps an engine combo property in step with its spinner. A String selection becomes the
 * property's value. A non-String selection, no selection, or the nothing-selected callback resets
 * the property.
 */
package com.calvelix.chess.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Called when an item is selected in a combo list.
 */

class EngineComboItemSelectListener implements AdapterView.OnItemSelectedListener {

    final EnginePropertiesActivity.EnginePropertyAdapter.EngineComboPropertyHolder holder;
    final EnginePropertiesActivity.EnginePropertyAdapter adapter;

    EngineComboItemSelectListener(EnginePropertiesActivity.EnginePropertyAdapter.EngineComboPropertyHolder holder,
                                  EnginePropertiesActivity.EnginePropertyAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Reads the spinner's current item instead of the position argument. The instanceof test
        // on its own already rejects null.
        if (holder.valueSpinner.getSelectedItem() != null &&
                holder.valueSpinner.getSelectedItem() instanceof String) {

            holder.property.setValue((String) holder.valueSpinner.getSelectedItem());

        } else {
            holder.property.reset();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        holder.property.reset();
    }

}
