/*
 * Plays local games through AbstractChessGame by tapping origin and target squares, then checks
 * how games end, taking back moves, the promotion choice, saving and restoring, and export as PGN
 * and FEN. The engine manager is started before each test and shut down after it. All games come
 * from one GameFactory with the same arguments, except that some tests pass a starting FEN.
 */
package com.calvelix.chess.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.game.GameEndReason;
import com.calvelix.chess.game.GameResult;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.pgn.PgnWriter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameSessionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final GameFactory factory = new GameFactory(null);

    /** The hint provider and quick analyser a game adds need the engines MainActivity starts. */
    @Before
    public void setUp() {
        EngineManager.startEngineManager(context);
    }

    @After
    public void tearDown() {
        EngineManager.shutdown();
    }

    private AbstractChessGame newGame() {
        return factory.createLocalGame(context, null, null, null, false, false, false, 0, 0);
    }

    /** Plays moves given as "e2e4" by tapping the origin and target squares. */
    private static void play(AbstractChessGame game, String... moves) {
        // Each move string splits into the origin square, characters 0 to 2, and the target
        // square, characters 2 to 4; anything after the fourth character is ignored.
        for (String move : moves) {
            game.onCellClicked(MoveNotation.squareIndex(move.substring(0, 2)));
            game.onCellClicked(MoveNotation.squareIndex(move.substring(2, 4)));
        }
    }

    @Test
    public void foolsMateEndsTheGame() {
        AbstractChessGame game = newGame();
        // After f3, e5 and g4 the game is still open; Qh4 then mates White.
        play(game, "f2f3", "e7e5", "g2g4");
        assertFalse(game.isComplete());
        assertEquals(3, game.getPosition().getMovesPlayed());
        play(game, "d8h4");
        assertTrue(game.isComplete());
        assertEquals(GameEndReason.CHECKMATE, game.getResultType());
        assertEquals(GameResult.LOSS, game.getWhiteScore());
        assertEquals("Qh4#", game.getPosition().getLastMove().getSan());
    }

    @Test
    public void drawRulesEndTheGame() {
        AbstractChessGame repeated = newGame();
        // The knights return to the start position after plies 4 and 8, so the game ends only on
        // the eighth ply, the third time that position occurs.
        play(repeated, "g1f3", "g8f6", "f3g1", "f6g8", "g1f3", "g8f6", "f3g1");
        assertFalse(repeated.isComplete());
        play(repeated, "f6g8");
        assertEquals(GameEndReason.THREE_FOLD_REPETITION, repeated.getResultType());

        // A king move that gives up castling does not reset the half-move clock.
        AbstractChessGame fifty = factory.createLocalGame(context, "4k3/8/8/8/8/8/8/4K2R w K - 99 60", null, null, false, false, false, 0, 0);
        // The FEN's half-move clock of 99 reaches 100 with this quiet king move.
        play(fifty, "e1f1");
        assertEquals(GameEndReason.FIFTY_MOVE_RULE, fifty.getResultType());

        AbstractChessGame stalemate = factory.createLocalGame(context, "7k/8/6Q1/8/8/8/8/K7 w - - 0 1", null, null, false, false, false, 0, 0);
        // Qf7 covers g7, g8 and h7 without checking the king on h8, which leaves Black no legal
        // move.
        play(stalemate, "g6f7");
        assertEquals(GameEndReason.STALEMATE, stalemate.getResultType());
    }

    @Test
    public void takebackUndoesTheHumansLastTwoPlies() {
        AbstractChessGame game = newGame();
        play(game, "e2e4", "e7e5", "g1f3");
        // After three plies, requestDraw leaves one ply played, e4, so Nf3 and e5 are gone.
        game.requestDraw();
        assertEquals(1, game.getPosition().getMovesPlayed());
        assertEquals("e4", game.getPosition().getLastMove().getSan());
    }

    @Test
    public void promotionFollowsThePreference() {
        AbstractChessGame game = factory.createLocalGame(context, "7k/P7/8/8/8/8/8/K7 w - - 0 1", null, null, false, false, false, 0, 0);
        // The preference is written after the game exists, and the pawn still becomes a knight
        // when it reaches a8.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_game_promote_action", "knight").commit();
        play(game, "a7a8");
        assertEquals("a8=N", game.getPosition().getLastMove().getSan());
    }

    @Test
    public void gameStoreSavesAndRestoresOpenGames() {
        AbstractChessGame game = newGame();
        play(game, "e2e4", "c7c5", "g1f3");
        // Saved under a language with digits of its own, and found after the language changes.
        Locale locale = Locale.getDefault();
        // The finally block restores the default locale even if saving throws, so later tests run
        // under the locale they started with.
        Locale.setDefault(Locale.forLanguageTag("fa"));
        try {
            GameStore.saveAll(context, Collections.singletonList(game));
        } finally {
            Locale.setDefault(locale);
        }
        // Loading uses the same factory, and the restored game must match the saved one in id,
        // FEN, last move and side to move.
        List<AbstractChessGame> restored = GameStore.loadAll(context, factory);
        assertEquals(1, restored.size());
        assertEquals(game.getGameId(), restored.get(0).getGameId());
        assertEquals(game.getFen(), restored.get(0).getFen());
        assertEquals("Nf3", restored.get(0).getPosition().getLastMove().getSan());
        assertEquals(Side.BLACK, restored.get(0).getPosition().getSideToMove());
    }

    @Test
    public void analysisExportsEngineLinesAsVariations() throws Exception {
        AbstractChessGame game = newGame();
        play(game, "f2f3", "e7e5", "g2g4", "d8h4");
        EnginePlayer analyser = new EnginePlayer(context, PlayerType.FULL_ANALYSER_1, EngineManager.findDefinition(context, "__K_CHESS_ENGINE_BUILT_IN__"), null);
        AbstractChessGame analysis = factory.createAnalysisGame(context, game, Collections.singletonList(analyser), 100);
        // The loop polls for up to 60 s, moving the looper clock forward 50 ms at a time while the
        // analyser works.
        long end = System.currentTimeMillis() + 60000;
        while (!analysed(analysis) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        File file = File.createTempFile("analysis", ".pgn");
        PgnWriter.write(context, analysis, file.getPath());
        // All whitespace collapses to single spaces, so line breaks in the written PGN do not
        // affect the contains checks.
        String pgn = new String(Files.readAllBytes(file.toPath()), "UTF-8").replaceAll("\\s+", " ");
        // Each move carries the engine's line from the position before it, numbered from there.
        assertTrue(pgn, pgn.contains("1. f3 { ") && pgn.contains("} ( 1... ") && pgn.contains("2. g4 { ")
                && pgn.contains("Qh4# { M1/") && pgn.contains("( 2... Qh4# )"));
    }

    /**
     * Returns true only when every PGN move has at least one variation; for an empty move list it
     * returns true.
     */
    private static boolean analysed(AbstractChessGame analysis) {
        for (com.calvelix.chess.pgn.Move move : analysis.toPgn().getMoves()) {
            if (move.getVariations().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void exportsGiveTheShownPositionAndTheWholeGame() throws Exception {
        AbstractChessGame game = newGame();
        play(game, "f2f3", "e7e5", "g2g4", "d8h4");
        // A finished game can be stepped through; the exports keep the moves after the shown one.
        game.stepBack();
        game.stepBack();
        game.shareFen();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("rnbqkbnr/pppp1ppp/8/4p3/8/5P2/PPPPP1PP/RNBQKBNR w KQkq e6 0 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        File file = File.createTempFile("game", ".pgn");
        PgnWriter.write(context, game, file.getPath());
        String pgn = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The PGN still holds all four plies and the result 0-1, although the shown position is
        // earlier.
        assertTrue(pgn, pgn.contains("1. f3 e5 2. g4 Qh4# 0-1"));
    }
}
