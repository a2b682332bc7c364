/*
 * Splits a character stream into chess-notation tokens with a hand-written state machine. The
 * static block fills charClasses with the start state for each character code. scanToken skips
 * whitespace, takes the first character's start state and walks the switch, storing characters
 * through appendChar, which moves lookahead on through advance. While scanning it remembers the
 * kind and end position of the longest accepted prefix (tokType, tokPos); when a path dead-ends in
 * state 0, rewind seeks the reader back so only that prefix is kept. initialize must run first to
 * prime lookahead and handle a byte order mark, and nextToken is the public entry point.
 */
package com.calvelix.chess.pgn.lexer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PgnLexer {
    /**
     * Start state of scanToken's machine for each character code; a code never put here reads as
     * 0, which ends the token at once as kind 15.
     */
    static final IntMap charClasses = new IntMap();
    static final Map cache = new HashMap();
    /**
     * Supplies character codes and is also seeked by rewind; initialize swaps it for a Utf8Reader
     * wrapper when the input opens with a byte order mark.
     */
    public BufferedInput reader;
    /**
     * Characters of the token being scanned, valid up to bufferLength; appendChar doubles it when
     * full and it is kept across tokens.
     */
    char[] buffer = new char[16];
    /**
     * The current unconsumed character code, 65536 at end of input; only advance sets it.
     */
    int lookahead;
    int bufferLength;
    /**
     * Reader position of lookahead, read just before it; token starts and tokPos are taken from
     * it.
     */
    int charPos;
    /**
     * Column of lookahead, counted from 1; a newline sets it to 0 so the next character lands on
     * 1.
     */
    int column;
    int line;
    /**
     * Number of newlines advance hands out as 10 before it reads from reader again.
     */
    int pendingNewlines;
    Token currentToken;
    /**
     * Queue with an empty sentinel at its head; nextToken returns whatever follows tokenHead
     * before scanning anything new.
     */
    Token tokenHead;
    Token tokenTail;

    public PgnLexer(InputStream in) {
        reader = new BufferedInput(in);
        initialize();
    }

    /**
     * Primes lookahead with the first character. It has to run before any scan because the byte
     * order mark test reads the very first bytes.
     */
    void initialize() {
        charPos = -1;
        line = 1;
        column = 0;
        pendingNewlines = 0;
        advance();
        // 239, 187, 191 is the UTF-8 byte order mark. Once the first byte is seen the lexer is
        // committed, so any other two bytes after it throw PgnParseException instead of being
        // scanned.
        if (lookahead == 239) {
            advance();
            int second = lookahead;
            advance();
            int third = lookahead;
            if (second != 187 || third != 191) {
                throw new PgnParseException("Illegal byte order mark at start of file");
            }

            // Only input that opens with the mark is read through Utf8Reader. column is reset so
            // the three mark bytes do not count, and the first real character gets column 1.
            reader = new Utf8Reader(reader);
            column = 0;
            advance();
        }

        // The empty sentinel Token; nextToken looks only at what follows it.
        tokenTail = tokenHead = new Token();
    }

    /**
     * Moves lookahead one character on and updates charPos, column and line. Queued
     * pendingNewlines are delivered first as 10 without reading reader or changing charPos.
     */
    void advance() {
        int sent = pendingNewlines;
        if (sent > 0) {
            lookahead = 10;
            --sent;
            pendingNewlines = sent;
        } else {
            charPos = reader.getPosition();
            lookahead = reader.read();
            ++column;
            if (lookahead == 13 && reader.peek() != 10) {
                lookahead = 10;
            }

            if (lookahead == 10) {
                ++line;
                column = 0;
            }

        }
    }

    /**
     * Stores lookahead in buffer and advances. At end of input (65536) it does neither, so the
     * marker stays in lookahead and never enters token text.
     */
    void appendChar() {
        // The check comes before the store, so there is always a free slot; the first token to
        // reach 17 characters grows buffer from 16 to 32.
        if (bufferLength >= buffer.length) {
            char[] newBuffer = new char[buffer.length * 2];
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            buffer = newBuffer;
        }

        int c = lookahead;
        if (c != 65536) {
            buffer[bufferLength++] = (char) c;
            advance();
        }
    }

    /**
     * Scans one token from lookahead and returns it with kind, text, start, line and column set,
     * leaving lookahead on the first character after the token. End of input gives kind 0 with
     * empty text, and a character with no entry in charClasses gives a one-character token of kind
     * 15.
     */
    Token scanToken() {
        // Spaces, tabs, LF and CR (codes 32, 9, 10, 13) between tokens are dropped and never start
        // a token.
        while (lookahead == 32 || lookahead >= 9 && lookahead <= 10 || lookahead == 13) {
            advance();
        }

        // 15 marks that no accepting state has been passed yet
        int tokType = 15;
        // Paired with tokType, this is where the longest accepted prefix ends. Each accepting
        // state sets it to charPos before consuming more, and the matching kind is set as the
        // state moves on.
        int tokPos = charPos;
        currentToken = new Token();
        // Start, column and line come from the first character after whitespace, before appendChar
        // moves on; rewind depends on them.
        currentToken.start = charPos;
        currentToken.column = column;
        currentToken.line = line;
        // The first character picks the start state, e.g. 'e' gives 26, '1' gives 32, '{' gives 4
        // and end of input gives -1. appendChar then stores it before the loop.
        int state = charClasses.get(lookahead);
        bufferLength = 0;
        appendChar();

        // Each pass either consumes lookahead and picks the next state (continue), ends the token
        // with a kind (break scan), or, in the letter states, consumes a letter and leaves the
        // switch to go on as a plain symbol.
        scan:
        while (true) {
            switch (state) {
                // End of input: kind 0, empty text, nothing consumed.
                case -1:
                    currentToken.kind = 0;
                    break scan;
                // Dead end with no transition for lookahead. If tokType is still 15, all text read
                // so far becomes a kind 15 token, e.g. a stray '-' or an unclosed brace comment.
                // Otherwise the token is cut back: 'e4=' then a space arrives here from state 13
                // with tokType 5 and tokPos at '=', so the token is 'e4' of kind 5 and '=' is
                // scanned next.
                case 0:
                    if (tokType != 15) {
                        // fall back to the longest accepted prefix
                        bufferLength = tokPos - currentToken.start;
                        rewind();
                    }

                    currentToken.kind = tokType;
                    break scan;
                // Letter run: A-Z, a-z and '_' extend it; anything else, digits included, ends it
                // as kind 1, e.g. 'White' followed by a space.
                case 1:
                    tokPos = charPos;
                    if ((lookahead < 65 || lookahead > 90) && lookahead != 95 && (lookahead < 97 || lookahead > 122)) {
                        currentToken.kind = 1;
                        break scan;
                    }

                    appendChar();
                    break;
                // Inside a double-quoted string, ordinary characters and tabs are kept. A closing
                // quote is stored and ends it as kind 2. A backslash goes to state 33. LF, CR or
                // end of input go to state 0, so an unterminated string becomes kind 15.
                case 2:
                    if (lookahead > 9 && (lookahead < 11 || lookahead > 12) && (lookahead < 14 || lookahead > 33) && (lookahead < 35 || lookahead > 91) && (lookahead < 93 || lookahead > 65535)) {
                        if (lookahead == '"') {
                            appendChar();
                            state = 3;
                            continue;
                        }

                        if (lookahead == '\\') {
                            appendChar();
                            state = 33;
                            continue;
                        }

                        state = 0;
                        continue;
                    }

                    appendChar();
                    state = 2;
                    continue;
                case 3:
                    currentToken.kind = 2;
                    break scan;
                // Brace comment. Every character, newlines included, is kept until '}', which is
                // stored and ends it as kind 3. A second '{' or end of input goes to state 0, so
                // the text so far becomes kind 15.
                case 4:
                    if (lookahead > 122 && lookahead != 124 && (lookahead < 126 || lookahead > 65535)) {
                        if (lookahead == '}') {
                            appendChar();
                            state = 5;
                            continue;
                        }

                        state = 0;
                        continue;
                    }

                    appendChar();
                    state = 4;
                    continue;
                case 5:
                    currentToken.kind = 3;
                    break scan;
                // Digits after a first digit accept kind 4, and '.' moves to the dot run, so '12.'
                // is one kind 4 token.
                case 6:
                    state = 6;
                    tokPos = charPos;
                    if (lookahead >= 48 && lookahead <= 57) {
                        appendChar();
                        tokType = 4;
                        continue;
                    }

                    if (lookahead == 46) {
                        appendChar();
                        tokType = 4;
                        state = 7;
                        continue;
                    }

                    currentToken.kind = 4;
                    break scan;
                // Trailing dots stay in the same kind 4 token, e.g. '1...'.
                case 7:
                    tokPos = charPos;
                    if (lookahead == 46) {
                        appendChar();
                        tokType = 4;
                        state = 7;
                        continue;
                    }

                    currentToken.kind = 4;
                    break scan;
                // Reached after a promotion letter or a final castling 'O' or '0'. An optional '+'
                // or '#' is stored and ends the token through state 16, e.g. 'e8=Q+'.
                case 8:
                    tokPos = charPos;
                    if (lookahead == 35 || lookahead == 43) {
                        appendChar();
                        tokType = 5;
                        state = 16;
                        continue;
                    }

                    currentToken.kind = 5;
                    break scan;
                // After a piece letter and a rank digit, e.g. 'R1' in 'R1a3' or 'R1xa3', a file
                // letter or 'x' must follow. Otherwise 'R1' falls back to 'R' as kind 1.
                case 9:
                    if (lookahead >= 97 && lookahead <= 104) {
                        appendChar();
                        state = 11;
                        continue;
                    }

                    if (lookahead == 120) {
                        appendChar();
                        state = 10;
                        continue;
                    }

                    state = 0;
                    continue;
                // After 'x' on this path, only a file letter a-h may follow.
                case 10:
                    if (lookahead >= 97 && lookahead <= 104) {
                        appendChar();
                        state = 11;
                        continue;
                    }

                    state = 0;
                    continue;
                // A rank digit 1-8 after the file letter completes a square and leads to the
                // accepting state 12.
                case 11:
                    if (lookahead >= 49 && lookahead <= 56) {
                        appendChar();
                        state = 12;
                        continue;
                    }

                    state = 0;
                    continue;
                // A square has been read. A B, N, Q or R letter, '=' then such a letter, or '+' or
                // '#' may follow; anything else ends the token as kind 5.
                case 12:
                    tokPos = charPos;
                    if (lookahead == 66 || lookahead == 78 || lookahead >= 81 && lookahead <= 82) {
                        appendChar();
                        tokType = 5;
                        state = 8;
                        continue;
                    }

                    if (lookahead != 35 && lookahead != 43) {
                        if (lookahead == 61) {
                            appendChar();
                            tokType = 5;
                            state = 13;
                            continue;
                        }

                        currentToken.kind = 5;
                        break scan;
                    }
                    appendChar();
                    tokType = 5;
                    state = 16;
                    continue;
                // After '=' a B, N, Q or R letter is required. Anything else cuts the token back
                // to the text before '=', which tokPos marks.
                case 13:
                    if (lookahead != 66 && lookahead != 78 && (lookahead < 81 || lookahead > 82)) {
                        state = 0;
                        continue;
                    }

                    appendChar();
                    state = 8;
                    continue;
                // 'O-O-' needs a final 'O'; otherwise the token falls back to 'O-O' of kind 5.
                case 14:
                    if (lookahead == 79) {
                        appendChar();
                        state = 8;
                        continue;
                    }

                    state = 0;
                    continue;
                // '0-0-' likewise needs '0', else the token falls back to '0-0' of kind 5.
                case 15:
                    if (lookahead == 48) {
                        appendChar();
                        state = 8;
                        continue;
                    }

                    state = 0;
                    continue;
                case 16:
                    currentToken.kind = 5;
                    break scan;
                // '!' or '?' becomes kind 6, with at most one more '!' or '?' joined, e.g. '?!'. A
                // third mark starts a new token.
                case 17:
                    tokPos = charPos;
                    if (lookahead == 33 || lookahead == 63) {
                        appendChar();
                        tokType = 6;
                        state = 18;
                        continue;
                    }

                    currentToken.kind = 6;
                    break scan;
                case 18:
                    currentToken.kind = 6;
                    break scan;
                // '$' must be followed by a digit; '$' alone becomes kind 15 since nothing was
                // accepted yet.
                case 19:
                    if (lookahead >= 48 && lookahead <= 57) {
                        appendChar();
                        state = 20;
                        continue;
                    }

                    state = 0;
                    continue;
                // Digits after '$' build one kind 7 token, e.g. '$14'.
                case 20:
                    tokPos = charPos;
                    if (lookahead >= 48 && lookahead <= 57) {
                        appendChar();
                        tokType = 7;
                        state = 20;
                        continue;
                    }

                    currentToken.kind = 7;
                    break scan;
                // '1-' must go on with '0' to make '1-0'; otherwise it falls back to '1' as kind
                // 4.
                case 21:
                    if (lookahead == 48) {
                        appendChar();
                        state = 25;
                        continue;
                    }

                    state = 0;
                    continue;
                // This state and the next two walk '1', '/', '2' after '1/2-' to reach '1/2-1/2'.
                // A mismatch falls back to '1/2' as kind 8.
                case 22:
                    if (lookahead == 49) {
                        appendChar();
                        state = 23;
                        continue;
                    }

                    state = 0;
                    continue;
                case 23:
                    if (lookahead == 47) {
                        appendChar();
                        state = 24;
                        continue;
                    }

                    state = 0;
                    continue;
                case 24:
                    if (lookahead == 50) {
                        appendChar();
                        state = 25;
                        continue;
                    }

                    state = 0;
                    continue;
                // A finished result of kind 8: '1-0', '0-1', '1/2-1/2' or a lone '*'.
                case 25:
                    currentToken.kind = 8;
                    break scan;
                // After a file letter a-h, another file letter, a rank digit or 'x' tries a move
                // path while kind 1 stays the fallback. Other letters and '_' turn it into a plain
                // symbol, and anything else ends it as kind 1. For example, 'e4' goes 26 to 35 and
                // ends as kind 5.
                case 26:
                    tokPos = charPos;
                    if ((lookahead < 65 || lookahead > 90) && lookahead != 95 && (lookahead < 105 || lookahead > 119) && (lookahead < 121 || lookahead > 122)) {
                        if (lookahead >= 97 && lookahead <= 104) {
                            appendChar();
                            tokType = 1;
                            state = 34;
                            continue;
                        }

                        if (lookahead >= 49 && lookahead <= 56) {
                            appendChar();
                            tokType = 1;
                            state = 35;
                            continue;
                        }

                        if (lookahead == 120) {
                            appendChar();
                            tokType = 1;
                            state = 29;
                            continue;
                        }

                        currentToken.kind = 1;
                        break scan;
                    }

                    appendChar();
                    break;
                // A first digit 2-8: digits or '.' keep a number going, and a file letter or 'x'
                // tries a move path. Kind 4 is the fallback in every case.
                case 27:
                    tokPos = charPos;
                    if (lookahead >= 48 && lookahead <= 57) {
                        appendChar();
                        tokType = 4;
                        state = 6;
                        continue;
                    }

                    if (lookahead >= 97 && lookahead <= 104) {
                        appendChar();
                        tokType = 4;
                        state = 11;
                        continue;
                    }

                    if (lookahead == 46) {
                        appendChar();
                        tokType = 4;
                        state = 7;
                        continue;
                    }

                    if (lookahead == 120) {
                        appendChar();
                        tokType = 4;
                        state = 10;
                        continue;
                    }

                    currentToken.kind = 4;
                    break scan;
                // A piece letter B, K, N, Q or R. A file letter, rank digit or 'x' starts a move
                // path, e.g. 'Nf3' goes 28 to 26 to 35. Other letters continue a symbol such as
                // 'Round'.
                case 28:
                    tokPos = charPos;
                    if ((lookahead < 65 || lookahead > 90) && lookahead != 95 && (lookahead < 105 || lookahead > 119) && (lookahead < 121 || lookahead > 122)) {
                        if (lookahead >= 97 && lookahead <= 104) {
                            appendChar();
                            tokType = 1;
                            state = 26;
                            continue;
                        }

                        if (lookahead >= 49 && lookahead <= 56) {
                            appendChar();
                            tokType = 1;
                            state = 9;
                            continue;
                        }

                        if (lookahead == 120) {
                            appendChar();
                            tokType = 1;
                            state = 29;
                            continue;
                        }

                        currentToken.kind = 1;
                        break scan;
                    }

                    appendChar();
                    break;
                // After 'x', a file letter continues a capture such as 'exd5' (26, 29, 34, 12).
                // Letters i-z continue a symbol.
                case 29:
                    tokPos = charPos;
                    if ((lookahead < 65 || lookahead > 90) && lookahead != 95 && (lookahead < 105 || lookahead > 122)) {
                        if (lookahead >= 97 && lookahead <= 104) {
                            appendChar();
                            tokType = 1;
                            state = 34;
                            continue;
                        }

                        currentToken.kind = 1;
                        break scan;
                    }

                    appendChar();
                    break;
                // 'O' followed by '-' tries castling through state 36, and letters continue a
                // symbol. 'O-O' ends as kind 5, while 'O-' alone falls back to 'O' of kind 1.
                case 30:
                    tokPos = charPos;
                    if ((lookahead < 65 || lookahead > 90) && lookahead != 95 && (lookahead < 97 || lookahead > 122)) {
                        if (lookahead == 45) {
                            appendChar();
                            tokType = 1;
                            state = 36;
                            continue;
                        }

                        currentToken.kind = 1;
                        break scan;
                    }

                    appendChar();
                    break;
                // '0': digits or '.' continue a number, and '-' tries '0-1' or '0-0' through state
                // 37.
                case 31:
                    tokPos = charPos;
                    if (lookahead >= 48 && lookahead <= 57) {
                        appendChar();
                        tokType = 4;
                        state = 6;
                        continue;
                    }

                    if (lookahead == 46) {
                        appendChar();
                        tokType = 4;
                        state = 7;
                        continue;
                    }

                    if (lookahead == 45) {
                        appendChar();
                        tokType = 4;
                        state = 37;
                        continue;
                    }

                    currentToken.kind = 4;
                    break scan;
                // '1' has the most ways on: digits and '.' for numbers, a file letter or 'x' for a
                // move, '-' toward '1-0' and '/' toward '1/2-1/2'.
                case 32:
                    tokPos = charPos;
                    if (lookahead >= 48 && lookahead <= 57) {
                        appendChar();
                        tokType = 4;
                        state = 6;
                        continue;
                    }

                    if (lookahead >= 97 && lookahead <= 104) {
                        appendChar();
                        tokType = 4;
                        state = 11;
                        continue;
                    }

                    if (lookahead == 46) {
                        appendChar();
                        tokType = 4;
                        state = 7;
                        continue;
                    }

                    if (lookahead == 120) {
                        appendChar();
                        tokType = 4;
                        state = 10;
                        continue;
                    }

                    if (lookahead == 45) {
                        appendChar();
                        tokType = 4;
                        state = 21;
                        continue;
                    }

                    if (lookahead == 47) {
                        appendChar();
                        tokType = 4;
                        state = 38;
                        continue;
                    }

                    currentToken.kind = 4;
                    break scan;
                // After a backslash in a string, only a double quote or an apostrophe may follow,
                // and both are kept. Any other character makes the string kind 15.
                case 33:
                    if (lookahead == '"' || lookahead == 39) {
                        appendChar();
                        state = 2;
                        continue;
                    }

                    state = 0;
                    continue;
                // A file letter after a file letter or 'x'. A rank digit completes the square in
                // state 12, and other letters make it a symbol.
                case 34:
                    tokPos = charPos;
                    if ((lookahead < 65 || lookahead > 90) && lookahead != 95 && (lookahead < 97 || lookahead > 122)) {
                        if (lookahead >= 49 && lookahead <= 56) {
                            appendChar();
                            tokType = 1;
                            state = 12;
                            continue;
                        }

                        currentToken.kind = 1;
                        break scan;
                    }

                    appendChar();
                    break;
                // A file letter then a rank digit, e.g. 'e4', is accepted as kind 5. It may go on
                // to a second square or capture ('e2e4', 'e4xd5'), a promotion ('e8Q', 'e8=Q') or
                // a check sign.
                case 35:
                    tokPos = charPos;
                    if (lookahead >= 97 && lookahead <= 104) {
                        appendChar();
                        tokType = 5;
                        state = 11;
                        continue;
                    }

                    if (lookahead == 66 || lookahead == 78 || lookahead >= 81 && lookahead <= 82) {
                        appendChar();
                        tokType = 5;
                        state = 8;
                        continue;
                    }

                    if (lookahead == 120) {
                        appendChar();
                        tokType = 5;
                        state = 10;
                        continue;
                    }

                    if (lookahead != 35 && lookahead != 43) {
                        if (lookahead == 61) {
                            appendChar();
                            tokType = 5;
                            state = 13;
                            continue;
                        }

                        currentToken.kind = 5;
                        break scan;
                    }
                    appendChar();
                    tokType = 5;
                    state = 16;
                    continue;
                // 'O-' needs 'O' next.
                case 36:
                    if (lookahead == 79) {
                        appendChar();
                        state = 39;
                        continue;
                    }

                    state = 0;
                    continue;
                // '0-' followed by '0' leads toward '0-0', and followed by '1' gives '0-1'.
                case 37:
                    if (lookahead == 48) {
                        appendChar();
                        state = 40;
                        continue;
                    }

                    if (lookahead == 49) {
                        appendChar();
                        state = 25;
                        continue;
                    }

                    state = 0;
                    continue;
                // '1/' needs '2'; state 41 then accepts '1/2' alone as kind 8.
                case 38:
                    if (lookahead == 50) {
                        appendChar();
                        state = 41;
                        continue;
                    }

                    state = 0;
                    continue;
                // 'O-O' is accepted. '-' tries for 'O-O-O', and '+' or '#' is stored.
                case 39:
                    tokPos = charPos;
                    if (lookahead != 35 && lookahead != 43) {
                        if (lookahead == 45) {
                            appendChar();
                            tokType = 5;
                            state = 14;
                            continue;
                        }

                        currentToken.kind = 5;
                        break scan;
                    }
                    appendChar();
                    tokType = 5;
                    state = 16;
                    continue;
                case 40:
                    tokPos = charPos;
                    if (lookahead != 35 && lookahead != 43) {
                        if (lookahead == 45) {
                            appendChar();
                            tokType = 5;
                            state = 15;
                            continue;
                        }

                        currentToken.kind = 5;
                        break scan;
                    }
                    appendChar();
                    tokType = 5;
                    state = 16;
                    continue;
                case 41:
                    tokPos = charPos;
                    if (lookahead == 45) {
                        appendChar();
                        tokType = 8;
                        state = 22;
                        continue;
                    }

                    currentToken.kind = 8;
                    break scan;
                // The single characters [ ] , . ( ) become kinds 9 to 14 in that order. '.' only
                // lands here when it starts a token, since after digits it joins a number.
                case 42:
                    currentToken.kind = 9;
                    break scan;
                case 43:
                    currentToken.kind = 10;
                    break scan;
                case 44:
                    currentToken.kind = 11;
                    break scan;
                case 45:
                    currentToken.kind = 12;
                    break scan;
                case 46:
                    currentToken.kind = 13;
                    break scan;
                case 47:
                    currentToken.kind = 14;
                    break scan;
                default:
                    continue;
            }

            // a letter continues a plain symbol
            tokType = 1;
            state = 1;
        }

        // Text is built only now, after any cut-back in state 0 has shortened bufferLength.
        currentToken.text = new String(buffer, 0, bufferLength);
        return currentToken;
    }

    /**
     * Returns lookahead to the first character after the kept prefix. It seeks to the token start,
     * re-reads that first character, restores the saved line and column, then advances once per
     * kept character. Keeping 'e4' of 'e4=' re-reads 'e' and advances twice, which leaves '=' in
     * lookahead.
     */
    private void rewind() {
        reader.seek(currentToken.start);
        advance();
        line = currentToken.line;
        column = currentToken.column;

        for(int i = 0; i < bufferLength; ++i) {
            advance();
        }

    }

    /**
     * Returns the token queued after tokenHead if there is one, moving both head and tail onto it.
     * Otherwise it scans a new token and returns it without linking it into the queue.
     */
    public Token nextToken() {
        Token t = tokenHead.next;
        if (t == null) {
            return scanToken();
        } else {
            tokenHead = t;
            tokenTail = t;
            return tokenHead;
        }
    }

    static {
        // Start states: 1 for letters that can only begin a symbol, 26 for a-h, 28 for B, K, N, Q,
        // R, 29 for 'x', 30 for 'O', 27 for 2-8, 31 for '0', 32 for '1', and 6 for '9', which only
        // continues a number. The quote, brace, marks, '$', '*' and punctuation each get one
        // state, and unlisted codes start in state 0.
        int i;
        for(i = 'A'; i <= 'A'; ++i) {
            charClasses.put(i, 1);
        }

        for(i = 'C'; i <= 'J'; ++i) {
            charClasses.put(i, 1);
        }

        for(i = 'L'; i <= 'M'; ++i) {
            charClasses.put(i, 1);
        }

        for(i = 'P'; i <= 'P'; ++i) {
            charClasses.put(i, 1);
        }

        for(i = 'S'; i <= 'Z'; ++i) {
            charClasses.put(i, 1);
        }

        for(i = '_'; i <= '_'; ++i) {
            charClasses.put(i, 1);
        }

        for(i = 'i'; i <= 'w'; ++i) {
            charClasses.put(i, 1);
        }

        for(i = 'y'; i <= 'z'; ++i) {
            charClasses.put(i, 1);
        }

        charClasses.put('9', 6);

        for(i = 'a'; i <= 'h'; ++i) {
            charClasses.put(i, 26);
        }

        for(i = '2'; i <= '8'; ++i) {
            charClasses.put(i, 27);
        }

        for(i = 'B'; i <= 'B'; ++i) {
            charClasses.put(i, 28);
        }

        for(i = 'K'; i <= 'K'; ++i) {
            charClasses.put(i, 28);
        }

        for(i = 'N'; i <= 'N'; ++i) {
            charClasses.put(i, 28);
        }

        for(i = 'Q'; i <= 'R'; ++i) {
            charClasses.put(i, 28);
        }

        charClasses.put('"', 2);
        charClasses.put('{', 4);
        charClasses.put('x', 29);
        charClasses.put('O', 30);
        charClasses.put('0', 31);

        for(i = '!'; i <= '!'; ++i) {
            charClasses.put(i, 17);
        }

        for(i = '?'; i <= '?'; ++i) {
            charClasses.put(i, 17);
        }

        charClasses.put('$', 19);
        charClasses.put('1', 32);
        charClasses.put('*', 25);
        charClasses.put('[', 42);
        charClasses.put(']', 43);
        charClasses.put(',', 44);
        charClasses.put('.', 45);
        charClasses.put('(', 46);
        charClasses.put(')', 47);
        // 65536 is the end-of-input marker
        charClasses.put(65536, -1);
    }
}
