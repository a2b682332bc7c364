/*
 * Checks the opening library lookup: after loading the library from the application, it plays e4,
 * e5 and Nf3 from the start position and expects the position found for that move list to carry
 * the name King's Knight Opening.
 */
package com.calvelix.chess.eco;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calvelix.chess.game.Board;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcoLibraryManagerTest {

    @Test
    public void namesTheOpeningAfterE4E5Nf3() {
        EcoLibraryManager.loadLibrary(RuntimeEnvironment.getApplication());
        Board board = new Board(null, null);
        List<Move> moves = new ArrayList<>();
        for (String san : new String[]{"e4", "e5", "Nf3"}) {
            Move move = MoveNotation.parseSan(board, san);
            moves.add(move);
            // Each parsed move is applied to a new board built from the previous one, so the next
            // SAN move is read in the position where it is played.
            board = new Board(board, move, null);
        }

        ECOPosition position = EcoLibraryManager.findPosition(moves);
        assertEquals("King's Knight Opening", ((EcoOpeningInfo) position).getName());
    }
}
