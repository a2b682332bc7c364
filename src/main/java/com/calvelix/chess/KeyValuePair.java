/*
 * KeyValue that holds the key and value references given to its constructor. It has no setters,
 * and either value may be null.
 */
package com.calvelix.chess;

public class KeyValuePair<Key, Value> implements KeyValue<Key, Value> {
    private Key key;
    private Value value;

    public KeyValuePair(Key key, Value value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
