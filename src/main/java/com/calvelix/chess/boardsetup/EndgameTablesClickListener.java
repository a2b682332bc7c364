/*
 * Marks the owning fragment as modified on each click, then invalidates the options menu so undo
 * and save are recomputed.
 */
package com.calvelix.chess.boardsetup;

import android.view.View;

class EndgameTablesClickListener implements View.OnClickListener {
  final EndgameTablesFragment owner;

  EndgameTablesClickListener(EndgameTablesFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.modified = true;
    owner.getActivity().supportInvalidateOptionsMenu();
  }
}
