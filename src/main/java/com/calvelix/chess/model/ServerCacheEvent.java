/*
 * Kinds of change that ServerCacheImpl reports to its ServerCacheListener instances.
 */
package com.calvelix.chess.model;

public enum ServerCacheEvent {
    SERVER_ATTACHED,
    SERVER_DETACHED,
    SERVER_CONNECTED,
    SERVER_DISCONNECTED,
    CHALLENGES_UPDATED,
    SEEKS_UPDATED
}
