/*
 * Feeds two PGN games to PgnLexer as UTF-8 bytes and collects the text of each token until the
 * input ends.
 */
package com.calvelix.chess.pgn.lexer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PgnLexerTest {
    private static final String TWO_GAMES =
            "[Event \"One\"]\n[White \"A\"]\n\n1. e4 e5 2. Nf3 Nc6 1-0\n\n"
            + "[Event \"Two\"]\n\n1. d4 {a comment} d5 2. c4 dxc4 0-1\n";

    @Test
    public void readsTheTokensOfTwoGames() {
        PgnLexer lexer = new PgnLexer(new ByteArrayInputStream(TWO_GAMES.getBytes(StandardCharsets.UTF_8)));
        List<String> texts = new ArrayList<>();
        // A token of kind 0 marks the end of input and stops the loop.
        for (Token token = lexer.nextToken(); token.kind != 0; token = lexer.nextToken()) {
            texts.add(token.text);
        }
        // Each game ends in one result token, so there are two.
        assertEquals(2, texts.stream().filter(t -> t.equals("1-0") || t.equals("0-1")).count());
        assertEquals(true, texts.contains("Nf3"));
        assertEquals(true, texts.contains("dxc4"));
    }
}
