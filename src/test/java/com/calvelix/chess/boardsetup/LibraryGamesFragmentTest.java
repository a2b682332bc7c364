/*
 * Loads a two-game PGN file as a new library through the libraries section, then opens the file's
 * second game. The file is written to a JUnit temporary folder. The section's load item starts a
 * file picker, which is answered with the file's path, and the name dialog's add button creates
 * the library. Once the list shows both games, the second is selected and opened from the menu,
 * and the active game's white player must come from the second game's headers.
 */
package com.calvelix.chess.boardsetup;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.paid.activities.PaidMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class LibraryGamesFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pgnFileAddedAsLibraryAndItsSecondGameOpened() throws Exception {
        File pgn = folder.newFile("two.pgn");
        try (FileWriter w = new FileWriter(pgn)) {
            // Two games are separated by a blank line, and only the second has White "Gamma", so
            // the final assertion tells which game was opened.
            w.write("[Event \"First\"]\n[White \"Alpha\"]\n[Black \"Beta\"]\n[Result \"1-0\"]\n\n1. e4 e5 1-0\n\n"
                    + "[Event \"Second\"]\n[White \"Gamma\"]\n[Black \"Delta\"]\n[Result \"1/2-1/2\"]\n\n1. d4 d5 1/2-1/2\n");
        }
        PaidMainActivity activity = Sections.start();
        // Opening a PGN game is a licensed action: the test sets the controller's licence flag.
        activity.getChessController().setKeepScreenOn(true);
        LibraryGamesFragment library = (LibraryGamesFragment) Sections.show(activity, NavigationItem.LIBRARIES);

        Sections.menu(library, R.id.menu_game_library_load);
        // answer returns the intent that the section started, so this checks that the picker was
        // asked for the pgn extension.
        assertEquals("pgn", Sections.answer(activity, Sections.FILES + "RETURN_FILE", pgn.getPath())
                .getStringExtra(Sections.FILES + "EXTENSION"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_new_game_library_name)).setText("Two games");
        dialog.findViewById(R.id.dialog_new_game_library_add_button).performClick();
        Sections.idle();
        // The new library is shown in a fresh section.
        library = (LibraryGamesFragment) Sections.content(activity);
        ListView list = library.getView().findViewById(R.id.game_library_list_view);
        // The games can reach the list after the looper is idle, so the count is polled up to 100
        // times at 50 ms each, about five seconds in all.
        for (int i = 0; i < 100 && list.getCount() < 2; i++) {
            Thread.sleep(50);
            Sections.idle();
        }
        assertEquals(2, list.getCount());

        // Positions are zero-based, so position 1 selects the second game.
        list.performItemClick(null, 1, 1);
        Sections.menu(library, R.id.menu_game_library_open);
        assertEquals("Gamma", activity.getChessController().getActiveGame().getWhitePlayerName());
    }
}
