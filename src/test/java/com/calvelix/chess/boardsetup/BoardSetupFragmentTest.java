package com.calvelix.chess.boardsetup;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.paid.activities.PaidMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BoardSetupFragmentTest {

    private static void place(BoardSetupFragment setup, int button, String square) {
        setup.getView().findViewById(button).performClick();
        setup.onMoved(null, MoveNotation.squareIndex(square));
    }

    @Test
    public void aPositionSetUpOnTheBoardStartsANewGame() {
        PaidMainActivity activity = Sections.start();
        BoardSetupFragment setup = (BoardSetupFragment) Sections.show(activity, NavigationItem.BOARD_SETUP);
        View view = setup.getView();
        Sections.menu(setup, R.id.menu_board_setup_clear);
        place(setup, R.id.fragment_board_setup_white_king, "e1");
        place(setup, R.id.fragment_board_setup_white_rook, "h1");
        place(setup, R.id.fragment_board_setup_black_king, "e8");
        ((CheckBox) view.findViewById(R.id.fragment_board_setup_white_king_castle)).setChecked(true);
        view.findViewById(R.id.fragment_board_setup_color_to_move).performClick();

        Sections.menu(setup, R.id.menu_board_setup_new_game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.dialog_new_local_game_random_color)).setChecked(false);
        dialog.findViewById(R.id.dialog_new_local_game_submit_button).performClick();
        Sections.idle();

        assertEquals("4k3/8/8/8/8/8/8/4K2R b K -", activity.getChessController().getCurrentMove().getFen().substring(0, 26));
    }
}
