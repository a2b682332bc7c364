/*
 * Event kinds sent to listeners; BEST_MOVE passes the best move and the response as data and
 * data2.
 */
package com.calvelix.chess.engine;

public enum EngineEventType {
    INFO,
    BEST_MOVE,
    CANCELLED
}
