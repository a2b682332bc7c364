package com.calvelix.chess.boardsetup;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the half-move field of the board set-up screen into the editor. Text that is not a
 * number is left for the user to finish and changes nothing.
 */
class HalfMoveWatcher implements TextWatcher {
    final BoardSetupFragment owner;

    HalfMoveWatcher(BoardSetupFragment owner) {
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
        try {
            owner.editor.setHalfMoveClock(Integer.parseInt(owner.halfMoveField.getText().toString()));
        } catch (NumberFormatException e) {
            // not a number (yet)
        }
    }
}
