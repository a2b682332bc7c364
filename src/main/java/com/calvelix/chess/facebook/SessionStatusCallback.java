/*
 * Adapter that forwards each SDK session status change, unchanged, to the owning manager's
 * onSessionStateChanged.
 */
package com.calvelix.chess.facebook;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallback implements Session.StatusCallback {

	/**
	 * The manager that receives the forwarded state changes.
	 */
	final FacebookManagerImpl manager;
	
	SessionStatusCallback(FacebookManagerImpl manager) {
		this.manager = manager;
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		manager.onSessionStateChanged(session, state, exception);
	}

}
