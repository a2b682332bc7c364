package com.calvelix.chess.engine;

import android.content.Context;

import com.calvelix.chess.TimedLatch;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.game.Move;

import java.util.ArrayList;
import java.util.List;

/**
 * Base engine: listener registry, idle latch, and synchronized wrappers around the search hooks
 * that subclasses implement.
 */
public abstract class AbstractChessEngine implements ChessEngine {

    protected EngineConfig config;
    protected List<EngineListener> listeners = new ArrayList<>();
    protected boolean started;
    protected boolean ready = false;
    /**
     * waitForIdle waits on this latch; start2 resets it on every call.
     */
    protected TimedLatch semaphore = new TimedLatch(true);

    public AbstractChessEngine(EngineConfig config) {
        this.config = config;
    }

    @Override
    public boolean isIdle() {
        return !started;
    }

    @Override
    public boolean waitForIdle(long timeoutInSeconds) throws InterruptedException {
        return semaphore.awaitSignal(timeoutInSeconds);
    }

    @Override
    public boolean start2(Context context) {

        boolean result = false;

        // Set before prepare runs, so isIdle reports false even while preparation is still
        // pending.
        started = true;
        // Reset before prepare, so waitForIdle waits for a signal raised after this start.
        semaphore.reset();

        // If prepare returns false, initializeEngine is skipped. Per prepare's contract, the
        // caller calls start2 again once async preparation finishes.
        if (prepare(context)) {
            initializeEngine(context);
            result = true;
        }

        return result;
    }

    @Override
    public void addListener(EngineListener listener) {
        // Locks the list itself; notifyListeners takes a snapshot under the same monitor.
        synchronized (listeners) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    @Override
    public void removeListener(EngineListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener))
                listeners.remove(listener);
        }
    }

    /**
     * Synchronized on this, so starting, ponder-hitting and aborting a search are serialized for each
     * engine instance.
     */
    @Override
    public synchronized boolean startThinking(
            String fen,
            List<Move> moves,
            SearchLimits limits,
            boolean ponderMode,
            boolean clearAll) {
        return doStartThinking(fen, moves, limits, ponderMode, clearAll);
    }

    @Override
    public synchronized boolean ponderHit() {
        return sendPonderHit();
    }

    @Override
    public synchronized void stopSearch() {
        abortSearch();
    }

    @Override
    public EngineConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(EngineConfig options) {
        this.config = options;
    }

    @Override
    public void destroy() {
        release();
    }

    /**
     * data2 is null for single-payload events.
     */
    protected void notifyListeners(EngineEventType eventType, Object data) {
        notifyListeners(eventType, data, null);
    }

    protected void notifyListeners(EngineEventType eventType, Object data, Object data2) {
        EngineListener[] localListeners;
        synchronized (listeners) {
            // Listeners are copied under the lock and called outside it, so a listener can remove
            // itself during its callback.
            localListeners = listeners.toArray(new EngineListener[listeners.size()]);
        }
        for (EngineListener listener : localListeners)
            listener.onEngineEvent(this, eventType, data, data2);
    }

    protected void notifyBestMove(String bestMove, String bestResponse) {
        notifyListeners(EngineEventType.BEST_MOVE, bestMove, bestResponse);
    }

    /**
     * Prepares the engine for operation.
     * @param context The application context.
     * @return A value indicating if we are ready to initialize the engine,
     * or false if the caller must wait for the async preparation to complete,
     * then try again.
     */
    protected abstract boolean prepare(Context context);

    /**
     * Initialize the engine.
     * @param context The application context.
     */
    protected abstract void initializeEngine(Context context);

    /**
     * Releases any engine resources.
     */
    protected void release() {
    }

    /**
     * Implementations of this method should override the thinking logic.
     */
    protected abstract boolean doStartThinking(
            String fen,
            List<Move> moves,
            SearchLimits searchLimits,
            boolean ponderMode,
            boolean clearAll);

    /**
     * Tells a pondering engine that its predicted move was played.
     * @return True if the command was sent.
     */
    protected abstract boolean sendPonderHit();

    /**
     * Aborts the current search.
     */
    protected abstract void abortSearch();
}
