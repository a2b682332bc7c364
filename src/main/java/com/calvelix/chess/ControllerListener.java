/*
 * Receives controller events, each with an event type and up to two payloads.
 */
package com.calvelix.chess;

public interface ControllerListener {
    void onControllerEvent(GameController sender, ChessEvent capture, Object data1, Object data2);
}
