/*
 * Provides the shared core of a line-based telnet chess client, and leaves host, port, connection
 * setup, command wording and line parsing to subclasses through abstract hooks. connectToServer
 * opens the socket and runs the connection on its own reader thread. dispatchLine offers every
 * incoming line to every handler, and handlers report events back through the protected
 * on/handle/add methods, which update the game, challenge, takeback and seek lists and fire the
 * inherited notify methods. The outbound overrides check connected && loggedIn, adjust local state
 * and then call abstract command methods. Login polls for readiness and then waits on lock2 until
 * onLoginSuccess or onLoginFailed wakes it.
 */
package com.calvelix.chess.telnet;

import android.accounts.Account;
import android.os.AsyncTask;
import android.util.Log;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.ChessError;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.PlayerStatus;
import com.calvelix.chess.game.PlayerType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.library.Library;
import com.calvelix.chess.game.library.Observation;
import com.calvelix.chess.game.library.OpeningBook;
import com.calvelix.chess.game.library.PlayerListType;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game.library.Engine;
import com.calvelix.chess.game.library.Seek;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.model.BaseChessServer;
import com.calvelix.chess.model.ServerResponseHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class TelnetChessClient extends BaseChessServer {
    static final String TAG = "TelnetChessServer";

    /**
     * Set only by connectToServer; disconnectFromServer dereferences it, so calling that first
     * throws NullPointerException.
     */
    protected Socket socket;
    /**
     * Built by createConnection around the socket; sendCommand writes through it, so commands
     * issued before connectToServer fail inside the executor task.
     */
    protected TelnetConnection connection;
    /**
     * Runs the connection itself as a Runnable, one step above the priority of the thread that
     * called connectToServer.
     */
    protected Thread readerThread;
    protected String prompt = "";

    /**
     * Non-null only while a player listing is in progress; dispatchLine uses this to decide
     * whether list lines are parsed.
     */
    protected ServerResponseHandler<Iterable<PlayerProfile>> playersCallback;
    /**
     * Same role as playersCallback for game listings; finishGameListing clears it after one
     * delivery.
     */
    protected ServerResponseHandler<Iterable<GameSummary>> gamesCallback;
    protected PlayerListType playerFilter = null;
    protected GameType gameFilter = null;

    /**
     * A game leaves currentGame or observedGames and moves here when handleGameResult takes its
     * result. Only doCloseGame removes it from here.
     */
    protected List<GameSummary> observedGames = new ArrayList<>();
    /**
     * fetchGames reports these after the current and observed games.
     */
    protected List<GameSummary> finishedGames = new ArrayList<>();
    /**
     * Challenges and takeback offers go through two stages. Each listing pass fills the pending lists, and
     * refreshChallenges promotes them to active. An entry is announced only if it was not active
     * in the previous pass.
     */
    protected List<Challenge> activeChallenges = new ArrayList<>();
    protected List<Observation> activeTakebacks = new ArrayList<>();
    protected List<Challenge> pendingChallenges = new ArrayList<>();
    protected List<Observation> pendingTakebacks = new ArrayList<>();
    /**
     * The single game the user plays in. onGameCreated overwrites it without checking an earlier
     * value, and handleGameResult moves it to finishedGames and nulls it.
     */
    protected GameSummary currentGame = null;
    /**
     * Monitor for the login handshake: awaitLoginResult waits on it and onLoginSuccess or
     * onLoginFailed notifies it.
     */
    protected Object lock2 = new Object();
    protected boolean loginFailed = false;
    /**
     * Handshake result, distinct from the inherited loggedIn flag; reset at the start of each
     * login attempt and read by awaitLoginResult after its wait.
     */
    protected boolean loggedIn2 = false;
    /**
     * Handed to createConnection, so connection events reach this instance through the bridge.
     */
    protected TelnetListener listener;
    /** The newest received lines (TelnetListenerBridge keeps at most 1024), guarded by receivedLock. */
    protected final Object receivedLock = new Object();
    protected final List<String> receivedLines = new ArrayList<>();

    /**
     * Reused for every player listing: fetchPlayers clears it, considerPlayer fills it and the
     * same list object goes to the callback.
     */
    protected List<PlayerProfile> players;
    /**
     * Reused like players, cleared by fetchGamesByQuery and filled by addFoundGame.
     */
    protected List<GameSummary> foundGames;

    public TelnetChessClient() {
        this.listener = new TelnetListenerBridge(this);
        players = new ArrayList<>();
        foundGames = new ArrayList<>();
        // seeks is declared further down, but field initializers run before the constructor body,
        // so it is safe to assign it here.
        seeks = new ArrayList<>();
    }

    /**
     * Read on each connectToServer call to open the socket.
     */
    protected abstract String getServerHost();
    protected abstract int getServerPort();
    /**
     * Polled by waitForConnectionReady and checked again by both login paths before they send
     * anything.
     */
    protected abstract boolean isConnectionReady();
    protected abstract boolean isEnterServerPrompt();
    protected abstract void sendGuestLogin();
    protected abstract void sendEnter();
    protected abstract void sendPostLoginCommands();
    /**
     * If this throws, connectToServer closes the socket it just opened before reporting failure.
     */
    protected abstract TelnetConnection createConnection(Socket socket, TelnetListener listener) throws IOException;

    /**
     * Returns before the line is written. AsyncTask.execute runs tasks one at a time on the serial
     * executor, so commands go out in call order. A send failure is reported as a lost connection
     * (onConnectionError) instead of being thrown on that executor thread, where nothing catches it.
     */
    protected void sendCommand(final String command) {
        AsyncTask.execute(() -> {
            try {
                connection.sendLine(command);
                Log.v(TAG, String.format("<< %s", command));
            } catch (Exception ex) {
                onConnectionError(ex);
            }
        });
    }

    /**
     * Other players' seek ads. Every add goes through addSeek, which first drops the seeker's
     * earlier ad, so each exact seeker name has at most one entry.
     */
    protected List<SeekRequest> seeks;
    /**
     * The user's own seek; only one is kept at a time.
     */
    protected SeekRequest pendingOffer;

    protected void removeExpiredSeeks() {
        // Expired entries are collected first because removing from seeks inside the for-each
        // would throw ConcurrentModificationException.
        List<SeekRequest> seekRemoveList = new ArrayList<>();
        for (SeekRequest seekInfo : seeks) {
            long seekAgeInMs = System.currentTimeMillis() - seekInfo.getCreatedTime().getTime();
            // 5 * 60 * 1000 = 300000 ms, so a seek whose creation time is more than five minutes old is
            // withdrawn.
            if (seekAgeInMs > (5 * 60 * 1000)) {
                seekRemoveList.add(seekInfo);
            }
        }
        if (seekRemoveList.size() > 0) {
            for (SeekRequest seek : seekRemoveList) {
                seeks.remove(seek);
                notifySeekWithdrawn(seek);
            }
        }
    }

    /**
     * Matches the seeker's name exactly and case-sensitively, unlike the equalsIgnoreCase lookups below. It
     * stops at the first match, so at most one seek is removed per call.
     */
    protected void removeSeeksByName(String name) {
        List<SeekRequest> seekRemoveList = new ArrayList<>();
        for (SeekRequest seekInfo : seeks) {
            if (seekInfo.getSourcePlayer().compareTo(name) == 0) {
                seekRemoveList.add(seekInfo);
                break;
            }
        }
        if (seekRemoveList.size() > 0) {
            for (SeekRequest seek : seekRemoveList) {
                seeks.remove(seek);
                notifySeekWithdrawn(seek);
            }
        }
    }

    /**
     * Each seek is announced as withdrawn before the list is emptied. The loop does not modify
     * seeks, so no copy is needed.
     */
    protected void clearSeeks() {
        for (SeekRequest seekInfo : seeks) {
            notifySeekWithdrawn(seekInfo);
        }
        seeks.clear();
    }

    /**
     * Order matters: active is replaced by the previous pass's pending entries, pending is
     * emptied, and only then is refreshChallengeList called, so the next listing refills pending
     * from scratch. Example: id 7 pending becomes active and pending empties; when 7 is listed
     * again it is re-added silently, while a new id 9 is announced. An entry that is not re-listed
     * drops out of active on the following pass without any withdrawal notice.
     */
    protected void refreshChallenges() {
        activeChallenges.clear();
        activeTakebacks.clear();
        activeChallenges.addAll(pendingChallenges);
        activeTakebacks.addAll(pendingTakebacks);
        pendingChallenges.clear();
        pendingTakebacks.clear();
        refreshChallengeList();
    }

    /**
     * These four checks compare by id only. Two entries with the same id count as the same
     * challenge or takeback offer, even if their other fields differ.
     */
    protected boolean hasActiveChallenge(Challenge challenge) {
        for (Challenge testChallenge : activeChallenges) {
            if (testChallenge.getId() == challenge.getId()) {
                return true;
            }
        }
        return false;
    }

    protected boolean hasActiveTakeback(Observation seek) {
        for (Observation testSeek : activeTakebacks) {
            if (testSeek.getOfferNumber() == seek.getOfferNumber()) {
                return true;
            }
        }
        return false;
    }

    protected boolean hasPendingChallenge(Challenge challenge) {
        for (Challenge testChallenge : pendingChallenges) {
            if (testChallenge.getId() == challenge.getId()) {
                return true;
            }
        }
        return false;
    }

    protected boolean hasPendingTakeback(Observation seek) {
        for (Observation testSeek : pendingTakebacks) {
            if (testSeek.getOfferNumber() == seek.getOfferNumber()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only pending is searched, so the send*Challenge overrides do nothing for an entry that a
     * refresh has moved to active and no later listing has re-added.
     */
    protected Challenge findPendingChallengeById(long challengeID) {
        for (Challenge challengeInfo : pendingChallenges) {
            if (challengeInfo.getId() == challengeID) {
                return challengeInfo;
            }
        }
        return null;
    }

    /**
     * Returns the first pending challenge where the name is either source or destination, ignoring case. With
     * several challenges involving one player, later ones are never found.
     */
    protected Challenge findPendingChallengeByPlayer(String playerName) {
        for (Challenge challengeInfo : pendingChallenges) {
            if (challengeInfo.getSourcePlayer().equalsIgnoreCase(playerName) ||
                    challengeInfo.getDestinationPlayer().equalsIgnoreCase(playerName)) {
                return challengeInfo;
            }
        }
        return null;
    }

    /**
     * Used by handleChallengeNotMet as a fallback once a challenge has already been promoted by a
     * refresh.
     */
    protected Challenge findActiveChallengeByPlayer(String playerName) {
        for (Challenge challengeInfo : activeChallenges) {
            if (challengeInfo.getSourcePlayer().equalsIgnoreCase(playerName) ||
                    challengeInfo.getDestinationPlayer().equalsIgnoreCase(playerName)) {
                return challengeInfo;
            }
        }
        return null;
    }

    /**
     * Matches the name as requester or responder, ignoring case; only the first such offer is
     * returned.
     */
    protected Observation findPendingTakebackByPlayer(String playerName) {
        for (Observation seek : pendingTakebacks) {
            if (seek.getRequesterName().equalsIgnoreCase(playerName) ||
                    seek.getResponderName().equalsIgnoreCase(playerName)) {
                return seek;
            }
        }
        return null;
    }

    /**
     * Looks up by game id, while the hasPendingTakeback checks deduplicate by offer number.
     */
    protected Observation findPendingTakebackByGameId(long seekId) {
        for (Observation seek : pendingTakebacks) {
            if (seek.getGameId() == seekId) {
                return seek;
            }
        }
        return null;
    }

    /**
     * If this runs before awaitLoginResult starts waiting, the notify wakes nobody; the waiter
     * then sleeps its full timeout and still reads loggedIn2 as false.
     */
    protected void onLoginFailed() {
        loginFailed = true;
        synchronized (lock2) { lock2.notify(); }
        Log.i(TAG, "*** Login Failed - Invalid Password ***");
    }

    /**
     * The flag is set before the notify, so a waiter woken here sees it; an early call still
     * counts after awaitLoginResult's timeout because the flag is read afterwards.
     */
    protected void onLoginSuccess() {
        loggedIn2 = true;
        synchronized (lock2) { lock2.notify(); }
        Log.i(TAG, "*** Login Success ***");
    }

    /**
     * Precondition: playerFilter is non-null. fetchPlayers sets it before the list request, and
     * switching on a null enum throws NullPointerException.
     */
    protected void considerPlayer(PlayerProfile player) {
        boolean bMatchesFilter = false;
        switch (playerFilter) {
            case INACTIVE:
                if (player.getStatus() == PlayerStatus.INACTIVE) {
                    bMatchesFilter = true;
                }
                break;
            case BUSY:
                if (player.getStatus() == PlayerStatus.IN_GAME
                        || player.getStatus() == PlayerStatus.IN_TOURNAMENT
                        || player.getStatus() == PlayerStatus.EXAMINING) {
                    bMatchesFilter = true;
                }
                break;
            case COMPUTER:
                if (player.getAccountType() == PlayerType.COMPUTER) {
                    bMatchesFilter = true;
                }
                break;
            case FAVOURITES:
                // not implemented.
                break;
            // Any other filter value keeps only players whose status is AVAILABLE.
            default:
                if (player.getStatus() == PlayerStatus.AVAILABLE) {
                    bMatchesFilter = true;
                }
                break;
        }
        if (bMatchesFilter) {
            players.add(player);
            // A rating of zero or below is logged as "----".
            Log.v(TAG, String.format("Found player: %s Rating = [%s]",
                    player.toString(), player.getStandardRating() > 0 ?
                            player.getStandardRating() : "----"));
        }
    }

    /**
     * The callback is cleared after one delivery. This also stops dispatchLine from routing
     * further lines to handlePlayerListLine. The list handed over is the players field itself,
     * which the next fetchPlayers clears.
     */
    protected void finishPlayerListing() {
        Log.i(TAG, "Finished listening for people.");
        if (playersCallback != null) {
            playersCallback.complete(this, players);
            playersCallback = null;
        }
    }

    /**
     * Replacing a seeker's ad fires two events in this order: withdrawn for the old entry, then
     * received for the new one.
     */
    protected void addSeek(SeekRequest seek) {
        removeSeeksByName(seek.getSourcePlayer());
        seeks.add(seek);
        notifySeekReceived(seek);
    }

    protected void addFoundGame(GameSummary game) {
        // Compared by reference. A null gameFilter only keeps games whose game type is also null.
        // Every game is logged whether or not it is kept.
        if (game.getTimeControl().getGameType() == gameFilter) {
            foundGames.add(game);
        }
        Log.v(TAG, String.format("Found game: %s vs. %s", game.getWhitePlayer(), game.getBlackPlayer()));
    }

    /**
     * Like finishPlayerListing, it delivers once and hands over the foundGames list itself, which
     * the next fetchGamesByQuery clears.
     */
    protected void finishGameListing() {
        Log.i(TAG, "Finished listening for games.");
        if (gamesCallback != null) {
            gamesCallback.complete(this, foundGames);
            gamesCallback = null;
        }
    }

    /**
     * The notification is shown even for a game that is not tracked. Only a tracked current or
     * observed game gets the game details copied in.
     */
    protected void onPositionUpdated(GameSummary game) {
        Log.i(TAG, "Updated board position successfully");
        showPositionNotification(game, true);
        GameSummary realGame = findCurrentOrObservedGame(game.getId());
        if (realGame != null) {
            realGame.setGameDetails(game.getGameDetails());
        }
    }

    /**
     * The current game is checked before observed games, and finished games are never searched, so
     * position updates after a result leave finished entries unchanged.
     */
    protected GameSummary findCurrentOrObservedGame(long gameID) {
        if (currentGame != null && currentGame.getId() == gameID) {
            return currentGame;
        }
        return findObservedGame(gameID);
    }

    /**
     * Each of these events only starts a new challenge listing pass.
     */
    protected void onMatchIssued() {
        refreshChallenges();
    }

    protected void onTakebackRequestSent() {
        refreshChallenges();
    }

    /**
     * Replaces any earlier pending offer without announcing it as cancelled.
     */
    protected void setPendingSeek(SeekRequest seek) {
        pendingOffer = seek;
        notifySeekIssued(seek);
    }

    /**
     * Notifies even when no offer was pending, in which case notifySeekCancelled receives null.
     */
    protected void clearPendingOffer() {
        SeekRequest seekInfo = pendingOffer;
        pendingOffer = null;
        notifySeekCancelled(seekInfo);
    }

    /**
     * These four adders keep pending free of duplicates by id. They notify only for entries that
     * were not active in the previous pass, so a re-listed entry is stored silently.
     */
    protected void addPendingChallenge(Challenge challengeInfo) {
        if (!hasPendingChallenge(challengeInfo)) {
            pendingChallenges.add(challengeInfo);
            if (!hasActiveChallenge(challengeInfo)) {
                notifyChallengeIssued(challengeInfo);
            }
        }
    }

    /**
     * Same pending and active rules as addPendingChallenge, but a new entry raises
     * showChallengeNotification instead of notifyChallengeIssued.
     */
    protected void addChallengeIfNew(Challenge challengeInfo) {
        if (!hasPendingChallenge(challengeInfo)) {
            pendingChallenges.add(challengeInfo);
            if (!hasActiveChallenge(challengeInfo)) {
                showChallengeNotification(challengeInfo);
            }
        }
    }

    /**
     * The two takeback adders differ only in the event fired: sent for one the user issued,
     * requested for one received.
     */
    protected void addIssuedTakeback(Observation seekInfo) {
        if (!hasPendingTakeback(seekInfo)) {
            pendingTakebacks.add(seekInfo);
            if (!hasActiveTakeback(seekInfo)) {
                notifyTakebackSent(seekInfo);
            }
        }
    }

    protected void addReceivedTakeback(Observation seekInfo) {
        if (!hasPendingTakeback(seekInfo)) {
            pendingTakebacks.add(seekInfo);
            if (!hasActiveTakeback(seekInfo)) {
                notifyTakebackRequested(seekInfo);
            }
        }
    }

    /**
     * The username is not checked; any accept message resolves the single pending offer and does
     * nothing when none is pending.
     */
    protected void handleSeekAccepted(String username) {
        if (pendingOffer != null) {
            SeekRequest seekInfo = pendingOffer;
            pendingOffer = null;
            notifySeekAccepted(seekInfo);
        }
    }

    /**
     * The entry leaves pending but stays in active until the next refresh, so a re-listing of the
     * same id is stored without a new announcement.
     */
    protected void handleChallengeAccepted(String username) {
        Challenge challengeInfo = findPendingChallengeByPlayer(username);
        if (challengeInfo != null) {
            Log.i(TAG, "Sent challenge accepted");
            pendingChallenges.remove(challengeInfo);
            notifyIssuedChallengeAccepted(challengeInfo);
        }
    }

    protected void handleChallengeDeclined(String username) {
        Challenge challengeInfo = findPendingChallengeByPlayer(username);
        if (challengeInfo != null) {
            Log.i(TAG, "Sent challenge declined");
            pendingChallenges.remove(challengeInfo);
            notifyIssuedChallengeDeclined(challengeInfo);
        }
    }

    protected void handleChallengeProposed(String username) {
        Log.i(TAG, "Sent challenge proposed");
    }

    protected void handleChallengeWithdrawn(String username) {
        Challenge challengeInfo = findPendingChallengeByPlayer(username);
        if (challengeInfo != null) {
            Log.i(TAG, "Received challenge withdrawn");
            pendingChallenges.remove(challengeInfo);
            notifyChallengeWithdrawn(challengeInfo);
        }
    }

    /**
     * sendChallengePlayer refreshes right after adding its challenge, which moves it from pending
     * to active, so a not-met reply that arrives before the next listing is found only in active.
     */
    protected void handleChallengeNotMet(String username) {
        Challenge challengeInfo = findPendingChallengeByPlayer(username);
        if (challengeInfo == null) {
            challengeInfo = findActiveChallengeByPlayer(username);
        }
        if (challengeInfo != null) {
            Log.i(TAG, "Challenge does not meet criteria");
            // Only pending is changed; a match found in active stays there until the next refresh
            // replaces active.
            if (pendingChallenges.contains(challengeInfo)) {
                pendingChallenges.remove(challengeInfo);
            }
            notifyIssuedChallengeNotMet(challengeInfo);
        }
    }

    /**
     * Games in which the user plays neither side are ignored here. No notification is sent;
     * onGameCreationConfirmed shows it.
     */
    protected void onGameCreated(GameSummary game) {
        if (game.getWhitePlayer().equalsIgnoreCase(userName) ||
                game.getBlackPlayer().equalsIgnoreCase(userName)) {
            currentGame = game;
            Log.i(TAG, String.format(
                    "New game created: %s (%s) vs %s (%s) %d %d",
                    game.getWhitePlayer(), game.getWhiteRating(), game.getBlackPlayer(), game.getBlackRating(),
                    game.getTimeControl().getInitialTime(), game.getTimeControl().getIncrement()));
        }
    }

    protected void onGameCreationConfirmed(GameSummary game) {
        Log.i(TAG, String.format("Received game creation confirmation. Id = %d White = %s Black = %s",
                game.getId(), game.getWhitePlayer(), game.getBlackPlayer()));
        showGameNotification(game, true /* new game */);
    }

    /**
     * Tracks a placeholder holding only the id; onPositionUpdated fills in details later through
     * findCurrentOrObservedGame. Observing the same id twice adds a second entry, and lookups
     * return the first.
     */
    protected void onObservationStarted(int gameId) {
        GameSummary gameInfo = new GameSummary();
        gameInfo.setId((long)gameId);
        observedGames.add(gameInfo);
        Log.i(TAG, "Game observation started");
        notifyObservationStarted(gameId);
    }

    protected void onGamePrivate(int gameId) {
        String reason = String.format(
                Locale.getDefault(), "Game %d is private.", gameId);
        Log.i(TAG, reason);
        notifyObservationRejected(reason);
    }

    protected void handleNotPlaying(String username) {
        String reason = String.format("%s is not playing.", username);
        Log.i(TAG, reason);
        notifyObservationRejected(reason);
    }

    protected void onGameObserved(GameSummary game) {
        Log.i(TAG, String.format("Observing game: Id = %d White = %s Black = %s",
                game.getId(), game.getWhitePlayer(), game.getBlackPlayer()));
        showGameNotification(game, false /* new game */);
    }

    protected void onChallengeAdded() {
        refreshChallenges();
    }

    protected void onTakebackRequestReceived() {
        refreshChallenges();
    }

    /**
     * Finds the offer by player name, so with two offers involving the same player only the first
     * is resolved.
     */
    protected void handleTakebackAccepted(String username) {
        Observation seekInfo = findPendingTakebackByPlayer(username);
        if (seekInfo != null) {
            Log.i(TAG, String.format(
                    "Takeback accepted. Source: %s Target: %s Count: %d",
                    seekInfo.getRequesterName(), seekInfo.getResponderName(), seekInfo.getPlyCount()));
            pendingTakebacks.remove(seekInfo);
            notifyTakebackAccepted(seekInfo);
        }
    }

    protected void handleTakebackDeclined(String username) {
        Observation seekInfo = findPendingTakebackByPlayer(username);
        if (seekInfo != null) {
            Log.i(TAG, String.format(
                    "Takeback declined. Source: %s Target: %s Count: %d",
                    seekInfo.getRequesterName(), seekInfo.getResponderName(), seekInfo.getPlyCount()));
            pendingTakebacks.remove(seekInfo);
            notifyTakebackDeclined(seekInfo);
        }
    }

    /**
     * Looks up by game id and notifies with the stored entry as it is.
     */
    protected void onTakebackUpdated(long seekId, int count) {
        Observation seekInfo = findPendingTakebackByGameId(seekId);
        if (seekInfo != null) {
            Log.i(TAG, String.format(
                    "Takeback updated. Source: %s Target: %s Count: %d",
                    seekInfo.getRequesterName(), seekInfo.getResponderName(), seekInfo.getPlyCount()));
            notifyTakebackUpdated(seekInfo);
        }
    }

    protected GameSummary findFinishedGame(long gameId) {
        for (GameSummary g : finishedGames) {
            if (g.getId() == gameId) {
                return g;
            }
        }
        return null;
    }

    protected GameSummary findObservedGame(long gameId) {
        for (GameSummary g : observedGames) {
            if (g.getId() == gameId) {
                return g;
            }
        }
        return null;
    }

    /**
     * For games the user is not in, seeks from both players are dropped and expired seeks are
     * swept. New-game notices leave game tracking untouched.
     */
    protected void handleGameResult(Seek seekInfo) {
        // Seek removal and the expiry sweep happen for every result line about others' games,
        // before the tracked game is checked.
        if (!seekInfo.getWhitePlayer().equalsIgnoreCase(userName) && !seekInfo.getBlackPlayer().equalsIgnoreCase(userName)) {
            removeSeeksByName(seekInfo.getWhitePlayer());
            removeSeeksByName(seekInfo.getBlackPlayer());
            removeExpiredSeeks();
        }
        if (!seekInfo.isNewGame()) {
            // The current game is checked first, so at most one list changes per result. Listeners
            // are notified before the tracked game receives its result.
            if (currentGame != null && currentGame.getId() == seekInfo.getId()) {
                Log.i(TAG, "Received game result for current game");
                notifyGameCompleted(seekInfo);
                currentGame.setResult(seekInfo.getResult());
                finishedGames.add(currentGame);
                currentGame = null;
            } else {
                GameSummary g = findObservedGame(seekInfo.getId());
                if (g != null) {
                    Log.i(TAG, "Received game result for observed game");
                    notifyGameCompleted(seekInfo);
                    g.setResult(seekInfo.getResult());
                    finishedGames.add(g);
                    observedGames.remove(g);
                }
            }
        }
    }

    /**
     * Clears only the connection flags and notifies; tracked games, challenges and seeks are kept.
     */
    protected void onConnectionError(Exception e) {
        connected = false;
        loggedIn = false;
        notifyDisconnected();
    }

    /**
     * Has the same effect as onConnectionError but takes no exception.
     */
    protected void resetConnectionState() {
        connected = false;
        loggedIn = false;
        notifyDisconnected();
    }

    // Passes an incoming server line to each of the line handlers.
    protected void dispatchLine(String line) {
        // Username lines are parsed only while no user name is known yet.
        if (userName.equals("")) {
            handleUsernameLine(line);
        }
        // Every handler sees every line in this fixed order, so each must ignore lines that are
        // not its own; one line can trigger more than one handler.
        handleLoginLine(line);
        handleGameUpdateLine(line);
        handleCreatingMatchLine(line);
        handleGameCreatedLine(line);
        handleChallengeLine(line);
        handleMatchAcceptedLine(line);
        handleMoveLine(line);
        handleMatchNoFitLine(line);
        handleResultLine(line);
        handleMatchDeclinedLine(line);
        handleMatchWithdrawnLine(line);
        handleTakebackLine(line);
        handleObservationLine(line);
        handleOfferLine(line);
        handleMatchDeclinedWithOfferLine(line);
        handleObservationRejectedLine(line);
        handleIssuedMatchLine(line);
        handleSeekAdLine(line);
        handleSeekAcceptedLine(line);
        // List lines are parsed only while a listing callback is set, that is, from the fetch call
        // until its finish method delivers.
        if (this.playersCallback != null) {
            handlePlayerListLine(line);
        }
        if (this.gamesCallback != null) {
            handleGamesListLine(line);
        }
    }

    @Override
    protected boolean connectToServer() {
        try {
            // Opening the socket blocks, and Android throws NetworkOnMainThreadException if this
            // runs on the main thread.
            socket = new Socket(getServerHost(), getServerPort());
            try {
                connection = createConnection(socket, listener);
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            readerThread = new Thread(connection);
            readerThread.setPriority(Thread.currentThread().getPriority() + 1);
            readerThread.start();
            return true;
        } catch (IOException e) {
            AnalyticsTracker.logError(TAG, "Unexpected exception whilst opening telnet connection", e);
        }
        return false;
    }

    @Override
    protected boolean disconnectFromServer() {
        try {
            // Returns true even if close throws; the exception is only logged.
            if (socket.isConnected()) {
                socket.close();
            }
        } catch (IOException e) {
            AnalyticsTracker.logError(TAG, "Unexpected exception whilst closing telnet connection", e);
        }
        return true;
    }

    @Override
    protected boolean performGuestLogin() {
        // Both flags are reset so a result from an earlier attempt is not read as this one's.
        loginFailed = false;
        loggedIn2 = false;
        // Each wait polls up to 10 times, 500 ms apart. The readiness checks are repeated
        // afterwards because the waits return silently on timeout.
        waitForConnectionReady();
        if (isConnectionReady()) {
            sendGuestLogin();
            waitForEnterServerPrompt();
            if (isEnterServerPrompt()) {
                sendEnter();
                return awaitLoginResult();
            }
        }
        return false;
    }

    @Override
    protected boolean performCredentialLogin(String username, String password) {
        // Same sequence as the guest path, without the enter-server prompt step.
        loginFailed = false;
        loggedIn2 = false;
        waitForConnectionReady();
        if (isConnectionReady()) {
            sendLogin(username, password);
            return awaitLoginResult();
        }
        return false;
    }

    private void waitForEnterServerPrompt() {
        int maxTries = 10;
        // Stops as soon as the prompt is seen or after 10 tries, so at most about 5000 ms. An
        // interrupt is logged and polling goes on.
        for (int tries = 0; (!isEnterServerPrompt()) && (tries < maxTries); tries++) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    private void waitForConnectionReady() {
        int maxTries = 10;
        for (int tries = 0; (!isConnectionReady()) && (tries < maxTries); tries++) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Waits at most 5000 ms. A notify ends it early, and any wake-up, including a timeout, goes
     * straight to reading loggedIn2.
     */
    private boolean awaitLoginResult() {
        synchronized(lock2) {
            try {
                lock2.wait(5000);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        if (loggedIn2) {
            Log.i(TAG, "Login success. Sending init commands...");
            // Post-login commands go out only on success, before the method returns true.
            sendPostLoginCommands();
            return true;
        }
        Log.i(TAG, "Login failed.");
        return false;
    }

    @Override
    protected void fetchPlayers(PlayerListType filter, ServerResponseHandler<Iterable<PlayerProfile>> callback) {
        if (connected && loggedIn) {
            // The callback, filter and cleared list are set before requestPlayerList, so listing
            // lines that arrive at once are routed and filtered against the new request.
            playersCallback = callback;
            playerFilter = filter;
            players.clear();
            callback.send(this);
            try {
                requestPlayerList();
            } catch (Exception ex) {
                callback.fail(this, ex);
            }
        } else {
            // When not connected or not logged in, the callback only gets notifyProgress; complete
            // and fail are never called.
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void fetchGames(ServerResponseHandler<Iterable<GameSummary>> callback) {
        // Answered from local state in a single call; nothing is sent to the server.
        if (connected && loggedIn) {
            callback.send(this);
            // A fresh list is built, so the callback gets a snapshot, not the tracking lists
            // themselves.
            List<GameSummary> games = new ArrayList<>();
            if (currentGame != null) {
                games.add(currentGame);
            }
            for (GameSummary g : observedGames) {
                games.add(g);
            }
            for (GameSummary g : finishedGames) {
                games.add(g);
            }
            callback.complete(this, games);
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void fetchGamesByQuery(GameType gameType, ServerResponseHandler<Iterable<GameSummary>> callback) {
        if (connected && loggedIn) {
            // Same pattern as fetchPlayers, using gameFilter for addFoundGame.
            gamesCallback = callback;
            gameFilter = gameType;
            foundGames.clear();
            callback.send(this);
            try {
                requestGameList();
            } catch (Exception ex) {
                callback.fail(this, ex);
            }
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected PlayerProfile fetchCurrentPlayer() {
        return null;
    }

    @Override
    protected void fetchChallenges(ServerResponseHandler<Iterable<Challenge>> callback) {
        // Only pending challenges are returned, so right after a refresh and before the next
        // listing refills pending, this yields an empty list.
        if (connected && loggedIn) {
            callback.send(this);
            List<Challenge> challenges = new ArrayList<>();
            for (Challenge c : pendingChallenges) {
                challenges.add(c);
            }
            callback.complete(this, challenges);
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void fetchSeeks(ServerResponseHandler<Iterable<SeekRequest>> callback) {
        if (connected && loggedIn) {
            callback.send(this);
            // This local list shadows the seeks field and holds only the user's own pending offer,
            // not other players' ads.
            List<SeekRequest> seeks = new ArrayList<>();
            if (pendingOffer != null) {
                seeks.add(pendingOffer);
            }
            callback.complete(this, seeks);
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void fetchEngines(ServerResponseHandler<Iterable<Engine>> callback) {
        // Engines, libraries and opening books all complete with an empty list when connected; the
        // matching write methods only call notifyProgress.
        if (connected && loggedIn) {
            callback.send(this);
            callback.complete(this, new ArrayList<>());
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void writeEngine(Engine archive, OutputStream os, ServerResponseHandler<OutputStream> callback) {
        callback.notifyProgress(this);
    }

    @Override
    protected void fetchLibraries(ServerResponseHandler<Iterable<Library>> callback) {
        if (connected && loggedIn) {
            callback.send(this);
            callback.complete(this, new ArrayList<>());
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void writeLibrary(Library puzzle, OutputStream fs, ServerResponseHandler<OutputStream> callback) {
        callback.notifyProgress(this);
    }

    @Override
    protected void fetchOpeningBooks(ServerResponseHandler<Iterable<OpeningBook>> callback) {
        if (connected && loggedIn) {
            callback.send(this);
            callback.complete(this, new ArrayList<>());
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void writeOpeningBook(OpeningBook observation, OutputStream fs, ServerResponseHandler<OutputStream> callback) {
        callback.notifyProgress(this);
    }

    @Override
    protected void sendStartObserving(long gameID) {
        // Nothing is tracked yet; the game enters observedGames only when onObservationStarted
        // runs.
        if (connected && loggedIn) {
            observeGameById(gameID);
        }
    }

    @Override
    protected boolean checkAccountValid(Account account) {
        return false;
    }

    @Override
    protected void sendObservePlayer(String messageText) {
        if (connected && loggedIn) {
            // The text is passed on unchanged as the player name to observe.
            observePlayerByName(messageText);
        }
    }

    @Override
    protected boolean deleteAccount(Account account) {
        return false;
    }

    @Override
    protected void sendStopObserving(long gameID) {
        // Only games in observedGames are unobserved, and the entry is not removed here; in this
        // class only handleGameResult removes observed games.
        if (connected && loggedIn) {
            GameSummary game = findObservedGame(gameID);
            if (game != null) {
                unobserveGameById(gameID);
            }
        }
    }

    @Override
    protected Date fetchLastLogin(Account account) {
        return null;
    }

    @Override
    protected void sendChallengePlayer(String playerName, boolean isTimedGame,
                                       boolean isRatedGame, boolean isRegistered,
                                       int minutesPerSide, int addedTimePerMove,
                                       Side requestedSide) {
        if (connected && loggedIn) {
            // don't wait for confirmation, just assume its issued..
            Challenge challengeInfo = new Challenge();
            challengeInfo.setSourcePlayer(userName);
            challengeInfo.setDestinationPlayer(playerName);
            challengeInfo.setTimed(isTimedGame);
            challengeInfo.setRated(isRatedGame);
            challengeInfo.setPrivateGame(isRegistered);
            challengeInfo.setInitialTimeMin(minutesPerSide);
            challengeInfo.setIncrementTimeSec(addedTimePerMove);
            challengeInfo.setColorType(requestedSide);
            // The new challenge is announced as issued here, then refreshChallenges moves it from
            // pending to active.
            addPendingChallenge(challengeInfo);
            sendChallenge(playerName,
                            isTimedGame, isRatedGame, isRegistered,
                            minutesPerSide, addedTimePerMove, requestedSide);
            refreshChallenges();
        }
    }

    @Override
    protected boolean sendAddFavourite(String accountName) {
        return false;
    }

    @Override
    protected boolean sendRemoveFavourite(String accountName) {
        return false;
    }

    @Override
    protected void sendWithdrawChallenge(Challenge info) {
        if (connected && loggedIn) {
            // Withdrawal neither removes the entry from pending nor changes it, so the refresh
            // below moves it into active.
            Challenge challengeInfo = findPendingChallengeById(info.getId());
            if (challengeInfo != null) {
                withdrawChallengeById(challengeInfo.getId());
                notifyIssuedChallengeWithdrawn(challengeInfo);
                refreshChallenges();
            }
        }
    }

    @Override
    protected void sendAcceptChallenge(Challenge info) {
        if (connected && loggedIn) {
            // Order: the command goes out, the entry leaves pending, listeners hear of it, then a
            // refresh starts a new listing pass.
            Challenge challengeInfo = findPendingChallengeById(info.getId());
            if (challengeInfo != null) {
                acceptChallengeById(challengeInfo.getId());
                pendingChallenges.remove(challengeInfo);
                notifyChallengeAccepted(challengeInfo);
                refreshChallenges();
            }
        }
    }

    @Override
    protected void sendDeclineChallenge(Challenge info) {
        if (connected && loggedIn) {
            Challenge challengeInfo = findPendingChallengeById(info.getId());
            if (challengeInfo != null) {
                declineChallengeById(challengeInfo.getId());
                pendingChallenges.remove(challengeInfo);
                notifyChallengeDeclined(challengeInfo);
                refreshChallenges();
            }
        }
    }

    @Override
    protected void sendResign(long gameID) {
        // Resigning works only for the current game; other ids are ignored without any notice.
        if (!connected || !loggedIn) {
            return;
        }
        if (currentGame != null && currentGame.getId() == gameID) {
            resignCurrentGame();
        }
    }

    @Override
    protected void doSendMove(long gameID, Move m, long clock) {
        if (connected && loggedIn) {
            if (currentGame != null && currentGame.getId() == gameID) {
                // Only the from and to squares, formatted by MoveNotation.formatSquare, reach
                // sendMove.
                String from = MoveNotation.formatSquare(m.getFromSquare());
                String to = MoveNotation.formatSquare(m.getToSquare());
                sendMove(from, to);
            }
        }
    }

    @Override
    protected void sendRequestTakeback(long gameID, int mode) {
        if (connected && loggedIn) {
            // The mode is passed on unchanged, and only for the current game.
            if (currentGame != null && currentGame.getId() == gameID) {
                sendTakeback(mode);
            }
        }
    }

    @Override
    protected void sendAcceptTakeback(long gameID) {
        if (connected && loggedIn) {
            // The id given is matched against the game id of a pending offer, and that entry's offer number is what
            // gets sent.
            Observation seekInfo = findPendingTakebackByGameId(gameID);
            if (seekInfo != null) {
                acceptTakebackOffer(seekInfo.getOfferNumber());
            }
        }
    }

    @Override
    protected void sendDeclineTakeback(long gameID) {
        if (connected && loggedIn) {
            // Matched by game id like sendAcceptTakeback; the offer number of the first pending
            // match is sent.
            Observation seekInfo = findPendingTakebackByGameId(gameID);
            if (seekInfo != null) {
                declineTakebackOffer(seekInfo.getOfferNumber());
            }
        }
    }

    @Override
    protected void sendGameDetailsRequest(long gameId, int moveNumber, ServerResponseHandler<GameSummary> callback) {
        if (connected && loggedIn) {
            // Sends only the request; the results come back as incoming lines.
            requestGameDetails();
        }
    }

    @Override
    protected void sendCreateSeek(Side requestedSide, boolean bIsTimedGame, boolean bIsRatedGame,
                                   boolean bIsRegistered, int minutesPerSide, int extraTimePerMove,
                                   int minOpponentRating, int maxOpponentRating) {
        if (connected && loggedIn) {
            // The local record and notifySeekIssued come before sendSeek, so listeners see the
            // seek before the command is written.
            SeekRequest seekInfo = new SeekRequest();
            seekInfo.setSourcePlayer(userName);
            seekInfo.setColorType(requestedSide);
            seekInfo.setTimed(bIsTimedGame);
            seekInfo.setRated(bIsRatedGame);
            seekInfo.setPrivateGame(bIsRegistered);
            seekInfo.setInitialTimeMin(minutesPerSide);
            seekInfo.setIncrementTimeSec(extraTimePerMove);
            seekInfo.setMinRating(minOpponentRating);
            seekInfo.setMaxRating(maxOpponentRating);
            setPendingSeek(seekInfo);

            sendSeek(bIsRatedGame, minutesPerSide, extraTimePerMove, requestedSide, minOpponentRating, maxOpponentRating);
        }
    }

    @Override
    protected void sendWithdrawSeek(SeekRequest seekInfo) {
        if (connected && loggedIn) {
            // The argument is not consulted; the single pending offer is withdrawn and announced
            // as cancelled, even when none was pending.
            withdrawSeek();
            clearPendingOffer();
        }
    }

    @Override
    protected void sendAcceptSeek(SeekRequest seekInfo) {
        if (connected && loggedIn) {
            // Only the seek's id is sent; the seeks list is left unchanged here.
            acceptSeekById(seekInfo.getId());
        }
    }

    @Override
    protected void doCloseGame(long gameID) {
        if (connected && loggedIn) {
            // Only finished games can be closed; ids of current or observed games match nothing
            // here.
            GameSummary game = findFinishedGame(gameID);
            if (game != null) {
                finishedGames.remove(game);
            }
        }
    }

    @Override
    protected void doStartListeningForSeeks() {
        if (connected && loggedIn) {
            // Seeks are withdrawn before seek notifications are enabled, so listeners don't keep entries from an
            // earlier session.
            clearSeeks();
            enableSeekNotifications();
        }
    }

    @Override
    protected void doStopListeningForSeeks() {
        if (connected && loggedIn) {
            // Notifications are turned off before the list is cleared, so the withdrawn events are
            // the last ones listeners receive.
            disableSeekNotifications();
            clearSeeks();
        }
    }

    /**
     * Protocol hooks for subclasses: the command methods write requests, and the handle*Line
     * methods are each called by dispatchLine for every incoming line.
     */
    protected abstract void sendSeek(boolean isRated, int initialTime, int timePerMove, Side actualSide, int minOpponentRating, int maxOpponentRating);
    protected abstract void requestPlayerList();
    protected abstract void requestGameList();
    protected abstract void sendTakeback(int mode);
    protected abstract void refreshChallengeList();
    protected abstract void resignCurrentGame();
    protected abstract void enableSeekNotifications();
    protected abstract void disableSeekNotifications();
    protected abstract void withdrawSeek();
    protected abstract void requestGameDetails();
    protected abstract void sendChallenge(String playerName, boolean isTimedGame, boolean isRatedGame, boolean isRegistered, int minutesPerSide, int addedTimePerMove, Side requestedSide);
    protected abstract void sendLogin(String username, String password);
    protected abstract void sendMove(String from, String to);
    protected abstract void observePlayerByName(String line);
    protected abstract void handleLoginLine(String line);
    protected abstract void handleOfferLine(String line);
    protected abstract void observeGameById(long gameID);
    protected abstract void handleMatchDeclinedWithOfferLine(String line);
    protected abstract void unobserveGameById(long gameID);
    protected abstract void handleObservationRejectedLine(String line);
    protected abstract void withdrawChallengeById(long challengeID);
    protected abstract void handleUsernameLine(String line);
    protected abstract void acceptChallengeById(long challengeID);
    protected abstract void handlePlayerListLine(String line);
    protected abstract void declineChallengeById(long challengeID);
    protected abstract void handleIssuedMatchLine(String line);
    /**
     * Receives the offer number from sendAcceptTakeback, despite the parameter name;
     * declineTakebackOffer receives it the same way.
     */
    protected abstract void acceptTakebackOffer(long gameID);
    protected abstract void handleGamesListLine(String line);
    protected abstract void declineTakebackOffer(long gameID);
    protected abstract void handleCreatingMatchLine(String line);
    protected abstract void acceptSeekById(long seekID);
    protected abstract void handleSeekAdLine(String line);
    protected abstract void handleGameCreatedLine(String line);
    protected abstract void handleGameUpdateLine(String line);
    protected abstract void handleMoveLine(String line);
    protected abstract void handleChallengeLine(String line);
    protected abstract void handleMatchAcceptedLine(String line);
    protected abstract void handleMatchNoFitLine(String line);
    protected abstract void handleResultLine(String line);
    protected abstract void handleMatchDeclinedLine(String line);
    protected abstract void handleMatchWithdrawnLine(String line);
    protected abstract void handleTakebackLine(String line);
    protected abstract void handleObservationLine(String line);
    protected abstract void handleSeekAcceptedLine(String line);
}
