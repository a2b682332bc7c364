/*
 * Runs the native Stockfish binary and the built-in engine under Robolectric through EnginePlayer,
 * then checks their replies, the engine log and the saving of engine options. Before each test,
 * the Stockfish raw resource is copied into the app's files directory and marked executable, and
 * the engine manager is started. After each test, the manager is shut down. Replies reach the test
 * through a listener that keeps the move from the BEST_MOVE event, and await pumps the main looper
 * until that move arrives.
 */
package com.calvelix.chess.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calvelix.chess.R;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.game.Board;
import com.calvelix.chess.game.ChessClock;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game2.EnginePlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EnginesTest {
    /**
     * Key under which the built-in engine is looked up with findDefinition; the engine log names
     * this engine by the same text in parentheses, which the first test checks.
     */
    static final String BUILT_IN = "__K_CHESS_ENGINE_BUILT_IN__";
    private Context context;

    /**
     * Starts the engine manager as MainActivity does. EngineManager makes the embedded engine
     * executable with /system/bin/chmod, which this host lacks, so the file is installed
     * executable beforehand.
     */
    public static Context startEngines() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The copy goes to the same file name that stockfishPath returns, so findDefinition can
        // later find this file.
        File file = context.getFileStreamPath("Stockfish-9-armv7");
        try (InputStream in = context.getResources().openRawResource(R.raw.stockfish_9_armv7)) {
            // Files.copy with no options fails if the target file already exists, so each call
            // needs a files directory where it is absent.
            Files.copy(in, file.toPath());
        }
        // The test fails here if the executable bit cannot be set.
        assertTrue(file.setExecutable(true));
        EngineManager.startEngineManager(context);
        return context;
    }

    public static String stockfishPath(Context context) {
        return context.getFileStreamPath("Stockfish-9-armv7").getPath();
    }

    /** Runs the main looper (native engine replies arrive there) until done or 60 s pass. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Deadline of 60000 ms from now; the loop stops at the first check after it passes.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs the tasks queued on the main looper, and the short sleep gives the
            // engine threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The check is repeated after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        context = startEngines();
    }

    @After
    public void tearDown() {
        EngineManager.shutdown();
    }

    @Test
    public void bothEnginesAnswerE4WithALegalMoveAndTheLogRecordsIt() throws Exception {
        // The log path is loaded before logging starts, and the file is read at that path once
        // logging stops.
        EngineLogger.loadLogPath(context);
        assertTrue(EngineLogger.startLogging(context));
        // The cast selects the Board constructor that takes a clock, since a bare null would fit
        // more than one overload.
        Board start = new Board((ChessClock) null, null);
        Move e4 = MoveNotation.findByCoordinates(start, "e2e4");
        // Each engine gets its own player and reply holder, and both answer the same position
        // after e4.
        for (String path : new String[] {stockfishPath(context), BUILT_IN}) {
            EngineConfig config = EngineManager.findDefinition(context, path);
            assertNotNull(path, config);
            EnginePlayer player = new EnginePlayer(context, PlayerType.BLACK_PLAYER, config, null, -1, 200, 0, 0, false);
            AtomicReference<String> reply = new AtomicReference<>();
            player.setListener((p, type, state, move, ponder) -> {
                if (type == EngineEventType.BEST_MOVE)
                    reply.set((String) move);
            });
            List<Move> moves = new ArrayList<>();
            moves.add(e4);
            // The start FEN together with a move list holding e4 puts Black to move, so the engine
            // answers as Black.
            assertTrue(player.think("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", moves,
                    SearchLimits.create(), EngineState3.THINK, false));
            await(() -> reply.get() != null);
            // The reply counts only if its coordinates match a legal move on the board after e4; a
            // null result fails the test.
            assertNotNull(path + " played " + reply.get(), MoveNotation.findByCoordinates(new Board(start, e4, null), reply.get()));
        }
        assertTrue(EngineLogger.stopLogging(context));
        // The log is read only after stopLogging, and it must contain a bestmove line from both
        // engines.
        String log = new String(Files.readAllBytes(new File(EngineLogger.getLogPath()).toPath()));
        assertTrue(log, log.contains("(Stockfish-9-armv7) > bestmove") && log.contains("(" + BUILT_IN + ") > bestmove"));
    }

    @Test
    public void stockfishStopsAtTheDepthLimitWithoutAStop() throws Exception {
        // The listener never sends a stop, so the test passes only if the engine ends its search
        // on its own and reports a best move before the await deadline.
        EnginePlayer player = new EnginePlayer(context, PlayerType.BLACK_PLAYER,
                EngineManager.findDefinition(context, stockfishPath(context)), null, -1, 0, 1, 0, false);
        AtomicReference<Object> reply = new AtomicReference<>();
        player.setListener((p, type, state, move, ponder) -> {
            if (type == EngineEventType.BEST_MOVE)
                reply.set(move);
        });
        // An empty move list leaves the start position, so the engine searches as White.
        assertTrue(player.think("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", new ArrayList<>(),
                SearchLimits.create(), EngineState3.THINK, false));
        await(() -> reply.get() != null);
    }

    @Test
    public void optionReadFromTheEngineIsSavedAndReset() {
        // The built-in engine reports a skill range of 0 to 20. After the value is set to 3 and
        // saved, a fresh lookup returns 3, and after a reset it returns 20 again.
        EngineConfig builtIn = EngineManager.findDefinition(context, BUILT_IN).clone();
        assertEquals(0, builtIn.getMinSkillLevel());
        assertEquals(20, builtIn.getMaxSkillLevel());
        builtIn.getSkillLevelOption().setValue(3);
        assertTrue(EngineManager.saveEngine(context, builtIn));
        assertEquals(3, EngineManager.findDefinition(context, BUILT_IN).getSkillLevel());
        assertTrue(EngineManager.resetEngine(context, builtIn));
        assertEquals(20, EngineManager.findDefinition(context, BUILT_IN).getSkillLevel());
    }
}
