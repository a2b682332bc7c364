/*
 * Dismisses the given help dialog whenever the view it is attached to is clicked.
 */
package com.calvelix.chess.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final HelpDialog dialog;

    DismissClickListener(HelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
