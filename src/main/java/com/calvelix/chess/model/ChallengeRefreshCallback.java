/*
 * Stores a server's freshly loaded challenge list in the shared ServerCacheImpl map, keyed by the
 * server's name, and replaces that server's previous entries. ServerCacheImpl creates one of these
 * for each refresh, giving it its handler and a timeout, and passes it to loadChallengesList. The
 * notify flag decides whether CHALLENGES_UPDATED is fired once the lock is released.
 */
package com.calvelix.chess.model;

import android.os.Handler;
import android.util.Log;

import com.calvelix.chess.game.library.Challenge;

import java.util.ArrayList;
import java.util.List;

class ChallengeRefreshCallback extends ServerResponseHandler<Iterable<Challenge>> {

    final ServerCacheImpl cache;
    final String serverName;
    final boolean notifyListeners;

    ChallengeRefreshCallback(ServerCacheImpl cache, Handler handler, long timeout, String serverName, boolean notifyListeners) {
        super(handler, timeout);
        this.cache = cache;
        this.serverName = serverName;
        this.notifyListeners = notifyListeners;
    }

    @Override
    protected void onResponse(ChessServer server, Iterable<Challenge> result) {
        synchronized (this.cache.challengesLock) {
            List<Challenge> cache;

            // An existing list is emptied and refilled in place, so an empty result still leaves
            // the server's key mapped to an empty list.
            if (this.cache.challengesByServer.containsKey(this.serverName)) {
                cache = this.cache.challengesByServer.get(this.serverName);
                cache.clear();
            } else {
                cache = new ArrayList<>();
                this.cache.challengesByServer.put(this.serverName, cache);
            }

            for (Challenge challenge : result) {
                cache.add(challenge);
            }

            Log.i(ServerCacheImpl.TAG, String.format("Loaded %d challenges for server '%s' into cache.", cache.size(), this.serverName));
        }

        if (notifyListeners) {
            this.cache.notifyListeners(ServerCacheEvent.CHALLENGES_UPDATED, serverName);
        }
    }
}
