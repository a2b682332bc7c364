/*
 * Keeps a string engine property in step with its edit field: after every change the whole current
 * text, not just the edited span, is written to the holder's property.
 */
package com.calvelix.chess.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class EngineStringWatcher implements TextWatcher {
    /**
     * The holder's property field is read on each change, so the value goes to whatever property
     * the holder has at that moment.
     */
    final EnginePropertiesActivity.EnginePropertyAdapter.EngineStringPropertyHolder holder;
    final EnginePropertiesActivity.EnginePropertyAdapter adapter;

    EngineStringWatcher(EnginePropertiesActivity.EnginePropertyAdapter.EngineStringPropertyHolder holder, EnginePropertiesActivity.EnginePropertyAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An exception from setValue is logged under the activity's tag and dropped, so the
        // watcher never throws back into the text widget.
        try {
            holder.property.setValue(s.toString());
        } catch (Exception exc) {
            Log.w(EnginePropertiesActivity.TAG, "Unable to update string property", exc);
        }
    }
}
