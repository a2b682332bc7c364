/*
 * Handles the confirm button of a directory-entry dialog: the typed text becomes a File, which
 * FileSelectActivity.changeDirectory receives only when it names an existing, readable directory.
 */
package com.calvelix.chess.activities;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import java.io.File;

/**
 * Listener for when the user chooses a new directory location
 */
class DirectoryChooseListener implements android.content.DialogInterface.OnClickListener {
	final FileSelectActivity activity;
	final EditText text;

	DirectoryChooseListener(FileSelectActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Editable editable = text.getText();
		if (editable != null) {
			final String dirName = editable.toString();
			File directory = new File(dirName);
			// A path to a plain file, a missing path or an unreadable directory leaves the current
			// directory as it is, but the dialog is still dismissed below.
			if (directory.exists() && directory.isDirectory() && directory.canRead()) {
				activity.changeDirectory(directory);
			}
		}
		dialog.dismiss();
	}
}
