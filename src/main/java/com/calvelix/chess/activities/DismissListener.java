package com.calvelix.chess.activities;

import android.content.DialogInterface;

/**
 * A simple button handler that dismisses the dialog
 */
class DismissListener implements android.content.DialogInterface.OnClickListener {
	final FileSelectActivity activity;

	DismissListener(FileSelectActivity activity) {
		this.activity = activity;
	}

	/**
	 * Any button closes the dialog and does nothing else.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
