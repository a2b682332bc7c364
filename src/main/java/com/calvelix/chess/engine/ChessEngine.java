package com.calvelix.chess.engine;

import android.content.Context;

import com.calvelix.chess.engine.config.ActionOption;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.game.Move;

import java.util.List;

/**
 * Common contract for analysis engines. In AbstractChessEngine, start2 sets the started flag and
 * resets the latch that waitForIdle waits on. isIdle returns the inverse of that flag.
 * startThinking, ponderHit and stopSearch are synchronized on the engine instance, so they never
 * run concurrently on one engine. startThinking takes the FEN of a starting position plus the
 * moves to play from it. clearAll asks the engine to discard earlier moves.
 */
public interface ChessEngine {

    /**
     * Sets the configuration options for this engine.
     * @param options The options to apply to the engine.
     */
    void setOptions(ActionOption options);

    /**
     * Sets the configuration on this engine.
     * @param config The configuration to apply to the engine.
     */
    void setConfig(EngineConfig config);

    /**
     * Adds a listener to observe engine events.
     * @param listener The listener to manage event callbacks.
     */
    void addListener(EngineListener listener);

    /**
     * Determines whether the engine is currently idle.
     * @return True if the engine is idle, or false if it is not.
     */
    boolean isIdle();

    /**
     * Waits for this engine to become idle for the specified amount of time.
     * @param timeoutInSeconds The amount of time to wait in seconds.
     * @return True if the engine succesfully started, or false if the operation
     * timed out.
     * @throws InterruptedException The wait operation was aborted
     */
    boolean waitForIdle(long timeoutInSeconds) throws InterruptedException;

    /**
     * Starts the engine, if necessary.
     * @param context The application context.
     * @return True if the engine is ready, or false if it is not.
     */
    boolean start2(Context context);

    /**
     * Releases this engine from memory.
     */
    void destroy();

    /**
     * Removes an event listener to stop observing engine events.
     * @param listener The listener to remove.
     */
    void removeListener(EngineListener listener);

    /**
     * Tells a pondering engine that its predicted move was played.
     * @return True if the command was sent.
     */
    boolean ponderHit();

    /**
     * Forces the current search to stop, so the engine can start
     * thinking for a new position.
     */
    void stopSearch();

    /**
     * Starts the analysis engine, for the specified position.
     * @param fen The FEN representing the current board position.
     * @param moves The moves to play from the starting position.
     * @param limits The move thinking limits.
     * @param ponderMode True to think on opponent's time, or false
     * to think on your own time.
     * @param clearAll A value indicating whether we should force
     * the engine to clear out all previous moves.
     * @return True if the engine can continue thinking, or false if it must stop.
     */
    boolean startThinking(
            String fen,
            List<Move> moves,
            SearchLimits limits,
            boolean ponderMode,
            boolean clearAll);

    /**
     * Gets the configurable options associated with this engine.
     * @return The engine options.
     */
    EngineConfig getConfig();
}
