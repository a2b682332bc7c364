/*
 * Adapts Android service binding callbacks to ChessServerManagerImpl. On connect it takes the
 * ChessServer from the binder and attaches it; on disconnect it detaches it. Both steps are keyed
 * by the component's class name.
 */
package com.calvelix.chess.model;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServerServiceConnection implements ServiceConnection {
	final ChessServerManagerImpl manager;
	ServerServiceConnection(ChessServerManagerImpl manager) {
		this.manager = manager; 
	}
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The cast requires the bound service to return a ServerBinder; any other binder throws
		// ClassCastException.
		ServerBinder binder = (ServerBinder) service;
		ChessServer server = binder.getService();
		manager.attachServer(className.getClassName(), server);
	}
	@Override
	public void onServiceDisconnected(ComponentName className) {
		manager.detachServer(className.getClassName());
	}
}
