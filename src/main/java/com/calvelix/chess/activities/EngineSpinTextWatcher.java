/*
 * Copies typed text into an engine spin property after each edit, but only when the text parses as
 * an integer within the property's inclusive range. Any other text leaves the previous value in
 * place.
 */
package com.calvelix.chess.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

/**
 * Called when a spin value is updated
 */

class EngineSpinTextWatcher implements TextWatcher {

    final EnginePropertiesActivity.EnginePropertyAdapter.EngineSpinPropertyHolder holder;
    final EnginePropertiesActivity.EnginePropertyAdapter adapter;

    EngineSpinTextWatcher(EnginePropertiesActivity.EnginePropertyAdapter.EngineSpinPropertyHolder holder,
                          EnginePropertiesActivity.EnginePropertyAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Empty or non-numeric text, which is common mid-edit, throws here and is only logged.
            int val = Integer.parseInt(s.toString());

            // With a range of 1 to 512, typing 1024 is ignored. The property keeps its old value,
            // while the field still shows 1024.
            if (val >= holder.property.getMinValue() && val <= holder.property.getMaxValue()) {
                holder.property.setValue(val);
            }
        } catch (Exception e) {
            Log.w(EnginePropertiesActivity.TAG, "Unable to update spin property", e);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //do nothing
    }
}
