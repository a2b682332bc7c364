package com.calvelix.chess.openingbook;

/**
 * Called synchronously by OpeningBooks, and arg2 is null for its events.
 */
public interface BookListener {
    void onEvent(BookEvent event, Object arg1, Object arg2);
}
