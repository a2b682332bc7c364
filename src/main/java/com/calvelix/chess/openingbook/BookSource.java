package com.calvelix.chess.openingbook;

/**
 * Where an opening book came from. The declaration order is the group order in the book list.
 */
public enum BookSource {
    BUILT_IN,
    SERVER,
    SD_CARD
}
