/*
 * Passes each board-size choice from its spinner to the dialog, tagged as editor mode in portrait.
 * The chosen position goes straight to applySize.
 */
package com.calvelix.chess.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.calvelix.chess.preferences.BoardMode;
import com.calvelix.chess.preferences.Orientation;

class EditorPortraitListener implements AdapterView.OnItemSelectedListener {
    final BoardSizeDialog dialog;

    EditorPortraitListener(BoardSizeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        dialog.applySize(position, BoardMode.EDITOR, Orientation.PORTRAIT);
    }

    /**
     * An empty selection leaves the last applied size unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
