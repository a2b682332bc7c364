/*
 * Writes a two-move game, whose moves carry comments and variations, to a temporary PGN file, then
 * counts how often each move comment appears in the text.
 */
package com.calvelix.chess.pgn;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class PgnWriterTest {

    /** A commented move keeps its comment once, whether its variations carry comments or not. */
    @Test
    public void moveCommentIsWrittenOnceBesideItsVariations() throws Exception {
        Variation plain = new Variation();
        plain.getMoves().add(new Move("d4", null));
        Variation evaluated = new Variation();
        evaluated.setComment("+0.30");
        evaluated.getMoves().add(new Move("c5", null));
        Variation otherEvaluated = new Variation();
        otherEvaluated.setComment("+0.20");
        otherEvaluated.getMoves().add(new Move("e6", null));
        AnnotatedGame game = new AnnotatedGame();
        game.getMoves().add(new Move("e4", "best by test", Arrays.asList(plain)));
        game.getMoves().add(new Move("e5", "solid", Arrays.asList(evaluated, otherEvaluated)));

        File file = File.createTempFile("comments", ".pgn");
        file.deleteOnExit();
        PgnWriter.write(null, game, file.getPath());
        String pgn = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

        // split with limit -1 keeps trailing empty pieces, so the piece count minus one gives the
        // number of occurrences even at the very end of the text. Passing pgn as the message
        // prints the whole output on failure.
        assertEquals(pgn, 1, pgn.split("best by test", -1).length - 1);
        assertEquals(pgn, 1, pgn.split("solid", -1).length - 1);
    }
}
