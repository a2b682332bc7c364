/*
 * Parses a token stream into a list of PgnGame records, each holding its tags, its final result
 * and token offsets marking where it starts and where the one before it ends. Parsing is top-down:
 * parse seeds a dummy token and reads the first real one, parseGames loops over games opened by
 * "[", and parseGame walks the tags, then move lines with nested variations. Each step looks only
 * at currentToken, and reads accepted text back from previousToken after expect. Syntax errors go
 * to the reporter instead of being thrown, and skip loops advance past unexpected tokens so
 * parsing continues.
 */
package com.calvelix.chess.pgn2;

import android.util.Log;

import com.calvelix.chess.pgn.PgnGame;

import java.util.ArrayList;
import java.util.List;

// Recursive-descent parser for PGN game summaries.

public class PgnParser {
    private static final String LOG_TAG = "Parser";
    public PgnErrorReporter reporter;
    public Token previousToken;
    public Token currentToken;
    public Tokenizer lexer;
    /**
     * Starts at 2 so the first error is printed; reportError resets it, and advance raises it once
     * per accepted token.
     */
    int errorDistance = 2;
    
    private static final boolean[][] set = {
        {true,false,false,false,false,false,false,false,true,true,false,false,false,false,false,false,false}

    };
    
    public PgnParser(Tokenizer l) {
        lexer = l;
        reporter = new PgnErrorReporter();	
    }
    
    void reportError (int n) {
        // An error is printed only once at least two tokens have been accepted since the last one,
        // so a single fault does not produce a burst of messages.
        if (errorDistance >= 2) {
            reporter.reportError(currentToken.line, currentToken.column, n);
        }
        errorDistance = 0;
    }
    
    /**
     * Token types above 15 are dropped: currentToken is put back, so previousToken keeps the last
     * accepted token, and only accepted tokens count toward errorDistance.
     */
    void advance () {
        for (;;) {
            previousToken = currentToken;
            currentToken = lexer.nextToken();
            // Token types above 15 are skipped.
            if (currentToken.type <= 15) { ++errorDistance; break; }
            
            currentToken = this.previousToken;
        }
    }
    
    /**
     * On a mismatch the token is not consumed, so the callers' skip loops must advance past it.
     */
    void expect (int n) {
        if (currentToken.type == n) { 
            advance(); 
        } else {
            reportError(n);
        }
    }
    
    List<PgnGame> parseGames() {
        List<PgnGame> list = new ArrayList<PgnGame>();
        PgnGame prev = null;

        while (currentToken.type == 9/*"["*/) {
            PgnGame game = parseGame(prev);
            list.add(game);
            prev = game;

            if (list.size() % 100 == 0) {
                Log.i(LOG_TAG,String.format("Parsed %d pgn summaries...", list.size()));
            }
        }

        // Fixup the length of the last entry.
        if (prev != null) {
            // The last game has no following game to record its end, so it is set from the token
            // that comes after it.
            prev.setMoveNumber(currentToken.start-1);
        }
        
        return list;
    }

    PgnGame parseGame(PgnGame prev) {
        // skip until the next '['
        while (!((currentToken.type == 0/*EOF*/ || currentToken.type == 9/*"["*/))) {
            reportError(16/*"this symbol not expected in Summary"*/);
            advance();

        }
        
        if (prev != null) {
            prev.setMoveNumber(currentToken.start-1);
        }
        
        PgnGame game = new PgnGame();
        game.setPly(currentToken.start);
        
        parseTag(game);
        while (currentToken.type == 9/*"["*/) {
            parseTag(game);
        }

        parseMoves();

        while (!((currentToken.type == 0/*EOF*/ || currentToken.type == 8/*result*/))) {
            reportError(17/*"this symbol not expected in Summary"*/);
            advance();

        }
        
        expect(8);
        // Takes the result text from previousToken, which holds the result token only when expect
        // matched.
        game.setFinalResult(previousToken.text);
        return game;
    }

    void parseTag(PgnGame game) {
        expect(9);
        expect(1/*tagName*/);
        String name = previousToken.text;
        expect(2/*tagValue*/);
        String value = previousToken.text;
        // Strips the first and last characters, the delimiters around the value, e.g. "\"1-0\""
        // becomes 1-0. A shorter text, left when the tag is malformed, is kept as it is.
        if (value.length() >= 2) {
            value = value.substring(1,value.length()-1);
        }
        expect(10/*"]"*/);
        game.setTag(name, value);
    }

    void parseMoves() {
        if (currentToken.type == 3/*comment*/) {
            parseComment();
        }
        
        parseMoveNumberLine();
        while (currentToken.type == 4/*moveNumber*/) {
            parseMoveNumberLine();
        }
    }

    void parseComment() {
        expect(3/*comment*/);
    }

    void parseMoveNumberLine() {
        expect(4/*moveNumber*/);
        parseMoveText();
        // A comma is consumed here, while a "." is left for parseMoveText to skip before the
        // second move.
        if (currentToken.type == 5/*algebraic*/ 
            || currentToken.type == 11/*","*/
            || currentToken.type == 12/*"."*/) {
            if (currentToken.type == 11/*","*/) {
                advance();
            }
            parseMoveText();
        }
    }

    void parseMoveText() {
        // Skip any leading dots.
        while (currentToken.type == 12/*"."*/) {
            advance();
        }
        
        expect(5/*algebraic*/);
        
        if (currentToken.type == 6/*algebraicEnd*/) {
            advance();
        }
        
        if (currentToken.type == 7/*nag*/) {
            advance();
        }
        
        if (currentToken.type == 3/*comment*/) {
            parseComment();
        }
        
        
        // Each "(" opens a variation that parseMoves handles recursively, closed by ")".
        while (currentToken.type == 13/*"("*/) {
            advance();
            parseMoves();
            expect(14/*")"*/);
        }
    }

    
    public List<PgnGame> parse() {
        this.currentToken = new Token();
        this.currentToken.text = "";
        
        advance(); // setup currentToken, lookahead
        List<PgnGame> list = parseGames();
        expect(0);
        return list;
    }

}
