/*
 * Contract for one chess server connection as the rest of the model sees it. It covers connecting
 * and logging in by credentials, account or guest; seek and challenge preferences with their time
 * and rating settings; actions on a game addressed by a long game id; and downloads of engines,
 * opening books and libraries. List and download requests return nothing directly: each takes a
 * ServerResponseHandler, whose onResponse receives the server and the result. Status changes reach
 * registered ServerEventListener objects through onEvent.
 */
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
 * Instances reach the cache through ChessServerManager.getServers and attach events, and reach
 * bound clients through ServerBinder.getService.
 */
public interface ChessServer {
	void disconnect();
	void stopListeningForSeeks();
	/**
	 * ServerCacheImpl registers itself here on resume and on attach, and removes itself on pause
	 * and on detach.
	 */
	void addStatusListener(ServerEventListener listener);
	void removeStatusListener(ServerEventListener listener);
	/**
	 * ServerCacheImpl asks for challenge and seek lists only while this method and
	 * isChallengeAllowed both return true.
	 */
	boolean isConnected();
	boolean isTimedGame();
	boolean supportsCredentialLogin();
	boolean isGuest();
	boolean supportsFavourites();
	boolean supportsChangeUsername();
	boolean supportsPrivateGames();
	boolean loginAsGuest();
	void setLoginUsername(String name);
	boolean autoLogin(Activity activity);
	void startListeningForSeeks();
	boolean login(String userName, String password);
	Date getTokenExpiry(Account account);
	boolean loginWithAccount(Activity activity, Account account, boolean forceNewLogin);
	Account[] listAccounts(AccountManager accountManager);
	boolean linkAccount(Account account) throws IOException;
	void unlinkAccount(Account account);
	void onPause();
	void onResume();
	void notifyAttached();
	boolean isAccountLinked(Account account);
	/**
	 * ServerCacheImpl does not use this name; it keys servers by class name, or by the name
	 * supplied with an attach event.
	 */
	String getName();
	String getUserName();
	String getLoginPassword();
	Account getAccount();
	Side getColorPreference();
	int getMaxRating();
	int getMinRating();
	boolean isPrivateGame();
	boolean isRememberPassword();
	boolean supportsUntimedGames();
	long getTimeOffset();
	boolean isAutoLoginEnabled();
	boolean supportsGuestLogin();
	boolean removeFavourite(String userName);
	boolean changeUsername(String newName);
	boolean addFavourite(String userName);
	void setLoginPassword(String password);
	/**
	 * The parameters match the side, time and rating settings that the getters and setters of this
	 * interface expose.
	 */
	void createSeek(Side side, boolean isTimed, boolean isRated, boolean isPrivate, int initialTimeMin, int incrementTimeSec, int minRating, int maxRating);
	int getIncrementTimeSec();
	int getInitialTimeMin();
	void observePlayer(String userName);
	boolean register(Activity activity, Account account, String userName);
	Iterable<GameType> getSupportedGameTypes();
	/**
	 * Each load method reports through its callback rather than through a return value.
	 */
	void loadEngines(ServerResponseHandler<Iterable<Engine>> callback);
	void loadGames(GameType filter, ServerResponseHandler<Iterable<GameSummary>> callback);
	void loadOpeningBooks(ServerResponseHandler<Iterable<OpeningBook>> callback);
	void loadPlayers(PlayerListType type, ServerResponseHandler<Iterable<PlayerProfile>> callback);
	void requestGame(long gameId, int mode, ServerResponseHandler<GameSummary> callback);
	/**
	 * Yields Challenge items and feeds the challenge cache through ChallengeRefreshCallback;
	 * loadChallenges below yields GameSummary items instead.
	 */
	void loadChallengesList(ServerResponseHandler<Iterable<Challenge>> callback);
	/**
	 * Feeds the seek cache through SeekRefreshCallback.
	 */
	void loadSeekList(ServerResponseHandler<Iterable<SeekRequest>> callback);
	void loadChallenges(ServerResponseHandler<Iterable<GameSummary>> callback);
	void loadLibraries(ServerResponseHandler<Iterable<Library>> callback);
	/**
	 * Each download takes a target OutputStream and a callback typed on OutputStream.
	 */
	void downloadOpeningBook(OpeningBook book, OutputStream stream, ServerResponseHandler<OutputStream> callback);
	void downloadEngine(Engine engine, OutputStream stream, ServerResponseHandler<OutputStream> callback);
	void downloadLibrary(Library library, OutputStream stream, ServerResponseHandler<OutputStream> callback);
	String getLoginUsername();
	void removeSeek(SeekRequest seek);
	void acceptTakeback(long gameId);
	void declineChallenge(Challenge challenge);
	boolean isRatedGame();
	boolean supportsTimedGames();
	boolean supportsRatedGames();
	boolean canChallenge(PlayerProfile profile);
	void setInitialTimeMin(int initialTimeMin);
	void setIncrementTimeSec(int incrementTimeSec);
	boolean isChallengeAllowed();
	void setMinRating(int minRating);
	void setRememberPassword(boolean remember);
	boolean canObserve(PlayerProfile profile);
	void acceptSeek(SeekRequest seek);
	void declineTakeback(long gameId);
	void stopObserving(long gameId);
	void createChallenge(String userName, boolean isTimed, boolean isRated, boolean isPrivate, int initialTimeMin, int incrementTimeSec, Side side);
	boolean supportsAccountLogin();
	boolean connect();
	boolean canAddFavourite(PlayerProfile profile);
	boolean canRemoveFavourite(PlayerProfile profile);
	PlayerProfile getCurrentPlayer();
	void setMaxRating(int maxRating);
	void requestTakeback(long gameId, int plies);
	boolean supportsRegistration();
	void sendMove(long gameId, Move move, long duration);
	void closeGame(long gameId);
	void withdrawChallenge(Challenge challenge);
	void acceptChallenge(Challenge challenge);
	void resign(long gameId);
	void startObserving(long gameId);
}
