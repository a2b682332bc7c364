package com.calvelix.chess.game.library;

/**
 * The player lists a server offers.
 */
public enum PlayerListType {
    ALL,
    AVAILABLE,
    BUSY,
    INACTIVE,
    FAVOURITES,
    FACEBOOK,
    COMPUTER
}
