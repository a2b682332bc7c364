package com.calvelix.chess.pgn2;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

// Use a dual-source character buffer.
// The contents is either from a RandomAccessFile or from a streaming input source.
//

class PgnFileBuffer {
    /**
     * The content comes either from a RandomAccessFile or from a stream. Reads see a window of at
     * most 64 KiB of the file, or a growing copy of everything read from the stream.
     */
    private RandomAccessFile file;
    private InputStream stream;
    private byte[] buffer;
    private int bufferStart;
    private int bufferLength;
    private int bufferPos;
    private int fileLength;
    
    public PgnFileBuffer(String filename) {
        try {
            file = new RandomAccessFile(filename, "r");
            fileLength = (int) file.length();
            bufferLength=Math.min(fileLength, 65536);
            buffer = new byte[bufferLength];
            // Start beyond any real offset so that seek(0) misses the empty window and loads from
            // the file.
            bufferStart = Integer.MAX_VALUE;
            if (fileLength > 0) {
                seek(0);
            } else {
                bufferPos = 0;
            }
            // When the whole file fits in the window, no later seek needs the file, so the handle
            // is released at once. This also covers an empty file.
            if (bufferLength == fileLength) {
                closeFile();
            }
        } catch (IOException e) {
            throw new PgnException("Could not open file "+filename);
        }
    }

    /**
     * Shares the buffer array with src. Nulling src.file leaves the handle to this instance only,
     * so finalize closes it once.
     */
    protected PgnFileBuffer(PgnFileBuffer src) {
        this.buffer = src.buffer;
        this.bufferStart = src.bufferStart;
        this.bufferLength = src.bufferLength;
        this.fileLength = src.fileLength;
        this.bufferPos = src.bufferPos;
        this.file = src.file;
        this.stream = src.stream;

        // Constructor steals from source.
        src.file = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        closeFile();
    }

    protected void closeFile() {
        if (file != null) {
            try {
                file.close();
                file = null;
            } catch (IOException e) {
                throw new PgnException(e.getMessage());
            }
        }
    }
    
    /**
     * Returns an unsigned byte 0..255, or 0x10000 past the end. That value lies outside the byte
     * range, so callers can tell end from data.
     */
    public int read() {
        // See if we are in the current buffer.
        if (bufferPos < bufferLength) {
            int b = buffer[bufferPos++];
            return b & 0xff;
        }
        
        // If the buffer has no more content, but the file has more.
        if (position() < fileLength) {
            seek(position());
            int b = buffer[bufferPos++];
            return b & 0xff;
        }
            
        // fill the buffer manually if we are streaming.
        if (stream != null && fill() > 0) {
            int b = buffer[bufferPos++];
            return b & 0xff;
        }
        return 0x10000;
    }
 
    /**
     * Reads one byte, then seeks back so the position is unchanged.
     */
    public int peek() {
        int p = position();
        int b = read();
        seek(p);
        return b;
    }
    
    public int position() {
        return bufferPos + bufferStart;
    }

    /**
     * An offset equal to fileLength is accepted as the end position. Anything beyond it throws.
     */
    public void seek(int offset) {
        // If beyond the end of the file, and there is a stream, then extend the file to the offset.
        if (offset >= fileLength && stream != null) {
            while (offset >= fileLength && fill() > 0) {};
        }
        
        if (offset < 0 || offset > fileLength) {
            throw new PgnException("buffer out of bounds access, position: "+offset);
        }
        
        // check that the position is in the current buffer.
        if (offset >= bufferStart && offset < (bufferStart + bufferLength)) {
            bufferPos = offset-bufferStart;
        } else if (file != null) {
            try {
                file.seek(offset);
                bufferLength = file.read(buffer);
                bufferStart = offset;
                bufferPos = 0;
            } catch (IOException e) {
                throw new PgnException(e.getMessage());
            }
        } else {
            // Must be streaming.
            // But the offset is already in the valid area.
            // So just restore the bufferPosition.
            bufferPos = fileLength - bufferStart;
        }
    }

    /**
     * Appends the next stream chunk and returns its byte count, or 0 when the stream yields
     * nothing. A full buffer doubles first, e.g. 4096 to 8192, and the read fills the new half.
     * fileLength tracks the bytes received so far.
     */
    private int fill() {
        int bufferAvailable =  buffer.length - bufferLength;

        // If we have filled the buffer, but need more...
        if (bufferAvailable == 0) {
            byte[] newBuffer = new byte[2 * bufferLength];
            System.arraycopy(buffer,0,newBuffer, 0, bufferLength);
            buffer = newBuffer;
            bufferAvailable = bufferLength;
        }
        int n;
        try {
            n = stream.read(buffer, bufferLength, bufferAvailable);
        } catch (IOException e) {
            throw new PgnException(e.getMessage());
        }
        if (n > 0) {
            bufferLength +=n;
            fileLength = bufferLength;
            return n;
        }
        return 0;
    }
}
