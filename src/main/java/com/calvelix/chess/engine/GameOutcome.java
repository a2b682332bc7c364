package com.calvelix.chess.engine;

/**
 * Enumeration of possible game outcomes.
 */
public enum GameOutcome {

    None,
    Draw,
    WhiteMates,
    BlackMates
}
