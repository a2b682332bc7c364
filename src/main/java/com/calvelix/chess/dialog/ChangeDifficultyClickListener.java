/*
 * Handles a click in BoardEnginesDialog by replacing that dialog with a ChangeDifficultyDialog for
 * the selected engine.
 */
package com.calvelix.chess.dialog;

import android.view.View;

class ChangeDifficultyClickListener implements View.OnClickListener {

    final BoardEnginesDialog owner;

    ChangeDifficultyClickListener(BoardEnginesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
        // The owner's gameListener becomes the new dialog's controller, and the registry and
        // selectedEngine are passed as the game and player.
        ChangeDifficultyDialog dialog = new ChangeDifficultyDialog(owner.getContext(), owner.gameListener);
        dialog.open(owner.registry, owner.selectedEngine);
    }
}
