/*
 * Does for open seeks what the challenge callback does for challenges: under seeksLock, the loaded
 * SeekRequest list replaces the named server's entry in ServerCacheImpl.seeksByServer.
 * SEEKS_UPDATED is fired only after the lock is released, and only if the notify flag is set.
 */
package com.calvelix.chess.model;

import android.os.Handler;
import android.util.Log;

import com.calvelix.chess.game.library.SeekRequest;

import java.util.ArrayList;
import java.util.List;

class SeekRefreshCallback extends ServerResponseHandler<Iterable<SeekRequest>> {

    final ServerCacheImpl cache;
    final String serverName;
    final boolean notifyListeners;

    SeekRefreshCallback(ServerCacheImpl cache, Handler handler, long timeout, String serverName, boolean notifyListeners) {
        super(handler, timeout);
        this.cache = cache;
        this.serverName = serverName;
        this.notifyListeners = notifyListeners;
    }

    @Override
    protected void onResponse(ChessServer server, Iterable<SeekRequest> result) {
        synchronized (this.cache.seeksLock) {
            List<SeekRequest> cache;

            // The existing list is reused and cleared, so the key stays present even when the
            // server returns no seeks.
            if (this.cache.seeksByServer.containsKey(serverName)) {
                cache = this.cache.seeksByServer.get(serverName);
                cache.clear();
            } else {
                cache = new ArrayList<>();
                this.cache.seeksByServer.put(serverName, cache);
            }

            for (SeekRequest seek : result) {
                cache.add(seek);
            }

            Log.i(ServerCacheImpl.TAG, String.format("Loaded %d seeks for server '%s' into cache.", cache.size(), serverName));
        }

        if (notifyListeners) {
            // Here cache is the ServerCacheImpl field again, because the local list went out of
            // scope with the synchronized block.
            cache.notifyListeners(ServerCacheEvent.SEEKS_UPDATED, serverName);
        }
    }
}
