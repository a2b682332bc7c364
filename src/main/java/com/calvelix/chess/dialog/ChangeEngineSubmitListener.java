/*
 * Applies the engine chosen in a ChangeEngineDialog. If the spinner position indexes the dialog's
 * engine list, it logs an event and asks the game to replace that player's engine; the dialog
 * closes either way.
 */
package com.calvelix.chess.dialog;

import android.view.View;

import com.calvelix.chess.engine.config.EngineConfig;

class ChangeEngineSubmitListener implements View.OnClickListener {

    final ChangeEngineDialog owner;

    ChangeEngineSubmitListener(ChangeEngineDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        int pos = owner.newNameSpinner.getSelectedItemPosition();
        // Skips -1, which the spinner reports when nothing is selected.
        if(pos >= 0 && pos < owner.engines.size()) {

            owner.services.trackEvent("board_event", "change_engine");

            EngineConfig engine = owner.engines.get(pos);
            owner.game.replaceEngineIfAllowed(owner.player, engine);
        }
        owner.dismiss();
    }
}
