/*
 * Routes taps in the BoardEnginesDialog engine list to that dialog, either selecting the tapped
 * engine or clearing the selection.
 */
package com.calvelix.chess.dialog;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {

    final BoardEnginesDialog owner;

    ListItemClickListener(BoardEnginesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position is checked against the owner's engines list; any position outside it clears
        // the selection instead of throwing.
        if(i >= 0 && i < owner.engines.size()) {
            owner.selectEngine(owner.engines.get(i));
        } else {
            owner.clearSelection();
        }
    }
}
