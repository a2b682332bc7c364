package com.calvelix.chess.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Java side of the JNI engine bridge. The native methods are implemented in the library loaded
 * below.
 */
public class NativeChessEngine {

    static {
        // Runs once at class initialization. If the library cannot be loaded, initialization fails
        // and the class cannot be used.
        System.loadLibrary("hawk-chess-engine");
    }

    // Interface for callback to receive responses from JNI
    public interface OnReceiveResponseListener {
        void onReceiveResponse(String tag, String response);
    }

    /**
     * Guards listeners against concurrent add, remove and native callbacks.
     */
    private Object lock = new Object();

    // List of listeners interested in responses from engine
    private List<OnReceiveResponseListener> listeners = new ArrayList<>();

    public native boolean initializeGaviotaTable(String[] tablePaths, int sideUsage, int cacheSize);

    public native int getGaviotaAvailability();

    public native int getSyzygyAvailability();

    public native boolean initializeSyzygyTable(String[] tablePaths);

    public native EndGameTableResult[] getGaviotaResultsUsingFen(String engineName, String fen);

    public native EndGameTableResult[] getSyzygyResultsUsingFen(String engineName, String fen);


    public native EndGameTableResult[] getGaviotaResultsUsingMoves(String engineName, String initialFen, String[] moves);

    public native EndGameTableResult[] getSyzygyResultsUsingMoves(String engineName, String initialFen, String[] moves);

    /**
     * Called from native code to deliver engine responses to all listeners.
     * @param status The first value of the response.
     * @param message The second value of the response.
     */
    public void receiveResponse(String status, String message) {

        List<OnReceiveResponseListener> localListeners;

        synchronized (lock) {

            // Copy list of listeners to local list, so we don't block other threads from
            // adding/removing listeners
            localListeners = new ArrayList<>(listeners);
        }

        // Notify all listeners (localListeners should be thread-safe at this point)
        for (OnReceiveResponseListener listener : localListeners)
            listener.onReceiveResponse(status, message);
    }

    /**
     * Adds message listeners to handle engine responses from JNI.
     * @param listener The listener to add.
     */
    public void addResponseListener(OnReceiveResponseListener listener) {

        synchronized (lock) {
            // Duplicate adds are ignored, so each listener is notified once per response.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    /**
     * Remove a message listener from the list, so it is no longer notified.
     * @param listener The listener to remove.
     */
    public void removeResponseListener(OnReceiveResponseListener listener) {

        synchronized (lock) {
            // Matching uses equals, as with contains.
            if (listeners.contains(listener))
                listeners.remove(listener);
        }
    }

    public native String getName();
    public native String getAuthor();
    public native boolean acquireEngine(String engineName);
    public native boolean releaseEngine(String engineName);
    public native void destroy();
    public native void initialize();
    public native boolean startThinkingUsingMoves(String engineName,
                                                    String initialFenSignature,
                                                    String[] nextMoves,
                                                    boolean log,
                                                    boolean infinite,
                                                    long nodes,
                                                    long wtime,
                                                    long btime,
                                                    long winc,
                                                    long binc,
                                                    long movesToGo,
                                                    long moveTime,
                                                    int depth,
                                                    boolean showMultipleMoves);
    public native boolean stopThinking(String engineName);
    public native boolean ponderHit(String engineName);
    public native String showThreats(String engineName);
    public native String[] getOptions(String engineName);
    public native boolean setOption(String engineName, String name, String value);
}
