/*
 * Wraps the Facebook SDK session for one activity and turns its state changes into FacebookEvent
 * notifications. The activity must forward its lifecycle and activity-result calls, which go to a
 * UiLifecycleHelper whose status callback reaches onSessionStateChanged. An opened session sends
 * SESSION_OPENED and starts asynchronous requests for the current user and the friend list. A
 * closed session sends SESSION_CLOSED and clears both. Request results are posted through a
 * handler and applied on the thread that built the manager.
 */
package com.calvelix.chess.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FacebookManagerImpl implements FacebookManager {
	
	private static final String TAG = "ChessFacebookManagerImpl";

	private UiLifecycleHelper lifecycleHelper;
	
	private List<FacebookListener> listeners = new ArrayList<FacebookListener>();
	
	/**
	 * Bound to the looper of the constructing thread, so the manager must be built on a looper
	 * thread such as the UI thread; request results are posted through it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Null until a me request succeeds for the still-active session, and set back to null when the
	 * session closes.
	 */
	private GraphUser currentUser;
	
	/**
	 * Copy of the last friend list loaded for the active session; set to null on close.
	 */
	private List<GraphUser> friends;
	
	public FacebookManagerImpl(Activity activity) {
		// The callback routes every SDK session state change into onSessionStateChanged.
		lifecycleHelper = new UiLifecycleHelper(activity, new SessionStatusCallback(this));
		
		Settings.setPlatformCompatibilityEnabled(true);
	}
	
	@Override
	public void addListener(FacebookListener listener) {
		// A duplicate registration is ignored, so each listener gets each event once.
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	
	@Override
	public void removeListener(FacebookListener listener) {
		if(listeners.contains(listener))
			listeners.remove(listener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		lifecycleHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		
		// Replays an open or closed session to listeners before the helper resumes, so a session
		// already open at resume still fires SESSION_OPENED and reloads user and friends;
		// transitional states such as opening are skipped.
		Session activeSession = Session.getActiveSession();
		
		if(activeSession != null && (activeSession.isOpened() || activeSession.isClosed())) {
			onSessionStateChanged(activeSession, activeSession.getState(), null);
		}
		
		lifecycleHelper.onResume();
	}
	
	@Override
	public void onPause() {
		lifecycleHelper.onPause();
	}
	
	@Override
	public void onDestroy() {
		lifecycleHelper.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		lifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public GraphUser getCurrentUser() {
		return currentUser;
	}
			
	/**
	 * Null when the SDK has no active session.
	 */
	public SessionState getSessionState() {
		return (Session.getActiveSession() != null)
				? Session.getActiveSession().getState()
				: null;
	}
	
	@Override
	public boolean isConnected() {
		
		// Only the two opened states count as connected; a missing session or any closed or
		// opening state gives false.
		return getSessionState() == SessionState.OPENED
				|| getSessionState() == SessionState.OPENED_TOKEN_UPDATED;
	}
	
	/**
	 * Package-private entry point for SessionStatusCallback and onResume. States other than the
	 * two opened and two closed ones produce no event.
	 */
	void onSessionStateChanged(Session session, SessionState state, Exception exception) {
		
		Log.i(TAG, "Facebook session state change: " + state);
		
		if(state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
			// SESSION_OPENED goes out at once, while the loaded or error events come later through
			// the handler.
			notifyListeners(FacebookEvent.SESSION_OPENED);
			loadCurrentUser();
			loadFriends();
		}
		else if(state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
			// Listeners see SESSION_CLOSED, then CURRENT_USER_CLEARED, then FRIENDS_CLEARED, all
			// synchronously in this call.
			notifyListeners(FacebookEvent.SESSION_CLOSED);
			clearCurrentUser();
			clearFriends();
		}
	}
	
	private void notifyListeners(FacebookEvent event) {
		notifyListeners(event, null, null);
	}
	
	private void notifyListeners(FacebookEvent event, Object data) {
		notifyListeners(event, data, null);
	}
	
	/**
	 * Each listener receives the manager, the event, then data and extra in that order; the
	 * one-payload overload passes null as extra.
	 */
	private void notifyListeners(FacebookEvent event, Object data, Object extra) {
		for(FacebookListener l : listeners) {
			l.onEvent(this, event, data, extra);
		}
	}
	
	private void clearCurrentUser() {
		currentUser = null;
		notifyListeners(FacebookEvent.CURRENT_USER_CLEARED);
	}
	
	private void loadCurrentUser() {
		Session session = Session.getActiveSession();
		
		if(session != null && session.isOpened()) {
			// Captured so the callback can tell whether the session it was issued for is still the
			// active one.
			final Session checkSession = session;
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(final GraphUser user, final Response response) {
					// The response handling runs on the handler's thread rather than the thread
					// that delivered the response.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A successful result for a session that has since been replaced is
							// dropped, but an error is reported whichever session is active.
							if(checkSession == Session.getActiveSession() && response.getError() == null) {
								currentUser = user;
								notifyListeners(FacebookEvent.CURRENT_USER_LOADED, currentUser);
							}
							else if(response.getError() != null) {
								notifyListeners(FacebookEvent.CURRENT_USER_LOAD_ERROR, response.getError());
							}
						}
					});
				}
			}).executeAsync();
		}
	}
	
	private void clearFriends() {
		friends = null;
		notifyListeners(FacebookEvent.FRIENDS_CLEARED);
	}
	
	private void loadFriends() {
		Session session = Session.getActiveSession();
		
		if(session != null && session.isOpened()) {
			final Session checkSession = session;
			Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
				@Override
				public void onCompleted(final List<GraphUser> users, final Response response) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(checkSession == Session.getActiveSession() && response.getError() == null) {
								// Copies the SDK list so the cached list stays separate from the
								// list the SDK handed over.
								friends = new ArrayList<GraphUser>(users);
								
								notifyListeners(FacebookEvent.FRIENDS_LOADED, friends);
							}
							else if(response.getError() != null) {
								notifyListeners(FacebookEvent.FRIENDS_LOAD_ERROR, response.getError());
							}
						}
					});
				}
			}).executeAsync();
		}
	}	
}
