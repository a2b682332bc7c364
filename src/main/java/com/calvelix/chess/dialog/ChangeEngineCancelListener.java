/*
 * Closes the owning ChangeEngineDialog when cancel is clicked and changes nothing in the game.
 */
package com.calvelix.chess.dialog;

import android.view.View;

class ChangeEngineCancelListener implements View.OnClickListener {

    final ChangeEngineDialog owner;

    ChangeEngineCancelListener(ChangeEngineDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
    }
}
