/*
 * Declares the operations for finding chess servers, registering state and event listeners,
 * binding and unbinding server services through an Android Context, and forwarding pause and
 * resume to servers.
 */
package com.calvelix.chess.model;

import android.content.Context;

public interface ChessServerManager {

	ChessServer getServerByName(String serverName);

	ChessServer getServerByClass(Class<? extends ChessServer> serverClass);

	Iterable<ChessServer> getServers();

	boolean hasActiveServer();

	void addStateListener(ServerStateListener listener);

	void removeStateListener(ServerStateListener listener);

	void addEventListener(ServerEventListener listener);

	void removeEventListener(ServerEventListener listener);

	void bindDefaultServer(Context context);

	void onResume();

	void onPause();

	void unbindAllServers(Context context);

	boolean isServerActive(Class<? extends ChessServer> serverClass);
}
