/*
 * Decodes UTF-8 on top of the byte reader so each readByte returns one code point; stray
 * continuation bytes are skipped and 65536 passes through unchanged.
 */
package com.calvelix.chess.gl.obj;

class Utf8Reader extends BufferedStreamReader {

   Utf8Reader(BufferedStreamReader base) {
      super(base);
   }

   @Override
   public int readByte() {
      int c;
      for (c = super.readByte(); c >= 128 && (c & 192) != 192 && c != 65536;)
         c = super.readByte();

      if (c >= 128 && c != 65536) {
         if ((c & 240) == 240) {
            c &= 7;
            c = c << 6 | super.readByte() & 63;
            c = c << 6 | super.readByte() & 63;
            c = c << 6 | super.readByte() & 63;
         } else if ((c & 224) == 224) {
            c &= 15;
            c = c << 6 | super.readByte() & 63;
            c = c << 6 | super.readByte() & 63;
         } else if ((c & 192) == 192) {
            // Two-byte case: 195 then 169 gives 195 & 31 = 3, then 3 << 6 | (169 & 63 = 41) = 233.
            c &= 31;
            c = c << 6 | super.readByte() & 63;
         }
      }
      return c;
   }
}
