/*
 * Unchecked exception carrying a message when PGN input cannot be read.
 */
package com.calvelix.chess.pgn.lexer;

class PgnParseException extends RuntimeException {
	public PgnParseException(String message) {
		super(message);
	}
}
