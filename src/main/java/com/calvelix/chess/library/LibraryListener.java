package com.calvelix.chess.library;

/**
 * Called synchronously by GameLibraries, and arg2 is null for its events.
 */
public interface LibraryListener {
    void onEvent(LibraryEvent event, Object arg1, Object arg2);
}
