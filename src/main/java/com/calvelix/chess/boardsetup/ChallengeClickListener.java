package com.calvelix.chess.boardsetup;

import android.view.View;
import android.widget.AdapterView;

/**
 * Engine list clicks: the checked engine decides which engine menu items show, so the menu is
 * rebuilt.
 */
class ChallengeClickListener implements AdapterView.OnItemClickListener {
    final EnginesFragment owner;

    ChallengeClickListener(EnginesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.getActivity().supportInvalidateOptionsMenu();
    }
}
