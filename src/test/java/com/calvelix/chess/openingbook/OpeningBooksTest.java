/*
 * Tests OpeningBooks' static registry under Robolectric, which supplies a real application context
 * and files directory. Three tests call init before reading the current book, while the
 * Polyglot-key test writes its own book file and looks positions up in it directly. Lookups go
 * through getBookEntries with a book and a Board.
 */
package com.calvelix.chess.openingbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.calvelix.chess.engine.EngineState3;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.engine.SearchLimitsBuilder;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.game.Board;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game2.EnginePlayer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpeningBooksTest {

    @Test
    public void builtInBookGivesWeightedMovesForTheStartPosition() throws Exception {
        OpeningBooks.init(RuntimeEnvironment.getApplication());
        List<BookEntry> entries = OpeningBooks.getBookEntries(OpeningBooks.getCurrentBook(), new Board(null, null));

        assertEquals(3, entries.size());
        assertEquals("e2e4", entries.get(0).getMove().getCoordinates());
        // Weights come back as shares of the position's total. With 7/11 and 3/11 here, c2c4 keeps
        // 1/11 if the shares sum to one, and the entries run from the heaviest move down.
        assertEquals(7 / 11.0, entries.get(0).getWeight(), 1e-9);
        assertEquals("d2d4", entries.get(1).getMove().getCoordinates());
        assertEquals(3 / 11.0, entries.get(1).getWeight(), 1e-9);
        assertEquals("c2c4", entries.get(2).getMove().getCoordinates());
    }

    /**
     * Keys as the Polyglot tool writes them: en passant counts when a pawn can take, castling is
     * stored as the king taking its rook.
     */
    @Test
    public void findsEnPassantAndCastlingEntriesByTheirPolyglotKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "test.bin");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // A Polyglot record is 16 big-endian bytes, as DataOutputStream writes them: an 8-byte
            // position key, a 2-byte move, a 2-byte weight and a 4-byte learn field left at zero.
            out.writeLong(0x22A48B5A8E47FF78L);
            // The to-square sits in bits 0-5 and the from-square in bits 6-11, with squares
            // counted from a1 = 0 along each rank. So 36 is e5, 45 is f6, and (36 << 6) | 45 =
            // 2349 encodes e5xf6.
            out.writeShort((36 << 6) | 45);
            out.writeShort(1);
            out.writeInt(0);
            out.writeLong(0xB663577DF5F241BBL);
            // From e1 (4) to h1 (7) gives (4 << 6) | 7 = 263, which is the king moving onto its
            // own rook.
            out.writeShort((4 << 6) | 7);
            out.writeShort(1);
            out.writeInt(0);
        }
        OpeningBook book = new OpeningBook(BookSource.SD_CARD, file.getPath(), "test");

        Move enPassant = OpeningBooks.getBookEntries(book,
                new Board("rnbqkbnr/ppp1p1pp/8/3pPp2/8/8/PPPP1PPP/RNBQKBNR w KQkq f6 0 3", null, null)).get(0).getMove();
        assertEquals(MoveType.EN_PASSANT, enPassant.getMoveType());
        Move castle = OpeningBooks.getBookEntries(book,
                new Board("r1bqk1nr/pppp1ppp/2n5/2b1p3/2B1P3/5N2/PPPP1PPP/RNBQK2R w KQkq - 4 4", null, null)).get(0).getMove();
        assertEquals(MoveType.KING_SIDE_CASTLE, castle.getMoveType());
        assertEquals("e1g1", castle.getCoordinates());
    }

    @Test
    public void registeredBookIsReadBackAndUnregisteringTheCurrentBookSelectsAnother() {
        Context context = RuntimeEnvironment.getApplication();
        OpeningBooks.init(context);
        OpeningBook builtIn = OpeningBooks.getCurrentBook();
        OpeningBooks.registerBook(context, new OpeningBook(BookSource.SD_CARD, "/sdcard/mine.bin", "Mine"));

        // A second init reloads what registerBook stored, as a fresh start would, and the
        // registered book then comes back as the current one.
        OpeningBooks.init(context);
        OpeningBook mine = OpeningBooks.findBookByPath(context, "/sdcard/mine.bin");
        assertEquals(mine, OpeningBooks.getCurrentBook());
        assertEquals(2, OpeningBooks.getBooks(context).size());

        OpeningBooks.unregisterBook(context, mine, false);
        // Removing the current book returns the selection to the book that was current before
        // registering.
        assertEquals(builtIn, OpeningBooks.getCurrentBook());
        assertEquals(1, OpeningBooks.getBooks(context).size());
    }

    @Test
    public void enginePlayerTakesABookMoveWithoutSearching() {
        Context context = RuntimeEnvironment.getApplication();
        OpeningBooks.init(context);
        // Nothing runs at this engine path, so the move has to come from the book.
        EnginePlayer player = new EnginePlayer(context, PlayerType.WHITE_PLAYER,
                new EngineConfig("/no/engine"), OpeningBooks.getCurrentBook());
        List<Object> played = new ArrayList<>();
        player.setListener((p, type, oldState, move, ponder) -> played.add(move));

        assertTrue(player.think("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1",
                new ArrayList<>(), new SearchLimitsBuilder(), EngineState3.THINK, false));
        // Runs the tasks queued on the main looper, so a listener call posted there has happened
        // before played is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Arrays.asList("e2e4", "d2d4", "c2c4").contains(played.get(0)));
    }
}
