/*
 * Receives channel callbacks for a BuiltInChessServer. Each incoming message string is parsed as a
 * JSON object and handed to the owner's handleJsonMessage, while open, error and close events are
 * only logged.
 */
package com.calvelix.chess.json2;

import android.util.Log;

import com.calvelix.chess.AnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class ChannelEventHandler implements ChannelObserver {

	final BuiltInChessServer owner;
	ChannelEventHandler(BuiltInChessServer owner) {
		this.owner = owner;
	}

	@Override
	public void onOpen() {
		Log.i(BuiltInChessServer.LOG_TAG, "Channel opened");
	}

	@Override
	public void onMessage(String value) {
		Log.i(BuiltInChessServer.LOG_TAG, "Channel message received: " + value);
		// A message that fails to parse is logged as an error and dropped, and nothing is
		// forwarded to the owner.
		try {
			JSONObject message = new JSONObject(new JSONTokener(value));
			owner.handleJsonMessage(message);
		}
		catch(JSONException ex) {
			AnalyticsTracker.logError(BuiltInChessServer.LOG_TAG, "Unable to process channel message", ex);
		}
	}

	@Override
	public void onError(String code, String description) {
		Log.i(BuiltInChessServer.LOG_TAG, String.format("Channel error [%s]: %s", code, description));
	}

	@Override
	public void onClose() {
		Log.i(BuiltInChessServer.LOG_TAG, "Channel closed");
	}

}
