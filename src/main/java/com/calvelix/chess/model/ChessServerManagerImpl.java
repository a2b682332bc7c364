/*
 * Tracks chess server services that are started and bound through an Android Context. bindServer
 * keeps one ServiceConnection per server class. When a service connects, ServerServiceConnection
 * calls attachServer, which stores the server under its component class name. State listeners hear
 * about each attach and detach, and event listeners get every server event relayed through
 * onEvent. onPause and onResume forward to every attached server and switch the relay off and on.
 */
package com.calvelix.chess.model;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.servers.freechess.FreeChessServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relays server events from the attached servers while resumed: it listens on each server from
 * attach or resume until detach or pause.
 */
public class ChessServerManagerImpl implements ChessServerManager, ServerEventListener {
	private static final String TAG = "ChessServerManagerImpl";
	
	/**
	 * Duplicates are kept out by the add methods, so each listener is called once per
	 * notification.
	 */
	protected List<ServerStateListener> stateListeners = new ArrayList<ServerStateListener>();
	protected List<ServerEventListener> eventListeners = new ArrayList<ServerEventListener>();
	private boolean resumed = false;
	private boolean paused = false;
	/**
	 * Keyed by the class name string taken from the service's ComponentName when it connects.
	 */
	private Map<String, ChessServer> servers = new HashMap<String, ChessServer>();
	/**
	 * One connection per server class, because unbindService needs the same object that was passed
	 * to bindService.
	 */
	private Map<Class<?extends ChessServer>, ServiceConnection> serviceConnections = new HashMap<Class<?extends ChessServer>, ServiceConnection>();
	
	protected void notifyState(ServerAttachmentEvent event, Object arg) {
		notifyState(event, arg, null);
	}

	/**
	 * Listeners run in registration order on the calling thread; for detach events arg2 is null.
	 */
	protected void notifyState(ServerAttachmentEvent event, Object arg1, Object arg2) {
		for (ServerStateListener listener : stateListeners) {
			listener.onStateChanged(this, event, arg1, arg2);
		}		
	}
	/**
	 * A repeated attach under the same class name is ignored and the first server is kept.
	 * Listeners are notified before notifyAttached runs, so they run before the server's own
	 * ATTACHED event.
	 */
	protected void attachServer(String className, ChessServer server) {
		if (!servers.containsKey(className)) {
			servers.put(className, server);

			// While attached and resumed, this server's status events are relayed.
			server.addStatusListener(this);		
			
			Log.i(TAG, "Server attached: " + className);
			notifyState(ServerAttachmentEvent.SERVER_ATTACHED, className, server);
			server.notifyAttached();
		}
	}
	protected void detachServer(String className) {
		if(servers.containsKey(className)) {
			// Unregistered before removal so events from the detached server no longer reach event
			// listeners.
			servers.get(className).removeStatusListener(this);
			
			servers.remove(className);
			Log.i(TAG, "Server detached: " + className);
			notifyState(ServerAttachmentEvent.SERVER_DETACHED, className);
			
		}
	}
	
	public void bindFreeChessServer(Context context){ 
		bindServer(context, FreeChessServer.class);		
	}
	
	/**
	 * The service is started before it is bound, and a started service keeps running after
	 * unbindService until it is stopped.
	 */
	public void bindServer(Context context, Class<?extends ChessServer> serverClass) {
		Intent i = new Intent(context, serverClass);
		context.startService(i);
		serviceConnections.put(serverClass, new ServerServiceConnection(this));
		Log.i(TAG, "Binding to server service: " + serverClass.getName());
		context.bindService(i, serviceConnections.get(serverClass), Context.BIND_AUTO_CREATE);
	}

	public void unbindServer(Context context, Class<?extends ChessServer> serverClass) {
		// Classes that were never bound are skipped, and remove both forgets the connection and
		// returns the object to unbind.
		if (serviceConnections.containsKey(serverClass)) {
			Log.i(TAG, "Unbinding from server service: " + serverClass.getName());
			context.unbindService(serviceConnections.remove(serverClass));
		}
	}
	public void disconnectAllServers(Context context) {
		// Loops over a copy of the keys because unbindServer removes entries from
		// serviceConnections during the loop.
		for (Class<? extends ChessServer> serverClass : new ArrayList<Class<? extends ChessServer>>(serviceConnections.keySet())) {
			unbindServer(context, serverClass);
		}
	}
	@Override
	public ChessServer getServerByName(String serverName) {
		if (servers.containsKey(serverName)) {
			return servers.get(serverName); 
		}
		return null;
	}

	@Override
	public ChessServer getServerByClass(Class<? extends ChessServer> serverClass) {
		// Matches only the exact runtime class, so a subclass of serverClass is not found; returns
		// the first match, or null.
		for (ChessServer server : servers.values()) {
			if (serverClass.equals(server.getClass())) {
				return server;
			}
		}
		return null;
	}

	@Override
	public Iterable<ChessServer> getServers() {
		// Returns a copy, so a caller iterating it is not affected by later attaches or detaches.
		List<ChessServer> serverList = new ArrayList<ChessServer>();
		for (ChessServer server : this.servers.values()) {
			serverList.add(server);
		}
		return serverList;
	}

	@Override
	public boolean hasActiveServer() {
		// True as soon as one attached server is both connected and accepting challenges; false
		// when no servers are attached.
		for (ChessServer server : servers.values()) {
			if (server.isConnected() && server.isChallengeAllowed()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isServerActive(Class<? extends ChessServer> serverClass) {
		ChessServer server = getServerByClass(serverClass);
		return server != null && server.isConnected() && server.isChallengeAllowed();
	}
	@Override
	public void onEvent(ChessServer server, ServerMessageType messageType,
			Object arg1, Object arg2) {
		for (ServerEventListener listener : eventListeners) {
			listener.onEvent(server, messageType, arg1, arg2);
		}
	}
	
	@Override
	public void addStateListener(ServerStateListener listener) {
		// Adding the same listener twice has no effect, as contains uses equals.
		if (!stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
	}

	@Override
	public void removeStateListener(ServerStateListener listener) {
		if (stateListeners.contains(listener)) {
			stateListeners.remove(listener);
		}
	}

	@Override
	public void addEventListener(ServerEventListener listener) {
		if (!eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	@Override
	public void removeEventListener(ServerEventListener listener) {
		if (eventListeners.contains(listener)) {
			eventListeners.remove(listener);
		}
	}

	@Override
	public void bindDefaultServer(Context context) {
		// Binds the FreeChessServer service first and then the built-in server, and each gets its
		// own connection entry.
		bindFreeChessServer(context);		
		bindServer(context, BuiltInChessServer.class);
	}

	@Override
	public void onResume() {
		// The resumed flag turns repeated onResume calls into no-ops, and every call clears paused
		// so the next onPause runs.
		if (!resumed) {
			for (ChessServer server : servers.values()) {
				server.addStatusListener(this);
				server.onResume();
			}
			resumed = true;
		}
		paused = false;
	}

	@Override
	public void onPause() {
		// Repeated onPause calls do nothing until onResume runs again; each server is paused
		// before its status listener is removed.
		if (!paused) {
			for (ChessServer server : servers.values()) {
				server.onPause();
				server.removeStatusListener(this);
			}
			paused = true;
			resumed = false;
		}
	}

	@Override
	public void unbindAllServers(Context context) {
		// Only the connections are dropped here; entries in servers are removed only by
		// detachServer.
		disconnectAllServers(context);
	}

}
