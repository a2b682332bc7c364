/*
 * Receives attachment changes from a ChessServerManager, with up to two optional arguments.
 */
package com.calvelix.chess.model;

public interface ServerStateListener {
	public void onStateChanged(
			ChessServerManager serverManager, 
			ServerAttachmentEvent event,
			Object opt1,Object opt2);
}
