/*
 * An unchecked exception that BufferedStreamReader throws in place of an IOException, carrying
 * only its message.
 */
package com.calvelix.chess.gl.obj;

class StreamException extends RuntimeException {
	public StreamException(String message) {
		super(message);
	}
}
