/*
 * Unchecked exception carrying a message for PGN reading and buffer failures.
 */
package com.calvelix.chess.pgn2;

class PgnException extends RuntimeException {
    public PgnException(String msg) {
        super(msg);
    }
}
