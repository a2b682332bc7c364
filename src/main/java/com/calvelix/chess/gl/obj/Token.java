/*
 * Carries one scanned token's type, text, source position and successor link.
 */
package com.calvelix.chess.gl.obj;

class Token {
   int type;
   String text;
   int offset, line, column;
   Token next;
}
