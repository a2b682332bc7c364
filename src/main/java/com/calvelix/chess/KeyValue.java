/*
 * Read-only pair interface exposing a key and its associated value.
 */
package com.calvelix.chess;

public interface KeyValue<Key, Value> {
    public Key getKey();
    public Value getValue();
}
