/*
 * Receives one message from a chess server, with two message-specific arguments.
 */
package com.calvelix.chess.model;

public interface ServerEventListener { 
	public void onEvent(ChessServer server, ServerMessageType messageType, Object arg1, Object arg2);
}
