package com.calvelix.chess.json2;

/**
 * Receives the events of a ChannelSession, on the main thread.
 */
public interface ChannelObserver {
	void onOpen();
	void onMessage(String message);
	void onError(String code, String description);
	void onClose();
}
