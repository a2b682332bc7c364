/*
 * Checks legal move generation with perft, which counts the leaf positions reached by every
 * sequence of legal moves down to a fixed depth, and checks that SAN is written and parsed back.
 * perft builds a new Board for each legal move, so no move ever has to be undone.
 */
package com.calvelix.chess.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LegalMoveGeneratorTest {

    private static long perft(Board board, int depth) {
        // At depth 0 the position itself counts as one leaf, so depth 1 returns the number of
        // legal moves: 20 from the start position.
        if (depth == 0) {
            return 1;
        }
        long nodes = 0;
        for (Move move : board.getLegalMoves()) {
            nodes += perft(new Board(board, move, null), depth - 1);
        }
        return nodes;
    }

    @Test
    public void countsFromTheStartPosition() {
        assertEquals(20, perft(new Board((ChessClock) null, null), 1));
        assertEquals(8902, perft(new Board((ChessClock) null, null), 3));
    }

    @Test
    public void countsWithCastlingEnPassantAndPromotion() {
        // Castling both ways, en passant after b2-b4/g2-g4 pushes next to Black's pawns.
        assertEquals(2039, perft(new Board("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1", null, null), 2));
        // Promotions with and without capture, and a pinned en passant capture.
        assertEquals(264, perft(new Board("r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1", null, null), 2));
        assertEquals(2812, perft(new Board("8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1", null, null), 3));
    }

    @Test
    public void sanIsWrittenAndParsedBack() {
        Board board = new Board("r3k3/1P6/8/8/8/8/8/4K3 w - - 0 1", null, null);
        // The written form adds the "=" and the check sign even when the input leaves out the
        // check sign; "b8N" reads as b8=N.
        assertEquals("bxa8=Q+", MoveNotation.parseSan(board, "bxa8=Q").getSan());
        assertEquals("b8=N", MoveNotation.parseSan(board, "b8N").getSan());
        // A pawn reaching the last rank with no piece named gives null. Likewise, "Nd2" gives null
        // because the knights on b1 and f3 can both reach d2.
        assertNull(MoveNotation.parseSan(board, "b8"));
        Board knights = new Board("4k3/8/8/8/8/5N2/8/1N2K3 w - - 0 1", null, null);
        assertEquals("Nbd2", MoveNotation.parseSan(knights, "Nbd2").getSan());
        assertNull(MoveNotation.parseSan(knights, "Nd2"));
        Board mate = new Board("6k1/5ppp/8/8/8/8/8/R3K3 w Q - 0 1", null, null);
        assertEquals("Ra8#", MoveNotation.parseSan(mate, "Ra8").getSan());
        assertEquals("O-O-O+", MoveNotation.parseSan(new Board("3k4/8/8/8/8/8/8/R3K3 w Q - 0 1", null, null), "O-O-O+").getSan());
        assertEquals(GameStatus.CHECKMATE, new Board(mate, MoveNotation.parseSan(mate, "Ra8"), null).getStatus());
    }
}
