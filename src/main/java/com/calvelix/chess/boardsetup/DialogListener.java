/*
 * Sends the confirm choice of an invalid-user dialog on to its ServerFragment, which opens the
 * register dialog; cancel does nothing.
 */
package com.calvelix.chess.boardsetup;

import com.calvelix.chess.dialog.InvalidUserDialogs;

class DialogListener implements InvalidUserDialogs.Listener {
    final ServerFragment owner;

    DialogListener(ServerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        owner.showRegisterDialog();
    }

    @Override
    public void onCancel() {
        //Do nothing.
    }
}
