/*
 * Callback a manager invokes for each event, passing itself and two optional payloads.
 */
package com.calvelix.chess.facebook;

public interface FacebookListener {

	public void onEvent(FacebookManager manager, FacebookEvent event, Object sender, Object data);
}
