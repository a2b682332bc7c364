/*
 * Maps int keys to int values in 128 chained buckets chosen by key modulo 128; get returns 0 for
 * any key never put.
 */
package com.calvelix.chess.pgn2;

/* Maps a character to a value, using a small chained hash table. */
class CharTable {
    private Elem[] table = new Elem[128];
    
    public void put(int key, int value) {
        Elem elem = new Elem(key, value);
        int index = key % table.length;
        // Prepending means a repeated key shadows its older entry, since get stops at the first
        // match in the chain.
        elem.next = table[index];
        table[index] = elem;
    }
    
    public int get(int key) {
        Elem elem = table[key % table.length];
        while(elem != null && elem.key != key) { 
            elem = elem.next;
        }
        return elem == null ? 0: elem.value;
    }
    
    private static class Elem {
        public int key, value;
        public Elem next;
        public Elem(int key, int value) {
            this.key = key;
            this.value = value;
        }
    }
}
