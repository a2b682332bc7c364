/*
 * Buffers bytes from an InputStream so callers can read, peek and seek back over anything already
 * read; the buffer doubles when full instead of dropping old bytes. readByte serves bytes from the
 * buffer, re-seeks when the offset is past the buffer but within the known length, or pulls more
 * from the stream. seek first reads from the stream until the target is covered. It then sets the
 * offset inside the buffer, reloads from the RandomAccessFile if one is held, or parks at the end.
 */
package com.calvelix.chess.gl.obj;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class BufferedStreamReader {
	private InputStream stream;
	private RandomAccessFile file;

	private byte[] buffer;
	private int bufferStart;
	private int bufferLength;
	/**
	 * Total bytes known so far; with a stream it equals bufferLength after each successful fill.
	 */
	private int length;

	/**
	 * Offset inside buffer; the absolute position is this plus bufferStart.
	 */
	private int position;

	public BufferedStreamReader(InputStream stream) {
		this.stream = stream;

		position = 0;

		bufferStart = 0;
		bufferLength = 0;
		length = 0;

		buffer = new byte[1024];
	}

	/**
	 * The new reader shares the same buffer array and stream, and takes the file handle so that
	 * only it will close the file.
	 */
	protected BufferedStreamReader(BufferedStreamReader reader) {
		buffer = reader.buffer;

		bufferStart = reader.bufferStart;
		bufferLength = reader.bufferLength;
		length = reader.length;
		position = reader.position;

		file = reader.file;
		stream = reader.stream;

		reader.file = null;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}

	protected void close() {
		if (file != null) {
			try {
				file.close();
				file = null;
			} catch (IOException e) {
				throw new StreamException(e.getMessage());
			}
		}
	}

	public int readByte() {
		int value;

		if (position < bufferLength) {
			value = buffer[position++] & 0xff;
		} else if (getPosition() < length) {
			seek(getPosition());
			value = buffer[position++] & 0xff;
		} else if (stream != null && fillBuffer() > 0) {
			value = buffer[position++] & 0xff;
		} else {
			// 0x10000 lies outside the 0..255 range of real bytes, so callers can tell that no
			// byte was available.
			value = 0x10000;
		}

		return value;
	}

	public int peekByte() {
		int position = getPosition();
		int value = readByte();

		seek(position);

		return value;
	}

	public int getPosition() {
		return position + bufferStart;
	}

	public void seek(int position) {
		// A target at or beyond the known length keeps reading from the stream until it is covered
		// or the stream returns nothing.
		if (position >= length && stream != null) {
			while (position >= length && fillBuffer() > 0)
				;
		}
		// position == length is allowed and means "at end"; anything past it or negative fails.
		if (position < 0 || position > length) {
			throw new StreamException("buffer out of bounds access, position: "
					+ position);
		}

		if (position >= bufferStart && position < bufferStart + bufferLength) {
			this.position = position - bufferStart;
		} else if (file != null) {
			try {
				file.seek(position);
				bufferLength = file.read(buffer);
				bufferStart = position;
				this.position = 0;
			} catch (IOException e) {
				throw new StreamException(e.getMessage());
			}
		} else {
			// Outside the window with no file, the only position that passes the bounds check is
			// length itself, so the offset is parked just past the last byte.
			this.position = length - bufferStart;
		}
	}

	private int fillBuffer() {
		int size = buffer.length;
		int available = size - bufferLength;

		// For example, a 1024-byte buffer holding 1024 bytes becomes 2048 bytes with 1024 free, so
		// earlier data stays seekable.
		if (available == 0) {
			// Buffer is full: double its size
			byte[] newBuffer = new byte[bufferLength * 2];

			System.arraycopy(buffer, 0, newBuffer, 0, bufferLength);

			buffer = newBuffer;

			available = bufferLength;
		}

		try {
			int readCount = stream.read(buffer, bufferLength, available);

			if (readCount > 0) {
				bufferLength += readCount;
				length = bufferLength;
			} else {
				// InputStream.read returns -1 at end of stream; it is reported as 0 so the loops
				// in seek and readByte stop.
				readCount = 0;
			}

			return readCount;
		} catch (IOException e) {
			throw new StreamException(e.getMessage());
		}
	}
}
