/*
 * Holds one scanned token: kind, start position, line, column, text and queue link.
 */
package com.calvelix.chess.pgn.lexer;

class Token {
    int kind;
    int start;
    int column;
    int line;
    String text;
    Token next;
}
