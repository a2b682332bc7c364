/*
 * Receives ServerCacheImpl events: the cache itself, the event kind, the server name, then null.
 */
package com.calvelix.chess.model;

public interface ServerCacheListener {
    void onCacheEvent(ServerCacheView cache, ServerCacheEvent action, Object param1, Object param2);
}
