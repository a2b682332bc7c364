/*
 * Keeps a local board in step with a game hosted on a chess server and sends the local player's
 * actions back to it. Server snapshots arrive through the summary constructor and
 * onServerGameChanged. Both pass through applyServerUpdate, which tries the move list, then the
 * last move, then the FEN, all under stateLock. Local moves, resignations and takeback answers are
 * sent with serverGameId, and takeback counts from server callbacks drive undoMoves. Attach,
 * detach, pause and release add or remove this object as a listener, and the JSON form keeps the
 * server identity and gameCounter so a restored game can attach again.
 */
package com.calvelix.chess.game2;

import android.content.Context;
import android.util.Log;

import com.calvelix.chess.R;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.game.Board;
import com.calvelix.chess.game.ChessClock;
import com.calvelix.chess.game.GameEndReason;
import com.calvelix.chess.game.GameFactory;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game.PlayerType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.GameDetails;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.library.Observation;
import com.calvelix.chess.game.library.PlayerRef;
import com.calvelix.chess.game.library.TimeControl;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.model.ServerAttachmentEvent;
import com.calvelix.chess.model.ServerEventListener;
import com.calvelix.chess.model.ServerMessageType;
import com.calvelix.chess.model.ServerStateListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game mirroring one hosted on a chess server. It listens to the server manager for attach and
 * detach, and to the server for connection events. Updates are applied only when their move number
 * is newer than gameCounter.
 */
public class RemoteChessGame extends AbstractChessGame implements ServerStateListener, ServerEventListener {
    final static String LOG_TAG = RemoteChessGame.class.getSimpleName();
    /**
     * Gates the timed polling in tick; the polls issued from onStop and from connection events do
     * not read it.
     */
    private final static Boolean POLLING_ENABLED = false;
    /**
     * Null while detached. isInteractive, pollServer and notifyNotConnected check it, while
     * applyMove, resign and the takeback answers call it directly, so those need a server
     * attached.
     */
    private ChessServer server;
    private ChessServerManager serverManager;
    private String serverName;
    /**
     * Full class name of the server; attach and detach events and matchesServerClass compare
     * against this, not against serverName.
     */
    private String serverClassName;
    /**
     * Id of the game on the server, passed with every server request and compared with Observation
     * game ids to filter takeback events.
     */
    private long serverGameId;
    /**
     * Move number of the last applied server update; it is persisted in JSON and sent with each
     * poll.
     */
    private int gameCounter;
    /**
     * Set through advanceMove: true from onStop, false when thinking stops; tick polls only while
     * it is true.
     */
    private boolean awaitingServer = false;
    /**
     * Wall-clock ms of the last tick-driven poll; starting at 0 lets the first eligible tick poll
     * at once.
     */
    private long lastPollTime = 0;


    public RemoteChessGame(Context context,
                           ChessServer server,
                           GameSummary summary,
                           boolean suspendExecution) {
        // Order matters: attachServer sets server before loadServerInfo needs it to pick HUMAN or
        // REMOTE. computeClockOffset also reads server.getTimeOffset(). The game starts from the
        // initial position until the server's first board arrives.
        super(context, null, false, null, new ChessClock(), new ChessClock());
        // A fresh local id; the server's own id is stored separately in serverGameId by
        // loadServerInfo.
        gameId = generateId();
        stopThinking();
        attachServer(server, true);
        applyServerGame(summary);
        refreshState(computeClockOffset(summary));
    }

    public RemoteChessGame(Context context,
                           ChessServerManager serverManager,
                           JSONObject json) throws JSONException {
        super(context, json);
        this.serverManager = serverManager;
        // Registers for attach and detach events so a matching server can be attached again later;
        // release is where it unregisters.
        this.serverManager.addStateListener(this);
        serverName = json.getString("serverName");
        serverClassName = json.getString("serverClassName");
        // The lookup uses the stored class name, and no status listener is added here, so this
        // server's events arrive only after onResume or a matching SERVER_ATTACHED event registers
        // it.
        server = serverManager.getServerByName(serverClassName);
        serverGameId = json.getLong("serverGameId");
        // Restoring gameCounter keeps server updates at or below the saved move number from being
        // applied again after a reload.
        gameCounter = json.getInt("gameCounter");
    }

    /**
     * Registers as status listener and recomputes player types for names already loaded: a name
     * equal to the server's user name, ignoring case, is HUMAN, any other is REMOTE. With notify,
     * listeners hear that actions changed and may get the not-connected warning.
     */
    private void attachServer(ChessServer server, boolean notify) {
        this.server = server;
        serverName = server.getName();
        serverClassName = server.getClass().getName();
        this.server.addStatusListener(this);
        if (notify) {
            notifyListeners(GameEvent.ACTIONS_CHANGED);
            notifyNotConnected();
        }
        // Names are still null in a brand-new game, so the types are left for loadServerInfo to
        // set.
        if (whitePlayerName != null) {
            whitePlayerType = whitePlayerName.equalsIgnoreCase(server.getUserName())
                    ? PlayerType.HUMAN : PlayerType.REMOTE;
        }
        if (blackPlayerName != null) {
            blackPlayerType = blackPlayerName.equalsIgnoreCase(server.getUserName())
                    ? PlayerType.HUMAN : PlayerType.REMOTE;
        }
    }

    /**
     * Detaches from the server and keeps the board as a local game; isInteractive then returns
     * false, which turns off the can-checks that depend on it.
     */
    private void startQuickAnalysis(boolean notify) {
        if (server != null) {
            server.removeStatusListener(this);
            server = null;
        }
        if (notify) {
            notifyListeners(GameEvent.ACTIONS_CHANGED);
        }
    }

    /**
     * Full load of a server summary in this order: players, clock settings, board, then the
     * result, so a finished game is ended only after its final position is in place.
     */
    private void applyServerGame(GameSummary summary) {
        loadServerInfo(summary);
        applyTimeControl(summary.getTimeControl());
        applyServerUpdate(summary.getGameDetails(), true, true);
        handleGameOver(summary.getResult());
    }

    /**
     * Copies the server id and player names; player types are recomputed only while a server is
     * attached, otherwise they keep their previous values.
     */
    private void loadServerInfo(GameSummary summary) {
        serverGameId = summary.getId();
        whitePlayerName = summary.getWhitePlayer();
        blackPlayerName = summary.getBlackPlayer();
        if (server != null) {
            whitePlayerType = summary.getWhitePlayer().equalsIgnoreCase(server.getUserName())
                    ? PlayerType.HUMAN : PlayerType.REMOTE;
            blackPlayerType = summary.getBlackPlayer().equalsIgnoreCase(server.getUserName())
                    ? PlayerType.HUMAN : PlayerType.REMOTE;
        }
    }

    private void applyTimeControl(final TimeControl timeControl) {
        initialTimeMin = timeControl.getInitialTime();
        incrementTimeSec = timeControl.getIncrement();
        timedGame = timeControl.isTimed();
    }

    /**
     * A result type of NONE means the game is still running, so nothing ends.
     */
    private void handleGameOver(PlayerRef result) {
        if (result != null && result.getResultType() != GameEndReason.NONE) {
            Log.i(LOG_TAG, String.format("Server game completed: %s %s %s",
                    result.getPlayerName(), result.getResultType().getDescription(), result.getScore()));
            endGameByPlayerName(result.getResultType(), result.getPlayerName());
        }
    }

    /**
     * gameCounter orders updates. With gameCounter 5, move number 6 is applied and 4 or 5 return
     * false. Move number 0 is always applied and sets gameCounter back to 0, so any later positive
     * one is accepted. Three sources are tried in turn, each only if the previous ones failed: the
     * move list, the single last move, and the FEN. If none succeeds, the
     * position is reset to the default.
     */
    private boolean applyServerUpdate(GameDetails details, boolean processTakebackChanges, boolean notify) {
        // Only updates newer than the last processed one (or unnumbered ones) are applied
        if (details != null && (details.getMoveNumber() > gameCounter || details.getMoveNumber() == 0)) {
            long startTimeMs = System.currentTimeMillis();
            // Both clocks come from the server snapshot and are handed to whichever sync attempt
            // runs, so the successful path uses the server's times.
            ChessClock whiteTime = new ChessClock(details.getWhiteClock());
            ChessClock blackTime = new ChessClock(details.getBlackClock());
            // Starts false so the first gate can pass; each later gate sees whether an earlier
            // attempt already succeeded.
            boolean success = false;
            // The whole board change runs under stateLock, the same lock taken by tick,
            // syncFromFen and undoMoves.
            synchronized (stateLock) {
                if (needsMoveListSync(details, success)) {
                    success = applyMoveList(
                            details.getMoveList(),
                            whiteTime,
                            blackTime,
                            processTakebackChanges);
                }
                if (needsLastMoveSync(details, success)) {
                    success = syncFromMove(
                            details.getLastMove(),
                            whiteTime,
                            blackTime);
                }
                if (needsFenSync(details, success)) {
                    success = syncFromFen(
                            details.getFen(),
                            whiteTime,
                            blackTime);
                }
                // On success, move highlights and threats are refreshed for the new position.
                if (success) {
                    refreshMoveCells();
                    updateThreats();
                } else {
                    // Fallback when every source failed: a fresh game started with the server's
                    // clocks.
                    getPosition().startGame(whiteTime, blackTime);
                    Log.w(LOG_TAG, "Unable to process server game state => Reverting to default position.");
                }
                // isFirstMove holds while fewer than two plies are played, e.g. after 0 plies or
                // after White's opening move.
                isFirstMove = getPosition().getMovesPlayed() < 2;
            }
            // Takeback counts are copied from every accepted snapshot, after the lock has been
            // released.
            setWhiteTakebackRequest(details.getWhiteTakebackCount(), false);
            setBlackTakebackRequest(details.getBlackTakebackCount(), false);
            // gameCounter advances even when no source succeeded, so the same snapshot is not
            // retried; a snapshot numbered 0 sets it back to 0.
            gameCounter = details.getMoveNumber();
            Log.i(LOG_TAG, String.format("Server board update processed in %d ms",
                    System.currentTimeMillis() - startTimeMs));
            return success;
        } else {
            return false;
        }
    }

    /**
     * Gates the last fallback, which hands the FEN to syncFromFen. An empty string counts
     * as absent.
     */
    private boolean needsFenSync(GameDetails details, boolean success) {
        // Unlike the other two gates, this one does not require a position, because syncFromFen
        // builds one from the FEN when none exists.
        return !success &&
                details.getFen() != null &&
                !details.getFen().equals("");
    }

    /**
     * Gates the move-list attempt. An empty string counts as absent, and a null position
     * skips it.
     */
    private boolean needsMoveListSync(GameDetails details, boolean success) {
        return position != null && !success &&
                details.getMoveList() != null &&
                !details.getMoveList().equals("");
    }

    /**
     * Gates the single-move attempt: any non-null move counts, and a null position skips it.
     */
    private boolean needsLastMoveSync(GameDetails details, boolean success) {
        return position != null && !success &&
                details.getLastMove() != null;
    }

    @Override
    protected boolean isThreatIndicatorEnabled() {
        // While a game with a local human is running, the threat indicator is always off;
        // otherwise the active-game preference decides, defaulting to false. Once complete, the
        // completed-game preference applies, defaulting to true.
        if (!complete) {
            return hasHumanPlayer()
                    ? false
                    : PrefsHelper.getBoolean2(context,
                    R.string.pref_board_threat_indicator_active, false);
        } else {
            return PrefsHelper.getBoolean2(context,
                    R.string.pref_board_threat_indicator_complete, true);
        }
    }

    /**
     * Always returns true. It steps back to a passed position with this FEN, and reloads only when
     * the position is invalid or its FEN still differs. Highlights and targets are cleared because
     * a reload is not a move.
     */
    private boolean syncFromFen(String fen, ChessClock whiteTime, ChessClock blackTime) {
        synchronized (stateLock) {
            if (getPosition() == null) {
                setPosition(GameFactory.createFromFen(fen, whiteTime, blackTime));
                Log.i(LOG_TAG, "Board created using FEN string.");
            } else {
                // Walks up from the current node through its parents, looking for an earlier board
                // with exactly this FEN.
                Board passed = getPosition().getCurrentNode();
                while (passed != null && !passed.toFen().equals(fen)) {
                    passed = passed.getParent();
                }
                if (passed != null && passed != getPosition().getCurrentNode()) {
                    // Plies to undo are the current ply minus the matched node's ply count, e.g.
                    // current ply 12 and a match at 9 undoes 3.
                    undoMoves(getPosition().getCurrentPly() - passed.getPlyCount());
                }
                if (!getPosition().getCurrentNode().isValid() || !getPosition().getFen().equals(fen)) {
                    getPosition().loadGame(fen, whiteTime, blackTime);
                    clearLastMoveCells();
                    clearTargets();
                    Log.i(LOG_TAG, "Game updated using FEN string.");
                } else {
                    Log.i(LOG_TAG, "Game FEN string matches server.");
                }
            }
            return true;
        }
    }

    /**
     * Returns true without changes when the board's last move already matches; otherwise the move
     * is played with notification, and false means it could not be matched to exactly one legal
     * move.
     */
    private boolean syncFromMove(Move move, ChessClock whiteTime, ChessClock blackTime) {
        if (getPosition().getLastMove() != null && getPosition().getLastMove().matches(move)) {
            Log.i(LOG_TAG, "Board up-to-date.");
            return true;
        } else {
            return applyServerMove(move, whiteTime, blackTime, true);
        }
    }

    /**
     * The move list is comma-separated encoded moves. With validateAll, an invalid position is reset
     * first so replay starts from the beginning. The prefixes must agree. For example, server 5
     * moves and local 3 replays moves 4 and 5. Server 3 and local 5 keeps the local game and still
     * returns true.
     */
    private boolean applyMoveList(String variant,
                                  ChessClock whiteTime,
                                  ChessClock blackTime,
                                  boolean validateAll) {
        // Each comma-separated token is parsed with MoveNotation.parseMove, and the list keeps
        // server order.
        List<Move> serverMoves = new ArrayList<Move>();
        for (String encodedMove : variant.split(",")) {
            serverMoves.add(MoveNotation.parseMove(encodedMove));
        }
        if (validateAll && !getPosition().getCurrentNode().isValid()) {
            getPosition().startGame(whiteTime, blackTime);
        }
        // gameMoves is read after any reset, so a reset game compares against an empty history and
        // every server move is replayed.
        List<Move> gameMoves = getPosition().getPastMoves();
        if (movesMatch(serverMoves, gameMoves)) {
            if (serverMoves.size() == getPosition().getPastMoves().size()) {
                Log.i(LOG_TAG, "Board up-to-date. All applied moves match.");
                return true;
            } else if (serverMoves.size() > gameMoves.size()) {
                // Replay starts at the first server move the local game does not yet have.
                return replayMoves(
                        serverMoves,
                        gameMoves.size(),
                        whiteTime,
                        blackTime,
                        validateAll);
            } else if (serverMoves.size() < gameMoves.size()) {
                Log.w(LOG_TAG, "Server game is behind current game - ignoring update.");
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Compares only the common prefix, so extra moves on either side are not a mismatch and two
     * empty lists match.
     */
    private boolean movesMatch(List<Move> serverMoves, List<Move> gameMoves) {
        for (int i = 0; i < serverMoves.size() && i < gameMoves.size(); i++) {
            if (!gameMoves.get(i).matches(serverMoves.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies server moves from fromIndex until one fails. Success is judged afterwards by
     * comparing counts, so stopping part-way returns false and keeps the moves made so far.
     */
    private boolean replayMoves(List<Move> serverMoves,
                                int fromIndex,
                                ChessClock whiteTime,
                                ChessClock blackTime,
                                boolean validateAll) {
        int i = fromIndex;
        while (i < serverMoves.size() && applyServerMove(
                serverMoves.get(i),
                whiteTime,
                blackTime,
                !validateAll)) {
            i++;
        }
        if (validateAll) {
            getPosition().invalidate();
        }
        if (serverMoves.size() == getPosition().getPastMoves().size()) {
            Log.i(LOG_TAG, "Game updated with server move list.");
            return true;
        } else {
            Log.w(LOG_TAG, "Unable to update game from move list.");
            return false;
        }
    }

    /**
     * Looks up the legal moves from the source to the target square, filtered by piece type for
     * promotions, and plays one only when exactly one matches; zero or several candidates return
     * false and leave the board unchanged.
     */
    private boolean applyServerMove(Move move,
                                    ChessClock whiteTime,
                                    ChessClock blackTime,
                                    boolean andNotify) {
        int sourceCell = move.getFromSquare();
        int targetCell = move.getToSquare();
        MoveType promotePieceType = move.getMoveType();
        Set<Move> moves = promotePieceType.isPromotion()
                ? getPosition().getReachableSquaresFiltered(sourceCell, targetCell, promotePieceType)
                : getPosition().getReachableSquares(sourceCell, targetCell);
        if (moves.size() == 1) {
            Move matchingMove = moves.iterator().next();
            // The legal move found on the board is played, rather than the parsed server move.
            getPosition().makeMove(matchingMove, whiteTime, blackTime, andNotify);
            if (andNotify) {
                notifyListeners(GameEvent.MOVE_APPLIED);
            }
            Log.i(LOG_TAG, String.format("Applying server move: %s", matchingMove));
            return true;
        } else {
            Log.w(LOG_TAG, String.format("Unable to identify server move: %s", move));
            return false;
        }
    }

    // Server's last move time shifted by the server's clock delta, or 0 if unknown
    private long computeClockOffset(final GameSummary summary) {
        long adjustedTime = 0L;
        Date clientTime = new Date();
        Date serverTime = summary.getGameDetails() != null
                && summary.getGameDetails().getLastMoveTime() != null
                ? summary.getGameDetails().getLastMoveTime()
                : null;

        // The server's delta is added to the server timestamp. For example, last move time
        // 1,000,000 ms with delta -250 gives 999,750. server must be attached whenever a last move
        // time is present.
        if (serverTime != null) {
            long serverTs = serverTime.getTime();
            long localTs = clientTime.getTime();
            adjustedTime = serverTs + server.getTimeOffset();
            Log.i(LOG_TAG, String.format(
                    "Server last move time: %s Local time: %s Diff: %d Applying delta: %d Adjusted diff: %d",
                    summary.getGameDetails().getLastMoveTime(),
                    clientTime,
                    (localTs - serverTs),
                    server.getTimeOffset(),
                    (localTs - adjustedTime)));
        }
        return adjustedTime;
    }

    /**
     * After the base tick, polls while waiting on a remote player in an unfinished game: at most
     * every 2,000 ms in a timed game, otherwise every 10,000 ms. For example, in a timed game a
     * tick 2,500 ms after the last poll triggers a new one.
     */
    @Override
    protected void tick() {
        super.tick();
        if (POLLING_ENABLED &&
            awaitingServer &&
            getCurrentPlayerType() == PlayerType.REMOTE &&
            !isComplete()) {
            long nowTime = System.currentTimeMillis();
            boolean expired = isTimedGame()
                    ? (nowTime - lastPollTime > 2000L)
                    : (nowTime - lastPollTime > 10000L);
            if (expired) {
                lastPollTime = nowTime;
                synchronized (stateLock) {
                    pollServer();
                }
            }
        }
    }

    /**
     * Asks the server for this game, passing gameCounter and a PositionCallback bound to this game
     * and its handler; without a server it only logs.
     */
    private void pollServer() {
        if (server != null) {
            server.requestGame(
                    serverGameId,
                    gameCounter,
                    new PositionCallback(RemoteChessGame.this, handler, 30000L));
        } else {
            Log.w(LOG_TAG, String.format("Server has not been set on remote game: %d",
                    serverGameId));
        }
    }

    /**
     * The server drops the moves taken back, so they are not kept as the main line either.
     */
    @Override
    protected void undoMoves(int count) {
        super.undoMoves(count);
        synchronized (stateLock) {
            getPosition().getCurrentNode().getChildren().clear();
        }
    }

    /**
     * The move is applied locally first, then sent with the timestamp the base class returned, so
     * the server receives the same time as the local record.
     */
    @Override
    protected long applyMove(Move proposedMove) {
        long timeStampUtc = super.applyMove(proposedMove);
        server.sendMove(serverGameId, proposedMove, timeStampUtc);
        return timeStampUtc;
    }

    /**
     * Only the server is told; this method does not end the local game.
     */
    @Override
    protected void resign() {
        server.resign(serverGameId);
    }

    @Override
    protected void onDrawRequested() {
        server.requestTakeback(
                serverGameId,
                getPlayerType(getPosition().getSideToMove()) == PlayerType.HUMAN ? 2 : 1);
    }

    /**
     * Accepts the opponent's takeback. The human's colour decides which side's pending count
     * applies; that many plies are undone and the count is cleared before acceptance is sent. With
     * no human colour, nothing is undone but acceptance is still sent.
     */
    @Override
    protected void onTakebackRequested() {
        if (getHumanColor() == Side.WHITE) {
            if (blackTakebackRequest > 0) {
                undoMoves(blackTakebackRequest);
                setBlackTakebackRequest(0, false);
            }
        } else if (getHumanColor() == Side.BLACK) {
            if (whiteTakebackRequest > 0) {
                undoMoves(whiteTakebackRequest);
                setWhiteTakebackRequest(0, false);
            }
        }
        server.acceptTakeback(serverGameId);
    }

    /**
     * Declining clears the opponent's pending count without undoing any moves, then tells the
     * server.
     */
    @Override
    protected void onCancelRequested() {
        if (getHumanColor() == Side.WHITE) {
            if (blackTakebackRequest > 0) {
                setBlackTakebackRequest(0, false);
            }
        } else if (getHumanColor() == Side.BLACK) {
            if (whiteTakebackRequest > 0) {
                setWhiteTakebackRequest(0, false);
            }
        }
        server.declineTakeback(serverGameId);
    }

    /**
     * The server game is closed only when a local human played in it.
     */
    @Override
    protected void onGameCompleted() {
        super.onGameCompleted();
        if (hasHumanPlayer()) {
            server.closeGame(serverGameId);
        }
    }

    /**
     * Setting complete also switches isThreatIndicatorEnabled to the completed-game preference.
     */
    @Override
    protected void onAnalysisToggled() {
        complete = true;
        server.stopObserving(serverGameId);
        notifyListeners(GameEvent.ACTIONS_CHANGED);
    }

    /**
     * Raises TAKEBACK_REQUESTED only when the side opposite the human's colour has a pending
     * request.
     */
    protected void notifyTakebackRequested() {
        if ((whiteTakebackRequest > 0 && getHumanColor() == Side.BLACK) ||
                (blackTakebackRequest > 0 && getHumanColor() == Side.WHITE)) {
            notifyListeners(GameEvent.TAKEBACK_REQUESTED);
        }
    }

    /**
     * On stop, the game polls once, marks itself as waiting for the server, and raises again any
     * pending takeback prompt and connection warning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pollServer();
        advanceMove(true);
        notifyTakebackRequested();
        notifyNotConnected();
    }

    /**
     * Warns only when a server is attached but not interactive, the human is to move and the game
     * is unfinished; serverName fills the message.
     */
    private void notifyNotConnected() {
        if (server != null &&
                !isInteractive() &&
                getCurrentPlayerType() == PlayerType.HUMAN &&
                !isComplete()) {
            notifyListeners(GameEvent.SHOW_MESSAGE, String.format(
                    context.getString(R.string.message_game_not_connected),
                    serverName));
        }

    }

    @Override
    protected void stopThinkingAndNotify() {
        super.stopThinkingAndNotify();
        // Clears the waiting flag, so tick stops polling.
        advanceMove(false);
    }

    /**
     * Ends the game from a server result, the same check as handleGameOver, but logs the result
     * message instead.
     */
    public void fillPgn(PlayerRef result) {
        if (result != null && result.getResultType() != GameEndReason.NONE) {
            Log.i(LOG_TAG, String.format("Server game completed: %s", result.getMessage()));
            endGameByPlayerName(result.getResultType(), result.getPlayerName());
        }
    }

    /**
     * Records a takeback request this side has sent; the count is stored only when the requester's
     * name matches, ignoring case, the player of the reported colour.
     */
    public void onTakebackSent(Observation target) {
        if (target != null) {
            Log.i(LOG_TAG, String.format("Server takeback sent. Source: %s Target: %s Color: %s Count: %d",
                    target.getRequesterName(),
                    target.getResponderName(),
                    target.getColorType(),
                    target.getPlyCount()));
            if (target.getRequesterName().equalsIgnoreCase(whitePlayerName) && target.getColorType() == Side.WHITE) {
                setWhiteTakebackRequest(target.getPlyCount(), true);
            } else if (target.getRequesterName().equalsIgnoreCase(blackPlayerName) && target.getColorType() == Side.BLACK) {
                setBlackTakebackRequest(target.getPlyCount(), true);
            }
        }
    }

    public void onTakebackRequested(Observation target) {
        // Events for other games are ignored by comparing getGameId with serverGameId.
        if (target != null && target.getGameId() == serverGameId) {
            Log.i(LOG_TAG, String.format("Server takeback requested. Source: %s Target: %s Color: %s Count: %d",
                    target.getRequesterName(),
                    target.getResponderName(),
                    target.getColorType(),
                    target.getPlyCount()));
            // The requester must be the player of the stated colour; any other pairing is ignored.
            if (target.getRequesterName().equalsIgnoreCase(whitePlayerName) && target.getColorType() == Side.WHITE) {
                setWhiteTakebackRequest(target.getPlyCount(), false);
            } else if (target.getRequesterName().equalsIgnoreCase(blackPlayerName) && target.getColorType() == Side.BLACK) {
                setBlackTakebackRequest(target.getPlyCount(), false);
            }
        }
    }

    /**
     * Undoes the accepted ply count only when a request for that colour is pending, then clears
     * it, so a repeated acceptance after clearing does nothing.
     */
    public void onTakebackAccepted(Observation target) {
        if (target != null && target.getGameId() == serverGameId) {
            Log.i(LOG_TAG, String.format("Server takeback accepted. Source: %s Target: %s Color: %s Count: %d",
                    target.getRequesterName(),
                    target.getResponderName(),
                    target.getColorType(),
                    target.getPlyCount()));
            if (target.getColorType() == Side.WHITE && getWhiteTakebackRequest() > 0) {
                undoMoves(target.getPlyCount());
                setWhiteTakebackRequest(0, true);
            } else if (target.getColorType() == Side.BLACK && getBlackTakebackRequest() > 0) {
                undoMoves(target.getPlyCount());
                setBlackTakebackRequest(0, true);
            }
        }
    }

    /**
     * Incremental update: unlike the summary constructor, takeback-driven validation is off and
     * time control is left unchanged; the turn clock gets the adjusted last-move time after the
     * board is updated.
     */
    public void onServerGameChanged(GameSummary details, boolean notify) {
        if (details != null) {
            Log.i(LOG_TAG, String.format("Server game changed: %s", details));
            loadServerInfo(details);
            applyServerUpdate(details.getGameDetails(), false, notify);
            if (details.getResult() != null && details.getResult().getResultType() != GameEndReason.NONE) {
                handleGameOver(details.getResult());
            }
            updateTurnClock(computeClockOffset(details));
        }
    }

    public long getServerGameId() {
        return serverGameId;
    }

    public ChessServer getServer() {
        return server;
    }

    /**
     * Compares full class names; a null stored name never matches.
     */
    public boolean matchesServerClass(Class<?> serverClass) {
        return serverClassName != null &&
                serverClassName.equals(serverClass.getName());
    }

    public String getServerName() {
        return serverName;
    }

    public void advanceMove(boolean isWaiting) {
        awaitingServer = isWaiting;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Adds the class tag and the server fields that the JSON constructor reads back.
        JSONObject json = super.toJson();
        json.put("class", RemoteChessGame.class.getSimpleName());
        json.put("serverName", serverName);
        json.put("serverClassName", serverClassName);
        json.put("serverGameId", serverGameId);
        json.put("gameCounter", gameCounter);
        return json;
    }

    @Override
    public void onStateChanged(
            ChessServerManager sender,
            ServerAttachmentEvent event,
            Object serverClassName,
            Object server) {
        // Events are matched by class name only, with the untyped arguments cast to String and
        // ChessServer; attach registers again and notifies, and detach drops the server.
        switch (event) {
            case SERVER_ATTACHED:
                String attachedName = (String) serverClassName;
                ChessServer attachedServer = (ChessServer) server;
                if (attachedName.equals(this.serverClassName)) {
                    attachServer(attachedServer, true);
                }
                break;
            case SERVER_DETACHED:
                String detachedName = (String) serverClassName;
                if (detachedName.equals(this.serverClassName)) {
                    startQuickAnalysis(true);
                }
                break;
        }
    }

    @Override
    public void onEvent(ChessServer server, ServerMessageType event, Object context, Object data) {
        // Any connection change invalidates the board and asks the server for the game again with
        // the current gameCounter; other events are ignored.
        switch (event) {
            case CONNECTED:
            case AUTHENTICATED:
            case DISCONNECTED:
                invalidateBoard();
                pollServer();
                break;
        }
    }

    /**
     * Resigning needs an interactive server, a local human and an unfinished game, the same
     * conditions canOfferDraw uses.
     */
    @Override
    public boolean canResign() {
        return isInteractive() && hasHumanPlayer() && !isComplete();
    }

    /**
     * Toggling analysis is only for watched games with no local human.
     */
    @Override
    public boolean canToggleAnalysis() {
        return isInteractive() && !hasHumanPlayer() && !isComplete();
    }

    @Override
    public boolean canOfferDraw() {
        return isInteractive() && hasHumanPlayer() && !isComplete();
    }

    /**
     * True only when the human has a takeback request pending from the opponent, e.g. human White
     * with Black asking for 2 plies.
     */
    @Override
    public boolean isNetworked() {
        return hasHumanPlayer() && (
                (getHumanColor() == Side.WHITE && blackTakebackRequest > 0) ||
                        (getHumanColor() == Side.BLACK && whiteTakebackRequest > 0));
    }

    /**
     * Taking back and cancelling both answer that pending request, and both also need an
     * interactive server.
     */
    @Override
    public boolean canTakeBack() {
        return isInteractive() && isNetworked();
    }

    @Override
    public boolean canCancel() {
        return isInteractive() && isNetworked();
    }

    @Override
    public boolean isInteractive() {
        // Interactive means a server is attached, connected, and allows challenges.
        return server != null &&
                server.isConnected() &&
                server.isChallengeAllowed();
    }

    /**
     * Stops receiving server events while paused; onResume adds the listener back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (server != null) {
            server.removeStatusListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (server != null) {
            server.addStatusListener(this);
        }
    }

    @Override
    protected void release() {
        super.release();
        // Detaches from the server without notifying listeners, then unregisters from the manager
        // when one was set.
        startQuickAnalysis(false);
        if (serverManager != null) {
            serverManager.removeStateListener(this);
            serverManager = null;
        }
    }

    @Override
    protected String getPgnSiteName() {
        return getServerName();
    }

    /**
     * Opening and endgame move hints are turned off for server games.
     */
    @Override
    protected boolean isShowEndgameMovesEnabled() {
        return false;
    }

    @Override
    protected boolean isShowOpeningMovesEnabled() {
        return false;
    }
}
