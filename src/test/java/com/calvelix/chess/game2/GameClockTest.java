/*
 * Plays e4 and e5 by tapping squares in a clocked local game, then advances the main looper by 30
 * seconds. At that point the game is still open and White, to move, has about 30000 ms left. After
 * 31 more seconds, the game ends by time forfeit and counts as a loss for White.
 */
package com.calvelix.chess.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.game.GameEndReason;
import com.calvelix.chess.game.GameResult;
import com.calvelix.chess.game.MoveNotation;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Instrumenting game2 lets the looper clock drive the sessions' System.currentTimeMillis.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.calvelix.chess.game2")
public class GameClockTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        EngineManager.shutdown();
    }

    @Test
    public void runningOutOfTimeLosesTheGame() {
        // The engine manager is started inside the test and shut down in tearDown.
        EngineManager.startEngineManager(context);
        AbstractChessGame game = new GameFactory(null).createLocalGame(context, null, null, null, false, true, false, 1, 0);
        for (String square : new String[] {"e2", "e4", "e7", "e5"}) {
            game.onCellClicked(MoveNotation.squareIndex(square));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(game.isComplete());
        // The last argument is a tolerance of 1000 ms around 30000.
        assertEquals(30000, game.getWhiteTimeRemaining(), 1000);
        // These 31 seconds take White past zero, as the forfeit assertions below show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(GameEndReason.FORFEIT_TIME, game.getResultType());
        assertEquals(GameResult.LOSS, game.getWhiteScore());
    }
}
