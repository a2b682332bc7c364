/*
 * Maps int keys to int values through 128 chained buckets chosen by key % 128. put prepends to its
 * bucket, so the newest value for a repeated key hides older ones, and get returns 0 for an absent
 * key.
 */
package com.calvelix.chess.pgn.lexer;

class IntMap {
    private Elem[] buckets;

    public IntMap() {
        this.buckets = new Elem[128];
    }

    public void put(int key, int value) {
        Elem elem = new Elem(key, value);
        int idx = key % 128;
        elem.next = this.buckets[idx];
        this.buckets[idx] = elem;
    }

    public int get(int key) {
        int idx = key % 128;

        Elem elem;
        for(elem = this.buckets[idx]; elem != null && elem.key != key; elem = elem.next) {
        }

        return elem == null ? 0 : elem.value;
    }

    private static class Elem {
        public int key;
        public int value;
        public Elem next;

        public Elem(int k, int v) {
            this.key = k;
            this.value = v;
        }
    }
}
