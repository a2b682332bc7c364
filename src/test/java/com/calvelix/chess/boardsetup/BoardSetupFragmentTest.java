/*
 * Builds a position on the board-setup screen piece by piece and starts a local game from it, then
 * checks the game's FEN. The position is then sent back through the board's share menu, and the
 * test checks that the setup editor shows the same FEN. The Sections helpers start the activity,
 * switch sections and drain pending work.
 */
package com.calvelix.chess.boardsetup;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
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
        // Clicking a piece button picks the piece, and onMoved with that square's index drops it
        // there.
        setup.getView().findViewById(button).performClick();
        setup.onMoved(null, MoveNotation.squareIndex(square));
    }

    @Test
    public void aPositionSetUpOnTheBoardStartsANewGame() {
        PaidMainActivity activity = Sections.start();
        BoardSetupFragment setup = (BoardSetupFragment) Sections.show(activity, NavigationItem.BOARD_SETUP);
        View view = setup.getView();
        // The board is cleared first so only the three placed pieces remain.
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

        String fen = activity.getChessController().getActiveGame().getFen();
        assertEquals("4k3/8/8/8/8/8/8/4K2R b K -", fen.substring(0, 26));

        // The game's position goes back to the set-up screen from the board's share menu.
        BoardsFragment boards = (BoardsFragment) Sections.content(activity);
        Menu menu = ((Toolbar) boards.getView().findViewById(R.id.board_secondary_menu)).getMenu();
        menu.performIdentifierAction(R.id.menu_board_share_game, 0);
        // The parent item is performed first, then the edit-position entry on its submenu.
        menu.findItem(R.id.menu_board_share_game).getSubMenu().performIdentifierAction(R.id.submenu_board_share_edit_position, 0);
        Sections.idle();
        // After the action the content is a board-setup fragment again, and its editor holds the
        // same FEN as the game.
        assertEquals(fen, ((BoardSetupFragment) Sections.content(activity)).editor.getFen());
    }
}
