/*
 * Provides an abstract Android Service base for a chess server connection. It holds the connection
 * and login state and turns server events into listener callbacks, falling back to system
 * notifications. Most public ChessServer methods forward directly to an abstract send, fetch,
 * write or do hook that a subclass implements. The login methods check support and state flags,
 * call a perform hook, and send AUTHENTICATED on success. connect() is expected to succeed before
 * any login, because every login method requires connected. Events pass through notifyListeners,
 * whose boolean result decides whether a show method also posts a notification.
 */
package com.calvelix.chess.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.R;
import com.calvelix.chess.ChessError;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.bundle.ChallengeBundler;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.Engine;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.library.Library;
import com.calvelix.chess.game.library.Observation;
import com.calvelix.chess.game.library.OpeningBook;
import com.calvelix.chess.game.library.PlayerListType;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.library.Seek;
import com.calvelix.chess.game.library.SeekRequest;
import com.facebook.Session;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base for server-backed services. It tracks connection and login state, fans events out to
 * registered listeners, and falls back to system notifications when no listener handles an event.
 * Transport work is delegated to the abstract send, fetch, write, perform and do hooks.
 */
public abstract class BaseChessServer extends Service implements ChessServer {

	/**
	 * Tag used for both Log calls and the AnalyticsTracker error report in autoLogin.
	 */
	private static final String logTag = "BaseChessServer";
	
	/**
	 * Registered receivers of server events. Adding, removing and dispatching all synchronize on
	 * lock, but the field is public, so code that touches it directly bypasses that lock.
	 */
	public List<ServerEventListener> listeners = new ArrayList<ServerEventListener>();
	
	/**
	 * Monitor guarding listeners; notifyListeners, addStatusListener and removeStatusListener all
	 * hold it.
	 */
	protected Object lock = new Object();
	/**
	 * Set from connectToServer's result by connect(), and cleared only by a successful
	 * disconnect().
	 */
	protected boolean connected = false;
    /**
     * Set from a perform hook's result by the three login methods; every login method except
     * changeUsername refuses to run while it is true.
     */
    protected boolean loggedIn = false;
    /**
     * True only after a successful guest login, because loginAsGuest copies loggedIn into it.
     * disconnect() resets it.
     */
    protected boolean guest = false;

    /**
     * Set before a login attempt runs and left in place if the attempt fails; the notification
     * methods compare it to game players to find the opponent and the side to move.
     */
    protected String userName = "";

    public Object sessionLock = new Object();
	public List<String> pendingNames = new ArrayList<String>();

	/**
	 * Milliseconds by which the local clock runs ahead of the server clock; zero until
	 * setTimeOffset is called.
	 */
	protected long timeOffset = 0;
	
	/**
	 * Subclass transport connect; connect() stores its result in connected.
	 */
	protected abstract boolean connectToServer();
	
	/**
	 * Example: a local time of 1,000,500 ms and a serverTime of 1,000,000 ms give an offset of
	 * 500; a negative offset means the local clock is behind.
	 */
	public void setTimeOffset(long serverTime) {
		timeOffset = System.currentTimeMillis() - serverTime;
	}
	
	/**
	 * @return list of provider-specific accounts
	 */
	protected Account[] fetchAccounts(AccountManager manager) {
		// Default for providers without account support; listAccounts checks
		// supportsAccountLogin() before it reaches this call.
		throw new ChessException(ChessError.GET_ACCEPTABLE_ACCOUNTS_NOT_SUPPORTED);
	}
	
	/**
	 * If provider supports it, create a guest login
	 * @return whether login was successful
	 */
    protected boolean performGuestLogin() {
    	// loginAsGuest stores the returned value in both loggedIn and guest.
    	throw new ChessException(ChessError.GUEST_LOGIN_NOT_SUPPORTED);
    }
    
	/**
	 * Authorize a named account associated with a server type
	 * @return whether auth and login were successful
	 */
    protected boolean performAccountLogin(Activity activity, Account account) {
    	// loginWithAccount assigns the returned value to loggedIn; a subclass that supports
    	// account login must override this, or the login throws.
    	throw new ChessException(ChessError.ACCOUNT_LOGIN_NOT_SUPPORTED);
    }

	/**
	 * Authorize a named account with credentials
	 * @return whether auth and login were successful
	 */
    protected boolean performCredentialLogin(String username, String password) {
    	// Receives the same user name that login() has already stored in userName.
    	throw new ChessException(ChessError.CREDENTIAL_LOGIN_NOT_SUPPORTED);
    }
    
	/**
	 * Authorize and register a named account with credentials
	 * @return whether registration was successful
	 */
    protected boolean performRegister(Activity activity, Account account, String password) {
    	// register() sends REGISTERED only when this returns true and leaves the login state
    	// unchanged.
    	throw new ChessException(ChessError.REGISTER_NOT_SUPPORTED);
    }
    
	/**
	 * Change the user name
	 * @return whether the name change was successful
	 */
    protected boolean performChangeUsername(String userName) {
    	// changeUsername updates userName only after this returns true.
    	throw new ChessException(ChessError.CHANGE_USERNAME_NOT_SUPPORTED);
    }
	/**
	 * Sends the event with both data slots null.
	 */
	protected boolean notifyListeners(ServerMessageType type) {
		return notifyListeners(type, null, null);
	}
	
	/**
	 * Sends the event with the second data slot null.
	 */
	protected boolean notifyListeners(ServerMessageType type, Object data) {
		return notifyListeners(type, data, null);
	}
	
	/**
	 * Returns true only when at least one listener was present and invoked. Callers treat false as
	 * "nobody is watching" and post a system notification instead. Listeners run while lock is
	 * held. A listener that adds or removes listeners from its own callback re-enters the monitor;
	 * dispatch iterates over a snapshot, so such a change applies from the next event. A listener
	 * that throws stops delivery to the remaining listeners.
	 */
	protected boolean notifyListeners(ServerMessageType type, Object data, Object data2) {
		synchronized (lock) {
	    	// A null list and an empty list both return false without any callback, so the caller
	    	// falls back to a notification.
	    	if (listeners != null && listeners.size() > 0) {
	    		for (ServerEventListener listener : new ArrayList<ServerEventListener>(listeners)) {
	    			listener.onEvent(BaseChessServer.this, type, data, data2);
	    		}
	    		return true;
	    	}
	    	return false;
		}
	}
	
	/**
	 * The long data goes in as an intent extra under key; game callers pass "GAME" with the game
	 * id. The id is narrowed with (int), keeping its low 32 bits: 4294967297 becomes 1. Two ids
	 * that differ only above bit 31 therefore share one notification slot.
	 */
	protected void showNotificationWithLong(final long id, final String ticker, final String title, final String line1, final String line2, final String key, final long data, final Date date) {
		showNotification(id, ticker, title, line1, line2, date, createLaunchIntent().putExtra(key, data));
	}
	
	protected void showNotificationWithBundle(final long id, final String ticker, final String title, final String line1, final String line2, final String key, final Bundle data, final Date date) {
		showNotification(id, ticker, title, line1, line2, date, createLaunchIntent().putExtra(key, data));
	}
	
	/**
	 * The same narrowed id is used for notify and as the PendingIntent request code, so a new
	 * notification for an id replaces the earlier one rather than stacking.
	 */
	private void showNotification(final long id, final String ticker, final String title, final String line1, final String line2, final Date date, final Intent intent) {
		NotificationManager notification = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent pendingIntent = createPendingIntent((int)id, intent);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large));
		builder.setTicker(ticker);
		// The title shown is the app name, a space, then the given title.
		builder.setContentTitle(String.format("%s %s", getString(R.string.app_name), title));
		builder.setContentText(line1);
		builder.setSubText(line2);
		// The notification is removed when the user taps it.
		builder.setAutoCancel(true);
		// A null date falls back to the current local time for the notification timestamp.
		builder.setWhen((date != null ? date.getTime() : System.currentTimeMillis()));
		builder.setContentIntent(pendingIntent);
		notification.notify((int)id, builder.build());
	}
	
	private PendingIntent createPendingIntent(int requestCode, Intent intent) {
		// Every intent built by createLaunchIntent shares one component, action and category, and
		// extras are not part of intent matching, so the notification id is the request code: each
		// notification keeps its own PendingIntent and extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return pendingIntent;
	}
	
	/**
	 * The Class.forName result is cast without a runtime check. Generics are erased, so a found
	 * class that is not a MainActivity subclass would only fail once the intent is launched.
	 */
	@SuppressWarnings("unchecked")
	private Class<? extends MainActivity> findMainActivityClass() {
		// Lookup order is paid, free, then test; the first class present wins, and MainActivity is
		// used when none load.
		try {
			return (Class<? extends MainActivity>)Class.forName("com.calvelix.chess.paid.activities.PaidMainActivity");
		} catch (ClassNotFoundException e) {
			Log.i(logTag, "Unable to find paid activity");
		}
		try {
			return (Class<? extends MainActivity>)Class.forName("com.calvelix.chess.free.activities.FreeMainActivity");
		} catch (ClassNotFoundException e) {
			Log.i(logTag, "Unable to find free activity");
		}	
		try {
			return (Class<? extends MainActivity>)Class.forName("com.calvelix.chess.test.activities.TestMainActivity");
		} catch (ClassNotFoundException e) {
			Log.i(logTag, "Unable to find test activity");
		}
		Log.w(logTag, "Using base main activity for notification.");
		return MainActivity.class;
	}

	/**
	 * With CLEAR_TOP plus SINGLE_TOP, an instance already in the task is brought forward and
	 * receives the intent through onNewIntent instead of being recreated. SERVER_NAME carries the
	 * concrete subclass name.
	 */
	private Intent createLaunchIntent() {
		return new Intent(this, findMainActivityClass())
		.setAction(Intent.ACTION_MAIN)
		.addCategory(Intent.CATEGORY_LAUNCHER)
		.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
		.putExtra("SERVER_NAME", getClass().getName());
	}
	
	/**
	 * Uses the same (int) narrowing as showNotification, so passing the original long id cancels
	 * the matching notification.
	 */
	protected void cancelNotification(final long id) {
		NotificationManager notification = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notification.cancel((int)id);
	}

    /**
     * The user name travels as the event's first data value.
     */
    public void notifyResponseReceived(String userName) {
    	notifyListeners(ServerMessageType.RESPONSE_RECEIVED, userName);
    }


	
	/**
	 * Logs first and then sends ERROR with the exception as data. ServerException logs its error
	 * code, and any other exception is logged as unexpected.
	 */
	protected void reportError(Exception ex) {
		if (ex instanceof ServerException) {
			Log.e(logTag, "Server error: " + ((ServerException)ex).getError().toString(), ex);
		} else {
			Log.e(logTag, "Unexpected server error", ex);
		}
		notifyListeners(ServerMessageType.ERROR, ex);
	}

    
    /**
     * forceNotification is boxed and passed to listeners as the second data value. The
     * notification appears only when no listener is registered, and its extra "GAME" holds the
     * game id for the launched activity.
     */
    protected void showGameNotification(final GameSummary gameSummary, boolean forceNotification) {
    	if (!notifyListeners(ServerMessageType.GAME_RECEIVED, gameSummary, forceNotification)) {
    		String otherUser = gameSummary.getOpponent(userName);
    		showNotificationWithLong(gameSummary.getId(),
    				String.format(getString(R.string.notification_game_ticker), otherUser),
    				getString(R.string.notification_game_title),
    				String.format(getString(R.string.notification_game_line1), otherUser),
                    ChessLabels.describeGameSummary(getApplicationContext(), gameSummary),
    				"GAME", gameSummary.getId(),
    				gameSummary.getCreatedTime());
    	}
    }
    
    protected void showPositionNotification(final GameSummary gameSummary, boolean forceNotification) {
    	// A notification is posted only when no listener is registered, this user plays in the
    	// game, and the game has details with a last move; in any other case nothing is shown.
    	if (!notifyListeners(ServerMessageType.POSITION_RECEIVED, gameSummary, forceNotification) &&
                gameSummary.hasPlayer(userName) && gameSummary.getGameDetails() != null &&
                gameSummary.getGameDetails().getLastMove() != null) {
    		// SAN is preferred; the coordinate form is used when SAN is null.
    		String position = gameSummary.getGameDetails().getLastMove().getSan();
    		if (position == null) {
    			position = gameSummary.getGameDetails().getLastMove().getCoordinates();
    		}
    		String otherUser = gameSummary.getOpponent(userName);
    		showNotificationWithLong(gameSummary.getId(),
    				String.format(getString(R.string.notification_position_ticker), otherUser, position),
    				getString(R.string.notification_position_title),
    				String.format(getString(R.string.notification_position_line1), otherUser, position),
    				getString(R.string.notification_position_line2),
    				"GAME", gameSummary.getId(),
    				gameSummary.getGameDetails().getLastMoveTime());
    	}
    }   
    
    /**
     * Listeners get the reminder first, but the notification below does not depend on whether any
     * listener took it.
     */
    protected void showGameReminder(GameSummary gameSummary) {
    	notifyListeners(ServerMessageType.GAME_REMINDER_RECEIVED, gameSummary);
        if (gameSummary.hasPlayer(userName)) {
    		// It is this user's turn when the side to move is WHITE and the white player matches
    		// userName ignoring case, or the same holds for BLACK.
    		if ((gameSummary.getGameDetails().getSideToMove().equals(Side.WHITE) && gameSummary.getWhitePlayer().equalsIgnoreCase(userName) ||
    				(gameSummary.getGameDetails().getSideToMove().equals(Side.BLACK) && gameSummary.getBlackPlayer().equalsIgnoreCase(userName)))) {
    			String otherUser = gameSummary.getOpponent(userName);
    			// With a last move the text names that move and uses its time; otherwise it falls
    			// back to the game-start wording and the game's created time.
    			if (gameSummary.getGameDetails() != null && gameSummary.getGameDetails().getLastMove() != null) {
    				String position = gameSummary.getGameDetails().getLastMove().getSan();
    				if (position == null) {
    					position = gameSummary.getGameDetails().getLastMove().getCoordinates();
    				}
    				showNotificationWithLong(gameSummary.getId(),
    						String.format(getString(R.string.notification_position_ticker), otherUser, position),
    						getString(R.string.notification_game_reminder_title),
    						String.format(getString(R.string.notification_position_line1), otherUser, position),
    						getString(R.string.notification_position_line2),
    						"GAME", gameSummary.getId(),
    						gameSummary.getGameDetails().getLastMoveTime());
    			} else {
    				showNotificationWithLong(gameSummary.getId(),
    						String.format(getString(R.string.notification_game_ticker), otherUser),
    						getString(R.string.notification_game_reminder_title),
    						String.format(getString(R.string.notification_game_line1), otherUser),
    						getString(R.string.notification_position_line2),
    						"GAME", gameSummary.getId(),
    						gameSummary.getCreatedTime());    				
    			}
    		}
        }
    }
    
	protected void notifyGameCompleted(Seek seek) {
		notifyListeners(ServerMessageType.GAME_COMPLETED, seek);
	}

	/**
	 * The rating category is sent as the second data value, after the profile.
	 */
	protected void notifyRatingChanged(PlayerProfile profile, GameType ratingCategory) {
		notifyListeners(ServerMessageType.RATING_CHANGED, profile, ratingCategory);
	}
	
	protected void notifyChallengeIssued(Challenge challenge) {
		notifyListeners(ServerMessageType.CHALLENGE_ISSUED, challenge);
	}
	
    /**
     * The challenge is stored as a Bundle under "CHALLENGE" so the launched activity can rebuild
     * it. Its notification id is the challenge id.
     */
    protected void showChallengeNotification(final Challenge challenge) {
    	if (!notifyListeners(ServerMessageType.CHALLENGE_RECEIVED, challenge)) {
    		String otherUser = challenge.getSourcePlayer();
    		showNotificationWithBundle(challenge.getId(),
    				String.format(getString(R.string.notification_challenge_ticker), otherUser),
    				getString(R.string.notification_challenge_title),
    				String.format(getString(R.string.notification_challenge_line1), otherUser),
                    ChessLabels.describeChallengeOffer(getApplicationContext(), challenge),
    				"CHALLENGE", ChallengeBundler.challengeToBundle(challenge),
    				challenge.getCreatedTime());
    	}
    }
	
    /**
     * The notification is posted whether or not a listener handled the event.
     */
    protected void showChallengeReminder(final Challenge challenge) {
    	notifyListeners(ServerMessageType.CHALLENGE_REMINDER_RECEIVED, challenge);
		String otherUser = challenge.getSourcePlayer();
		showNotificationWithBundle(challenge.getId(),
				String.format(getString(R.string.notification_challenge_ticker), otherUser),
				getString(R.string.notification_challenge_reminder_title),
				String.format(getString(R.string.notification_challenge_line1), otherUser),
                ChessLabels.describeChallengeOffer(getApplicationContext(), challenge),
				"CHALLENGE", ChallengeBundler.challengeToBundle(challenge),
				challenge.getCreatedTime());
    }

	protected void notifyChallengeAccepted(Challenge challenge) {
		notifyListeners(ServerMessageType.RECEIVED_CHALLENGE_ACCEPTED, challenge);
	}

	protected void notifyChallengeDeclined(Challenge challenge) {
		notifyListeners(ServerMessageType.RECEIVED_CHALLENGE_DECLINED, challenge);    		    	
	}

	/**
	 * Cancelling by challenge id removes a notification that showChallengeNotification or
	 * showChallengeReminder posted for it.
	 */
	protected void notifyChallengeWithdrawn(Challenge challenge) {
		notifyListeners(ServerMessageType.RECEIVED_CHALLENGE_WITHDRAWN, challenge);    		    	
		cancelNotification(challenge.getId());
	}
	
	/**
	 * Also clears any notification posted under this challenge's id.
	 */
	protected void notifyIssuedChallengeAccepted(Challenge challenge) {
		notifyListeners(ServerMessageType.ISSUED_CHALLENGE_ACCEPTED, challenge);    		    	
		cancelNotification(challenge.getId());
	}

	/**
	 * Also clears any notification posted under this challenge's id.
	 */
	protected void notifyIssuedChallengeDeclined(Challenge challenge) {
		notifyListeners(ServerMessageType.ISSUED_CHALLENGE_DECLINED, challenge);    		    	
		cancelNotification(challenge.getId());
	}

	/**
	 * Unlike the accepted and declined cases, no notification is cancelled here.
	 */
	protected void notifyIssuedChallengeWithdrawn(Challenge challenge) {
		notifyListeners(ServerMessageType.ISSUED_CHALLENGE_WITHDRAWN, challenge);    		    	
	}

	protected void notifyIssuedChallengeNotMet(Challenge challenge) {
		notifyListeners(ServerMessageType.ISSUED_CHALLENGE_NOT_MET_CRITERIA, challenge);    		    	
	}

	/**
	 * The id is boxed into a Long as the event data.
	 */
	protected void notifyObservationStarted(long id) {
		notifyListeners(ServerMessageType.GAME_OBSERVATION_STARTED, id);
	}

	protected void notifyObservationRejected(String message) {
		notifyListeners(ServerMessageType.GAME_OBSERVATION_REJECTED, message);
	}

	protected void notifyTakebackSent(Observation observation) {
		notifyListeners(ServerMessageType.TAKEBACK_SENT, observation);
	}

	protected void notifyTakebackRequested(Observation observation) {
		notifyListeners(ServerMessageType.TAKEBACK_REQUESTED, observation);
	}

	protected void notifyTakebackAccepted(Observation observation) {
		notifyListeners(ServerMessageType.TAKEBACK_ACCEPTED, observation);
	}

	protected void notifyTakebackDeclined(Observation observation) {
		notifyListeners(ServerMessageType.TAKEBACK_DECLINED, observation);    		    				
	}

	protected void notifyTakebackUpdated(Observation observation) {
		notifyListeners(ServerMessageType.TAKEBACK_UPDATED, observation);    		    				
	}

	protected void notifySeekIssued(SeekRequest seekRequest) {
		notifyListeners(ServerMessageType.SEEK_ISSUED, seekRequest);
	}

	protected void notifySeekCancelled(SeekRequest seekRequest) {
		notifyListeners(ServerMessageType.SEEK_CANCELLED, seekRequest);
	}

	/**
	 * The whole list is sent as one event's data.
	 */
	protected void notifySeekListReceived(List<SeekRequest> seeks) {
		notifyListeners(ServerMessageType.SEEK_LIST_RECEIVED, seeks);
	}

	protected void notifySeekReceived(SeekRequest seek) {
		notifyListeners(ServerMessageType.SEEK_RECEIVED, seek);
	}

	protected void notifySeekWithdrawn(SeekRequest seekRequest) {
		notifyListeners(ServerMessageType.SEEK_WITHDRAWN, seekRequest);		
	}

	protected void notifySeekAccepted(SeekRequest seekRequest) {
		notifyListeners(ServerMessageType.SEEK_ACCEPTED, seekRequest);
	}

	protected void notifySeekMatched(SeekRequest seekRequest) {
		notifyListeners(ServerMessageType.SEEK_MATCHED, seekRequest);
	}

    protected void notifyConnected() {
    	notifyListeners(ServerMessageType.CONNECTED);
    }

    protected void notifyAuthenticated() {
    	notifyListeners(ServerMessageType.AUTHENTICATED);
    }

    protected void notifyDisconnected() {
    	notifyListeners(ServerMessageType.DISCONNECTED);
    }

    protected void notifyRegistered() {
    	notifyListeners(ServerMessageType.REGISTERED);
    }
    
    protected void notifyUsernameChanged() {
    	notifyListeners(ServerMessageType.USERNAME_CHANGED);

    }
    
    /**
     * Returns the token only when an active Facebook session exists and is opened; in every other
     * case it returns null.
     */
    protected String getFacebookAccessToken() {
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			Session session = Session.getActiveSession();
			return session.getAccessToken();
		} else {
			return null;
		}
    }
    
    @Override
    public boolean connect() {
    	connected = connectToServer();
    	if (connected) {
    		notifyConnected();
    	}
    	return connected;

    }
    
    protected abstract boolean disconnectFromServer();
    
    @Override
    public void disconnect() {
    	// State is reset and DISCONNECTED sent only when disconnectFromServer() returns true.
    	// connected, loggedIn and guest are always cleared together.
    	if (disconnectFromServer()) {
	    	connected = false;
	    	loggedIn = false;
	    	guest = false;
	    	notifyDisconnected();
    	}
    }
    
    @Override
    public Account[] listAccounts(AccountManager manager) {
    	if (!supportsAccountLogin()) throw new ChessException(ChessError.ACCOUNT_LOGIN_FAILED);
    	return fetchAccounts(manager);
    }

	@Override
	public boolean loginAsGuest() {
		// Guest login needs support, a connection and no current login; otherwise it throws
		// GUEST_LOGIN_FAILED.
		if (!supportsGuestLogin() || !connected || loggedIn) throw new ChessException(ChessError.GUEST_LOGIN_FAILED);;
		// Guest sessions start with an empty user name; the guest hook may set one.
		userName = "";
		loggedIn = performGuestLogin();
		// guest always mirrors the outcome, so a failed guest login leaves both flags false.
		guest = loggedIn;
        if (loggedIn) {
        	notifyAuthenticated();
        }
        return loggedIn;
	}

    @Override
    public boolean loginWithAccount(final Activity activity, final Account account, boolean forceNewLogin) {
		// A null account is refused with the same error as the state checks.
		if (!supportsAccountLogin() || !connected || loggedIn || account == null) throw new ChessException(ChessError.ACCOUNT_LOGIN_FAILED);;
		// The account name becomes userName before authorization and stays if authorization fails.
		userName = account.name;
		loggedIn = performAccountLogin(activity, account);
        if (loggedIn) {
        	notifyAuthenticated();
        }
        return loggedIn;
    }
    
    @Override
    public boolean login(String userName, String password) {
		// Credential login requires support, a connection and no current login.
		if (!supportsCredentialLogin() || !connected || loggedIn) throw new ChessException(ChessError.CREDENTIAL_LOGIN_FAILED);;
    	this.userName = userName;
    	loggedIn = performCredentialLogin(userName, password);
        if (loggedIn) {
        	notifyAuthenticated();
        }
    	return loggedIn;
    }

    @Override
    public boolean register(Activity activity, Account account, String userName) {
		// Any failed precondition, including not being connected, throws
		// CANNOT_REGISTER_WHEN_LOGGED_IN. Success changes neither loggedIn nor userName.
		if (!supportsRegistration() || !connected || loggedIn) throw new ChessException(ChessError.CANNOT_REGISTER_WHEN_LOGGED_IN);;
    	if (performRegister(activity, account, userName)) {
    		notifyRegistered();
    		return true;
    	}
    	return false;
    }

	@Override
	public boolean changeUsername(String newName) {
		// Unlike the login methods, this one requires an active login.
		if (!supportsChangeUsername() || !connected || !loggedIn) throw new ChessException(ChessError.CANNOT_CHANGE_USERNAME);;
    	if (performChangeUsername(newName)) {
    		userName = newName;
    		notifyUsernameChanged();
    		return true;
    	}
    	return false;
	}

    @Override
	public boolean autoLogin(final Activity activity) {
		// Auto-login runs only when isAutoLoginEnabled() is true and the server is not yet both connected and
		// logged in.
		if (isAutoLoginEnabled() && !isChallengeAllowed()) {
			// The method returns true once the thread starts, not when login succeeds. Callers
			// learn the outcome through CONNECTED and AUTHENTICATED events.
			final BaseChessServer server = this;
			new Thread(() -> {
				try {
					// Connects first. If supportsAccountLogin() is true, the stored account is
					// used; otherwise a non-empty stored user name is used for a credential login.
					if (server.connect()) {
						// Read before the branch; it is used only on the credential path.
						String loginUsername = server.getLoginUsername();
						if (server.supportsAccountLogin()) {
							Account account = server.getAccount();
							// With the base getAccount returning null, nothing is attempted on
							// this path unless a subclass overrides getAccount.
							if (account != null) {
								server.loginWithAccount(activity, account, false);
							}
						} else if (loginUsername != null && !loginUsername.equals("")) {
							// The base getLoginPassword returns null, so a subclass that does not
							// override it sends a null password.
							String password = server.getLoginPassword();
							server.login(loginUsername, password);
						}
					}
				} catch (Exception ex) {
					AnalyticsTracker.logError(logTag, "Error performing auto-login", ex);
				}
			}).start();
			return true;
		}
		return false;
	}

    protected abstract PlayerProfile fetchCurrentPlayer();
	
	@Override
	public PlayerProfile getCurrentPlayer() {
		return fetchCurrentPlayer();
	}
	
    protected abstract void fetchPlayers(PlayerListType pl, final ServerResponseHandler<Iterable<PlayerProfile>> handler);

	@Override
	public void loadPlayers(PlayerListType playerListType, final ServerResponseHandler<Iterable<PlayerProfile>> handler) {
		fetchPlayers(playerListType, handler);
	}

    protected abstract void fetchGames(final ServerResponseHandler<Iterable<GameSummary>> handler);

    protected abstract void doStartListeningForSeeks();

    @Override
    public void loadChallenges(final ServerResponseHandler<Iterable<GameSummary>> handler) {
    	fetchGames(handler);
    }

    protected abstract void sendRequestTakeback(long gameId, int plies);
    
    /**
     * The base class keeps no password preference; isRememberPassword stays false.
     */
    @Override
    public void setRememberPassword(boolean remember) {
    }

	/**
	 * The password is discarded here; getLoginPassword returns null.
	 */
	@Override
	public void setLoginPassword(String password) {
	}
	
	protected abstract void sendGameDetailsRequest(long id, int count, final ServerResponseHandler<GameSummary> handler);

	@Override
	public void requestGame(long id, int count, ServerResponseHandler<GameSummary> handler) {
		sendGameDetailsRequest(id, count, handler);
	}

	@Override
	public boolean isConnected() {
		return connected;
	}
	
	@Override
	public boolean isChallengeAllowed() {
		return connected && loggedIn;
	}
	
	@Override
	public boolean isGuest() {
		return guest;
	}

	@Override
	public boolean isRememberPassword() {
		return false;
	}

	@Override
	public String getLoginPassword() {
		return null;
	}

	@Override
	public Account getAccount() {
		return null;
	}
	
	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public void addStatusListener(ServerEventListener listener) {
		synchronized(lock) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}
	
	@Override
	public void removeStatusListener(ServerEventListener listener) {
		synchronized(lock) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}
	
	@Override
	public void notifyAttached() {
    	notifyListeners(ServerMessageType.ATTACHED);
	}

	@Override
	public long getTimeOffset() {
		return timeOffset;
	}
	
    protected abstract void doSendMove(long id, Move move, long time);

    protected abstract void writeEngine(final Engine engine, final OutputStream output, final ServerResponseHandler<OutputStream> handler);

    protected abstract void writeLibrary(final Library library, final OutputStream output, final ServerResponseHandler<OutputStream> handler);

    protected abstract void writeOpeningBook(final OpeningBook book, final OutputStream output, final ServerResponseHandler<OutputStream> handler);

	protected abstract boolean checkAccountValid(Account account) throws IOException;

	@Override
	public boolean linkAccount(Account account) throws IOException {
		return checkAccountValid(account);
	}
	
	@Override
	public void unlinkAccount(Account account) {
	}
	
	protected abstract boolean deleteAccount(Account account);
	
	@Override
	public boolean isAccountLinked(Account account) {
		return deleteAccount(account);
	}
	
	protected abstract Date fetchLastLogin(Account account);
	
	@Override
	public Date getTokenExpiry(Account account) {
		return fetchLastLogin(account);
	}
	
    protected abstract void sendCreateSeek(Side side, boolean isTimed, boolean isRated, boolean isPrivate, int initialTimeMin, int incrementTimeSec, int minRating, int maxRating);

    protected abstract void fetchGamesByQuery(GameType gameType, final ServerResponseHandler<Iterable<GameSummary>> handler);

    @Override
    public void loadGames(GameType gameType, final ServerResponseHandler<Iterable<GameSummary>> handler) {
    	fetchGamesByQuery(gameType, handler);
    }

    protected abstract void sendChallengePlayer(String userName, boolean isTimed, boolean isRated, boolean isPrivate, int initialTimeMin, int incrementTimeSec, Side side);

    protected abstract void sendWithdrawSeek(SeekRequest seek);

    @Override
    public void createChallenge(String userName, boolean isTimed, boolean isRated, boolean isPrivate, int initialTimeMin, int incrementTimeSec, Side side) {
    	sendChallengePlayer(userName, isTimed, isRated, isPrivate, initialTimeMin, incrementTimeSec, side);
    }

    protected abstract void sendWithdrawChallenge(Challenge challenge);

    protected abstract void sendAcceptSeek(SeekRequest seek);

    protected abstract void sendAcceptChallenge(Challenge challenge);

    protected abstract void sendDeclineChallenge(Challenge challenge);

    protected abstract void fetchChallenges(final ServerResponseHandler<Iterable<Challenge>> handler);

    @Override
    public void loadChallengesList(final ServerResponseHandler<Iterable<Challenge>> handler) {
    	fetchChallenges(handler);
    }
    
    @Override
	public void withdrawChallenge(Challenge challenge) {
    	sendWithdrawChallenge(challenge);
	}
    
    @Override
	public void acceptChallenge(Challenge challenge) {
    	sendAcceptChallenge(challenge);
	}
    
    @Override
	public void declineChallenge(Challenge challenge) {
    	sendDeclineChallenge(challenge);
	}

	@Override
	public void createSeek(Side side, boolean isTimed, boolean isRated, boolean isPrivate, int initialTimeMin, int incrementTimeSec, int minRating, int maxRating) {
		sendCreateSeek(side, isTimed, isRated, isPrivate, initialTimeMin, incrementTimeSec, minRating, maxRating);
	}

	protected abstract void fetchSeeks(final ServerResponseHandler<Iterable<SeekRequest>> handler);

    @Override
    public void loadSeekList(final ServerResponseHandler<Iterable<SeekRequest>> handler) {
    	fetchSeeks(handler);
    }

    @Override
    public void acceptSeek(SeekRequest seek) {
    	sendAcceptSeek(seek);
    }
    
    @Override
    public void removeSeek(SeekRequest seek) {
    	sendWithdrawSeek(seek);
    }

    protected abstract boolean sendAddFavourite(String userName);

	@Override
	public boolean addFavourite(String userName) {
		return sendAddFavourite(userName);
	}

    protected abstract void sendStartObserving(long id);

    @Override
    public void startObserving(long id) {
    	sendStartObserving(id);
    }
    
    protected abstract void fetchEngines(final ServerResponseHandler<Iterable<Engine>> handler);

    @Override
    public void loadEngines(final ServerResponseHandler<Iterable<Engine>> handler) {
    	fetchEngines(handler);
    }
    
    @Override
    public void downloadEngine(final Engine engine, final OutputStream output, final ServerResponseHandler<OutputStream> handler) {
    	writeEngine(engine, output, handler);
    }

    protected abstract boolean sendRemoveFavourite(String userName);

	@Override
	public boolean removeFavourite(String userName) {
		return sendRemoveFavourite(userName);
	}
	
    protected abstract void sendStopObserving(long gameId);

    @Override
    public void stopObserving(long id) {
    	sendStopObserving(id);
    }
    
    protected abstract void fetchLibraries(final ServerResponseHandler<Iterable<Library>> handler);

    @Override
    public void loadLibraries(final ServerResponseHandler<Iterable<Library>> handler) {
    	fetchLibraries(handler);
    }
    
    @Override
    public void downloadLibrary(final Library library, final OutputStream output, final ServerResponseHandler<OutputStream> handler) {
    	writeLibrary(library, output, handler);
    }

    protected abstract void sendObservePlayer(String userName);
    
    @Override
    public void observePlayer(String userName) {
    	sendObservePlayer(userName);
    }
    
    protected abstract void sendResign(long id);
    
    @Override
    public void resign(long id) {
    	sendResign(id);
    }
    
    
    protected abstract void fetchOpeningBooks(final ServerResponseHandler<Iterable<OpeningBook>> handler);
    
    @Override
    public void loadOpeningBooks(final ServerResponseHandler<Iterable<OpeningBook>> handler) {
    	fetchOpeningBooks(handler);
    }
    
    @Override
    public void downloadOpeningBook(final OpeningBook book, final OutputStream output, final ServerResponseHandler<OutputStream> handler) {
    	writeOpeningBook(book, output, handler);
    }

    protected abstract void sendAcceptTakeback(long id);

    @Override
    public void acceptTakeback(final long id) {
    	sendAcceptTakeback(id);
    }
    
    protected abstract void sendDeclineTakeback(long id);

    @Override
    public void declineTakeback(long id) {
    	sendDeclineTakeback(id);
    }
    
    protected abstract void doCloseGame(long id);

    @Override
    public void closeGame(long id) {
    	doCloseGame(id);
    }
    
    protected abstract void doStopListeningForSeeks();

    @Override
    public void startListeningForSeeks() {
    	doStartListeningForSeeks();
    }
    
    @Override
    public void stopListeningForSeeks() {
    	doStopListeningForSeeks();
    }
    
    @Override
    public void sendMove(long id, Move move, long time) {
    	doSendMove(id, move, time);
    }

    @Override
    public void requestTakeback(long gameId, int plies) {
    	sendRequestTakeback(gameId, plies);
    }
    
    /**
     * Read by autoLogin to choose whether a credential login is attempted.
     */
    @Override
    public abstract String getLoginUsername();
    
    /**
     * autoLogin does nothing and returns false when this is false.
     */
    @Override
    public abstract boolean isAutoLoginEnabled();
}
