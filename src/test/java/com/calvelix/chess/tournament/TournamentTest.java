/*
 * Runs a one-round round-robin between two engines through ChessTournamentImpl, with a proxy as
 * the game controller, and waits until the tournament reports COMPLETED. It then checks three
 * things: the listener saw a finished match, the ranking scores add up to one game's point, and a
 * PGN file with a Result tag was written.
 */
package com.calvelix.chess.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvelix.chess.GameController;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.EnginesTest;
import com.calvelix.chess.game2.EnginePlayer;
import com.calvelix.chess.game2.TournamentChessGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TournamentTest {

    @After
    public void tearDown() {
        // Stops the engines started for the test so that none outlive it.
        EngineManager.shutdown();
    }

    /** The part of ChessControllerImpl a tournament uses: startTournamentGame starts the match's game. */
    private static GameController controller(Context context) {
        return (GameController) Proxy.newProxyInstance(GameController.class.getClassLoader(),
                new Class<?>[] {GameController.class}, (proxy, method, args) -> {
                    if (method.getName().equals("startTournamentGame"))
                        new TournamentChessGame(context, (Tournament) args[0], (TournamentMatch) args[1],
                                Arrays.asList((EnginePlayer) args[2], (EnginePlayer) args[3]));
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }

    @Test
    public void oneRoundOfTwoEnginesFinishesWithAResultAndPgn() throws Exception {
        Context context = EnginesTest.startEngines();
        List<EngineEntry> entries = new ArrayList<>();
        entries.add(new EngineEntryImpl(context, "Strong", EngineManager.findDefinition(context, EnginesTest.stockfishPath(context)), null, 20));
        entries.add(new EngineEntryImpl(context, "Weak", EngineManager.findDefinition(context, "__K_CHESS_ENGINE_BUILT_IN__"), null, 0));
        File pgn = new File(context.getFilesDir(), "tournament.pgn");
        TournamentConfig config = new TournamentConfigImpl(context, "Test", entries, TournamentMode.ROUND_ROBIN,
                TournamentLevel.NODES, 1, -900, 250, false, 2, 5, 6, 2000, 5, false, pgn.getPath());
        Tournament tournament = new ChessTournamentImpl(context, controller(context), config);
        TournamentManager.registerTournament(context, tournament);
        List<TournamentEvent> events = new ArrayList<>();
        assertTrue(tournament.addListener((event, match, unused) -> events.add(event)));

        tournament.handleCommand(TournamentCommand.PLAY);
        EnginesTest.await(() -> tournament.getState() == TournamentStatus.COMPLETED);

        assertTrue(events.contains(TournamentEvent.MATCH_COMPLETED));
        assertEquals(1, tournament.getCompletedMatches().size());
        TournamentMatch match = tournament.getCompletedMatches().iterator().next();
        assertNotNull(match.getScore(entries.get(0)));
        float total = 0;
        for (EngineSummary summary : tournament.getRankings())
            total += summary.getTotalScore();
        // One game hands out one point in all, 1 + 0 for a win or 0.5 + 0.5 for a draw, so the
        // totals sum to exactly 1.0.
        assertEquals(1.0f, total, 0.0f);
        // The tournament's PGN file must hold at least one game with a Result tag.
        assertTrue(new String(Files.readAllBytes(pgn.toPath())).contains("[Result"));
    }
}
