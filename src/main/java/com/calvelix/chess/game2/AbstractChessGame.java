/*
 * Wraps a Game position with the session state a chess board screen needs: piece selection and
 * target squares, turn clocks, engine players, hints, threat and opening-book overlays, the
 * result, and JSON persistence. Every change to that state is announced as a GameEvent to the
 * registered game2 listeners. The class also listens to its Game and to each EnginePlayer, and
 * turns their callbacks into game-end checks, recorded evaluations and hint arrows. Move and
 * navigation methods share one order: pause quick analysis, change the position under stateLock,
 * recompute cells, threats, book moves, opening name, comment and turn clock, then resume analysis
 * and notify. A Handler tick every 250 ms keeps the running clock and time forfeits current, and
 * subclasses switch actions on through the can* and on* hooks, several of which return false or do
 * nothing here.
 */
package com.calvelix.chess.game2;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.ClipboardUtils;
import com.calvelix.chess.R;
import com.calvelix.chess.canvas.SquareAnnotation;
import com.calvelix.chess.eco.ECOPosition;
import com.calvelix.chess.eco.EcoLibraryManager;
import com.calvelix.chess.eco.EcoOpeningInfo;
import com.calvelix.chess.engine.EndGameTableResult;
import com.calvelix.chess.engine.EngineEventType;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.EngineRichInfo;
import com.calvelix.chess.engine.EngineState3;
import com.calvelix.chess.engine.MatchMode;
import com.calvelix.chess.engine.SearchLimits;
import com.calvelix.chess.engine.SearchLimitsBuilder;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.game.Board;
import com.calvelix.chess.game.ChessClock;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.game.GameEndReason;
import com.calvelix.chess.game.GameFactory;
import com.calvelix.chess.game.GameListener;
import com.calvelix.chess.game.GameStatus;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game.PlayerType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.json.JsonMapper;
import com.calvelix.chess.json.JsonMapperFactory;
import com.calvelix.chess.openingbook.BookEntry;
import com.calvelix.chess.openingbook.EndgameTables;
import com.calvelix.chess.openingbook.OpeningBooks;
import com.calvelix.chess.pgn.AnnotatedGame;
import com.calvelix.chess.pgn.PgnGame;
import com.calvelix.chess.pgn.Variation;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.utils.StringUtil;
import com.calvelix.chess.views.Arrow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for both its Game (board reset, change and invalidation) and every
 * EnginePlayer (info and best-move events); setPosition and addEngine do the registration.
 */
public abstract class AbstractChessGame implements GameListener, EnginePlayerListener {
    private static final String TAG = "ChessGame";

    /**
     * Registered observers, kept free of duplicates by addListener and guarded by listenersLock;
     * notifyListeners iterates a copy so callbacks run outside the lock.
     */
    private final List<com.calvelix.chess.game2.GameListener> listeners = new ArrayList<>();
    private final Object listenersLock = new Object();

    protected Context context;
    protected Game position;
    protected Handler handler;
    protected long gameId;
    protected Thread analysisThread;
    protected boolean analysisMode;

    /**
     * A single Runnable instance, so tick can post the same object again and again and the Handler
     * sees one recurring task.
     */
    protected Runnable tickTask = this::tick;

    /**
     * Lets dispose run release only once.
     */
    protected boolean disposed = false;
    /**
     * One EnginePlayer per role; addEngine resets and replaces any engine already holding the
     * role.
     */
    protected Map<com.calvelix.chess.engine.PlayerType, EnginePlayer> engines = new HashMap<>();
    /**
     * Guards reads and writes of the position, the clock bookkeeping that depends on it and
     * recordedMaterialScores.
     */
    protected final Object stateLock = new Object();
    protected boolean complete = false;
    /**
     * Volatile because the playback thread reads it in its loop while stopPlayback and the loop
     * itself write it.
     */
    protected volatile boolean playing = false;

    /**
     * Result fields are set only by endGame or restored from JSON; they stay null while a new game
     * is in progress.
     */
    protected GameEndReason resultType;
    protected Side resultColor;
    protected com.calvelix.chess.game.GameResult whiteScore = null;
    protected com.calvelix.chess.game.GameResult blackScore = null;
    /**
     * Last GameStatus seen by checkGameEnd for each side, recorded when that side was to move.
     */
    protected com.calvelix.chess.game.GameStatus whiteCheckState;
    protected com.calvelix.chess.game.GameStatus blackCheckState;
    protected PlayerType whitePlayerType;
    protected PlayerType blackPlayerType;
    /**
     * Square indexes where -1 means none; setSelectedCell is the only method that changes the
     * selection and notifies listeners.
     */
    protected int clickedBoardCell = -1;
    protected int selectedBoardCell = -1;
    /**
     * Destination annotations for the legal moves of the selected piece, filled by onBoardClicked
     * and matched against taps by isTargetCell.
     */
    protected final List<SquareAnnotation> targets = new ArrayList<>();
    protected com.calvelix.chess.views.FromToPair lastMoveCells;
    protected com.calvelix.chess.views.FromToPair nextMoveCells;
    /**
     * Synchronized on the list itself, because updateOpeningBook fills it and getOpeningBookMoves
     * copies it.
     */
    protected final List<BookEntry> openingBookMoves = new ArrayList<>();
    protected com.calvelix.chess.views.FromToPair hintCells;
    protected MatchMode hintType;
    protected boolean boardFlipped;
    /**
     * One slot per square; null means no threat score for that square.
     */
    protected Integer[] threatScores = new Integer[64];
    protected String comment;
    protected String openingName;
    protected String whitePlayerName = "White";
    protected String blackPlayerName = "Black";

    /**
     * In this class initialTimeMin is only saved and restored, while timedGame decides forfeits
     * and clock display and incrementTimeSec feeds snapshotClock.
     */
    protected boolean timedGame = false;
    protected int initialTimeMin = 0;
    protected int incrementTimeSec = 0;

    /**
     * Wall-clock start of the current turn and the milliseconds spent in it so far, refreshed by
     * beginTurn and by every tick.
     */
    protected long currentStartTime = 0;
    protected long currentMoveMillis = 0;
    protected Side activeTimerColor = Side.NONE;
    /**
     * While true, tick does not advance currentMoveMillis and snapshotClock adds no increment and
     * deducts no time.
     */
    protected boolean isFirstMove = true;

    /**
     * Takeback request counts per side; a positive value for the opponent of the human side raises
     * TAKEBACK_REQUESTED.
     */
    protected int whiteTakebackRequest = 0;
    protected int blackTakebackRequest = 0;

    /**
     * Engine arrows guarded by thinkingLock; this class only clears the list.
     */
    protected List<Arrow> thinkingCells = new ArrayList<>();
    protected final Object thinkingLock = new Object();

    /**
     * Engine scores from White's point of view, keyed by the number of moves played when each
     * score arrived; getEvaluation reads them and toJson saves them.
     */
    protected Map<Integer, Float> recordedMaterialScores = new HashMap<>();

    /**
     * Adds the supplied engines first, so a caller-provided hint provider or quick analyser
     * suppresses the defaults below. new Handler() binds to the Looper of the calling thread, so
     * construction must happen on a thread that has one, and the first tick is posted immediately.
     */
    protected AbstractChessGame(Context context, Iterable<EnginePlayer> engines, boolean analysisMode) {
        this.context = context;
        if (engines != null) {
            for (EnginePlayer engine : engines) {
                addEngine(engine);
            }
        }

        // The default hint provider gets the preferred engine and the preferred opening book; the
        // default quick analyser gets the same engine with no book.
        if (hasHintProvider() && !this.engines.containsKey(com.calvelix.chess.engine.PlayerType.HINT_PROVIDER)) {
            this.addEngine(new EnginePlayer(context, com.calvelix.chess.engine.PlayerType.HINT_PROVIDER,
                    EngineManager.getPreferredEngine(context),
                    OpeningBooks.getPreferredBook(context)));
        }
        if (hasQuickAnalyser() && !this.engines.containsKey(com.calvelix.chess.engine.PlayerType.QUICK_ANALYSER)) {
            this.addEngine(new EnginePlayer(context, com.calvelix.chess.engine.PlayerType.QUICK_ANALYSER,
                    EngineManager.getPreferredEngine(context), null));
        }
        this.analysisMode = analysisMode;

        // The handler must exist before the first post; from then on tick reschedules itself every
        // 250 ms until release sets the handler to null.
        this.handler = new Handler();
        handler.post(tickTask);
    }

    /**
     * A supplied position is cloned so this game owns its copy; without one, a fresh game is built
     * from the two clocks.
     */
    public AbstractChessGame(Context context, Iterable<EnginePlayer> engines, boolean analysisMode, Game position,
                             ChessClock whitePlayer, ChessClock blackPlayer) {
        this(context, engines, analysisMode);

        if (position != null) {
            setPosition(position.clone());
        } else {
            setPosition(GameFactory.create(whitePlayer, blackPlayer));
        }
    }

    /**
     * Restores the state toJson wrote. The delegated constructor has already added the default
     * engines and started ticking; the engine list is then cleared and rebuilt from the saved
     * entries.
     */
    public AbstractChessGame(Context context, JSONObject json) throws JSONException {
        this(context, (Iterable<EnginePlayer>) null, false);

        this.gameId = json.getLong("id");
        this.analysisMode = json.getBoolean("analysisMode");

        synchronized (stateLock) {
            // boardType names the mapper that wrote the board snapshot, so the same mapper reads
            // it back.
            JsonMapper mapper = JsonMapperFactory.forName(json.getString("boardType"));
            setPosition(GameFactory.createFromSnapshot(mapper.fromJson(json.getJSONObject("board"))));
        }

        // gameEngineKeys lists the property names under which toJson stored each engine, so each
        // key is looked up as a nested object.
        JSONArray engineKeys = json.getJSONArray("gameEngineKeys");
        this.engines.clear();
        for (int n = 0; n < engineKeys.length(); ++n) {
            this.addEngine(new EnginePlayer(context, json.getJSONObject(engineKeys.getString(n))));
        }
        this.complete = json.getBoolean("complete");

        // Optional keys mirror the null checks in toJson: a field that was null when saved is
        // simply absent.
        if (json.has("resultType")) {
            this.resultType = GameEndReason.fromLabel(json.getString("resultType"));
        }
        if (json.has("resultColor")) {
            this.resultColor = Side.fromName(json.getString("resultColor"));
        }
        if (json.has("whiteScore")) {
            whiteScore = com.calvelix.chess.game.GameResult.fromString(json.getString("whiteScore"));
        }
        if (json.has("blackScore")) {
            blackScore = com.calvelix.chess.game.GameResult.fromString(json.getString("blackScore"));
        }
        if (json.has("whiteCheckState")) {
            this.whiteCheckState = GameStatus.fromLabel(json.getString("whiteCheckState"));
        }
        if (json.has("blackCheckState")) {
            this.blackCheckState = GameStatus.fromLabel(json.getString("blackCheckState"));
        }

        // These keys are read with getString, getBoolean, getInt and getLong, which throw
        // JSONException if the key is missing.
        this.whitePlayerType = PlayerType.fromLabel(json.getString("whitePlayerType"));
        this.blackPlayerType = PlayerType.fromLabel(json.getString("blackPlayerType"));
        this.whitePlayerName = json.getString("whitePlayerName");
        this.blackPlayerName = json.getString("blackPlayerName");

        this.timedGame = json.getBoolean("timedGame");
        this.initialTimeMin = json.getInt("initialTimeMin");
        this.incrementTimeSec = json.getInt("incrementTimeSec");

        this.currentStartTime = json.getLong("currentStartTime");
        this.currentMoveMillis = json.getLong("currentMoveMillis");
        this.activeTimerColor = Side.fromName(json.getString("activeTimerColor"));
        this.isFirstMove = json.getBoolean("isFirstMove");
        this.clickedBoardCell = json.getInt("clickedBoardCell");
        this.selectedBoardCell = json.getInt("selectedBoardCell");

        // targets is optional, so the list is cleared first and refilled only when the key is
        // present.
        this.targets.clear();
        if (json.has("targets")) {
            JSONArray targets = json.getJSONArray("targets");
            for (int n = 0; n < targets.length(); ++n) {
                this.targets.add(new SquareAnnotation(targets.getJSONObject(n)));
            }
        }

        if (json.has("lastMoveCells")) {
            this.lastMoveCells = new com.calvelix.chess.views.FromToPair(json.getJSONObject("lastMoveCells"));
        }
        if (json.has("nextMoveCells")) {
            this.nextMoveCells = new com.calvelix.chess.views.FromToPair(json.getJSONObject("nextMoveCells"));
        }
        if (json.has("hintCells")) {
            this.hintCells = new com.calvelix.chess.views.FromToPair(json.getJSONObject("hintCells"));
        }
        if (json.has("hintType")) {
            this.hintType = MatchMode.fromValue(json.getString("hintType"));
        }
        this.boardFlipped = json.getBoolean("boardFlipped");
        // toJson puts comment even when null, and JSONObject.put with a null value removes the
        // key, so a null comment comes back as absent.
        if (json.has("comment")) {
            this.comment = json.getString("comment");
        }

        synchronized (stateLock) {
            // The two arrays are parallel: entry n of the keys pairs with entry n of the values.
            if (json.has("recordedMaterialScores_keys")) {
                JSONArray keys = json.getJSONArray("recordedMaterialScores_keys");
                JSONArray values = json.getJSONArray("recordedMaterialScores_values");
                for (int n = 0; n < keys.length(); ++n) {
                    recordedMaterialScores.put(keys.getInt(n), (float) values.getDouble(n));
                }
            }
        }
    }

    /**
     * Removing first resets any engine already in that role, so two engines never share a role.
     * setGame and setListener route the engine's callbacks to this game.
     */
    protected void addEngine(EnginePlayer engine) {
        removeEngine(engine.getRole());
        this.engines.put(engine.getRole(), engine);
        engine.setGame(this);
        engine.setListener(this);
    }

    /**
     * Does nothing when no engine holds the role.
     */
    protected void removeEngine(com.calvelix.chess.engine.PlayerType role) {
        EnginePlayer engine = this.engines.get(role);
        if (engine != null) {
            engine.reset();
            this.engines.remove(role);
        }
    }

    /**
     * Engines are stopped before the position listener is removed, then reset and dropped. Setting
     * the handler to null stops tick from posting itself again.
     */
    protected void release() {
        stopThinking();
        synchronized (stateLock) {
            getPosition().removeListener(this);
        }
        for (EnginePlayer engine : this.engines.values()) {
            engine.reset();
        }
        this.engines.clear();
        synchronized (listenersLock) {
            this.listeners.clear();
        }
        this.handler = null;
    }

    protected long generateId() {
        return Math.abs(new Random().nextLong());
    }

    protected void notifyListeners(GameEvent ev) {
        notifyListeners(ev, null, null);
    }

    protected void notifyListeners(GameEvent ev, Object param1) {
        notifyListeners(ev, param1, null);
    }

    /**
     * Observers are copied under listenersLock so a callback may add or remove listeners without
     * disturbing the loop, and no lock is held while callbacks run.
     */
    protected void notifyListeners(GameEvent ev, Object param1, Object param2) {
        List<com.calvelix.chess.game2.GameListener> copy = new ArrayList<>();
        synchronized (listenersLock) {
            copy.addAll(listeners);
        }
        for (com.calvelix.chess.game2.GameListener listener : copy) {
            listener.onGameEvent(this, ev, param1, param2);
        }
    }

    protected boolean hasEngine(com.calvelix.chess.engine.PlayerType role) {
        return this.engines.containsKey(role);
    }

    protected EnginePlayer getEngine(com.calvelix.chess.engine.PlayerType role) {
        return engines.get(role);
    }

    /**
     * Clocks are read from the current node of the position, so stepping through history shows the
     * clocks stored at that node; any side other than White or Black gives null.
     */
    protected ChessClock getClock(Side color) {
        if (color == Side.WHITE) {
            return this.position.getCurrentNode().getWhiteClock();
        } else if (color == Side.BLACK) {
            return this.position.getCurrentNode().getBlackClock();
        }
        return null;
    }

    /**
     * Runs on the handler every 250 ms. While the game is unfinished and past its first move, it
     * updates currentMoveMillis, and in a timed game ends the game on time for the side to move
     * once its remaining time is used up.
     */
    protected void tick() {
        final long timestamp = System.currentTimeMillis();
        if (getPosition() != null) {
            synchronized (stateLock) {
                if (!isComplete()) {
                    Side activePlayer = getPosition().getSideToMove();
                    // With no side to move the tick reschedules and returns early, skipping the
                    // PLAYER_TIMES_CHANGED event.
                    if (activePlayer == null) {
                        if (handler != null) {
                            handler.postDelayed(tickTask, 250);
                        }
                        return;
                    }
                    if (!this.isFirstMove) {
                        this.currentMoveMillis = timestamp - this.currentStartTime;

                        if (this.timedGame) {
                            // Example: 60000 ms left on the clock and a turn 60250 ms long gives
                            // -250, so the side to move forfeits on time.
                            final long elapsed = getClock(activePlayer).getRemainingMillis() - currentMoveMillis;
                            if (elapsed < 0) {
                                endGame(GameEndReason.FORFEIT_TIME, activePlayer);
                            }
                        }
                    }
                }
            }
            // Sent on every tick, including after the game is complete, so time displays keep
            // refreshing.
            notifyListeners(GameEvent.PLAYER_TIMES_CHANGED);
        }

        if (handler != null) {
            handler.postDelayed(tickTask, 250);
        }
    }

    /**
     * Starts timing a new turn for the side to move. A timestamp of 0 means now; an earlier
     * timestamp credits time already spent, so passing a moment 2000 ms ago sets currentMoveMillis
     * to 2000.
     */
    protected void beginTurn(long timestamp) {
        long currentTimestamp = System.currentTimeMillis();
        if (timestamp == 0) {
            timestamp = currentTimestamp;
        }
        this.currentStartTime = timestamp;
        this.currentMoveMillis = currentTimestamp - currentStartTime;
        synchronized (stateLock) {
            // Any side to move other than White, NONE included, puts the active timer on Black.
            if (getPosition().getSideToMove() == Side.WHITE) {
                this.activeTimerColor = Side.WHITE;
            } else {
                this.activeTimerColor = Side.BLACK;
            }
        }
        notifyListeners(GameEvent.CURRENT_PLAYER_CHANGED);
        notifyListeners(GameEvent.PLAYER_TIMES_CHANGED);
    }

    /**
     * Builds the clock record for the side about to move. Example: 300000 ms remaining and 120000
     * ms elapsed at turn start, an 8000 ms turn and a 2 s increment give elapsed 128000 and
     * remaining 300000 - 8000 + 2000 = 294000; on the first move the remaining time is copied
     * unchanged.
     */
    protected ChessClock snapshotClock() {
        ChessClock snapshot;
        synchronized (stateLock) {
            ChessClock turnStart = getClock(getPosition().getSideToMove());

            long increment = isFirstMove ? 0 : incrementTimeSec * 1000L;
            long elapsed = currentMoveMillis;
            long timestamp = turnStart.getElapsedMillis() + elapsed;
            long remaining = isFirstMove ? turnStart.getRemainingMillis() :
                    turnStart.getRemainingMillis() - elapsed + increment;
            snapshot = new ChessClock(timestamp, remaining, elapsed);

            // Once the position reports a current ply of zero or more, later moves use the running
            // clock and the increment.
            if (getPosition().getCurrentPly() >= 0) {
                isFirstMove = false;
            }
        }
        notifyListeners(GameEvent.PLAYER_TIMES_CHANGED);
        return snapshot;
    }

    protected boolean hasSelectedCell() {
        return selectedBoardCell != -1;
    }

    /**
     * Fires SELECTED_CELL_CHANGED only when the selection actually changes; -1 clears it.
     */
    protected void setSelectedCell(int cell) {
        if (selectedBoardCell != cell) {
            selectedBoardCell = cell;
            notifyListeners(GameEvent.SELECTED_CELL_CHANGED);
        }
    }

    /**
     * Clearing targets also clears the selection, so the board never shows a selected piece
     * without its destinations.
     */
    protected void clearTargets() {
        targets.clear();
        notifyListeners(GameEvent.TARGETS_CHANGED);
        setSelectedCell(-1);
    }

    protected void clearLastMoveCells() {
        lastMoveCells = null;
        notifyListeners(GameEvent.LAST_MOVE_CELLS_CHANGED);
    }

    protected void clearNextMoveCells() {
        nextMoveCells = null;
        notifyListeners(GameEvent.NEXT_MOVE_CELLS_CHANGED);
    }

    protected void clearHintCells() {
        hintCells = null;
        notifyListeners(GameEvent.HINT_CELLS_CHANGED);
    }

    /**
     * Resets all 64 scores to null before any new scores are computed.
     */
    protected void clearThreatenedCells() {
        for (int n = 0; n < 64; ++n) {
            threatScores[n] = null;
        }
        notifyListeners(GameEvent.THREATENED_CELLS_CHANGED);
    }

    /**
     * Locks the list because getOpeningBookMoves may copy it at the same moment.
     */
    protected void clearOpeningBookMoves() {
        synchronized (openingBookMoves) {
            openingBookMoves.clear();
        }
        notifyListeners(GameEvent.OPENING_BOOK_MOVES_CHANGED);
    }

    protected void setLastMoveCells(int from, int to) {
        lastMoveCells = new com.calvelix.chess.views.FromToPair(from, to);
        notifyListeners(GameEvent.LAST_MOVE_CELLS_CHANGED);
    }

    protected void setNextMoveCells(int from, int to) {
        nextMoveCells = new com.calvelix.chess.views.FromToPair(from, to);
        notifyListeners(GameEvent.NEXT_MOVE_CELLS_CHANGED);
    }

    protected void setHintCells(int from, int to, MatchMode hintType) {
        this.hintType = hintType;
        hintCells = new com.calvelix.chess.views.FromToPair(from, to);
        notifyListeners(GameEvent.HINT_CELLS_CHANGED);
    }

    /**
     * The last-move cells always follow the position, while next-move cells are shown only for a
     * completed game, where a recorded continuation exists.
     */
    protected void refreshMoveCells() {
        synchronized (stateLock) {
            clearNextMoveCells();
            if (getPosition().getLastMove() != null) {
                setLastMoveCells(getPosition().getLastMove().getFromSquare(),
                        getPosition().getLastMove().getToSquare());
            } else {
                clearLastMoveCells();
            }
            if (isComplete() && getPosition().getNextMove() != null) {
                setNextMoveCells(getPosition().getNextMove().getFromSquare(),
                        getPosition().getNextMove().getToSquare());
            } else {
                clearNextMoveCells();
            }
        }
    }

    /**
     * Uses separate preferences for games in progress (default off) and completed games (default
     * on).
     */
    protected boolean isThreatIndicatorEnabled() {
        if (!complete) {
            return PrefsHelper.getBoolean2(context,
                    R.string.pref_board_threat_indicator_active, false);
        }
        return PrefsHelper.getBoolean2(context,
                R.string.pref_board_threat_indicator_complete, true);
    }

    /**
     * Asks the native engine for threat scores on the current FEN and fills threatScores.
     * Listeners are notified both when the scores are cleared and again at the end, even when the
     * indicator is off.
     */
    protected void updateThreats() {
        clearThreatenedCells();
        if (isThreatIndicatorEnabled()) {
            synchronized (stateLock) {
                long timestamp = System.currentTimeMillis();
                String threats = EngineManager.getNativeEngine().showThreats(getFen());
                if (threats != null) {
                    String[] scores = threats.split(",");
                    // Only a reply of exactly 64 comma-separated entries is used; any other length
                    // leaves every square null.
                    if (scores.length == 64) {
                        for (int n = 0; n < 64; ++n) {
                            // A "#" entry leaves its square null, and an entry that fails to parse
                            // is logged and also left null.
                            if (!scores[n].equals("#")) {
                                try {
                                    threatScores[n] = Integer.parseInt(scores[n]);
                                } catch (Exception e) {
                                    AnalyticsTracker.logError(TAG, "Unable to parse threat score", e);
                                }
                            }
                        }
                    }
                }
                Log.v(TAG, String.format("Updated threats in %d ms", System.currentTimeMillis() - timestamp));
            }
        }
        notifyListeners(GameEvent.THREATENED_CELLS_CHANGED);
    }

    /**
     * Fills openingBookMoves from the current book for the current node when the preference
     * allows; IOException from the book is logged and leaves the list empty.
     */
    protected void updateOpeningBook() {
        clearOpeningBookMoves();
        if (isShowOpeningMovesEnabled()) {
            synchronized (stateLock) {
                try {
                    List<BookEntry> entries = OpeningBooks.getBookEntries(
                            OpeningBooks.getCurrentBook(), getPosition().getCurrentNode());
                    if (entries != null) {
                        synchronized (openingBookMoves) {
                            for (BookEntry entry : entries) {
                                openingBookMoves.add(entry);
                            }
                        }
                    }
                } catch (IOException e) {
                    AnalyticsTracker.logError(TAG, "Unable to update opening book moves", e);
                }
            }
            // Notified only inside the enabled branch, since clearOpeningBookMoves already
            // announced the empty list.
            notifyListeners(GameEvent.OPENING_BOOK_MOVES_CHANGED);
        }
    }

    /**
     * Looks up the ECO entry for the moves played so far and builds a display name. Example: name
     * N with both variations a and b gives "N: a-b", one variation gives "N: a", none gives just
     * N; no EcoOpeningInfo match gives null.
     */
    protected void updateOpeningName() {
        synchronized (stateLock) {
            ECOPosition position = EcoLibraryManager.findPosition(getCurrentMoves());
            // The instanceof test rejects null as well as ECO positions that carry no opening
            // info.
            if (position != null && position instanceof EcoOpeningInfo) {
                EcoOpeningInfo opening = (EcoOpeningInfo) position;
                String variation = opening.getName();
                String whiteVar = opening.getWhiteVariation();
                String blackVar = opening.getBlackVariation();
                if (whiteVar != null && !whiteVar.isEmpty() && blackVar != null && !blackVar.isEmpty()) {
                    openingName = String.format("%s: %s-%s", variation, whiteVar, blackVar);
                } else if (whiteVar != null && !whiteVar.isEmpty()) {
                    openingName = String.format("%s: %s", variation, whiteVar);
                } else if (blackVar != null && !blackVar.isEmpty()) {
                    openingName = String.format("%s: %s", variation, blackVar);
                } else {
                    openingName = variation;
                }
            } else {
                openingName = null;
            }
        }
        notifyListeners(GameEvent.OPENING_NAME_CHANGED);
    }

    /**
     * Recomputes every derived view after the position or players change; engines are stopped
     * first so no stale analysis arrives, and the turn clock is restarted last.
     */
    protected void refreshState(long timestamp) {
        // The board is shown from Black's side only when Black is human and White is not, for
        // example a human Black against an engine.
        boardFlipped = whitePlayerType != PlayerType.HUMAN && blackPlayerType == PlayerType.HUMAN;
        stopThinking();
        refreshMoveCells();
        updateThreats();
        updateOpeningBook();
        updateOpeningName();
        clearThinkingCells();
        loadMoveComment();
        clearHintCells();
        clearTargets();
        notifyListeners(GameEvent.APPLIED_MOVES_CHANGED);
        notifyListeners(GameEvent.CAPTURES_CHANGED);
        notifyListeners(GameEvent.BOARD_FLIPPED_CHANGED);
        notifyListeners(GameEvent.CURRENT_PLAYER_CHANGED);
        notifyListeners(GameEvent.ACTIONS_CHANGED);
        notifyListeners(GameEvent.MATERIAL_SCORE_CHANGED);
        updateTurnClock(timestamp);
    }

    protected void onBoardReset() {
        fireBoardEvent(GameEvent.BOARD_RESET);
    }

    protected void onBoardChanged() {
        fireBoardEvent(GameEvent.BOARD_CHANGED);
    }

    protected void onBoardInvalidated() {
        fireBoardEvent(GameEvent.BOARD_INVALIDATED);
    }

    /**
     * Broadcasts the board event plus every event whose display depends on the board, then checks
     * whether the new position ends the game.
     */
    protected void fireBoardEvent(GameEvent ev) {
        notifyListeners(ev);
        notifyListeners(GameEvent.ACTIONS_CHANGED);
        notifyListeners(GameEvent.APPLIED_MOVES_CHANGED);
        notifyListeners(GameEvent.CAPTURES_CHANGED);
        notifyListeners(GameEvent.BOARD_FLIPPED_CHANGED);
        notifyListeners(GameEvent.SELECTED_CELL_CHANGED);
        notifyListeners(GameEvent.TARGETS_CHANGED);
        notifyListeners(GameEvent.COMMENT_CHANGED);
        notifyListeners(GameEvent.MATERIAL_SCORE_CHANGED);
        checkGameEnd();
    }

    /**
     * Records each scored engine report as an evaluation for the current move count and, while a
     * completed game is being reviewed, turns the analyser's first principal-variation move into a
     * hint arrow.
     */
    protected void onEngineInfo(EnginePlayer player, EngineRichInfo state, EngineState3 callerState) {
        if (state.hasScore()) {
            synchronized (stateLock) {
                // Mate scores are scaled so they outweigh any material score; a mate score of 3
                // becomes 3 * 16384 = 49152.
                int score = state.isMate() ? state.getScore() * 16384 : state.getScore();
                // Scores are flipped to White's point of view: a report of 35 with Black to move
                // is stored as -35.
                if (getPosition().getSideToMove() != Side.WHITE) {
                    score = -score;
                }
                recordedMaterialScores.put(getPosition().getMovesPlayed(), (float) score);
            }
            notifyListeners(GameEvent.MATERIAL_SCORE_CHANGED);
        }
        // Hints come only from analyser roles running in ANALYSE state on a completed game.
        if (isComplete() && com.calvelix.chess.engine.PlayerType.isAnalyser(player.getRole()) && callerState == EngineState3.ANALYSE) {
            if (state.getMoves().size() > 0) {
                Move refMove = state.getMoves().get(0);
                MatchMode hintType = MatchMode.SUGGEST;
                Move nextMove;
                synchronized (stateLock) {
                    nextMove = getPosition().getNextMove();
                }
                if (nextMove != null) {
                    // The arrow is MATCH when the recorded next move equals the engine's choice,
                    // NOT_MATCH otherwise, and SUGGEST when no move follows.
                    hintType = nextMove.matches(refMove) ? MatchMode.MATCH : MatchMode.NOT_MATCH;
                }
                setHintCells(refMove.getFromSquare(), refMove.getToSquare(), hintType);
            }
            // The search info is built from the current FEN and is sent with the engine's
            // executable path as the second parameter.
            notifyListeners(GameEvent.ANALYSIS_INFO_CHANGED,
                    state.toSearchInfo(getFen(), Side.NONE, null),
                    player.getExecutablePath());
        }
    }

    /**
     * Only thinking and hint searches change which actions are available once their best move
     * arrives.
     */
    protected void onEngineBestMove(EnginePlayer player, String bestMove, String ponderMove, EngineState3 callerState) {
        if (callerState == EngineState3.THINK || callerState == EngineState3.HINT) {
            notifyListeners(GameEvent.ACTIONS_CHANGED);
        }
    }

    /**
     * The event is sent while thinkingLock is still held.
     */
    protected void clearThinkingCells() {
        synchronized (thinkingLock) {
            thinkingCells.clear();
            notifyListeners(GameEvent.THINKING_CELLS_CHANGED);
        }
    }

    protected void stopThinking() {
        Log.i(TAG, "Sending stop-think command to all engines.");
        for (EnginePlayer engine : engines.values()) {
            engine.stopThinking();
        }
    }

    /**
     * Sends the start FEN and the moves played so far, both read under stateLock, so the engine
     * rebuilds the current position itself; the call to think happens outside the lock.
     */
    protected void sendToEngine(EnginePlayer player, SearchLimitsBuilder limits,
                                EngineState3 callerState, boolean includeHistory) {
        String fen;
        List<Move> history;
        synchronized (stateLock) {
            fen = getPosition().getStartFen();
            history = getPosition().getPastMoves();
        }
        player.think(fen, history, limits, callerState, includeHistory);
    }

    protected void stopAnalysisAndPlayback() {
        stopAnalysis();
        stopPlayback();
    }

    /**
     * Does nothing for an unmodified position. Otherwise it records the check state for the side
     * to move and, if the game is still running, ends it in this order of priority: fifty-move
     * rule, threefold repetition, checkmate, stalemate.
     */
    protected void checkGameEnd() {
        Side activeColor;
        boolean fiftyMoveRule;
        boolean threeFoldRepetition;
        GameStatus checkState;
        synchronized (stateLock) {
            if (!getPosition().isModified()) {
                return;
            }

            activeColor = getPosition().getSideToMove();
            checkState = getPosition().getGameStatus();
            // Any side to move other than White stores its status in blackCheckState.
            if (activeColor == Side.WHITE) {
                whiteCheckState = checkState;
            } else {
                blackCheckState = checkState;
            }
            fiftyMoveRule = getPosition().isFiftyMoveRule();
            threeFoldRepetition = getPosition().isThreefoldRepetition();
        }
        if (!this.isComplete()) {
            if (fiftyMoveRule) {
                endGame(GameEndReason.FIFTY_MOVE_RULE, activeColor);
            } else if (threeFoldRepetition) {
                endGame(GameEndReason.THREE_FOLD_REPETITION, activeColor);
            } else {
                switch (checkState) {
                    case CHECKMATE:
                        endGame(GameEndReason.CHECKMATE, activeColor);
                        break;
                    case STALEMATE:
                        endGame(GameEndReason.STALEMATE, activeColor);
                        break;
                }
            }
            // Sent even when one of the branches above has just ended the game, because isComplete
            // was tested before them.
            notifyListeners(GameEvent.CHECK_STATE_CHANGED, activeColor, checkState);
        }
    }

    protected void stopThinkingAndNotify() {
        stopThinking();
        notifyListeners(GameEvent.ACTIONS_CHANGED);
    }

    /**
     * Restarts the turn timer only while the game is running or in analysis mode, so a finished
     * game keeps its final clocks while it is reviewed.
     */
    protected void updateTurnClock(long timestamp) {
        if (!this.isComplete() || isAnalysisMode()) {
            clearHintCells();
            beginTurn(timestamp);
            stopThinkingAndNotify();
        }
    }

    /**
     * Stops engines and refreshes every overlay before marking the game complete, so the final
     * position is shown with the completed-game preferences only after this call returns.
     */
    protected void endGame(GameEndReason result, Side winner) {
        stopThinking();
        clearHintCells();
        clearTargets();
        refreshMoveCells();
        updateThreats();
        updateOpeningBook();
        updateOpeningName();
        clearThinkingCells();

        // Clearing activeTimerColor stops the clock display; tick itself stops timing because
        // complete becomes true.
        activeTimerColor = Side.NONE;
        this.complete = true;

        this.resultType = result;
        this.resultColor = winner;
        // The Side argument is scored as the loser: a checkmate with Black to move gives White the
        // win. Any side other than WHITE, NONE included, scores White as the winner, and reasons
        // not listed leave both scores as they were.
        switch (result) {
            case DRAW:
            case ABORTED:
            case STALEMATE:
            case THREE_FOLD_REPETITION:
            case FIFTY_MOVE_RULE:
                whiteScore = blackScore = com.calvelix.chess.game.GameResult.DRAW;
                break;

            case CHECKMATE:
            case RESIGN:
            case FORFEIT_TIME:
            case FORFEIT_DISCONNECTION:
                if (winner == Side.WHITE) {
                    whiteScore = com.calvelix.chess.game.GameResult.LOSS;
                    blackScore = com.calvelix.chess.game.GameResult.WIN;
                } else {
                    whiteScore = com.calvelix.chess.game.GameResult.WIN;
                    blackScore = com.calvelix.chess.game.GameResult.LOSS;
                }
                break;
        }
        notifyListeners(GameEvent.GAME_STATE_CHANGED);
        notifyListeners(GameEvent.ACTIONS_CHANGED);
    }

    /**
     * Maps a player name, compared without case, to a side and ends the game; an unknown name ends
     * it with Side.NONE. Returns false only for a null or NONE reason.
     */
    protected boolean endGameByPlayerName(GameEndReason result, String playerName) {
        if (result != null && result != GameEndReason.NONE) {
            if (whitePlayerName.equalsIgnoreCase(playerName)) {
                endGame(result, Side.WHITE);
                return true;
            } else if (blackPlayerName.equalsIgnoreCase(playerName)) {
                endGame(result, Side.BLACK);
                return true;
            } else {
                endGame(result, Side.NONE);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Fills targets with the legal moves from the tapped cell, tagged with endgame-table results
     * when that preference is on. Nothing happens when interaction is not allowed or the cell is
     * already selected.
     */
    public void onBoardClicked(int cell) {
        if (canInteract() && selectedBoardCell != cell) {
            // Cleared without an event because the list is refilled at once and the event follows
            // below.
            targets.clear();
            synchronized (stateLock) {
                Set<Move> moves = getPosition().getLegalMovesFrom(cell);
                Map<Move, EndGameTableResult> endgameResults = null;
                if (this.isShowEndgameMovesEnabled()) {
                    endgameResults = getEndgameResults(getPosition(), moves);
                }
                for (Move move : moves) {
                    EndGameTableResult egt = endgameResults != null ? endgameResults.get(move) : null;
                    targets.add(buildTargetCell(move, egt));
                }
            }
            // An empty set, such as an empty square or a piece with no legal moves, clears targets
            // and selection instead of selecting the cell.
            if (!targets.isEmpty()) {
                notifyListeners(GameEvent.TARGETS_CHANGED);
                setSelectedCell(cell);
            } else {
                clearTargets();
            }
        }
    }

    protected boolean isShowEndgameMovesEnabled() {
        return PrefsHelper.getBoolean2(context, R.string.pref_board_layout_show_endgame_moves, false);
    }

    protected boolean isShowOpeningMovesEnabled() {
        return PrefsHelper.getBoolean2(context, R.string.pref_board_layout_show_opening_moves, false);
    }

    /**
     * Pairs each legal move with its endgame-table entry by parsing each table move and comparing;
     * moves with no entry, or all moves when the tables return null, map to null.
     */
    private Map<Move, EndGameTableResult> getEndgameResults(Game position, Set<Move> moveLocations) {
        Map<Move, EndGameTableResult> endgameResults = new HashMap<>();
        final List<EndGameTableResult> egtResults = EndgameTables.getEndgameResults(context, position);
        for (Move ml : moveLocations) {
            EndGameTableResult egt = null;
            if (egtResults != null) {
                for (EndGameTableResult m : egtResults) {
                    if (ml.matches(MoveNotation.parseMove(m.getMove()))) {
                        egt = m;
                        break;
                    }
                }
            }
            endgameResults.put(ml, egt);
        }
        return endgameResults;
    }

    /**
     * Without a table result the annotation marks only the square; with one, the colour is chosen
     * by the sign of the score and the text shows a move count.
     */
    private SquareAnnotation buildTargetCell(Move move, EndGameTableResult egtResult) {
        if (egtResult != null) {
            int color = 0xFFFFFF00;
            if (egtResult.getScore() > 0) {
                color = 0xFF00FF00;
            } else if (egtResult.getScore() < 0) {
                color = 0xFFFF0000;
            }
            // The move count is plyToMate / 2 + 1, plus 1 more when White is to move: 5 plies with
            // Black to move shows 3, with White to move 4; a plyToMate of 0 shows "0".
            String text = Integer.toString(egtResult.getPlyToMate() != 0
                    ? egtResult.getPlyToMate() / 2 + 1 + (egtResult.getColorToMove().equals(Side.WHITE) ? 1 : 0)
                    : 0);
            return new SquareAnnotation(move.getToSquare(), color, text);
        } else {
            return new SquareAnnotation(move.getToSquare());
        }
    }

    public void onCellClicked(int cell) {
        handleCellTap(cell, MoveType.NORMAL);
    }

    /**
     * Linear scan of targets; only a cell that holds a destination annotation counts.
     */
    private boolean isTargetCell(int cell) {
        for (SquareAnnotation target : targets) {
            if (target.getIndex() == cell) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a tap in three ways: tapping the selected cell deselects it; tapping a highlighted
     * destination while the human may move tries to play the move; any other tap, when allowed,
     * selects the cell.
     */
    public void handleCellTap(int cell, MoveType requestedType) {
        if (hasSelectedCell() && selectedBoardCell == cell) {
            clearTargets();
        } else if (hasSelectedCell() && isTargetCell(cell) && canPlayerMove()) {
            Move move = null;
            boolean confirmPromotion = false;
            synchronized (stateLock) {
                // More than one move between the same two squares means promotion choices; exactly
                // one is played directly.
                Set<Move> moves = getPosition().getReachableSquares(selectedBoardCell, cell);
                if (moves.size() > 0) {
                    if (moves.size() == 1) {
                        move = moves.iterator().next();
                    } else {
                        // A NORMAL request falls back to the promotion preference, and an
                        // unrecognised preference stays NORMAL, which asks listeners to confirm.
                        if (requestedType == MoveType.NORMAL) {
                            requestedType = this.getPromotionPreference();
                        }
                        if (requestedType != MoveType.NORMAL) {
                            // The last move of the requested type wins; when none matches, no move
                            // is played and the targets are cleared.
                            for (Move mv : moves) {
                                if (mv.getMoveType() == requestedType) {
                                    move = mv;
                                }
                            }
                        } else {
                            // Targets and selection are kept, so the listener can call
                            // handleCellTap again with the chosen promotion type.
                            confirmPromotion = true;
                        }
                    }
                }
                if (move != null) {
                    applyMove(move);
                }
            }
            if (confirmPromotion) {
                notifyListeners(GameEvent.CONFIRM_PROMOTION, cell);
            } else {
                clearTargets();
            }
        } else if (canInteract()) {
            onBoardClicked(cell);
        }
    }

    /**
     * Maps the preference string to a promotion type, defaulting to "queen"; any other string
     * gives NORMAL, which leads handleCellTap to ask for confirmation.
     */
    protected MoveType getPromotionPreference() {
        String preferredAction = PrefsHelper.getString2(context, R.string.pref_game_promote_action, "queen");
        if (preferredAction.equals("queen")) {
            return MoveType.PROMOTE_QUEEN;
        } else if (preferredAction.equals("rook")) {
            return MoveType.PROMOTE_ROOK;
        } else if (preferredAction.equals("bishop")) {
            return MoveType.PROMOTE_BISHOP;
        } else if (preferredAction.equals("knight")) {
            return MoveType.PROMOTE_KNIGHT;
        }
        return MoveType.NORMAL;
    }

    /**
     * Plays a move and restarts timing for the next side. Quick analysis is stopped during the
     * change and restarted afterwards, so the engine never analyses a position that no longer
     * exists.
     */
    protected long applyMove(Move move) {
        ChessClock snapshot = null;
        if (move != null) {
            boolean analysisPaused = isQuickAnalysisRunning();
            if (analysisPaused) {
                stopQuickAnalysis(false);
            }
            synchronized (stateLock) {
                // The snapshot is taken before placePiece, while the mover is still the side to
                // move, so it records the mover's clock.
                snapshot = snapshotClock();
                getPosition().placePiece(move, snapshot, true);
                setLastMoveCells(move.getFromSquare(), move.getToSquare());
                updateThreats();
                updateOpeningBook();
                updateOpeningName();
                clearThinkingCells();
                // With the move placed the other side is to move, so this starts that side's turn.
                updateTurnClock(System.currentTimeMillis());
            }
            if (analysisPaused) {
                startQuickAnalysis(false);
                notifyListeners(GameEvent.ANALYSIS_INFO_CHANGED, null);
            }
            notifyListeners(GameEvent.MOVE_APPLIED);
        }
        // Returns the turn time of the snapshot, or 0 when the move was null.
        return snapshot != null ? snapshot.getTurnMillis() : 0;
    }

    /**
     * The human side is passed as the losing side; with no human player this is Side.NONE, which
     * endGame scores as a White win.
     */
    protected void resign() {
        endGame(GameEndReason.RESIGN, getHumanColor());
    }

    protected void abort() {
        endGame(GameEndReason.ABORTED, getHumanColor());
    }

    /**
     * Undoes count plies only when at least that many have been played, restarting the turn clock
     * after each undo; otherwise nothing changes.
     */
    protected void undoMoves(int count) {
        synchronized (stateLock) {
            if (getPosition().getCurrentPly() >= count) {
                for (int n = 0; n < count; ++n) {
                    getPosition().undoMove(true);
                    this.beginTurn(System.currentTimeMillis());
                }
                // Back near the start the first-move rules of tick and snapshotClock apply again.
                if (getPosition().getCurrentPly() < 2) {
                    isFirstMove = true;
                }
                refreshMoveCells();
                updateThreats();
                updateOpeningBook();
                updateOpeningName();
                clearThinkingCells();
                clearTargets();
                clearHintCells();
            }
        }
    }

    /**
     * Only analyser roles that already have an engine are replaced; the old engine is stopped, the
     * new one keeps its opening book, and addEngine resets the old one.
     */
    protected void replaceEngine(com.calvelix.chess.engine.PlayerType engineName, EngineConfig config) {
        if (com.calvelix.chess.engine.PlayerType.isAnalyser(engineName) && this.hasEngine(engineName)) {
            EnginePlayer player = this.getEngine(engineName);
            player.stopThinking();
            EnginePlayer newEngine = new EnginePlayer(context, engineName, config,
                    player.getOpeningBook());
            this.addEngine(newEngine);
        }
    }

    /**
     * Levels outside the engine's minimum to maximum range, and engines without difficulty, are
     * ignored without notice.
     */
    protected void setEngineLevel(com.calvelix.chess.engine.PlayerType engineName, int level) {
        EnginePlayer player = this.getEngine(engineName);
        if (player != null && player.hasDifficulty()) {
            if (level >= player.getMinDifficulty() && level <= player.getMaxDifficulty()) {
                player.setDifficulty(level);
            }
        }
    }

    /**
     * force resends the event for an unchanged count; the event is raised only when the human
     * plays Black, that is when White, the opponent, asks.
     */
    protected void setWhiteTakebackRequest(int takebackRequest, boolean force) {
        if (whiteTakebackRequest != takebackRequest || force) {
            whiteTakebackRequest = takebackRequest;
            if (whiteTakebackRequest > 0 && getHumanColor() == Side.BLACK) {
                notifyListeners(GameEvent.TAKEBACK_REQUESTED);
            }
        }
    }

    /**
     * Mirror of the White case: raised only when the human plays White.
     */
    protected void setBlackTakebackRequest(int takebackRequest, boolean force) {
        if (blackTakebackRequest != takebackRequest || force) {
            blackTakebackRequest = takebackRequest;
            if (blackTakebackRequest > 0 && getHumanColor() == Side.WHITE) {
                notifyListeners(GameEvent.TAKEBACK_REQUESTED);
            }
        }
    }

    /**
     * Stores the comment on the last move played, so it moves with the move through navigation; no
     * event when the text is unchanged, with nulls compared safely.
     */
    public void setComment(String comment) {
        if (!StringUtil.equalsNullSafe(this.comment, comment)) {
            this.comment = comment;
            Move move;
            synchronized (stateLock) {
                move = getPosition().getLastMove();
            }
            if (move != null) {
                move.setComment(comment);
            }
            notifyListeners(GameEvent.COMMENT_CHANGED);
        }
    }

    /**
     * Copies the last move's comment into the game, or null at the start, going through setComment
     * so listeners hear of changes.
     */
    protected void loadMoveComment() {
        Move move;
        synchronized (stateLock) {
            move = getPosition().getLastMove();
        }
        setComment(move != null ? move.getComment() : null);
    }

    public void resignIfAllowed() {
        if (this.canResign()) {
            resign();
        }
    }

    public boolean canResign() {
        return !isComplete();
    }

    public void abortIfAllowed() {
        if (canAbort()) {
            abort();
        }
    }

    /**
     * Off here; subclasses that support aborting return true.
     */
    public boolean canAbort() {
        return false;
    }

    public void requestDraw() {
        if (canOfferDraw()) {
            onDrawRequested();
        }
    }

    public boolean canOfferDraw() {
        return !isComplete() && !isAnalysisMode();
    }

    public void requestTakeback() {
        if (canTakeBack()) {
            onTakebackRequested();
        }
    }

    /**
     * Takeback and cancel follow isNetworked, which is false here.
     */
    public boolean canTakeBack() {
        return isNetworked();
    }

    public void cancelIfAllowed() {
        if (canCancel()) {
            onCancelRequested();
        }
    }

    public boolean canCancel() {
        return isNetworked();
    }

    /**
     * GAME_STATE_CHANGED is sent whenever use is allowed, even if replaceEngine itself changes
     * nothing because the role is not an analyser.
     */
    public void replaceEngineIfAllowed(com.calvelix.chess.engine.PlayerType engineName, EngineConfig config) {
        if (this.canUseEngine(engineName)) {
            this.replaceEngine(engineName, config);
            notifyListeners(GameEvent.GAME_STATE_CHANGED);
        }
    }

    public void setEngineLevelIfAllowed(com.calvelix.chess.engine.PlayerType engineName, int level) {
        if (this.isEngineEditable(engineName)) {
            this.setEngineLevel(engineName, level);
            notifyListeners(GameEvent.GAME_STATE_CHANGED);
        }
    }

    /**
     * Goes back to the start of the game. Each step passes false and a single invalidate follows
     * the loop; the views are then rebuilt in the same order as the other navigation methods.
     */
    public void rewindAll() {
        if (canRewind()) {
            boolean analysisPaused = isQuickAnalysisRunning();
            if (analysisPaused) {
                stopQuickAnalysis(false);
            }
            synchronized (stateLock) {
                while (getPosition().stepBack(false)) {}
                getPosition().invalidate();
            }
            refreshMoveCells();
            updateThreats();
            updateOpeningBook();
            updateOpeningName();
            clearThinkingCells();
            clearTargets();
            loadMoveComment();
            updateTurnClock(System.currentTimeMillis());
            if (analysisPaused) {
                startQuickAnalysis(false);
            }
            notifyListeners(GameEvent.ANALYSIS_INFO_CHANGED, null);
            notifyListeners(GameEvent.ACTIONS_CHANGED);
        }
    }

    /**
     * Goes back one ply with the same pause, refresh and resume order as the other navigation
     * methods.
     */
    public void stepBack() {
        if (canStepBack()) {
            boolean analysisPaused = isQuickAnalysisRunning();
            if (analysisPaused) {
                stopQuickAnalysis(false);
            }
            synchronized (stateLock) {
                getPosition().stepBack(true);
            }
            refreshMoveCells();
            updateThreats();
            updateOpeningBook();
            updateOpeningName();
            clearThinkingCells();
            clearTargets();
            loadMoveComment();
            updateTurnClock(System.currentTimeMillis());
            if (analysisPaused) {
                startQuickAnalysis(false);
            }
            notifyListeners(GameEvent.ANALYSIS_INFO_CHANGED, null);
            notifyListeners(GameEvent.ACTIONS_CHANGED);
        }
    }

    /**
     * Starts a background thread that advances one move, waits, and repeats until the last move or
     * until playing is cleared.
     */
    public void startPlayback() {
        if (canStartPlayback()) {
            playing = true;
            analysisThread = new Thread(() -> {
                while (playing) {
                    if (getPosition().hasNextMove()) {
                        if (playing) {
                            // playing is checked again because stopPlayback may have run while the
                            // previous wait was in progress.
                            advanceMove(true);
                        }
                        if (getPosition().hasNextMove()) {
                            try {
                                // The speed preference is in seconds with a default of "3", giving
                                // 3000 ms; any value under one second, such as "0", is raised to
                                // 1000 ms.
                                long pauseMs = Long.parseLong(PrefsHelper.getString2(context,
                                        R.string.pref_game_playback_speed, "3")) * 1000L;
                                if (pauseMs < 1000L) {
                                    pauseMs = 1000L;
                                }
                                Thread.sleep(pauseMs);
                            } catch (InterruptedException e) {
                                // do nothing
                            }
                        }
                    } else {
                        // Reaching the end stops playback from inside the thread and refreshes the
                        // actions.
                        playing = false;
                        notifyListeners(GameEvent.ACTIONS_CHANGED);
                    }
                }
            });
            analysisThread.start();
            notifyListeners(GameEvent.ACTIONS_CHANGED);
        }
    }

    public boolean canStartPlayback() {
        synchronized (stateLock) {
            // Playback needs a completed game, a recorded move ahead and no playback already
            // running.
            return isComplete() && getPosition().hasNextMove() && !isPlaying();
        }
    }

    public void stopPlayback() {
        if (canStopPlayback()) {
            // Clearing the flag ends the loop, and the interrupt wakes the thread from its wait.
            playing = false;
            if (analysisThread != null) {
                analysisThread.interrupt();
                analysisThread = null;
            }
            notifyListeners(GameEvent.ACTIONS_CHANGED);
        }
    }

    public boolean canStopPlayback() {
        return isComplete() && isPlaying();
    }

    public void advance() {
        advanceMove(false);
    }

    /**
     * The flag lets the playback thread advance even though playback is running, while calls from
     * advance are refused during playback.
     */
    private void advanceMove(boolean isPlaying) {
        if (canAdvanceMove(isPlaying)) {
            boolean analysisPaused = isQuickAnalysisRunning();
            if (analysisPaused) {
                stopQuickAnalysis(false);
            }
            synchronized (stateLock) {
                getPosition().redoMove(true);
            }
            refreshMoveCells();
            updateThreats();
            updateOpeningBook();
            updateOpeningName();
            clearThinkingCells();
            clearTargets();
            loadMoveComment();
            updateTurnClock(System.currentTimeMillis());
            if (analysisPaused) {
                startQuickAnalysis(false);
            }
            notifyListeners(GameEvent.ANALYSIS_INFO_CHANGED, null);
            notifyListeners(GameEvent.ACTIONS_CHANGED);
        }
    }

    /**
     * Replays every recorded move ahead, invalidating once after the loop rather than after each
     * step.
     */
    public void forwardAll() {
        if (canFastForward()) {
            boolean analysisPaused = isQuickAnalysisRunning();
            if (analysisPaused) {
                stopQuickAnalysis(false);
            }
            synchronized (stateLock) {
                while (getPosition().redoMove(false)) {}
                getPosition().invalidate();
            }
            refreshMoveCells();
            updateThreats();
            updateOpeningBook();
            updateOpeningName();
            clearThinkingCells();
            clearTargets();
            loadMoveComment();
            updateTurnClock(System.currentTimeMillis());
            if (analysisPaused) {
                startQuickAnalysis(false);
            }
            notifyListeners(GameEvent.ANALYSIS_INFO_CHANGED, null);
            notifyListeners(GameEvent.ACTIONS_CHANGED);
        }
    }

    /**
     * Jumps to the given move number with the same pause, refresh and resume order as the other
     * navigation methods.
     */
    public void goToMove(int moveIndex) {
        if (canNavigate()) {
            boolean analysisPaused = isQuickAnalysisRunning();
            if (analysisPaused) {
                stopQuickAnalysis(false);
            }
            synchronized (stateLock) {
                getPosition().goToMoveNumber(moveIndex, true);
            }
            refreshMoveCells();
            updateThreats();
            updateOpeningBook();
            updateOpeningName();
            clearThinkingCells();
            clearTargets();
            loadMoveComment();
            updateTurnClock(System.currentTimeMillis());
            if (analysisPaused) {
                startQuickAnalysis(false);
            }
            notifyListeners(GameEvent.ANALYSIS_INFO_CHANGED, null);
            notifyListeners(GameEvent.ACTIONS_CHANGED);
        }
    }

    public void startAnalysis() {
        startQuickAnalysis(true);
    }

    public void stopAnalysis() {
        stopQuickAnalysis(true);
    }

    /**
     * Starts an infinite search by the quick analyser on the current position; allowed only for
     * completed games or analysis mode with the analyser idle.
     */
    private void startQuickAnalysis(boolean notify) {
        if (canStartQuickAnalysis()) {
            clearHintCells();
            EnginePlayer engine = engines.get(com.calvelix.chess.engine.PlayerType.QUICK_ANALYSER);
            if (engine != null) {
                SearchLimitsBuilder searchParams = SearchLimits.create();
                searchParams.infinite();
                // The full move history is sent so the analyser sees repetitions leading to the
                // position.
                sendToEngine(engine, searchParams, EngineState3.ANALYSE, true);
                if (notify) {
                    notifyListeners(GameEvent.ACTIONS_CHANGED);
                }
            }
        }
    }

    public boolean canStartQuickAnalysis() {
        EnginePlayer engine = engines.get(com.calvelix.chess.engine.PlayerType.QUICK_ANALYSER);
        return (isComplete() || isAnalysisMode()) && (engine != null && engine.isState(EngineState3.IDLE));
    }

    /**
     * Stops the quick analyser only while it is analysing in a completed game or analysis mode;
     * notify is false when the caller will restart it right away.
     */
    private void stopQuickAnalysis(boolean notify) {
        if (canStopQuickAnalysis()) {
            clearHintCells();
            EnginePlayer engine = engines.get(com.calvelix.chess.engine.PlayerType.QUICK_ANALYSER);
            if (engine != null) {
                engine.stopThinking();
                if (notify) {
                    notifyListeners(GameEvent.ANALYSIS_INFO_CHANGED, null);
                    notifyListeners(GameEvent.ACTIONS_CHANGED);
                }
            }
        }
    }

    public boolean canStopQuickAnalysis() {
        EnginePlayer engine = engines.get(com.calvelix.chess.engine.PlayerType.QUICK_ANALYSER);
        return (isComplete() || isAnalysisMode()) && (engine != null && engine.isState(EngineState3.ANALYSE));
    }

    /**
     * Unlike canStopQuickAnalysis this ignores game mode, so the navigation methods can pause and
     * resume any running analysis.
     */
    public boolean isQuickAnalysisRunning() {
        EnginePlayer engine = engines.get(com.calvelix.chess.engine.PlayerType.QUICK_ANALYSER);
        return (engine != null && engine.isState(EngineState3.ANALYSE));
    }

    public void toggleAnalysis() {
        if (canToggleAnalysis()) {
            onAnalysisToggled();
        }
    }

    public boolean canToggleAnalysis() {
        return false;
    }

    /**
     * Requests a single search with default limits from the hint provider, without history; its
     * result comes back through onPlayerEvent.
     */
    public void requestHint() {
        if (canRequestHint()) {
            clearHintCells();
            EnginePlayer engine = engines.get(com.calvelix.chess.engine.PlayerType.HINT_PROVIDER);
            if (engine != null) {
                notifyListeners(GameEvent.ACTIONS_CHANGED);
                sendToEngine(engine, SearchLimits.create(), EngineState3.HINT, false);
            }
        }
    }

    public boolean canRequestHint() {
        return false;
    }

    public void cancelHint() {
        if (canCancelHint()) {
            clearHintCells();
            EnginePlayer engine = engines.get(com.calvelix.chess.engine.PlayerType.HINT_PROVIDER);
            if (engine != null) {
                engine.stopThinking();
                notifyListeners(GameEvent.ACTIONS_CHANGED);
            }
        }
    }

    public boolean canCancelHint() {
        return false;
    }

    public void finishGame() {
        if (canFinishGame()) {
            onGameCompleted();
        }
    }

    /**
     * The expression reduces to: the engine exists and either the game is running or the engine is
     * not a playing role, so after the game ends only analysers and hint engines stay usable.
     */
    public boolean canUseEngine(com.calvelix.chess.engine.PlayerType engineType) {
        return hasEngine(engineType) && ((!com.calvelix.chess.engine.PlayerType.isPlayer(engineType) && isComplete()) || !isComplete());
    }

    /**
     * Levels may be changed only during a running game and only for engines that report a
     * difficulty.
     */
    public boolean isEngineEditable(com.calvelix.chess.engine.PlayerType engineType) {
        EnginePlayer player = getEngine(engineType);
        return !isComplete() && (player != null && player.hasDifficulty());
    }

    /**
     * The level getters return -1 when no engine holds the role.
     */
    public int getEngineMinLevel(com.calvelix.chess.engine.PlayerType engineType) {
        EnginePlayer engine = getEngine(engineType);
        return engine != null ? engine.getMinDifficulty() : -1;
    }

    public int getEngineMaxLevel(com.calvelix.chess.engine.PlayerType engineType) {
        EnginePlayer engine = getEngine(engineType);
        return engine != null ? engine.getMaxDifficulty() : -1;
    }

    public int getEngineLevel(com.calvelix.chess.engine.PlayerType engineType) {
        EnginePlayer engine = getEngine(engineType);
        return engine != null ? engine.getDifficulty() : -1;
    }

    public boolean canRewind() {
        synchronized (stateLock) {
            return (isComplete() || isAnalysisMode()) && getPosition().canUndo() && !isPlaying();
        }
    }

    public boolean canStepBack() {
        synchronized (stateLock) {
            return (isComplete() || isAnalysisMode()) && getPosition().canUndo() && !isPlaying();
        }
    }

    public boolean canAdvance() {
        return canAdvanceMove(false);
    }

    /**
     * With the flag false this needs playback to be stopped; with it true, as from the playback
     * thread, it needs only a completed game or analysis mode and a move ahead.
     */
    private boolean canAdvanceMove(boolean isPlaying) {
        synchronized (stateLock) {
            return (isComplete() || isAnalysisMode()) && getPosition().hasNextMove() &&
                    (isPlaying || !isPlaying());
        }
    }

    public boolean canFastForward() {
        synchronized (stateLock) {
            return (isComplete() || isAnalysisMode()) && getPosition().hasNextMove() && !isPlaying();
        }
    }

    public boolean canNavigate() {
        return (isComplete() || isAnalysisMode()) && !isPlaying();
    }

    public boolean canFinishGame() {
        return isComplete();
    }

    public Board getStartNode() {
        return this.position.getStartNode();
    }

    public Board getCurrentNode() {
        return this.position.getCurrentNode();
    }

    /**
     * Moves to any node of the game tree; when the position rejects the node, nothing is refreshed
     * and false is returned.
     */
    public boolean goToNode(Board node) {
        if (canNavigate()) {
            boolean analysisPaused = isQuickAnalysisRunning();
            if (analysisPaused) {
                stopQuickAnalysis(false);
            }
            boolean result;
            synchronized (stateLock) {
                result = this.position.goToNode(node);
            }
            if (result) {
                refreshMoveCells();
                updateThreats();
                updateOpeningBook();
                updateOpeningName();
                clearThinkingCells();
                clearTargets();
                loadMoveComment();
                updateTurnClock(System.currentTimeMillis());
                if (analysisPaused) {
                    startQuickAnalysis(false);
                }
                notifyListeners(GameEvent.ANALYSIS_INFO_CHANGED, null);
                notifyListeners(GameEvent.ACTIONS_CHANGED);
            }
            return result;
        }
        return false;
    }

    public List<Move> getCurrentMoves() {
        synchronized (stateLock) {
            return getPosition().getPastMoves();
        }
    }

    /**
     * The main line after the current position, last move first.
     */
    public List<Move> getUndoneMoves() {
        // The future moves are reversed before returning, so callers that want playing order walk
        // the list from its end.
        synchronized (stateLock) {
            List<Move> undone = getPosition().getFutureMoves();
            Collections.reverse(undone);
            return undone;
        }
    }

    /**
     * Returns the start ply of the position, which toPgn uses as the initial move number.
     */
    public int getMoveNumber() {
        synchronized (stateLock) {
            return getPosition().getStartPly();
        }
    }

    public int getPly() {
        synchronized (stateLock) {
            return getPosition().getMovesPlayed();
        }
    }

    public void stop() {
        onStop();
    }

    protected void onStop() {

    }

    public void stopAll() {
        stopAnalysisAndPlayback();
    }

    /**
     * Refreshes derived overlays and asks listeners to redraw, without touching move cells,
     * targets or the clock.
     */
    public void invalidateBoard() {
        if (getPosition() != null) {
            synchronized (stateLock) {
                getPosition().invalidate();
            }
        }
        updateThreats();
        updateOpeningBook();
        updateOpeningName();
        notifyListeners(GameEvent.ACTIONS_CHANGED);
        notifyListeners(GameEvent.CURRENT_PLAYER_CHANGED);
        notifyListeners(GameEvent.LAST_MOVE_CELLS_CHANGED);
        notifyListeners(GameEvent.NEXT_MOVE_CELLS_CHANGED);
        notifyListeners(GameEvent.HINT_CELLS_CHANGED);
        notifyListeners(GameEvent.THINKING_CELLS_CHANGED);
    }

    public void pause() {
        onPause();
    }

    protected void onPause() {

    }

    public void resume() {
        onResume();
    }

    protected void onResume() {

    }

    /**
     * The disposed flag makes repeated calls harmless.
     */
    public void dispose() {
        if (!disposed) {
            release();
            disposed = true;
        }
    }

    /**
     * A listener already present is not added twice, so it receives each event once.
     */
    public void addListener(com.calvelix.chess.game2.GameListener listener) {
        synchronized (listenersLock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(com.calvelix.chess.game2.GameListener listener) {
        synchronized (listenersLock) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public void shareFen() {
        synchronized (stateLock) {
            ClipboardUtils.copyToClipboard(context,
                    context.getString(R.string.app_name), getFen());
        }
    }

    public String getFen() {
        synchronized (stateLock) {
            return position.getFen();
        }
    }

    public long getGameId() {
        return gameId;
    }

    public boolean isInteractive() {
        return true;
    }

    public Game getPosition() {
        return position;
    }

    /**
     * Moves the listener registration from the old position to the new one, so board events come
     * only from the current position.
     */
    protected void setPosition(Game position) {
        synchronized (stateLock) {
            if (this.position != null) {
                this.position.removeListener(this);
            }
            this.position = position;
            if (this.position != null) {
                this.position.addListener(this);
            }
        }
    }

    /**
     * Roles are sorted by their index, giving a stable order whatever the map's iteration order.
     */
    public List<com.calvelix.chess.engine.PlayerType> getEngineTypes() {
        List<com.calvelix.chess.engine.PlayerType> positions = new ArrayList<>(this.engines.keySet());
        Collections.sort(positions, (a,b) -> a.getIndex() - b.getIndex());
        return positions;
    }

    /**
     * Returns the engine's executable path, or null when the role has no engine.
     */
    public String getEngineName(com.calvelix.chess.engine.PlayerType position) {
        if (this.engines.containsKey(position)) {
            EnginePlayer player = this.engines.get(position);
            return player.getExecutablePath();
        }
        return null;
    }

    public String getWhitePlayerName() {
        return whitePlayerName;
    }

    public String getBlackPlayerName() {
        return blackPlayerName;
    }

    /**
     * In a timed game this counts down and never drops below zero; otherwise it counts up, adding
     * the running turn when White is to move. Example: 120000 ms stored and a 5000 ms turn gives
     * 115000 timed or 125000 untimed.
     */
    public long getWhiteTimeRemaining() {
        synchronized (stateLock) {
            ChessClock clock = getClock(Side.WHITE);

            long offset = !isComplete() && getPosition().getSideToMove() == Side.WHITE ? currentMoveMillis : 0;

            if (this.timedGame) {
                return Math.max(0, (clock != null ? clock.getRemainingMillis() : 0) - offset);
            } else {
                return (clock != null ? clock.getElapsedMillis() : 0) + offset;
            }
        }
    }

    /**
     * Same rules as getWhiteTimeRemaining, applied to Black.
     */
    public long getBlackTimeRemaining() {
        synchronized (stateLock) {
            ChessClock clock = getClock(Side.BLACK);

            long offset = !isComplete() && getPosition().getSideToMove() == Side.BLACK ? currentMoveMillis : 0;

            if (this.timedGame) {
                return Math.max(0, (clock != null ? clock.getRemainingMillis() : 0) - offset);
            } else {
                return (clock != null ? clock.getElapsedMillis() : 0) + offset;
            }
        }
    }

    /**
     * Shows the running turn while White is to move in a live game, otherwise the turn time stored
     * in White's clock.
     */
    public long getWhiteElapsedMillis() {
        synchronized (stateLock) {
            ChessClock clock = getClock(Side.WHITE);
            return !isComplete() && getPosition().getSideToMove() == Side.WHITE ? currentMoveMillis :
                    (clock != null ? clock.getTurnMillis() : 0);
        }
    }

    public long getBlackElapsedMillis() {
        synchronized (stateLock) {
            ChessClock clock = getClock(Side.BLACK);
            return !isComplete() && getPosition().getSideToMove() == Side.BLACK ? currentMoveMillis :
                    (clock != null ? clock.getTurnMillis() : 0);
        }
    }

    public boolean isTimedGame() {
        return timedGame;
    }

    public boolean isAnalysisMode() {
        return this.analysisMode;
    }

    /**
     * Without a position this reports REMOTE, which makes canPlayerMove false.
     */
    public PlayerType getCurrentPlayerType() {
        synchronized (stateLock) {
            return getPosition() != null ?
                    (getPosition().getSideToMove() == Side.WHITE ? whitePlayerType : blackPlayerType) :
                    PlayerType.REMOTE;
        }
    }

    public boolean isComplete() {
        return this.complete;
    }

    public boolean isPlaying() {
        return playing;
    }

    public Side getActiveTimerColor() {
        return activeTimerColor;
    }

    public int getSelectedCell() {
        return selectedBoardCell;
    }

    /**
     * Returns a copy, so callers cannot change the game's targets.
     */
    public List<SquareAnnotation> getTargets() {
        return new ArrayList<>(targets);
    }

    public com.calvelix.chess.views.FromToPair getLastMoveCells() {
        return lastMoveCells;
    }

    public com.calvelix.chess.views.FromToPair getNextMoveCells() {
        return nextMoveCells;
    }

    public com.calvelix.chess.views.FromToPair getHintCells() {
        return hintCells;
    }

    public MatchMode getHintType() {
        return hintType;
    }

    public boolean isBoardFlipped() {
        return boardFlipped;
    }

    public void flipBoard() {
        boardFlipped = !boardFlipped;
        notifyListeners(GameEvent.BOARD_FLIPPED_CHANGED);
    }

    public GameEndReason getResultType() {
        return resultType;
    }

    public Side getResultColor() {
        return resultColor;
    }

    public com.calvelix.chess.game.GameResult getWhiteScore() {
        return whiteScore;
    }

    public com.calvelix.chess.game.GameResult getBlackScore() {
        return blackScore;
    }

    public boolean hasHumanPlayer() {
        return whitePlayerType == PlayerType.HUMAN || blackPlayerType == PlayerType.HUMAN;
    }

    /**
     * When both sides are human White is reported, and Side.NONE means no human plays.
     */
    public Side getHumanColor() {
        if (whitePlayerType == PlayerType.HUMAN) {
            return Side.WHITE;
        } else if (blackPlayerType == PlayerType.HUMAN) {
            return Side.BLACK;
        } else {
            return Side.NONE;
        }
    }

    public Side getOpponentColor() {
        return getHumanColor().opposite();
    }

    /**
     * Returns White's name when White is not human, otherwise Black's when Black is not human, and
     * null when both are human.
     */
    public String getOpponentName() {
        if (whitePlayerType != PlayerType.HUMAN) {
            return whitePlayerName;
        } else if (blackPlayerType != PlayerType.HUMAN) {
            return blackPlayerName;
        }
        return null;
    }

    public String getPlayerName(Side color) {
        return color == Side.WHITE ? whitePlayerName : blackPlayerName;
    }

    public GameStatus getCurrentCheckState() {
        synchronized (stateLock) {
            return position.getGameStatus();
        }
    }

    public PlayerType getPlayerType(Side side) {
        return side == Side.WHITE ? whitePlayerType : blackPlayerType;
    }

    public int getWhiteTakebackRequest() {
        return whiteTakebackRequest;
    }

    public int getBlackTakebackRequest() {
        return blackTakebackRequest;
    }

    /**
     * Any side other than White or Black has no takeback count and gives 0.
     */
    public int getTakebackRequest(Side playerType) {
        switch (playerType) {
            case WHITE:
                return whiteTakebackRequest;

            case BLACK:
                return blackTakebackRequest;
        }
        return 0;
    }

    /**
     * INFO events run without stateLock, since onEngineInfo takes the lock itself; best-move
     * handling runs inside it.
     */
    @Override
    public void onPlayerEvent(EnginePlayer player, EngineEventType evt, EngineState3 state,
                              Object param1, Object param2) {
        switch (evt) {
            case INFO:
                onEngineInfo(player, (EngineRichInfo) param1, state);
                break;

            case BEST_MOVE:
                synchronized (stateLock) {
                    onEngineBestMove(player, (String) param1, (String) param2, state);
                }
                break;
        }
    }

    /**
     * Forwards only the three board events; other Game events are ignored.
     */
    @Override
    public void onEvent(Game game, com.calvelix.chess.game.GameEvent evt, Object key, Object value) {
        switch (evt) {
            case BOARD_RESET:
                onBoardReset();
                break;

            case BOARD_CHANGED:
                onBoardChanged();
                break;

            case BOARD_INVALIDATED:
                onBoardInvalidated();
                break;
        }
    }

    public Iterable<Piece> getCapturedWhitePieces() {
        synchronized (stateLock) {
            return position.getCapturedWhitePieces();
        }
    }

    public Iterable<Piece> getCapturedBlackPieces() {
        synchronized (stateLock) {
            return position.getCapturedBlackPieces();
        }
    }

    public Iterable<Piece> getWhiteSurplus() {
        synchronized (stateLock) {
            return position.getWhiteSurplus();
        }
    }

    public Iterable<Piece> getBlackSurplus() {
        synchronized (stateLock) {
            return position.getBlackSurplus();
        }
    }

    @Override
    public String toString() {
        return getDescription();
    }

    /**
     * Builds "X versus Y" with the localised word "you" standing in for each human side and the
     * result symbols appended in brackets once the game is complete and both scores are set.
     */
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        if (whitePlayerType == PlayerType.HUMAN && blackPlayerType == PlayerType.HUMAN) {
            sb.append(context.getString(R.string.inline_you));
            sb.append(" ");
            sb.append(context.getString(R.string.inline_versus));
            sb.append(" ");
            sb.append(context.getString(R.string.inline_you));

        } else if (whitePlayerType == PlayerType.HUMAN) {
            sb.append(context.getString(R.string.inline_you));
            sb.append(" ");
            sb.append(context.getString(R.string.inline_versus));
            sb.append(" ");
            sb.append(getBlackPlayerName());

        } else if (blackPlayerType == PlayerType.HUMAN) {
            sb.append(getWhitePlayerName());
            sb.append(" ");
            sb.append(context.getString(R.string.inline_versus));
            sb.append(" ");
            sb.append(context.getString(R.string.inline_you));

        } else {
            sb.append(getWhitePlayerName());
            sb.append(" ");
            sb.append(context.getString(R.string.inline_versus));
            sb.append(" ");
            sb.append(getBlackPlayerName());
        }
        if (isComplete() && whiteScore != null && blackScore != null) {
            sb.append(" (");
            sb.append(whiteScore.getSymbol());
            sb.append("-");
            sb.append(blackScore.getSymbol());
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * A move may be played only in an interactive, unfinished game when the side to move is human.
     */
    public boolean canPlayerMove() {
        return isInteractive() && !isComplete() && getCurrentPlayerType() == PlayerType.HUMAN;
    }

    public boolean canInteract() {
        return canPlayerMove();
    }

    /**
     * Fills the PGN headers from the overridable getters and the moves through fillPgn; both
     * result tags use getPgnResult.
     */
    public AnnotatedGame toPgn() {
        AnnotatedGame agame = new AnnotatedGame();
        PgnGame game = agame.getGame();
        game.setEvent(getPgnEventName());
        game.setSite(getPgnSiteName());
        game.setDate(getPgnDate());
        game.setRound(getPgnRound());
        game.setWhite(getPgnWhiteName());
        game.setBlack(getPgnBlackName());
        game.setResult(getPgnResult());
        game.setFinalResult(getPgnResult());
        game.setFen(getPgnFen());
        fillPgn(agame);
        return agame;
    }

    /**
     * Writes the moves played, then the recorded moves ahead, so a game viewed in the middle still
     * exports its whole main line.
     */
    protected void fillPgn(Variation var) {
        var.setInitialMoveNumber(getMoveNumber());
        List<com.calvelix.chess.pgn.Move> pgnMoves = var.getMoves();
        for (Move move : getCurrentMoves()) {
            pgnMoves.add(new com.calvelix.chess.pgn.Move(move.getSan(), move.getComment()));
        }
        // getUndoneMoves lists the last move first, so walking it from its end adds the moves in
        // playing order.
        for (int n = getUndoneMoves().size() - 1; n >= 0; --n) {
            Move move = getUndoneMoves().get(n);
            pgnMoves.add(new com.calvelix.chess.pgn.Move(move.getSan(), move.getComment()));
        }
    }

    protected String getPgnEventName() {
        return context.getString(R.string.inline_pgn_event);
    }

    protected String getPgnSiteName() {
        return context.getString(R.string.inline_pgn_site);
    }

    protected Date getPgnDate() {
        return new Date();
    }

    protected String getPgnRound() {
        return "1";
    }

    protected String getPgnWhiteName() {
        return getWhitePlayerName();
    }

    protected String getPgnBlackName() {
        return getBlackPlayerName();
    }

    /**
     * A completed game must have both scores set, since their notations form the result, for
     * example a win and a loss joined by a hyphen; an unfinished game gives "*".
     */
    protected String getPgnResult() {
        return isComplete() ?
                String.format("%s-%s", getWhiteScore().getNotation(), getBlackScore().getNotation()) :
                "*";
    }

    protected String getPgnFen() {
        synchronized (stateLock) {
            return getPosition().getStartFen();
        }
    }

    public boolean isNetworked() {
        return false;
    }

    protected boolean hasHintProvider() {
        return true;
    }

    protected boolean hasQuickAnalyser() {
        return true;
    }

    protected void onGameCompleted() {
        // does nothing by default
    }

    protected void onDrawRequested() {
        // does nothing by default
    }

    protected void onTakebackRequested() {
        // does nothing by default
    }

    protected void onCancelRequested() {
        // does nothing by default
    }

    protected void onAnalysisToggled() {
        // does nothing by default
    }

    /**
     * Returns the live array, so callers see later updates and changes they make reach the game.
     */
    public Integer[] getThreatScores() {
        return threatScores;
    }

    public List<BookEntry> getOpeningBookMoves() {
        synchronized (openingBookMoves) {
            return new ArrayList<>(openingBookMoves);
        }
    }

    public List<Arrow> getThinkingCells() {
        synchronized (thinkingLock) {
            return new ArrayList<>(thinkingCells);
        }
    }

    public String getOpeningName() {
        return openingName;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Uses the engine score recorded at the current move count, then the one from one move
     * earlier, and otherwise falls back to the position's own evaluation; after 12 moves with only
     * a score at 11 stored, that score is returned.
     */
    public float getEvaluation() {
        synchronized (stateLock) {
            if (recordedMaterialScores.containsKey(this.position.getMovesPlayed())) {
                return recordedMaterialScores.get(this.position.getMovesPlayed());
            } else if (recordedMaterialScores.containsKey(this.position.getMovesPlayed() - 1)) {
                return recordedMaterialScores.get(this.position.getMovesPlayed() - 1);
            } else {
                return this.position.getEvaluation();
            }
        }
    }

    /**
     * Writes every persisted field under the key names the JSON constructor reads; optional keys
     * are omitted when their value is null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", this.gameId);
        json.put("analysisMode", this.analysisMode);

        synchronized (stateLock) {
            JsonMapper mapper = JsonMapperFactory.forBoard(this.position);
            json.put("board", mapper.toJson(this.position.saveState()));
            json.put("boardType", mapper.getName());
        }

        List<String> engineKeys = new ArrayList<>();
        for (EnginePlayer engine : engines.values()) {
            // Each engine is stored under "game_engine_" plus its role, and the list of those keys
            // lets the reader find them again.
            String key = "game_engine_" + engine.getRole();
            json.put(key, engine.toJson());
            engineKeys.add(key);
        }
        json.put("gameEngineKeys", new JSONArray(engineKeys));
        json.put("complete", this.complete);

        if (resultType != null) {
            json.put("resultType", resultType.getLabel());
        }
        if (resultColor != null) {
            json.put("resultColor", resultColor.getName());
        }
        if (whiteScore != null) {
            json.put("whiteScore", whiteScore.getNotation());
        }
        if (blackScore != null) {
            json.put("blackScore", blackScore.getNotation());
        }
        if (whiteCheckState != null) {
            json.put("whiteCheckState", whiteCheckState.getLabel());
        }
        if (blackCheckState != null) {
            json.put("blackCheckState", blackCheckState.getLabel());
        }

        json.put("whitePlayerType", whitePlayerType.getLabel());
        json.put("blackPlayerType", blackPlayerType.getLabel());
        json.put("whitePlayerName", whitePlayerName);
        json.put("blackPlayerName", blackPlayerName);

        json.put("timedGame", timedGame);
        json.put("initialTimeMin", initialTimeMin);
        json.put("incrementTimeSec", incrementTimeSec);
        json.put("currentStartTime", currentStartTime);
        json.put("currentMoveMillis", currentMoveMillis);
        json.put("activeTimerColor", activeTimerColor.getName());
        json.put("isFirstMove", isFirstMove);

        if (lastMoveCells != null) {
            json.put("lastMoveCells", lastMoveCells.toJson());
        }
        if (nextMoveCells != null) {
            json.put("nextMoveCells", nextMoveCells.toJson());
        }
        if (hintCells != null) {
            json.put("hintCells", hintCells.toJson());
        }

        json.put("clickedBoardCell", clickedBoardCell);
        json.put("selectedBoardCell", selectedBoardCell);

        JSONArray targets = new JSONArray();
        for (SquareAnnotation target : this.targets) {
            targets.put(target.toJson());
        }
        json.put("targets", targets);

        if (hintType != null) {
            json.put("hintType", hintType.getValue());
        }
        json.put("boardFlipped", boardFlipped);
        // JSONObject.put removes the key when comment is null, which is why the reader treats
        // comment as optional.
        json.put("comment", comment);

        synchronized (stateLock) {
            // Keys and values are written as two parallel arrays in the map's iteration order, so
            // entry n of one always matches entry n of the other.
            if (recordedMaterialScores != null) {
                JSONArray keys = new JSONArray();
                JSONArray values = new JSONArray();
                for (Integer key : recordedMaterialScores.keySet()) {
                    keys.put(key.intValue());
                    values.put(recordedMaterialScores.get(key));
                }
                json.put("recordedMaterialScores_keys", keys);
                json.put("recordedMaterialScores_values", values);
            }
        }

        return json;
    }
}
