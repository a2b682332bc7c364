/*
 * Decodes UTF-8 on top of another BufferedInput, returning one code per character and passing the
 * end marker 65536 through unchanged. The lead byte decides how many continuation bytes follow,
 * and each is masked with '?' (63) to keep its low six bits.
 */
package com.calvelix.chess.pgn.lexer;

class Utf8Reader extends BufferedInput {
    Utf8Reader(BufferedInput br) {
        super(br);
    }

    // Decodes one UTF-8 sequence, skipping stray continuation bytes
    @Override
    public int read() {
        int c;
        do {
            c = super.read();
        } while (c >= 128 && (c & 192) != 192 && c != 65536);

        if (c >= 128 && c != 65536) {
            int a;
            int b;
            int d;
            if ((c & 240) == 240) {
                a = super.read() & '?';
                b = super.read() & '?';
                d = super.read() & '?';
                c = (((c & 7) << 6 | a) << 6 | b) << 6 | d;
            } else if ((c & 224) == 224) {
                a = super.read() & '?';
                b = super.read() & '?';
                c = (c & 15) << 6 | a;
                c = c << 6 | b;
            } else if ((c & 192) == 192) {
                a = super.read() & '?';
                // E.g. 195 then 169: (195 & 31) << 6 is 192, 169 & 63 is 41, giving 233.
                c = (c & 31) << 6 | a;
            }
        }

        return c;
    }
}
