package com.calvelix.chess.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.GameEvent;
import com.calvelix.chess.game2.GameFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A game adds a hint provider and a quick analyser, which need an installed engine. */
    @Before
    public void setUp() {
        EngineManager.installBuiltInEngine(context, 1, false);
    }

    /** The promotion dialog's knight item, handed back to the game as MoveAdapter does, promotes to a knight. */
    @Test
    public void promotionChoiceIsApplied() {
        PrefsHelper.putString(context, R.string.pref_game_promote_action, "ask");
        AbstractChessGame game = new GameFactory(null).createLocalGame(context, "8/4P3/8/8/8/8/k7/4K3 w - - 0 1",
                null, null, false, false, false, 0, 0);
        int[] asked = {-1};
        game.addListener((g, event, cell, unused) -> {
            if (event == GameEvent.CONFIRM_PROMOTION) asked[0] = (Integer) cell;
        });
        game.onCellClicked(MoveNotation.squareIndex("e7"));
        game.onCellClicked(MoveNotation.squareIndex("e8"));
        assertEquals(MoveNotation.squareIndex("e8"), asked[0]);

        AlertDialog dialog = PromotionDialogs.createPromotionDialog(context, game, asked[0],
                (g, cell, type) -> g.handleCellTap(cell, type));
        dialog.show();
        shadowOf(dialog).clickOnItem(3);
        assertTrue(game.getFen(), game.getFen().startsWith("4N3/8/"));
    }
}
