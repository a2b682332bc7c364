package com.calvelix.chess.pgn2;

// A single token in a PGN file.
class Token {
    int type;   // Token type, see Tokenizer
    int start;  // Reader position of the first character
    /**
     * 1 for the first character on a line.
     */
    int column;
    int line;
    String text;    // token text
    Token next;  // link list pointer
}
