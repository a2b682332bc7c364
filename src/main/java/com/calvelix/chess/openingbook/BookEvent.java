package com.calvelix.chess.openingbook;

/**
 * Passed to BookListener, with arg1 carrying the book concerned.
 */
public enum BookEvent {
    BOOK_REGISTERED,
    BOOK_UNREGISTERED,
    CURRENT_BOOK_CHANGED
}
