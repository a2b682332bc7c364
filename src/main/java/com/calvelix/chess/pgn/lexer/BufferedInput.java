package com.calvelix.chess.pgn.lexer;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Keeps every byte read from the stream in one growing buffer, starting at offset 0, so seek can
 * return to any earlier position. Read() returns 0x10000 as the end marker, outside the byte range
 * 0..255.
 */
class BufferedInput {

	private InputStream input;
	private int length;
	private int bufferPos;
	private RandomAccessFile file;
	private int bufferOffset;
	private int bufferCount;
	private byte[] buffer;

	public BufferedInput(InputStream input) {
		this.input = input;
		bufferPos = 0;
		bufferOffset = bufferCount = length = 0;
		buffer = new byte[0x400];
	}

	/**
	 * Shares the buffer and takes over the file. The source's file is cleared so only this copy's
	 * close or finalize closes it.
	 */
	protected BufferedInput(BufferedInput in) {
		buffer = in.buffer;
		bufferOffset = in.bufferOffset;
		bufferCount = in.bufferCount;
		length = in.length;
		bufferPos = in.bufferPos;
		file = in.file;
		input = in.input;
		in.file = null;
	}

	/** Closes the File associated with this input.
	 * If there was no file this method has no effect.
     * @see java.io.RandomAccessFile#close
	 */
	protected void close() {
		if(null != file) {
			try {
				file.close();
				file = null;
			} catch (IOException e) {
				throw new PgnParseException(e.getMessage());
			}
		}
	}

	/**
	 * Closes the File when this object gets GC'd in case the user has not
	 * explicitly called close.
	 *
	 * @see java.lang.Object#finalize
	 * @see BufferedInput#close
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}

	public int read() {
		// Masks with 0xff so bytes of 0x80 and above come back as 128..255, not negative.
		if(bufferPos < bufferCount) return (int)buffer[bufferPos++] & 0xff;
		
		// Do we have only the buffer?
		if(getPosition() < length) {
			seek(getPosition());
			return buffer[bufferPos++]  & 0xff;
		}

		// Is there something left in the input stream?
		if(null != input && fillBuffer() > 0) {
			return (int)buffer[bufferPos++]  & 0xff;
		}
 
		return 0x10000;
	}

	public int peek() {
		int lastPos = getPosition();
		int ch = read();
		seek(lastPos);
		return ch;
	}

	public int getPosition()	{ return bufferPos + bufferOffset; }

	public void seek(int pos) {
		// Pulls more of the stream into the buffer until pos is covered or the stream ends.
		if(pos >= length && null != input) {
			while(pos >= length && fillBuffer() > 0);
		}
		
		// pos == length is allowed and means just past the last byte; the next read then returns
		// the end marker.
		if(pos < 0 || pos > length) {
			throw new PgnParseException("buffer out of bounds access, position: " + pos);
		}

		if(pos >= bufferOffset && pos < bufferOffset + bufferCount) {
			bufferPos = pos - bufferOffset;
		}
		else if(null != file) {
			try {
				file.seek(pos);
				bufferCount = file.read(buffer);
				bufferOffset = pos;
				bufferPos = 0;
			} catch (IOException e) {
				throw new PgnParseException(e.getMessage());
			}
		}
		else {
			bufferPos = length - bufferOffset;
		}
	}

	private int fillBuffer() {
		int nRead = 0, toRead = 0;
		byte b[];
		
		// Doubles the buffer when it is full, for example 1024 to 2048 bytes. Earlier bytes keep
		// their indices, so positions already handed out stay valid.
		if((toRead = buffer.length - bufferCount) == 0) {
			// buffer is full, double its size
			b = new byte[bufferCount * 2];
			System.arraycopy(buffer, 0, b, 0, bufferCount);
			buffer = b;
			toRead = buffer.length - bufferCount;
		}
		
		try {
			nRead = input.read(buffer, bufferCount, toRead);
		} catch (IOException e) {
			throw new PgnParseException(e.getMessage());
		}
		
		if(nRead > 0) {
			bufferCount += nRead;
			// length follows bufferCount because the whole stream stays buffered from offset 0.
			length = bufferCount;
			return nRead;
		}
		
		return 0;
	}
}
