package com.calvelix.chess.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Prefills the new remote game dialog with the seek options of the server chosen in its spinner.
 */
class RemoteOpponentSelectedListener implements AdapterView.OnItemSelectedListener {

	final NewRemoteGameDialog owner;

	RemoteOpponentSelectedListener(NewRemoteGameDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Spinner position i names servers.get(i).
		if (position >= 0 && position < owner.servers.size()) {
			owner.fillFromServer(owner.servers.get(position));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// nothing
	}
}
