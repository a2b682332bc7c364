package com.calvelix.chess.boardsetup;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Cache-size and WDL-ratio edits on the Gaviota screen: marks the settings unsaved, so undo and
 * save show, as the checkbox clicks do.
 */
class SettingsTextWatcher implements TextWatcher {
    final GaviotaTablesFragment owner;

    SettingsTextWatcher(GaviotaTablesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.settingsChanged = true;
        owner.getActivity().supportInvalidateOptionsMenu();
    }
}
