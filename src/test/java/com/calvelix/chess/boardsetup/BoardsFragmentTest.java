package com.calvelix.chess.boardsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.engine.EnginesTest;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game2.AbstractChessGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BoardsFragmentTest {
    static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    @Test
    public void newGameAgainstTheEngineAndATakebackFromTheBoardMenu() throws Exception {
        BoardsFragment boards = (BoardsFragment) Sections.show(Sections.start(), NavigationItem.BOARDS);
        AbstractChessGame before = boards.permissions.getCurrentMove();
        Toolbar toolbar = boards.getView().findViewById(R.id.board_secondary_menu);
        Menu menu = toolbar.getMenu();

        menu.performIdentifierAction(R.id.menu_board_new_game, 0);
        menu.findItem(R.id.menu_board_new_game).getSubMenu().performIdentifierAction(R.id.submenu_board_new_local_game, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.dialog_new_local_game_random_color)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.dialog_new_local_game_black_max_think_time)).setText("1");
        dialog.findViewById(R.id.dialog_new_local_game_submit_button).performClick();
        Sections.idle();

        AbstractChessGame game = boards.permissions.getCurrentMove();
        assertNotSame(before, game);
        game.onCellClicked(MoveNotation.squareIndex("e2"));
        game.onCellClicked(MoveNotation.squareIndex("e4"));
        EnginesTest.await(() -> game.getPosition().getMovesPlayed() == 2);

        // While the engine thinks, only the human's move is taken back; otherwise the engine's too.
        game.onCellClicked(MoveNotation.squareIndex("d2"));
        game.onCellClicked(MoveNotation.squareIndex("d4"));
        menu.performIdentifierAction(R.id.menu_board_takeback_move, 0);
        Thread.sleep(1500);
        Sections.idle();
        assertEquals(2, game.getPosition().getMovesPlayed());
        menu.performIdentifierAction(R.id.menu_board_takeback_move, 0);
        Sections.idle();
        assertEquals(START, game.getFen());
    }

    @Test
    public void layoutDialogShowsAndHidesThePlayerTimesAtOnce() {
        BoardsFragment boards = (BoardsFragment) Sections.show(Sections.start(), NavigationItem.BOARDS);
        Menu menu = ((Toolbar) boards.getView().findViewById(R.id.board_secondary_menu)).getMenu();
        menu.performIdentifierAction(R.id.menu_board_configure, 0);
        menu.findItem(R.id.menu_board_configure).getSubMenu().performIdentifierAction(R.id.submenu_board_configure_layout, 0);
        CheckBox times = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_canvas_layout_show_player_times);
        times.setChecked(false);
        Sections.idle();
        assertEquals(View.GONE, boards.getView().findViewById(R.id.game_timer).getVisibility());
        times.setChecked(true);
        Sections.idle();
        assertEquals(View.VISIBLE, boards.getView().findViewById(R.id.game_timer).getVisibility());
    }
}
