/*
 * Decodes UTF-8 on top of the byte reader: each read returns one code point built from a lead byte
 * and the continuation bytes after it, and ASCII bytes and the end marker 0x10000 pass through as
 * they are.
 */
package com.calvelix.chess.pgn2;

class Utf8Reader extends PgnFileBuffer {
    
    Utf8Reader(PgnFileBuffer in) {
        super(in);
    }
    
    @Override
    public int read() {
        int ch;
        // Skip stray continuation bytes
        do {
            // Bytes of the form 10xxxxxx cannot start a character, so they are dropped.
            ch = super.read();
        } while (ch >= 128 && (ch & 0xc0) != 0xc0 && ch != 0x10000);
        
        if(ch < 128 || ch == 0x10000) {
            // Keep simple as is, or at EOF. 
        } else if ((ch & 0xf0) == 0xf0) {         // 11110000, 4-byte sequence.
            int c1 = ch;
            int c2 = super.read();
            int c3 = super.read();
            int c4 = super.read();
            ch = ((c1 & 0x07) << 18) 
                  | ((c2 & 0x3f) << 12)
                  | ((c3 & 0x3f) << 6) 
                  | (c4 & 0x3f);
        } else if ((ch & 0xe0) == 0xe0) {  // 11100000, 3-byte sequence.
            int c1 = ch;
            int c2 = super.read();
            int c3 = super.read();
            ch = ((c1 & 0x0f) << 12) 
                  | ((c2 & 0x3f) << 6)
                  | (c3 & 0x3f);
        } else if ((ch & 0xc0) == 0xc0) {  // 11000000, 2-byte sequence.
            int c1 = ch;
            int c2 = super.read();
            // Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
            ch = ((c1 & 0x1f) << 6) | (c2 & 0x3f);
        }
        return ch;
    }
}
