/*
 * Rebuilds FileSelectActivity's selected file name from its name field after every edit, adding
 * the default extension when needed and clearing any list selection when the name changes.
 */
package com.calvelix.chess.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches for changes in the filename among the dialog controls
 */
class FileNameWatcher implements TextWatcher {
	final FileSelectActivity activity;

	FileNameWatcher(FileSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String nextFile = activity.fileNameText.getText().toString();
		// With no extension pattern the text is used as typed; with one, a name the pattern does
		// not find gets the default added, so "game" becomes "game.ext" when defaultExtension is
		// "ext". Empty text stays empty.
		if (activity.extensionPattern != null) {
			// if a correct extension isn't supplied, the default is appended
			if (nextFile.length() > 0
					&& !activity.extensionPattern.matcher(nextFile).find())
				nextFile += "." + activity.defaultExtension;
		}
		// The list's checked item is cleared only when the name differs, so a typed name replaces
		// a file picked from the list; refreshControls runs either way.
		if (activity.selectedFileName == null || !activity.selectedFileName.equals(nextFile)) {
			activity.selectedFileName = nextFile;
			activity.fileListView.clearChoices();
		}
		activity.refreshControls();
	}
}
