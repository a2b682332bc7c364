/*
 * Splits a PGN file into tokens with a hand-written state machine. A static table maps each
 * token's first character to a start state, and scanToken then steps through states one character
 * at a time, accepting characters into a scratch buffer. States that reach a complete token record
 * its type in resultType and its end in endOffset. When a longer candidate then fails, the scanner
 * rewinds the reader to that shorter token. advance owns the current character, line and column,
 * and accept stores that character and moves on. nextToken hands out tokens queued after the
 * sentinel head before it scans new ones.
 */
package com.calvelix.chess.pgn2;

import java.util.HashMap;
import java.util.Map;

public class Tokenizer {
    // Token types:
    //   0  end of file           1  name                  2  "string literal"
    //   3  {comment}             4  number                5  move (e4, Nxf3, O-O, 0-0)
    //   6  annotation (!, ?)     7  $n NAG                8  result (1-0, 0-1, 1/2-1/2, *)
    //   9  [    10 ]    11 ,    12 .    13 (    14 )      15  unrecognized input

    // Maps the first character of a token to the scanner's start state
    static final CharTable charTable = new CharTable(); 
    static final Map keywordMap = new HashMap();

    static {
        // Upper-case letters
        for (int i = 'A'; i <= 'A'; i++)        charTable.put(i, 1);
        // B, K, N, O, Q and R are skipped here because they get their own start states below;
        // every key is put only once, so no entry shadows another.
        for (int i = 'C'; i <= 'J'; i++)        charTable.put(i, 1);
        for (int i = 'L'; i <= 'M'; i++)        charTable.put(i, 1);
        for (int i = 'P'; i <= 'P'; i++)        charTable.put(i, 1);
        for (int i = 'S'; i <= 'Z'; i++)        charTable.put(i, 1);
        
        // Symbols
        for (int i = '_'; i <= '_'; i++)        charTable.put(i, 1);
        
        // Lower-case letters
        for (int i = 'i'; i <= 'w'; i++)        charTable.put(i, 1);
        // Lower-case x is left out because it starts the capture state 29, and a to h are left out
        // because they are file letters with their own state.
        for (int i = 'y'; i <= 'z'; i++)        charTable.put(i, 1);
        
        // Others
        charTable.put('9', 6);  // number
        
        // Files
        for (int i = 'a'; i <= 'h'; i++)        charTable.put(i, 26);
        // Digits
        for (int i = '2'; i <= '8'; i++)        charTable.put(i, 27);
        // Piece letters
        for (int i = 'B'; i <= 'B'; i++)        charTable.put(i, 28);
        // A piece letter can start either a move such as Nf3 or a name such as the tag Round, so
        // state 28 decides from the characters that follow.
        for (int i = 'K'; i <= 'K'; i++)        charTable.put(i, 28);
        for (int i = 'N'; i <= 'N'; i++)        charTable.put(i, 28);
        for (int i = 'Q'; i <= 'R'; i++)        charTable.put(i, 28);
        
        // Special case
        charTable.put('"', 2);                         // "", string
        // A brace comment runs to the next }, line breaks included.
        charTable.put('{', 4);                         // {}, comment
        // x on its own starts state 29, which becomes a name unless a file letter follows.
        charTable.put('x', 29);                        // capture
        // O can start castling or an ordinary name, so it gets a state that allows both.
        charTable.put('O', 30);                        // O-O 
        // 0 can start a number, 0-0 castling or the 0-1 result, so it has a start state apart from
        // the other digits.
        charTable.put('0', 31);                        // 0-0, 0-1
        for (int i = '!'; i <='!'; i++)         charTable.put(i, 17); // annotation
        for (int i = '?'; i <='?'; i++)         charTable.put(i, 17); // annotation
        charTable.put('$', 19);                        // $n
        // 1 also allows 1-0 and 1/2-1/2, so it has its own start state too; 2 to 8 use state 27,
        // and 9 goes straight to the plain number state.
        charTable.put('1', 32);                        // 1-0, 1/2-1/2
        // A lone * is already a complete result token.
        charTable.put('*', 25);                        // result
        
        // Each punctuation character is a token of its own.
        charTable.put('[', 42);
        // Characters with no entry, such as - or =, get 0 from CharTable.get and start in the
        // no-match state, which yields a one-character type 15 token.
        charTable.put(']', 43);
        charTable.put(',', 44);
        charTable.put('.', 45);
        charTable.put('(', 46);
        charTable.put(')', 47);
        
        // 0x10000 lies beyond every 16-bit char value, which lets it mark end of input; state -1
        // turns it into a type 0 token.
        charTable.put(0x10000, -1);                    // EOF
    }
        
    
    /**
     * head is a sentinel: queued tokens hang off head.next, and nextToken moves head onto each one
     * as it is handed out.
     */
    Token head;         // HEAD of the linked list
    /**
     * The token under construction; rewind reads back its start, line and column.
     */
    Token currentToken; // Token currently being scanned
    /**
     * Set to the sentinel by initialize and moved along with head by nextToken.
     */
    Token tail;
    
    /**
     * Holds the characters of the token being scanned; accept doubles it when it is full, so a
     * token of any length fits.
     */
    char[] buffer = new char[16]; // scanner scratch pad
    
    /**
     * line and column describe ch: the first character of a line is column 1, and a line break
     * itself sits at column 0 of the new line.
     */
    int line;
    int column;
    /**
     * Set from reader.position() just before each read, so it is where ch begins; endOffset and
     * rewind measure tokens in these positions.
     */
    int charOffset;     // Reader position of the current character
    /**
     * Replaced by a Utf8Reader when initialize finds a byte order mark.
     */
    public PgnFileBuffer reader;
    
    /**
     * Holds 0x10000 once the input is exhausted.
     */
    int ch;             // Current character
    /**
     * While positive, advance returns '\n' without reading and without moving the column.
     */
    int pendingChars;   // Number of '\n's still to emit
    /**
     * Count of characters accepted into buffer; after a fallback, rewind reuses it as the number
     * of positions to step over.
     */
    int length;         // Current token length
        
    /**
     * On return the first character is already in ch, so scanToken can be called straight away.
     */
    public Tokenizer(String filename) {
        reader = new PgnFileBuffer(filename);
        initialize();
    }
    
    /**
     * Must run before any scanning. It primes ch with the first character, and the -1 in
     * charOffset is overwritten by that first advance.
     */
    void initialize() {
        this.charOffset = -1;
        this.line = 1;
        this.column = 0;
        this.pendingChars = 0;
        advance();

        // A UTF-8 byte order mark switches the input to the UTF-8 decoder;
        // an incomplete one is an error.
        if (this.ch == 239) {            
            // The mark's bytes are read through the plain reader; only after the check does the
            // wrapper decode what follows.
            advance();
            int bom1 = ch;
            advance();
            int bom2 = ch; 
            if (bom1 != 187 || bom2 != 191) {
                throw new PgnException("Illegal byte order mark at start of file");
            }
            reader = new Utf8Reader(reader);
            // The mark's bytes are not text, so column is reset and the next advance makes the
            // first real character column 1.
            column = 0;
            advance();
        }
        
        // The linked list should initially be one node: a sentinel.
        tail = head = new Token(); 
    }
    
    /**
     * Moves ch to the next character. A \r\n pair yields \r and then \n, and only the \n counts a
     * line. For example, the input a, \r, b gives a at column 1, then \n with line plus one and
     * column 0, then b at column 1.
     */
    void advance() {
        if (pendingChars > 0) {
            ch = '\n';
            --pendingChars;
        } else {
            // Recorded before the read so that it marks where the new character starts.
            charOffset = reader.position();
            ch = reader.read();
            ++column;
            // A lone '\r' counts as a line break.
            if (ch == '\r' && reader.peek() != '\n') {
                ch = '\n';
            }
            if (ch == '\n') {
                ++line;
                column = 0;
            }
        }
    }
    
    /**
     * Appends ch to buffer and reads the next character. At end of input nothing is stored and ch
     * stays at the end marker, so every later scanToken returns a type 0 token again.
     */
    void accept() {
        // Grow the buffer if necessary
        if (length >= buffer.length) {
            // The check runs before the store, so the 17th character of a token grows the buffer
            // from 16 to 32 slots.
            char[] bigger = new char[buffer.length * 2];
            System.arraycopy(buffer, 0, bigger, 0, buffer.length);
            buffer = bigger;
        }
        if (ch != 0x10000) {
            buffer[length++] = (char)ch;
            advance();
        }
    }
    
    /** Scans a single token and places it in the current token variable. If there
     * is unrecognized input, the token type will be 15.
     * @return The token.
     */
    Token scanToken() {
        for(;;) {
            // Skip whitespace
            while (ch == ' '  || ch == '\t' || ch == '\n' || ch == '\r') {
                advance();
            }  
            
            // Starts at the token's first position; a state that can end a token overwrites it
            // with the position of the character just after the longest complete token so far.
            int endOffset = charOffset; // for rewinding
            currentToken = new Token();
            currentToken.start = charOffset;
            // Start, line and column are captured before the first accept so that rewind can
            // return here.
            currentToken.column = column;
            currentToken.line = line;
            
            // Put the first char of the next token in the buffer, and set state 
            // for the next input char.
            int state = charTable.get(ch); 
            
            // Type of the longest complete token scanned so far
            int resultType = 15;
            length = 0;
            // The first character is accepted whatever its state, so even an unrecognized
            // character is consumed and each call makes progress.
            accept();

            // Enter the state loop.
            MAIN_LOOP:
            for (;;) {
                // Each state looks at ch, which is not yet accepted. It either accepts ch and
                // picks the next state, or it ends the token. A state that sets endOffset and
                // resultType marks a point where the text scanned so far is already a complete
                // token of that type.
                switch (state) {
                case -1:    // End of file
                    currentToken.type = 0;
                    break MAIN_LOOP;
                
                case 0:     // No match: fall back to the last complete token
                    // With no complete prefix, the accepted characters stay as they are and form a
                    // type 15 token, such as a lone #, or a string cut off by a line break.
                    if (resultType != 15) {
                        // Example with 1- followed by a space: state 32 saves the position of -
                        // with resultType 4, and state 21 sees the space and falls through to
                        // here. length becomes 1, so the token is the number 1 and the - is
                        // scanned again next time.
                        length = endOffset - currentToken.start;
                        rewind();
                    }
                    currentToken.type = resultType;
                    break MAIN_LOOP;
                    
                // Runs of ASCII letters and underscores only; a digit, a - or any other character
                // ends the name without being consumed.
                case 1:     // Name
                    endOffset = charOffset; // For rewinding
                    if (!((ch >= 'a' && ch <= 'z' ) ||
                          (ch >= 'A' && ch <= 'Z' ) ||
                          ch == '_' )) 
                    {
                        currentToken.type = 1;
                        break MAIN_LOOP;
                    }
                    accept();
                    break;
                
                // Accepts every character up to 65535 except line feed, carriage return, the
                // double quote and the backslash. A line break or the end marker leads to state 0,
                // so an unterminated string becomes a type 15 token.
                case 2:     // String literal
                    if (ch <= 9 || ch >= 11 && ch <= 12
                        || ch >= 14 && ch <= '!'
                        || ch >= '#' && ch <= '['
                        || ch >= ']' && ch <= 65535) 
                    {
                        accept();
                    } else if (ch == '"') {         // End of string literal
                        accept();
                        state = 3;
                    } else if (ch == '\\') {        // Escaped character
                        accept();
                        state = 33;
                    } else {
                        state = 0;
                    }
                    // continue skips the code after the switch, which would otherwise turn the
                    // state into a name.
                    continue;
                    
                case 3:     // End of string literal 
                    currentToken.type = 2;
                    break MAIN_LOOP;
                    
                // Accepts anything but { and } and the end marker, line breaks included; a nested
                // { or end of input yields a type 15 token.
                case 4:     // {...}
                    if (ch <= 'z' || ch == '|' || ch >= '~' && ch <= 65535) {
                        accept();
                    } else if (ch == '}') {         // End of comment
                        accept();
                        state = 5;
                    } else {
                        state = 0;
                    }
                    continue;
                    
                case 5:     // End of comment 
                    currentToken.type = 3;
                    break MAIN_LOOP;
                    
                // Digits extend the number, and a dot moves to state 7 so that a move number such
                // as 12... is one token.
                case 6:     // Number
                    endOffset = charOffset; // For rewinding
                    if (ch >= '0' && ch <= '9') {
                        accept();
                        resultType = 4;
                    } else if (ch == '.') {
                        accept();
                        resultType = 4;
                        state = 7;
                    } else {
                        currentToken.type = 4;
                        break MAIN_LOOP;
                    }
                    continue;
                    
                case 7:     // Number followed by dots
                    endOffset = charOffset; // For rewinding
                    if (ch == '.') {
                        accept();
                        resultType = 4;
                    } else {
                        currentToken.type = 4;
                        break MAIN_LOOP;
                    }
                    continue;
                    
                // A move is whole at this point; one trailing + or # is accepted, and then state
                // 16 ends the token.
                case 8:     // Complete move, check or mate may follow
                    endOffset = charOffset; // For rewinding
                    if (ch == '#' || ch == '+') {
                        accept();
                        resultType = 5;
                        state = 16;
                    } else {
                        currentToken.type = 5;
                        break MAIN_LOOP;
                    }
                    continue;
                
                // After a piece letter and a rank digit, as in R1a3, a file letter or x must
                // follow; otherwise state 0 falls back to the name made of the piece letter alone.
                case 9:     // Piece and rank
                    if (ch >= 'a' && ch <= 'h') {   // Destination file
                        accept();
                        state = 11;
                    } else if (ch == 'x') {         // Capture
                        accept();
                        state = 10;
                    } else {
                        state = 0;
                    }
                    continue;
                        
                case 10:    // Capture: destination file follows
                    if (ch >= 'a' && ch <= 'h') {
                        accept();
                        state = 11;
                    } else {
                        state = 0;
                    }
                    continue;
                        
                // Needs a rank from 1 to 8; without one, the token falls back to whatever complete
                // prefix was last saved.
                case 11:    // Destination rank
                    if (ch >= '1' && ch <= '8') {
                        accept();
                        state = 12;
                    } else {
                        state = 0;
                    }
                    continue;
                    
                // A square has just been completed, for example after exd5 or Nxe5. A bare
                // promotion letter, a check sign or = may follow, and anything else ends the move.
                case 12:    // Destination square
                    endOffset = charOffset; // For rewinding
                    if (ch == 'B' || ch == 'N' || ch == 'Q' || ch == 'R') {
                        accept();
                        resultType = 5;
                        state = 8;
                    } else if (ch == '#' || ch == '+') {
                        accept();
                        resultType = 5;
                        state = 16;
                    } else if (ch == '=') {
                        accept();
                        resultType = 5;
                        state = 13;
                    } else {
                        currentToken.type = 5;
                        break MAIN_LOOP;
                    }
                    continue;

                // e8=Q+ runs through states 26, 35, 13, 8 and 16 and ends as one move. With e8=K,
                // K is not a promotion letter, so state 0 rewinds to the move e8.
                case 13:    // Promotion piece
                    if (ch == 'B' || ch == 'N' || ch == 'Q' || ch == 'R') {
                        accept();
                        state = 8;
                    } else {
                        state = 0; 
                    }
                    continue;
                        
                // Only a third O completes O-O-O; O-O- followed by anything else rewinds to the
                // move O-O saved by state 39.
                case 14:    // O-O-
                    if (ch == 'O') {
                        accept();
                        state = 8;
                    } else {
                        state = 0;
                    }
                    continue;
                        
                // Only a third 0 completes 0-0-0; otherwise state 40's saved prefix restores the
                // move 0-0.
                case 15:    // 0-0-
                    if (ch == '0') {
                        accept();
                        state = 8;
                    } else {
                        state = 0;
                    }
                    continue;
                
                case 16:    // Move with check or mate
                    currentToken.type = 5;
                    break MAIN_LOOP;
                    
                // At most two marks are joined: !!, !?, ?! and ?? are single tokens, and a third
                // mark starts a new token.
                case 17:    // Annotation
                    endOffset = charOffset; // For rewinding
                    if (ch == '!' || ch == '?') {
                        accept();
                        resultType = 6;
                        state = 18;
                    } else {
                        currentToken.type = 6;
                        break MAIN_LOOP;
                    }
                    continue;
                    
                case 18:    // Two-character annotation
                    currentToken.type = 6;
                    break MAIN_LOOP;
                    
                // A $ with no digit after it is a type 15 token holding just $.
                case 19:    // $: NAG value follows
                    if (ch >= '0' && ch <= '9') {
                        accept();
                        state = 20;
                    } else {
                        state = 0;
                    }
                    continue;
                    
                // Takes any number of digits; the first non-digit ends the NAG without being
                // consumed.
                case 20:    // NAG
                    endOffset = charOffset; // For rewinding
                    if (ch >= '0' && ch <= '9') {
                        accept();
                        resultType = 7;
                    } else {
                        currentToken.type = 7;
                        break MAIN_LOOP;
                    }
                    continue;
                    
                // Reached from 1-. Only 1-0 is a result, and any other character rewinds to the
                // number 1.
                case 21:    // 1-
                    if (ch == '0') {
                        accept();
                        state = 25;
                    } else {
                        state = 0;
                    }
                    continue;
                        
                // After 1/2- the rest must spell 1/2 exactly; a mismatch falls back to 1/2 alone,
                // which state 41 saved as a result.
                case 22:    // 1/2-
                    if (ch == '1') {
                        accept();
                        state = 23;
                    } else {
                        state = 0;
                    }
                    continue;
                        
                case 23:    // 1/2-1
                    if (ch == '/') {
                        accept();
                        state = 24;
                    } else {
                        state = 0;
                    }
                    continue;
                        
                case 24:    // 1/2-1/
                    if (ch == '2') {
                        accept();
                        state = 25;
                    } else {
                        state = 0;
                    }
                    continue;
                    
                case 25:    // Result token
                    currentToken.type = 8;
                    break MAIN_LOOP;
                    
                // A lone file letter is a name. A second file letter goes to 34, a rank digit to
                // 35 (the square e4) and x to 29 (exd5); letters other than a to h and x make a
                // plain name. Example: eat goes through 26 and 34, and then t makes it a name.
                case 26:    // File letter: move or name
                    endOffset = charOffset; // For rewinding
                    if (ch >= 'A' && ch <= 'Z' // Alphabetic
                        || ch == '_'
                        || ch >= 'i' && ch <= 'w'
                        || ch >= 'y' && ch <= 'z') {
                        accept();
                        // A plain break leaves the switch and reaches the code after it, which
                        // switches to the name state.
                        break;
                    } else if (ch >= 'a' && ch <= 'h') {
                        accept();
                        resultType = 1;
                        state = 34;
                    } else if (ch >= '1' && ch <= '8') {
                        accept();
                        resultType = 1;
                        state = 35;
                    } else if (ch == 'x') {
                        accept();
                        resultType = 1;
                        state = 29;
                    } else {                // NAME
                        currentToken.type = 1;
                        break MAIN_LOOP;
                    }
                    continue;
                    
                // For a digit from 2 to 8: more digits make a number and a dot makes a move
                // number. A file letter or x heads toward a square but falls back to the number if
                // no rank follows, so 3a followed by a space yields the number 3.
                case 27:    // Digit: number or square
                    endOffset = charOffset; // For rewinding
                    if (ch >= '0' && ch <= '9') {
                        accept();
                        resultType = 4;
                        state = 6;
                    } else if (ch >= 'a' && ch <= 'h') {
                        accept();
                        resultType = 4;
                        state = 11;
                    } else if (ch == '.') {
                        accept();
                        resultType = 4;
                        state = 7;
                    } else if (ch == 'x') {
                        accept();
                        resultType = 4;
                        state = 10;
                    } else {
                        currentToken.type = 4;
                        break MAIN_LOOP;
                    }
                    continue;
                    
                // Example Nbd2: N starts here, b moves to 26, d to 34, 2 to 12, and the space ends
                // a move. A rank digit goes to 9, as in R1a3, and x goes to 29, as in Nxe5.
                case 28:    // Piece letter: move or name
                    endOffset = charOffset; // For rewinding
                    if (ch >= 'A' && ch <= 'Z' // Alphabetic
                        || ch == '_'
                        || ch >= 'i' && ch <= 'w'
                        || ch >= 'y' && ch <= 'z') {
                        accept();
                        break;
                    } else if (ch >= 'a' && ch <= 'h') {
                        accept();
                        resultType = 1;
                        state = 26;
                    } else if (ch >= '1' && ch <= '8') {
                        accept();
                        resultType = 1;
                        state = 9;
                    } else if (ch == 'x') {
                        accept();
                        resultType = 1;
                        state = 29;
                    } else {                // NAME
                        currentToken.type = 1;
                        break MAIN_LOOP;
                    }
                    continue;
                    
                // Only a file letter continues a capture; x followed by upper-case letters, an
                // underscore or letters from i to z becomes a name.
                case 29:    // Capture or name
                    endOffset = charOffset; // For rewinding
                    if (ch >= 'A' && ch <= 'Z'     // Alphabetic
                        || ch == '_'
                        || ch >= 'i' && ch <= 'z' ) 
                    { 
                        accept();
                        break;
                    } else if (ch >= 'a' && ch <= 'h') {   // Destination file
                        accept();
                        resultType = 1;
                        state = 34;
                    } else {                        // NAME
                        currentToken.type = 1;
                        break MAIN_LOOP;
                    }
                    continue;
                    
                // O followed by letters is a name; O- goes to 36 with the name O saved as the
                // fallback.
                case 30:    // Castling or name
                    endOffset = charOffset; // For rewinding
                    if (ch >= 'A' && ch <= 'Z'     // Alphabetic
                        || ch == '_'
                        || ch >= 'a' && ch <= 'z' ) 
                    { 
                        accept();
                        break;
                    } else if (ch == '-') {
                        accept();
                        resultType = 1;
                        state = 36;
                    } else  {                       // NAME
                        currentToken.type = 1;
                        break MAIN_LOOP;
                    }
                    continue;
                        
                // Like state 6, except that a - can start 0-0 or 0-1; if neither completes, the
                // number 0 is restored.
                case 31:    // Number, castling or 0-1
                    endOffset = charOffset; // For rewinding
                    if (ch >= '0' && ch <= '9') {
                        accept();
                        resultType = 4;
                        state = 6;
                    } else if (ch == '.') {
                        accept();
                        resultType = 4;
                        state = 7;
                    } else if (ch == '-') {
                        accept();
                        resultType = 4;
                        state = 37;
                    } else {                        // NUMBER
                        currentToken.type = 4;
                        break MAIN_LOOP;
                    }
                    continue;
                        
                // From 1, digits, a dot, a file letter and x behave as in state 27. A - leads
                // toward 1-0 and a / leads toward 1/2, each with the number 1 saved as the
                // fallback.
                case 32:    // Number, square, 1-0 or 1/2-1/2
                    endOffset = charOffset; // For rewinding
                    if (ch >= '0' && ch <= '9') {
                        accept();
                        resultType = 4;
                        state = 6;
                    } else if (ch >= 'a' && ch <= 'h') {
                        accept();
                        resultType = 4;
                        state = 11;
                    } else if (ch == '.') {
                        accept();
                        resultType = 4;
                        state = 7;
                    } else if (ch == 'x') {
                        accept();
                        resultType = 4;
                        state = 10;
                    } else if (ch == '-') {             // Result
                        accept();
                        resultType = 4;
                        state = 21;
                    } else if (ch == '/') {             // Result
                        accept();
                        resultType = 4;
                        state = 38;
                    } else {                            // NUMBER
                        currentToken.type = 4;
                        break MAIN_LOOP;
                    }
                    continue;
                    
                // Only \" and \' are accepted as escapes; any other character after a backslash
                // makes the whole string unrecognized.
                case 33:    // Escaped character of STRING
                    if (ch == '"' || ch == '\'') {
                        accept();
                        state = 2;
                    } else {
                        state = 0;
                    }
                    continue;
                    
                // Reached after two file letters or after x and a file letter. A rank completes a
                // square in state 12, while further letters make a name, as in the eat example.
                case 34:    // File letter in a move
                    endOffset = charOffset; // For rewinding
                    if (ch >= 'A' && ch <= 'Z'     // Alphabetic
                        || ch == '_'
                        || ch >= 'a' && ch <= 'z' ) 
                    { 
                        accept();
                        break;
                    } else if (ch >= '1' && ch <= '8') {
                        accept();
                        resultType = 1;
                        state = 12;
                    } else {                        // NAME
                        currentToken.type = 1;
                        break MAIN_LOOP;
                    }
                    continue;
                    
                // A file and then a rank form a complete square such as e4, so resultType 5 now
                // marks a move. Another file letter goes on to state 11, so e2e4 is one move, and
                // x goes to 10, as in e2xd3.
                case 35:    // Square: move
                    endOffset = charOffset; // For rewinding
                    if (ch >= 'a' && ch <= 'h') {
                        accept();
                        resultType = 5;
                        state = 11;
                    } else if (ch == 'B' || ch == 'N' || ch == 'Q' || ch == 'R') {
                        accept();
                        resultType = 5;
                        state = 8;
                    } else if (ch == 'x') {
                        accept();
                        resultType = 5;
                        state = 10;
                    } else if (ch == '#' || ch == '+') {
                        accept();
                        resultType = 5;
                        state = 16;
                    } else if (ch == '=') {
                        accept();
                        resultType = 5;
                        state = 13;
                    } else {
                        currentToken.type = 5;
                        break MAIN_LOOP;
                    }
                    continue;
                        
                case 36:    // O-
                    if (ch == 'O') {
                        accept();
                        state = 39;
                    } else {
                        state = 0;
                    }
                    continue;
                    
                // 0-0 continues to 40 for castling and 0-1 is a complete result; anything else
                // restores the number 0.
                case 37:    // 0-
                    if (ch == '0') {
                        accept();
                        state = 40;
                    } else if (ch == '1') {
                        accept();
                        state = 25;
                    } else {
                        state = 0;
                    }
                    continue;
                        
                // 1/ must be followed by 2; otherwise the number 1 is restored.
                case 38:    // 1/
                    if (ch == '2') {
                        accept();
                        state = 41;
                    } else {
                        state = 0;
                    }
                    continue;
                        
                // O-O is complete here, and a - may extend it to O-O-O.
                case 39:    // O-O
                    endOffset = charOffset; // For rewinding
                    if (ch == '#' || ch == '+') {
                        accept();
                        resultType = 5;
                        state = 16;
                    } else if (ch == '-') {     // Castle long
                        accept();
                        resultType = 5;
                        state = 14;
                    } else {
                        currentToken.type = 5;
                        break MAIN_LOOP;
                    }
                    continue;
                        
                case 40:    // 0-0
                    endOffset = charOffset; // For rewinding
                    if (ch == '#' || ch == '+') {
                        accept();
                        resultType = 5;
                        state = 16;
                    } else if (ch == '-') {     // Castle long
                        accept();
                        resultType = 5;
                        state = 15;
                    } else {
                        currentToken.type = 5;
                        break MAIN_LOOP;
                    }
                    continue;
                        
                // 1/2 on its own is already a result token.
                case 41:    // 1/2
                    endOffset = charOffset; // For rewinding
                    if (ch == '-') {
                        accept();
                        resultType = 8;
                        state = 22;
                    } else {
                        currentToken.type = 8;
                        break MAIN_LOOP;
                    }                    
                    continue;

                //
                // One-Character Tokens
                //
                case 42:    // [
                    // No lookahead is needed: the character accepted before the loop is the whole
                    // token.
                    currentToken.type = 9;
                    break MAIN_LOOP;
                    
                case 43:    // ]
                    currentToken.type = 10;
                    break MAIN_LOOP;
                    
                case 44:    // ,
                    currentToken.type = 11;
                    break MAIN_LOOP;
                    
                case 45:    // .
                    currentToken.type = 12;
                    break MAIN_LOOP;
                    
                case 46:    // (
                    currentToken.type = 13;
                    break MAIN_LOOP;
                    
                case 47:    // )
                    currentToken.type = 14;
                    break MAIN_LOOP;
                
                default:
                    continue;
                } // state switch
                // A name character was accepted: go on scanning a name
                resultType = 1;
                // Only reached through a plain break in the letter branches of states 1, 26, 28,
                // 29, 30 and 34; every other path leaves the switch with continue or break
                // MAIN_LOOP.
                state = 1;
            } // MAIN_LOOP:
            // Copies only the first length characters, which after a rewind is the shortened
            // token.
            currentToken.text = new String(buffer, 0, length);
            return currentToken;
        } // for(;;)
    } // scanToken()
    
    /**
     * Re-reads the input from the token's start so that ch becomes the character right after the
     * shortened token. The first advance reloads the first character, and line and column are then
     * reset to the values saved when it was first read. length more advances step past the token
     * and recount any line breaks in it.
     */
    private void rewind() {
        reader.seek(currentToken.start);
        advance();
        line = currentToken.line;
        column = currentToken.column;
        for (int i = 0; i < length; ++i) {
            advance();
        }
    }
    
    /**
     * Hands out tokens linked after head first, moving head onto each in turn; only when none are
     * queued does it scan a fresh token from the reader.
     */
    public Token nextToken() {
        if (head.next == null) {
            return scanToken();
        } else {
            head = head.next;
            tail = head;
            return head;
        }
    }
}
