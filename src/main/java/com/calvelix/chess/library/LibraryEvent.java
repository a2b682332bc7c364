package com.calvelix.chess.library;

/**
 * Passed to LibraryListener, with arg1 carrying the library concerned.
 */
public enum LibraryEvent {
    LIBRARY_REGISTERED,
    LIBRARY_UNREGISTERED,
    CURRENT_LIBRARY_CHANGED
}
