/*
 * Writes a three-game PGN file into the app's files directory, registers it with GameLibraries as
 * an SD card library, and reads back both the game list and the moves of the second game. The
 * calls run in order: register, then refreshCurrentGames, then getCurrentGames and
 * getCurrentLibrary, which now reflect this file.
 */
package com.calvelix.chess.library;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.calvelix.chess.pgn.AnnotatedGame;
import com.calvelix.chess.pgn.Move;
import com.calvelix.chess.pgn.PgnGame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameLibrariesTest {
    /**
     * Three games with different results. The second holds a brace comment, {gambit}, after c4, so
     * the four moves expected from it show that the comment is not read as a move.
     */
    private static final String THREE_GAMES =
            "[Event \"One\"]\n[White \"Anna\"]\n[Black \"Ben\"]\n[Result \"1-0\"]\n\n1. e4 e5 2. Qh5 Nc6 3. Bc4 Nf6 4. Qxf7# 1-0\n\n"
            + "[Event \"Two\"]\n[White \"Cleo\"]\n[Black \"Dan\"]\n[Result \"0-1\"]\n\n1. d4 d5 2. c4 {gambit} e6 0-1\n\n"
            + "[Event \"Three\"]\n[White \"Eve\"]\n[Black \"Finn\"]\n[Result \"1/2-1/2\"]\n\n1. c4 c5 1/2-1/2\n";

    @Test
    public void listsAThreeGameLibraryAndOpensItsSecondGame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File pgn = new File(context.getFilesDir(), "three.pgn");
        Files.write(pgn.toPath(), THREE_GAMES.getBytes(StandardCharsets.UTF_8));

        GameLibraries.register(context, new GameLibraryDefinition(LibrarySource.SD_CARD, pgn.getPath()));
        GameLibraries.refreshCurrentGames(false);
        List<PgnGame> games = new ArrayList<>();
        // The current games are copied into a list so they can be counted and picked by index.
        for (PgnGame game : GameLibraries.getCurrentGames()) {
            games.add(game);
        }
        assertEquals(3, games.size());
        assertEquals("Cleo", games.get(1).getWhite());
        assertEquals("three.pgn", GameLibraries.getCurrentLibrary().getName());

        // loadGame takes the library's file name and the chosen list entry, and returns just that
        // game's moves: d4, d5, c4, e6.
        AnnotatedGame second = GameLibraries.loadGame(GameLibraries.getCurrentLibrary().getFileName(), games.get(1));
        List<String> moves = new ArrayList<>();
        for (Move move : second.getMoves()) {
            moves.add(move.getAlgebraic());
        }
        assertEquals(Arrays.asList("d4", "d5", "c4", "e6"), moves);
    }
}
