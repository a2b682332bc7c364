package com.calvelix.chess.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.calvelix.chess.game.GameEndReason;
import com.calvelix.chess.game.GameResult;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.pgn.PgnWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalChessGameTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final GameFactory factory = new GameFactory(null);

    private AbstractChessGame newGame() {
        return factory.createLocalGame(context, null, null, null, false, false, false, 0, 0);
    }

    /** Plays moves given as "e2e4" by tapping the origin and target squares. */
    private static void play(AbstractChessGame game, String... moves) {
        for (String move : moves) {
            game.onCellClicked(MoveNotation.squareIndex(move.substring(0, 2)));
            game.onCellClicked(MoveNotation.squareIndex(move.substring(2, 4)));
        }
    }

    @Test
    public void foolsMateEndsTheGame() {
        AbstractChessGame game = newGame();
        play(game, "f2f3", "e7e5", "g2g4");
        assertFalse(game.isComplete());
        assertEquals(3, game.getPosition().getMovesPlayed());
        play(game, "d8h4");
        assertTrue(game.isComplete());
        assertEquals(GameEndReason.CHECKMATE, game.getResultType());
        assertEquals(GameResult.LOSS, game.getWhiteScore());
        assertEquals("Qh4#", game.getPosition().getLastFromSquare().getSan());
    }

    @Test
    public void promotionFollowsThePreference() {
        AbstractChessGame game = factory.createLocalGame(context, "7k/P7/8/8/8/8/8/K7 w - - 0 1", null, null, false, false, false, 0, 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_game_promote_action", "knight").commit();
        play(game, "a7a8");
        assertEquals("a8=N", game.getPosition().getLastFromSquare().getSan());
    }

    @Test
    public void gameStoreSavesAndRestoresOpenGames() {
        AbstractChessGame game = newGame();
        play(game, "e2e4", "c7c5", "g1f3");
        GameStore.saveAll(context, Collections.singletonList(game));
        List<AbstractChessGame> restored = GameStore.loadAll(context, factory);
        assertEquals(1, restored.size());
        assertEquals(game.getGameId(), restored.get(0).getGameId());
        assertEquals(game.getFen(), restored.get(0).getFen());
        assertEquals("Nf3", restored.get(0).getPosition().getLastFromSquare().getSan());
        assertEquals(Side.BLACK, restored.get(0).getPosition().getSideToMove());
    }

    @Test
    public void pgnExportKeepsTheMovesAfterTheShownPosition() throws Exception {
        AbstractChessGame game = newGame();
        play(game, "e2e4", "e7e5", "g1f3", "b8c6");
        game.stepBack();
        game.stepBack();
        File file = File.createTempFile("game", ".pgn");
        PgnWriter.write(context, game, file.getPath());
        String pgn = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(pgn, pgn.contains("1. e4 e5 2. Nf3 Nc6"));
    }
}
