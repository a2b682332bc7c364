/*
 * Handles a click in BoardEnginesDialog by replacing that dialog with a ChangeEngineDialog for the
 * selected engine.
 */
package com.calvelix.chess.dialog;

import android.view.View;

class ChangeEngineClickListener implements View.OnClickListener {

    final BoardEnginesDialog owner;

    ChangeEngineClickListener(BoardEnginesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
        // The owner's gameListener becomes the new dialog's controller, and the registry and
        // selectedEngine are passed as the game and player.
        ChangeEngineDialog dialog = new ChangeEngineDialog(owner.getContext(), owner.gameListener);
        dialog.open(owner.registry, owner.selectedEngine);
    }
}
