/*
 * Timer task that pings the server while the owner is connected and challenges are allowed, and
 * stores the returned value as the owner's time offset. A failure caused by an IOException gets
 * one immediate retry; any other failure, or a second one, disconnects the owner.
 */
package com.calvelix.chess.json2;

import android.util.Log;

import com.calvelix.chess.ChessException;
import com.calvelix.chess.AnalyticsTracker;

import java.io.IOException;
import java.util.TimerTask;

class PingTask extends TimerTask {

	final BuiltInChessServer owner;
	PingTask(BuiltInChessServer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.isConnected() && owner.isChallengeAllowed()) {
			try {
				// The ping reports active when the owner has at least one listener.
				owner.setTimeOffset(owner.connection.ping(owner.listeners.size()>0));
			}
			catch(ChessException ex) {
				if (ex.getCause() != null && ex.getCause() instanceof IOException) {
					//Most likely some bad connection...try again one time.
					Log.w(BuiltInChessServer.LOG_TAG,  "Unable to ping server...trying one more time...", ex);
					try {
						owner.setTimeOffset(owner.connection.ping(owner.listeners.size()>0));
					} catch (ChessException ex2) {
						Log.e(BuiltInChessServer.LOG_TAG, "Unable to ping server twice in a row...giving up!", ex2);
						owner.disconnect();
					}
				}
				else {
					Log.e(BuiltInChessServer.LOG_TAG, "Unable to ping server", ex);
					owner.disconnect();
				}
			} catch (Exception ex) {
				AnalyticsTracker.logError(BuiltInChessServer.LOG_TAG, "Unexpected exception during server ping", ex);
				owner.disconnect();
			}
		}
	}

}
