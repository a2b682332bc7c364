package com.calvelix.chess.library;

/**
 * Where a game library came from. The declaration order is the group order in the library list.
 */
public enum LibrarySource {
    BUILT_IN,
    SERVER,
    SD_CARD
}
