/*
 * Keeps the latest challenge and seek lists of each attached chess server, keyed by server name,
 * and tells ServerCacheListener instances when they change. It learns of servers from
 * ChessServerManager, first in initialize and then through attach and detach events, and of server
 * activity through onEvent. Both paths call refreshChallenges or refreshSeeks, which ask a
 * connected server for its list and hand the reply to a refresh callback that rewrites the map.
 * Three separate locks guard the server registry, the challenge map and the seek map. saveState
 * writes both maps to a Bundle, and initialize reads them back from the chessServerCache entry of
 * a saved state.
 */
package com.calvelix.chess.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.calvelix.chess.bundle.ChallengeBundler;
import com.calvelix.chess.bundle.SeekBundler;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.SeekRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerCacheImpl implements ServerCacheView, ServerEventListener, ServerStateListener {

    static final String TAG = "ChessServerCacheImpl";

    private ChessServerManager serverManager;
    /**
     * addListener keeps entries unique, and they are called synchronously in registration order.
     */
    private List<ServerCacheListener> listeners = new ArrayList<>();
    /**
     * serverLock guards the server registry; the two list locks are package-visible so the refresh
     * callbacks can take them while rewriting the maps.
     */
    private Object serverLock = new Object();
    Object challengesLock = new Object();
    Object seeksLock = new Object();
    /**
     * Built with no arguments, so it is tied to the looper of the thread that constructs the
     * cache; every refresh callback receives it.
     */
    private Handler handler = new Handler();
    /**
     * Each registered server mapped to its name; this key set is exactly the set of servers that
     * refreshes and getServer consider.
     */
    private Map<ChessServer, String> serverNames = new HashMap<>();
    private Map<String, ChessServer> serversByName = new HashMap<>();
    /**
     * The last loaded challenges for each server name; only ChallengeRefreshCallback and
     * restoreState write it, and readers get copies through getChallenges.
     */
    Map<String, List<Challenge>> challengesByServer = new HashMap<>();
    Map<String, List<SeekRequest>> seeksByServer = new HashMap<>();

    public ServerCacheImpl(ChessServerManager serverManager) {
        this.serverManager = serverManager;
    }

    void notifyListeners(ServerCacheEvent action, Object param1) {
        dispatchEvent(action, param1, null);
    }

    private void dispatchEvent(ServerCacheEvent action, Object param1, Object param2) {
        for (ServerCacheListener listener : listeners) {
            listener.onCacheEvent(this, action, param1, param2);
        }
    }

    /**
     * Requests a fresh list only for a registered server that is connected and allows challenges;
     * the callback applies the reply later. Otherwise the cached list is left untouched, and
     * listeners still receive CHALLENGES_UPDATED at once when notify is set.
     */
    private void refreshChallenges(ChessServer server, boolean notify) {
        synchronized (this.serverLock) {
            // Servers that were never registered, were detached, or were cleared by onDestroy are
            // ignored.
            if (!serverNames.containsKey(server)) {
                return;
            }

            String serverName = this.serverNames.get(server);

            if (server.isConnected() && server.isChallengeAllowed()) {
                Log.i(TAG, String.format("Refreshing challenge cache for server '%s'...", serverName));
                // The 30000 is the timeout handed to the response handler.
                server.loadChallengesList(new ChallengeRefreshCallback(this, this.handler, 30000, serverName, notify));
            } else {
                Log.i(TAG, String.format("Not refreshing challenge cache for server '%s' as not connected.", serverName));
                if (notify) {
                    notifyListeners(ServerCacheEvent.CHALLENGES_UPDATED, serverName);
                }
            }
        }
    }

    /**
     * Uses the same gate as refreshChallenges, including isChallengeAllowed, but loads the seek
     * list and reports SEEKS_UPDATED.
     */
    private void refreshSeeks(ChessServer server, boolean notify) {
        synchronized (this.serverLock) {
            if (!serverNames.containsKey(server)) {
                return;
            }

            String serverName = this.serverNames.get(server);

            if (server.isConnected() && server.isChallengeAllowed()) {
                Log.i(TAG, String.format("Refreshing seek cache for server '%s'...", serverName));
                server.loadSeekList(new SeekRefreshCallback(this, this.handler, 30000, serverName, notify));
            } else {
                Log.i(TAG, String.format("Not refreshing challenge cache for server '%s' as not connected.", serverName));
                if (notify) {
                    notifyListeners(ServerCacheEvent.SEEKS_UPDATED, serverName);
                }
            }
        }
    }

    @Override
    public void addListener(ServerCacheListener listener) {
        // Duplicates are ignored, so a listener added twice is still called only once per event.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ServerCacheListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * serverLock is held across the loop so the key set cannot change mid-iteration; the same
     * thread re-enters it inside refreshChallenges.
     */
    public void refreshAllChallenges() {
        synchronized (this.serverLock) {
            for (ChessServer server : this.serverNames.keySet()) {
                refreshChallenges(server, true);
            }
        }
    }

    public void refreshAllSeeks() {
        synchronized (this.serverLock) {
            for (ChessServer server : this.serverNames.keySet()) {
                refreshSeeks(server, true);
            }
        }
    }

    @Override
    public ChessServer getServer(String name) {
        synchronized (this.serverLock) {
            for (ChessServer server : this.serverNames.keySet()) {
                if (this.serverNames.get(server).equals(name)) {
                    return server;
                }
            }

            return null;
        }
    }

    @Override
    public Map<String, List<Challenge>> getChallenges() {
        synchronized (this.challengesLock) {
            Map<String, List<Challenge>> result = new HashMap<>();

            for (String serverName : this.challengesByServer.keySet()) {
                List<Challenge> list = new ArrayList<>();
                for (Challenge challenge : this.challengesByServer.get(serverName)) {
                    list.add(challenge);
                }
                result.put(serverName, list);
            }

            return result;
        }
    }

    @Override
    public Map<String, List<SeekRequest>> getSeeks() {
        synchronized (this.seeksLock) {
            Map<String, List<SeekRequest>> result = new HashMap<>();

            for (String serverName : this.seeksByServer.keySet()) {
                List<SeekRequest> list = new ArrayList<>();
                for (SeekRequest seek : this.seeksByServer.get(serverName)) {
                    list.add(seek);
                }

                result.put(serverName, list);
            }

            return result;
        }
    }

    /**
     * Reverses saveState. Each server's challenge bundle sits at the top level under the server's
     * name, while seek bundles sit inside the seek_sets bundle. Items are read by index from zero
     * up to the stored count, so a count of 2 reads challenge_item0 and challenge_item1. Both maps
     * are cleared first, so restored data replaces the current contents instead of merging with
     * them.
     */
    private void restoreState(Bundle state) {
        synchronized (this.challengesLock) {
            this.challengesByServer.clear();

            for (String serverName : state.getStringArray("challenge_keys")) {
                Bundle serverChallengeSet = state.getBundle(serverName);
                List<Challenge> challenges = new ArrayList<>();
                int count = serverChallengeSet.getInt("challenge_count");

                for (int i = 0; i < count; i++) {
                    Bundle challengeBundle = serverChallengeSet.getBundle(String.format("challenge_item%d", i));
                    challenges.add(ChallengeBundler.challengeFromBundle(challengeBundle));
                }

                this.challengesByServer.put(serverName, challenges);
            }
        }

        synchronized (this.seeksLock) {
            this.seeksByServer.clear();

            for (String serverName : state.getStringArray("seek_keys")) {
                Bundle serverSeekSet = state.getBundle("seek_sets").getBundle(serverName);
                List<SeekRequest> seeks = new ArrayList<>();

                int count = serverSeekSet.getInt("seek_count");

                for (int i = 0; i < count; i++) {
                    Bundle seekBundle = serverSeekSet.getBundle(String.format("seek_item%d", i));
                    seeks.add(SeekBundler.seekFromBundle(seekBundle));
                }

                this.seeksByServer.put(serverName, seeks);
            }
        }
    }

    @Override
    public Bundle saveState() {
        Bundle cacheState = new Bundle();

        synchronized (this.challengesLock) {
            cacheState.putStringArray("challenge_keys", this.challengesByServer.keySet().toArray(new String[0]));

            for (String serverName : this.challengesByServer.keySet()) {
                Bundle bundle = new Bundle();
                List<Challenge> challenges = this.challengesByServer.get(serverName);

                bundle.putInt("challenge_count", challenges.size());

                int i = 0;

                for (Challenge challenge : challenges) {
                    bundle.putBundle(String.format("challenge_item%d", i++), ChallengeBundler.challengeToBundle(challenge));
                }

                cacheState.putBundle(serverName, bundle);
            }
        }

        synchronized (this.seeksLock) {
            cacheState.putStringArray("seek_keys", this.seeksByServer.keySet().toArray(new String[0]));
            // Seek bundles are nested under seek_sets, while challenge bundles share the top level
            // with the key arrays.
            Bundle seekSets = new Bundle();

            for (String serverName : this.seeksByServer.keySet()) {
                Bundle bundle = new Bundle();
                List<SeekRequest> challenges = this.seeksByServer.get(serverName);

                bundle.putInt("seek_count", challenges.size());

                int i = 0;

                for (SeekRequest challenge : challenges) {
                    bundle.putBundle(String.format("seek_item%d", i++), SeekBundler.seekToBundle(challenge));
                }

                seekSets.putBundle(serverName, bundle);
            }

            cacheState.putBundle("seek_sets", seekSets);
        }

        return cacheState;
    }

    @Override
    public void initialize(Context context, Bundle savedInstanceState) {
        this.serverManager.addStateListener(this);

        synchronized (this.serverLock) {
            for (ChessServer server : this.serverManager.getServers()) {
                // Servers already present are keyed by their fully qualified class name, whereas
                // attached servers use the name supplied with the event.
                String serverName = server.getClass().getName();
                this.serverNames.put(server, serverName);
                this.serversByName.put(serverName, server);
            }
        }

        if ((savedInstanceState != null) && savedInstanceState.containsKey("chessServerCache")) {
            restoreState(savedInstanceState.getBundle("chessServerCache"));
        }
    }

    @Override
    public void onResume() {
        synchronized (this.serverLock) {
            for (ChessServer server : this.serverManager.getServers()) {
                server.addStatusListener(this);
            }
        }

        refreshAllChallenges();
        refreshAllSeeks();
    }

    @Override
    public void onPause() {
        synchronized (this.serverLock) {
            for (ChessServer server : this.serverNames.keySet()) {
                server.removeStatusListener(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        this.serverManager.removeStateListener(this);
        synchronized (this.serverLock) {
            this.serverNames.clear();
        }
    }

    @Override
    public void onEvent(ChessServer server, ServerMessageType messageType, Object param1, Object param2) {
        switch (messageType) {
            case AUTHENTICATED:
                refreshChallenges(server, true);
                refreshSeeks(server, true);
                break;
            case CHALLENGE_ISSUED:
            case CHALLENGE_RECEIVED:
            case ISSUED_CHALLENGE_ACCEPTED:
            case ISSUED_CHALLENGE_DECLINED:
            case ISSUED_CHALLENGE_NOT_MET_CRITERIA:
            case ISSUED_CHALLENGE_PROPOSED:
            case ISSUED_CHALLENGE_WITHDRAWN:
            case RECEIVED_CHALLENGE_ACCEPTED:
            case RECEIVED_CHALLENGE_DECLINED:
            case RECEIVED_CHALLENGE_WITHDRAWN:
                refreshChallenges(server, true);
                break;
            case SEEK_ISSUED:
            case SEEK_CANCELLED:
            case SEEK_ACCEPTED:
            case SEEK_MATCHED:
                refreshSeeks(server, true);
        }
    }

    @Override
    public void onStateChanged(ChessServerManager serverManager, ServerAttachmentEvent attachEvent, Object param1, Object param2) {
        ChessServer server;
        switch (attachEvent) {
            case SERVER_ATTACHED:
                synchronized (this.serverLock) {
                    String serverName = (String)param1;
                    server = (ChessServer)param2;
                    this.serverNames.put(server, serverName);
                    this.serversByName.put(serverName, server);
                    server.addStatusListener(this);
                }

                notifyListeners(ServerCacheEvent.SERVER_ATTACHED, (String)param1);
                // A newly attached server's lists are loaded straight away, after the lock is
                // released and listeners have heard of the attach.
                refreshChallenges(server, true);
                refreshSeeks(server, true);
                break;
            case SERVER_DETACHED:
                synchronized (this.serverLock) {
                    // getServer re-enters serverLock on this thread to find the server by name.
                    server = this.getServer((String)param1);

                    if (server != null) {
                        server.removeStatusListener(this);
                        this.serversByName.remove((String)param1);
                    }

                    // An unknown name gives a null server, so nothing is removed, yet
                    // SERVER_DETACHED is still announced; cached lists under that name remain.
                    if (this.serverNames.containsKey(server)) {
                        this.serverNames.remove(server);
                    }
                }

                notifyListeners(ServerCacheEvent.SERVER_DETACHED, (String)param1);
        }
    }
}
