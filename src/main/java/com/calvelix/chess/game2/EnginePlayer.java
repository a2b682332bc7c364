/*
 * Runs one engine-backed player: given a base FEN and the moves since, it takes a move from the
 * opening book if it can, then from endgame tables, and otherwise acquires an engine and starts a
 * search. The state field tracks whether the player is idle, thinking, analysing or pondering, and
 * think() decides from it what to do. Every source reports its answer as a BEST_MOVE event through
 * onEngineEvent. That handler records the ponder move, stops and releases the engine, runs any
 * think that was deferred, and then forwards the event to the listener. Settings round-trip
 * through toJson and the JSON constructor.
 */
package com.calvelix.chess.game2;

import android.content.Context;
import android.os.Handler;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.engine.ChessEngine;
import com.calvelix.chess.engine.EndGameTableResult;
import com.calvelix.chess.engine.EngineEventType;
import com.calvelix.chess.engine.EngineListener;
import com.calvelix.chess.engine.EngineLogger;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.EngineSearch;
import com.calvelix.chess.engine.EngineState3;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.engine.SearchLimitsBuilder;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.game.GameFactory;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.openingbook.BookEntry;
import com.calvelix.chess.openingbook.EndgameTables;
import com.calvelix.chess.openingbook.OpeningBook;
import com.calvelix.chess.openingbook.OpeningBooks;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EnginePlayer implements EngineListener {

    private final static String LOG_TAG = "ChessGameEngine";

    private AbstractChessGame game;
    private PlayerType role;
    private EngineConfig executableFile;
    private OpeningBook openingBook;
    private EngineSearch engine;
    private EngineState3 state;
    /**
     * Holds the skill level passed to the engine; -1 given to setDifficulty is replaced by the
     * engine's own skill level.
     */
    private int difficulty;
    private EnginePlayerListener listener;
    private long maxThinkTime = -1; // -1 uses the default think time from the preferences
    /**
     * Zero or less means no depth limit, since applyThinkLimits only applies values above zero;
     * maxNodes below follows the same rule.
     */
    private long maxDepth = 0;
    private long maxNodes = 0;
    private boolean useEndGameTables = true;
    private Context context;
    /**
     * Reply predicted by the engine's last best move, used as the guessed opponent move the next
     * time pondering is requested.
     */
    private Move ponderMove = null;
    /**
     * Move currently being pondered on; it is cleared on a ponder hit or miss and is what
     * getPonderMove reports.
     */
    private Move pendingPonderMove = null;
    /**
     * Think request held back while a missed ponder search is stopped; onEngineEvent runs it once
     * the best move arrives.
     */
    private Runnable pendingThinkCallback = null;
    /**
     * Created on the constructing thread's looper; book and table moves are posted through it so
     * they arrive after think() has returned, like engine results.
     */
    private Handler handler;

    public EnginePlayer(Context context, PlayerType role, EngineConfig executableFile,
                        OpeningBook openingBook) {
        // Defaults: idle, engine skill level (-1), preference think time (-1), and no depth or
        // node limit (0).
        this(context, role, executableFile, openingBook, EngineState3.IDLE, -1, -1, 0, 0, true);
    }

    public EnginePlayer(Context context, PlayerType role, EngineConfig executableFile,
                        OpeningBook openingBook, int difficulty, long maxThinkTime, long maxDepth,
                        long maxNodes, boolean useEndGameTables) {
        this(context, role, executableFile, openingBook, EngineState3.IDLE, difficulty, maxThinkTime,
                maxDepth, maxNodes, useEndGameTables);
    }

    public EnginePlayer(Context context, PlayerType role, EngineConfig executableFile,
                        OpeningBook openingBook, EngineState3 state, int difficulty,
                        long maxThinkTime, long maxDepth, long maxNodes, boolean useEndGameTables) {
        this.context = context;
        this.role = role;
        this.executableFile = executableFile;
        this.openingBook = openingBook;
        this.state = state;
        // Must follow the executableFile assignment, because a difficulty of -1 reads the skill
        // level from it.
        setDifficulty(difficulty);
        this.maxThinkTime = maxThinkTime;
        this.maxDepth = maxDepth;
        this.maxNodes = maxNodes;
        this.useEndGameTables = useEndGameTables;
        handler = new Handler();
    }

    /**
     * role, executableFilePath, state and difficulty must be present or getString/getInt throws
     * JSONException; the other keys fall back to the same defaults as the short constructor.
     */
    public EnginePlayer(Context context, JSONObject myJson) throws JSONException {
        this.context = context;
        this.role = PlayerType.valueOf(myJson.getString("role"));
        this.executableFile =
                EngineManager.findDefinition(context, myJson.getString("executableFilePath"));
        // An engine path that no longer resolves falls back to the preferred engine, so
        // setDifficulty below has a definition to read.
        if (this.executableFile == null) {
            this.executableFile = EngineManager.getPreferredEngine(context);
        }
        if (myJson.has("openingBookFilePath")) {
            this.openingBook =
                    OpeningBooks.findBookByPath(context, myJson.getString("openingBookFilePath"));
        }
        this.state = EngineState3.valueOf(myJson.getString("state"));
        setDifficulty(myJson.getInt("difficulty"));
        this.maxThinkTime = myJson.has("maxThinkTime") ? myJson.getLong("maxThinkTime") : -1;
        this.maxDepth = myJson.has("maxDepth") ? myJson.getLong("maxDepth") : 0;
        this.maxNodes = myJson.has("maxNodes") ? myJson.getLong("maxNodes") : 0;
        handler = new Handler();
        if (myJson.has("useEndGameTables")) {
            this.useEndGameTables = myJson.getBoolean("useEndGameTables");
        }
    }

    /**
     * Writes the keys the JSON constructor reads; the engine path and book path are omitted when
     * null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject myJson = new JSONObject();
        myJson.put("role", role.name());
        if (executableFile != null) {
            myJson.put("executableFilePath", executableFile.getPath());
        }
        if (openingBook != null) {
            myJson.put("openingBookFilePath", openingBook.getFileName());
        }
        myJson.put("state", state.name());
        myJson.put("difficulty", difficulty);
        myJson.put("maxThinkTime", maxThinkTime);
        myJson.put("maxDepth", maxDepth);
        myJson.put("maxNodes", maxNodes);
        myJson.put("useEndGameTables", useEndGameTables);
        return myJson;
    }

    /**
     * Label used when acquiring an engine, so the engine can be associated with this game and
     * role.
     */
    private String describe() {
        if (game != null) {
            return String.format("%s (%s)", game.getDescription(), role);
        } else {
            return role.name();
        }
    }

    public void setGame(AbstractChessGame game) {
        this.game = game;
    }

    public PlayerType getRole() {
        return role;
    }

    public boolean isRole(PlayerType role) {
        return this.role.equals(role);
    }

    /**
     * Any role other than white, including hint provider, becomes white.
     */
    public void toggleRole() {
        if (role == PlayerType.WHITE_PLAYER) {
            role = PlayerType.BLACK_PLAYER;
        } else {
            role = PlayerType.WHITE_PLAYER;
        }
    }

    public boolean isState(EngineState3 state) {
        return this.state.equals(state);
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
        if (this.difficulty == -1) {
            this.difficulty = executableFile.getSkillLevel();
        }
    }

    public boolean hasDifficulty() {
        return executableFile.hasSkillLevel();
    }

    public int getMaxDifficulty() {
        return executableFile.getMaxSkillLevel();
    }

    public int getMinDifficulty() {
        return executableFile.getMinSkillLevel();
    }

    public void setListener(EnginePlayerListener listener) {
        this.listener = listener;
    }

    public String getExecutablePath() {
        return executableFile != null ? executableFile.getFriendlyName() : null;
    }

    /**
     * Returns true only when a new engine was acquired; if one is already held it returns false,
     * and think() then starts no search. It registers this player for the engine's events.
     */
    private boolean startEngine() {
        if (engine == null) {
            engine = EngineManager.acquireEngine(context, executableFile, describe());
            getEngineConnection().addListener(this);
            return true;
        }
        return false;
    }

    private ChessEngine getEngineConnection() {
        return (engine != null) ? engine.getEngine() : null;
    }

    /**
     * Unregisters before releasing, so a released engine can no longer call back into this player.
     */
    private boolean stopEngine() {
        if (engine != null) {
            getEngineConnection().removeListener(this);
            EngineManager.releaseEngine(context, engine);
            engine = null;
            return true;
        }
        return false;
    }

    private boolean isThinkingState(EngineState3 state) {
        return state == EngineState3.THINK || state == EngineState3.HINT ||
                state == EngineState3.ANALYSE || state == EngineState3.PONDER;
    }

    private boolean isPonderState(EngineState3 state) {
        return state == EngineState3.PONDER;
    }

    /**
     * maxThinkTime above zero sets an explicit time, -1 uses the preference default, and any other
     * value sets no time limit. For example, -1 for a normal player whose preference is "1" gives
     * a move time of 1000 ms.
     */
    private void applyThinkLimits(SearchLimitsBuilder limits) {
        if (hasDifficulty()) {
            limits.skillLevel(difficulty);
        }
        if (maxThinkTime > 0) {
            limits.moveTime(maxThinkTime);
        } else if (maxThinkTime == -1) {
            limits.moveTime(getDefaultThinkTime());
        }
        if (maxDepth > 0) {
            limits.depth(maxDepth);
        }
        if (maxNodes > 0) {
            limits.nodes(maxNodes);
        }
    }

    /**
     * Preferences hold whole seconds as strings, defaulting to 2 for hints and 1 otherwise; a
     * non-numeric value makes Long.parseLong throw.
     */
    private long getDefaultThinkTime() {
        if (role == PlayerType.HINT_PROVIDER) {
            String hintThinkTimeStr = PrefsHelper.getString2(context,
                        R.string.pref_engine_hint_think_time, Long.toString(2));
            return Long.parseLong(hintThinkTimeStr) * 1000L;
        } else {
            String untimedThinkTimeStr = PrefsHelper.getString2(context,
                        R.string.pref_engine_untimed_think_time, Long.toString(1));
            return Long.parseLong(untimedThinkTimeStr) * 1000L;
        }
    }

    /**
     * Replays the moves on a scratch game to look up book entries for the resulting position, then
     * picks one at random weighted by entry weight. On a hit it moves to nextState and posts a
     * BEST_MOVE event with no ponder move. The finally block logs the time spent on every return
     * path.
     */
    private boolean tryOpeningBook(String baseFen, List<Move> moves, EngineState3 nextState) {
        final long startTime = System.currentTimeMillis();
        try {
            if (openingBook != null) {
                Game tempGame = GameFactory.createFromFen(baseFen, null, null);
                for (Move move : moves) {
                    tempGame.placePiece(move, null, false);
                }
                List<BookEntry> entries = null;
                try {
                    entries = OpeningBooks.getBookEntries(openingBook, tempGame.getCurrentNode());
                } catch (IOException e) {
                    EngineLogger.log(executableFile,
                            "* Unable to resolve opening book entries: " + e.getMessage());
                }
                // Subtracts weights from a random number in [0,1) until it drops to zero or below.
                // With weights 0.5, 0.3, 0.2 and a draw of 0.6, it goes 0.1 then -0.2, so the
                // second entry is chosen. If the weights sum to less than the draw, the last entry
                // is chosen.
                if (entries != null && entries.size() > 0) {
                    double selectedWeight = (new Random()).nextDouble();
                    int i = 0;
                    Move bookMove;
                    do {
                        bookMove = entries.get(i).getMove();
                        selectedWeight -= entries.get(i).getWeight();
                        i++;
                    } while (selectedWeight > 0 && i < entries.size());
                    EngineLogger.log(executableFile, "* Found opening book move: " + bookMove.getSan());
                    state = nextState;
                    final Move finalMove = bookMove;
                    // The engine connection may be null here when no engine was acquired;
                    // onEngineEvent then calls stopThinking, which returns the state to IDLE.
                    handler.post(() ->
                            onEngineEvent(getEngineConnection(), EngineEventType.BEST_MOVE,
                                                finalMove.getCoordinates(), null));
                    return true;
                } else {
                    EngineLogger.log(executableFile, "* No opening book moves found.");
                }
            }
            return false;
        } finally {
            long endTime = System.currentTimeMillis();
            String msg = String.format("* Resolved opening book move in %d ms",
                                endTime - startTime);
            EngineLogger.log(executableFile, msg);
        }
    }

    /**
     * Looks up table results for the position after the moves and accepts them only when there is
     * one result per legal move. It plays the highest-scoring result, and on ties the first one
     * found wins. Its result is delivered like a book move.
     */
    private boolean tryEndGameTables(String baseFen, List<Move> moves, EngineState3 nextState) {
        final long startTime = System.currentTimeMillis();
        try {
            if (useEndGameTables && EndgameTables.getEndgameTable(context) != null &&
                            EndgameTables.getEndgameTable(context).isAvailable()) {
                List<EndGameTableResult> results =
                                EndgameTables.getEndgameResultsForFen(context, baseFen, moves);
                if (results != null) {
                    EndGameTableResult bestResult = null;
                    Game tempGame = GameFactory.createFromFen(baseFen, null, null);
                    for (Move move : moves) {
                        tempGame.placePiece(move, null, false);
                    }
                    // A partial result set could miss the best move, so the engine is used
                    // instead.
                    if (tempGame.getLegalMoves().size() != results.size()) {
                        EngineLogger.log(executableFile,
                                "* Not using endgame tables as some valid moves were not found!");
                        return false;
                    }
                    int highestScore = Integer.MIN_VALUE;
                    for (EndGameTableResult result : results) {
                        if (result.getScore() > highestScore) {
                            bestResult = result;
                            highestScore = result.getScore();
                        }
                    }
                    if (bestResult != null) {
                        EngineLogger.log(executableFile,
                                "* Found endgame tables move: " + bestResult.getMove());
                        state = nextState;
                        String bestMoveNotation = bestResult.getMove();
                        handler.post(() ->
                                onEngineEvent(getEngineConnection(), EngineEventType.BEST_MOVE,
                                        bestMoveNotation, null));
                        return true;
                    }
                }
            }
            EngineLogger.log(executableFile, "* No endgame tables move found.");
            return false;
        } finally {
            long endTime = System.currentTimeMillis();
            String msg = String.format("* Resolved endgame tables move in %d ms",
                                endTime - startTime);
            EngineLogger.log(executableFile, msg);
        }
    }

    public OpeningBook getOpeningBook() {
        return openingBook;
    }

    /**
     * Returns the move being pondered, not the predicted reply held in ponderMove.
     */
    public Move getPonderMove() {
        return pendingPonderMove;
    }

    /**
     * Handles two cases. When pondering and asked to THINK, a move matching the pondered one
     * becomes a ponder-hit; any other move stops the search and defers this same call until the
     * best move comes back. When idle and asked to think, it tries the book, then the tables, then
     * the engine. Any other combination of state and nextState returns false without doing
     * anything.
     */
    public synchronized boolean think(final String baseFen, final List<Move> moves,
                                      final SearchLimitsBuilder limits,
                                      final EngineState3 nextState, final boolean force) {
        if (EngineLogger.isLoggingOrDebug()) {
            EngineLogger.log(executableFile,
                    String.format("* Start thinking. Name: %s Role: %s",
                            executableFile.getName(), role));
        }
        if (isPonderState(state) && nextState == EngineState3.THINK &&
                    getEngineConnection() != null) {
            ChessEngine engine = getEngineConnection();
            if (engine != null) {
                // Compares the opponent's actual last move with the move pondered on.
                if (moves.size() > 0 && pendingPonderMove != null &&
                        pendingPonderMove.matches(moves.get(moves.size() - 1))) {
                    pendingPonderMove = null;
                    state = EngineState3.THINK;
                    EngineLogger.log(executableFile,
                            String.format(
                                    "* Sending ponder-hit command to engine. Name: %s Role: %s State: %s",
                                    executableFile.getName(), role, state));
                    engine.ponderHit();
                    return true;
                } else {
                    // By the time this runs, onEngineEvent has released the engine and the state
                    // is IDLE, so the deferred call takes the normal idle path.
                    pendingThinkCallback = () -> think(baseFen, moves, limits, nextState, force);
                    pendingPonderMove = null;
                    state = EngineState3.IDLE;
                    EngineLogger.log(executableFile,
                            String.format(
                                    "* Sending stop-think command to engine with think callback. Name: %s Role: %s State: %s",
                                    executableFile.getName(), role, state));
                    engine.stopSearch();
                    return true;
                }
            }
        }
        if (state == EngineState3.IDLE && isThinkingState(nextState)) {
            boolean usePondering = isPonderState(nextState);
            boolean pondering = false;
            if (usePondering) {
                if (ponderMove != null) {
                    // Appends to the caller's list, so that list must be mutable, and it keeps the
                    // ponder move afterwards.
                    moves.add(ponderMove);
                    pendingPonderMove = ponderMove;
                    pondering = true;
                } else {
                    EngineLogger.log(executableFile,
                            "* Not able to ponder as no ponder move available.");
                }
            }
            // Pondering was asked for but no move is available, so the call falls through and
            // returns false.
            if (usePondering && !pondering) {
                // Not able to use pondering when requested -- skip request
            } else if (tryOpeningBook(baseFen, moves, nextState)) {
                return true;
            } else if (tryEndGameTables(baseFen, moves, nextState)) {
                return true;
            } else if (startEngine()) {
                ChessEngine engine = getEngineConnection();
                if (engine != null) {
                    // The state is set before the search starts, so events raised by the engine
                    // see the new state.
                    state = nextState;
                    applyThinkLimits(limits);
                    EngineLogger.log(executableFile,
                            String.format("* Sending think command using moves to engine. Name: %s Role: %s",
                                    executableFile.getName(), role));
                    return engine.startThinking(baseFen, moves, limits.build(), pondering, force);
                }
            }
        }
        return false;
    }

    /**
     * Releases the engine even when no search was running; stopping first lets the engine end the
     * current search before it is handed back.
     */
    public synchronized void stopThinking() {
        if (isThinkingState(state)) {
            state = EngineState3.IDLE;
            ChessEngine engine = getEngineConnection();
            if (engine != null) {
                EngineLogger.log(executableFile,
                        String.format(
                                "* Sending stop-think command to engine. Name: %s Role: %s State: %s",
                                executableFile.getName(), role, state));
                engine.stopSearch();
            }
        }
        stopEngine();
    }

    public void reset() {
        stopThinking();
        // Dropping the listener means later events are no longer forwarded.
        listener = null;
    }

    /**
     * value1 carries the best move and value2 the optional ponder reply as a string. Only
     * BEST_MOVE changes this player; every event is forwarded. oldState is captured before
     * stopThinking sets IDLE, so the listener sees the state the result was produced in.
     */
    @Override
    public void onEngineEvent(ChessEngine engine, EngineEventType eventType, Object value1,
                              Object value2) {
        EngineState3 oldState = state;
        switch (eventType) {
            case BEST_MOVE:
                if (value2 != null && value2 instanceof String) {
                    try {
                        // A reply that cannot be parsed is logged and treated as having no ponder
                        // move.
                        ponderMove = MoveNotation.parseMove((String) value2);
                    } catch (Exception e) {
                        AnalyticsTracker.logError(LOG_TAG, "Unable to parse ponder move", e);
                        ponderMove = null;
                    }
                } else {
                    ponderMove = null;
                }
                // Must come before the callback: the deferred think needs IDLE and no engine held,
                // or startEngine would refuse to start a search.
                stopThinking();
                if (pendingThinkCallback != null) {
                    pendingThinkCallback.run();
                    pendingThinkCallback = null;
                }
                break;
        }
        if (listener != null) {
            listener.onPlayerEvent(this, eventType, oldState, value1, value2);
        }
    }
}
