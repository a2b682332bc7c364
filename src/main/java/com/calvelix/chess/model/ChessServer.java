package com.calvelix.chess.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.Engine;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.library.Library;
import com.calvelix.chess.game.library.OpeningBook;
import com.calvelix.chess.game.library.PlayerListType;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game.library.SeekRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Contract for one chess server connection. ServerCacheImpl uses implementations as HashMap keys,
 * so equals and hashCode must stay stable while a server is attached.
 */
public interface ChessServer {
	void connect();
	void reconnect();
	/**
	 * Listeners receive ServerMessageType events through onEvent. ServerCacheImpl adds itself on
	 * resume and attach, and removes itself on pause and detach.
	 */
	void addStatusListener(ServerEventListener listener);
	void removeStatusListener(ServerEventListener listener);
	/**
	 * The cache refreshes only when this and isChallengeAllowed are both true. Otherwise it keeps
	 * its cached lists as they are.
	 */
	boolean isConnected();
	boolean isDisconnecting();
	boolean isAuthenticating();
	boolean isLoggedIn();
	boolean isBusy();
	boolean isReady();
	boolean isSynced();
	boolean isLinked();
	void setUserName(String name);
	boolean signIn(Activity activity);
	void logout();
	boolean login(String password, String request);
	Date getTokenExpiry(Account account);
	boolean authorizeAccount(Activity activity, Account account, boolean fbConnect);
	Account[] listAccounts(AccountManager accountManager);
	boolean linkAccount(Account account) throws IOException;
	void unlinkAccount(Account account);
	void onPause();
	void onResume();
	void clearCache();
	boolean isAccountLinked(Account account);
	String getName();
	String getUserName();
	String getPassword();
	Account getAccount();
	Side getOptions();
	int getRating();
	int getRank();
	boolean isVerified();
	boolean isGuest();
	boolean isRegistered();
	long getServerTime();
	boolean isMuted();
	boolean isOnline();
	boolean isUserOnline(String userName);
	boolean isFriend(String name);
	boolean isServerKnown(String serverUrl);
	void sendChat(String text);
	void createSeek(Side playerSide, boolean adjourn, boolean timed, boolean mature, int startingTimeInMin, int clockIncrSecond, int ratingMin, int ratingMax);
	int getGameCount();
	int getChallengeCount();
	void sendCommand(String cmd);
	boolean authorize(Activity activity, Account account, String password);
	Iterable<GameType> getHistory();
	/**
	 * The loaders hand their results to the handler's onResult together with the originating
	 * server instead of returning them.
	 */
	void loadGamesList(ServerResponseHandler<Iterable<Engine>> callback);
	void loadGames(GameType filter, ServerResponseHandler<Iterable<GameSummary>> callback);
	void loadPositionsList(ServerResponseHandler<Iterable<OpeningBook>> callback);
	void loadPositions(PlayerListType type, ServerResponseHandler<Iterable<PlayerProfile>> callback);
	void requestGame(long gameId, int mode, ServerResponseHandler<GameSummary> callback);
	/**
	 * Each result replaces the whole cached challenge list for this server. It must therefore hold
	 * every current challenge, not only the changes.
	 */
	void loadChallengesList(ServerResponseHandler<Iterable<Challenge>> callback);
	/**
	 * Each result replaces the whole cached seek list for this server, so it must be complete.
	 */
	void loadSeekList(ServerResponseHandler<Iterable<SeekRequest>> callback);
	void loadChallenges(ServerResponseHandler<Iterable<GameSummary>> loadGames);
	void loadSeeks(ServerResponseHandler<Iterable<Library>> loadSeeks);
	void exportPosition(OpeningBook library, OutputStream stream, ServerResponseHandler<OutputStream> callback);
	void exportGame(Engine library, OutputStream stream, ServerResponseHandler<OutputStream> callback);
	void exportSeek(Library library, OutputStream stream, ServerResponseHandler<OutputStream> callback);
	String getToken();
	void removeSeek(SeekRequest seek);
	void cancelChallenge(long challengeId);
	void withdrawChallenge(Challenge challenge);
	boolean isPrivate();
	boolean isRated();
	boolean isTimeControlled();
	boolean isChallengeFor(PlayerProfile profile);
	void setInitialTimeMin(int timeControlType);
	void setIncrementTimeSec(int seekLimit);
	/**
	 * This gates seek refreshes in the cache as well as challenge refreshes.
	 */
	boolean isChallengeAllowed();
	void setMinRating(int ratingFilter);
	void setAutoAccept(boolean autoAccept);
	boolean matchesChallenge(PlayerProfile profile);
	void acceptSeek(SeekRequest seek);
	void removeGame(long gameId);
	void observeGame(long gameId);
	void createChallenge(String userName, boolean adjourn, boolean timed, boolean mature, int startingTimeInMin, int clockIncrSecond, Side playerSide);
	boolean isPlaying();
	boolean isObserving();
	boolean isGameOf(PlayerProfile profile);
	boolean isInvolved(PlayerProfile profile);
	PlayerProfile getCurrentGame();
	void setMaxRating(int pingInterval);
	void updateGame(long gameId, int updateFlag);
	boolean hasPendingMove();
	void sendMove(long gameId, Move move, long duration);
	void closeGame(long gameId);
	void acceptChallenge(Challenge challenge);
	void declineChallenge(Challenge challenge);
	void cancelRequest(long token);
	void resumeGame(long gameId);
}
