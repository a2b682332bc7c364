/*
 * Represents a chess position as a 64-entry square array indexed rank * 8 + file (a1 = 0, h1 = 7,
 * a8 = 56), with a per-piece index of occupied squares, castling bits, an en passant square,
 * clocks and counters, and links positions into a tree of games and variations. A root board comes
 * from a FEN string, a saved BoardState or a deep copy. Each child is built from a parent and a
 * Move: it copies the parent's squares, applies the move, logs each square edit as a BoardChange
 * and recomputes the Zobrist key from scratch. Legal moves, check and game status are answered by
 * a LegalMoveGenerator holding this board, and toFen and toState turn a position back into text or
 * a state object.
 */
package com.calvelix.chess.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class Board {
    private static final Logger logger = Logger.getLogger(Board.class.getSimpleName());

    /**
     * Accepts eight slash-separated groups of piece letters and digits, a side field of b, w or -,
     * a castling field of up to four letters or -, an en passant square on rank 3 or 6 or -, and
     * two numbers, with optional whitespace around the whole string.
     */
    private static final Pattern fenPattern = Pattern.compile("\\s*([rnbqkpRNBQKP1-8]+\\/){7}([rnbqkpRNBQKP1-8]+)\\s[bw-]\\s(([a-hkqA-HKQ]{1,4})|(-))\\s(([a-h][36])|(-))\\s\\d+\\s\\d+\\s*");

    /**
     * Continuation positions; index 0 is the line that getMainLine and getNextMove follow. The
     * copy and state constructors rebuild this list, but the move constructor does not add the new
     * board to its parent's list.
     */
    private List<Board> children = new ArrayList<>();
    /**
     * Occupant of each square, Piece.NONE when empty; index = rank * 8 + file, so e1 is 4 and e8
     * is 60.
     */
    private Piece[] squares = new Piece[64];
    /**
     * For each Piece value, the square indices holding it. reset creates a list for every Piece
     * value, so a lookup by piece returns a list after construction; isValid cross-checks it
     * against squares.
     */
    private Map<Piece, List<Integer>> piecePositions;
    /**
     * Square edits that turned the parent's position into this one, in the order applied: the
     * mover's move or promotion first, then any capture removal, then any castling rook move.
     */
    private List<BoardChange> pieceChanges;
    /**
     * Created with this board in every constructor; all move, check and status queries go through
     * it.
     */
    private LegalMoveGenerator moveGenerator;
    // Bits: 1 = white king side, 2 = white queen side, 4 = black king side, 8 = black queen side.
    protected int castlingRights;
    /**
     * Square a pawn just passed over with a double push (20, e3, after e2-e4), or -1 when there is
     * none; reset alone leaves it 0, which the FEN and move constructors overwrite.
     */
    protected int enPassantSquare;
    /**
     * Half-moves since the last capture, promotion or pawn move, as in the fifth FEN field.
     */
    protected int halfmoveClock;

    /**
     * Hash of squares, castling bits, side to move and en passant file; computed in the FEN and
     * move constructors, taken as-is from a copied board or a BoardState.
     */
    protected long zobristKey;
    /**
     * Half-moves since the game start: 0 with white to move on move 1, 1 with black to move on
     * move 1.
     */
    protected int plyCount;
    protected Side sideToMove;
    /**
     * The FEN constructor stores the given clock objects; copies and children get new ChessClock
     * copies unless a clock is passed in.
     */
    private ChessClock whitePlayer;
    private ChessClock blackPlayer;
    /**
     * Move that produced this board from parent; null for a root.
     */
    private Move lastMove;
    /**
     * Filled by the first getLegalMoves call; null until then.
     */
    private Set<Move> legalMoves;

    /**
     * Position this one was reached from; null for a root and for a board made by the copy
     * constructor, which does not copy this link.
     */
    private Board parent;

    /**
     * Deep copy: squares, counters, clocks, last move, cached legal moves, recorded changes and
     * the whole child subtree are copied, each child re-parented to the new board, while parent
     * stays null so the copy acts as a root.
     */
    public Board(Board clone) {
        moveGenerator = new LegalMoveGenerator(this);
        piecePositions = new HashMap<>();
        pieceChanges = new ArrayList<>();

        reset();
        for (int sq = 0; sq < 64; ++sq) {
            // This will rebuild the index, which should already be built exactly the
            // same, but this is the easiest way to rigorously ensure a full clone
            // of this object that is independent of the original in every way.
            setPiece(sq, clone.squares[sq]);
        }
        // Copied after the squares because reset zeroed them.
        this.castlingRights = clone.castlingRights;
        this.enPassantSquare = clone.enPassantSquare;
        this.halfmoveClock = clone.halfmoveClock;
        // The key is copied, not recomputed, so it equals the source's key.
        this.zobristKey = clone.zobristKey;
        this.plyCount = clone.plyCount;
        this.sideToMove = clone.sideToMove;

        if (clone.whitePlayer != null) {
            this.whitePlayer = new ChessClock(clone.whitePlayer);
        }

        if (clone.blackPlayer != null) {
            this.blackPlayer = new ChessClock(clone.blackPlayer);
        }

        if (clone.lastMove != null) {
            this.lastMove = new Move(clone.lastMove);
        }

        if (clone.legalMoves != null) {
            // Moves are copied one by one so this cache shares no Move objects with the source.
            this.legalMoves = new HashSet<>();
            for (Move move : clone.legalMoves) {
                this.legalMoves.add(new Move(move));
            }
        }

        if (clone.children != null) {
            for (Board child : clone.children) {
                // Recursive: each child's own children are copied by this same constructor.
                Board c = new Board(child);
                c.parent = this;
                children.add(c);
            }
        }

        if (clone.getPieceChanges() != null) {
            for (BoardChange change : clone.getPieceChanges()) {
                this.pieceChanges.add(new BoardChange(change));
            }
        }
    }

    /**
     * Builds the position after move is played from parent. After copying the parent's squares it
     * edits squares and piecePositions directly, not through setPiece, derives castling rights, en
     * passant square, ply count, side to move and halfmove clock from the parent, and logs every
     * edit in pieceChanges.
     */
    protected Board(final Board parent, final Move move) {
        moveGenerator = new LegalMoveGenerator(this);
        piecePositions = new HashMap<>();
        pieceChanges = new ArrayList<>();

        reset();
        this.parent = parent;
        this.lastMove = move;

        // Copying through setPiece onto the freshly reset board makes piecePositions match the
        // parent's squares before the move is applied.
        for (int sq = 0; sq < 64; ++sq) {
            this.setPiece(sq, parent.squares[sq]);
        }

        int from = move.getFromSquare();
        int to = move.getToSquare();
        Piece movedPiece = move.getPiece();
        Piece capturedPiece = move.getCapturedPiece();
        MoveType moveType = move.getMoveType();
        // An en passant capture takes a pawn that is not on the destination square, so it is kept
        // out of this flag and handled in its own branch below.
        boolean isCapture = capturedPiece != Piece.NONE && moveType != MoveType.EN_PASSANT;
        boolean isPromoteKnight = moveType == MoveType.PROMOTE_KNIGHT;
        boolean isPromoteRook = moveType == MoveType.PROMOTE_ROOK;
        boolean isPromoteBishop = moveType == MoveType.PROMOTE_BISHOP;
        boolean isPromoteQueen = moveType == MoveType.PROMOTE_QUEEN;

        // The mover's index leaves its own list here; the destination entry is added per case
        // below.
        this.squares[from] = Piece.NONE;
        piecePositions.get(movedPiece).remove((Integer) from);

        // Start from the parent's rights; the branches below only clear bits.
        this.castlingRights = parent.castlingRights;

        // For each promotion the pawn's index was already dropped at from, the promoted piece of
        // the pawn's colour lands on to and joins its own list, and one change entry names both
        // pieces.
        if (isPromoteKnight) {
            // promotion
            Piece promotedPiece;
            if (movedPiece.isWhite()) {
                promotedPiece = Piece.WHITE_KNIGHT;
            } else {
                promotedPiece = Piece.BLACK_KNIGHT;
            }
            this.squares[to] = promotedPiece;
            piecePositions.get(promotedPiece).add(to);
            pieceChanges.add(BoardChange.change(from, to, movedPiece, promotedPiece));
        } else if (isPromoteRook) {
            // promotion
            Piece promotedPiece;
            if (movedPiece.isWhite()) {
                promotedPiece = Piece.WHITE_ROOK;
            } else {
                promotedPiece = Piece.BLACK_ROOK;
            }
            this.squares[to] = promotedPiece;
            piecePositions.get(promotedPiece).add(to);
            pieceChanges.add(BoardChange.change(from, to, movedPiece, promotedPiece));
        } else if (isPromoteBishop) {
            // promotion
            Piece promotedPiece;
            if (movedPiece.isWhite()) {
                promotedPiece = Piece.WHITE_BISHOP;
            } else {
                promotedPiece = Piece.BLACK_BISHOP;
            }
            this.squares[to] = promotedPiece;
            piecePositions.get(promotedPiece).add(to);
            pieceChanges.add(BoardChange.change(from, to, movedPiece, promotedPiece));
        } else if (isPromoteQueen) {
            // promotion
            Piece promotedPiece;
            if (movedPiece.isWhite()) {
                promotedPiece = Piece.WHITE_QUEEN;
            } else {
                promotedPiece = Piece.BLACK_QUEEN;
            }
            this.squares[to] = promotedPiece;
            piecePositions.get(promotedPiece).add(to);
            pieceChanges.add(BoardChange.change(from, to, movedPiece, promotedPiece));
        } else {
            this.squares[to] = movedPiece;
            piecePositions.get(movedPiece).add(to);
            pieceChanges.add(BoardChange.move(from, to, movedPiece));
        }

        // squares[to] already holds the mover, so only the captured piece's index list needs
        // updating.
        if (isCapture) {
            piecePositions.get(capturedPiece).remove((Integer) to);
            pieceChanges.add(BoardChange.remove(to, capturedPiece));
        }

        // The captured pawn sits one rank behind the destination: white taking on d6 (43) removes
        // the black pawn on d5 (35); black taking on e3 (20) removes the white pawn on e4 (28).
        if (moveType == MoveType.EN_PASSANT) {
            // Remove the pawn that is captured en passant.
            if (movedPiece == Piece.WHITE_PAWN) {
                this.squares[to - 8] = Piece.NONE;
                piecePositions.get(Piece.BLACK_PAWN).remove((Integer) (to - 8));
                pieceChanges.add(BoardChange.remove(to - 8, Piece.BLACK_PAWN));
            } else {
                this.squares[to + 8] = Piece.NONE;
                piecePositions.get(Piece.WHITE_PAWN).remove((Integer) (to + 8));
                pieceChanges.add(BoardChange.remove(to + 8, Piece.WHITE_PAWN));
            }
        } else if (moveType == MoveType.KING_SIDE_CASTLE || moveType == MoveType.QUEEN_SIDE_CASTLE) {
            // Move the castling rook.
            int rookFrom = castleRookFrom(parent.sideToMove, moveType);
            int rookTo = castleRookTo(parent.sideToMove, moveType);
            // The king was moved by the general branch above; only the rook moves here, e.g. white
            // king side takes it from h1 (7) to f1 (5).
            this.squares[rookTo] = this.squares[rookFrom];
            this.squares[rookFrom] = Piece.NONE;
            if (parent.sideToMove == Side.WHITE) {
                piecePositions.get(Piece.WHITE_ROOK).remove((Integer) rookFrom);
                piecePositions.get(Piece.WHITE_ROOK).add(rookTo);
                pieceChanges.add(BoardChange.move(rookFrom, rookTo, Piece.WHITE_ROOK));
            } else {
                piecePositions.get(Piece.BLACK_ROOK).remove((Integer) rookFrom);
                piecePositions.get(Piece.BLACK_ROOK).add(rookTo);
                pieceChanges.add(BoardChange.move(rookFrom, rookTo, Piece.BLACK_ROOK));
            }

            // clear both castling rights for the side-to-move
            if (parent.sideToMove == Side.WHITE) {
                this.castlingRights &= ~(1 | 2);
            } else {
                this.castlingRights &= ~(4 | 8);
            }
        } else {
            // Determine if the moved or captured pieces affect castling rights.
            if (movedPiece == Piece.WHITE_KING) {
                this.castlingRights &= ~(1 | 2);
            }
            if (movedPiece == Piece.BLACK_KING) {
                this.castlingRights &= ~(4 | 8);
            }
            // A rook leaving its home corner, or captured on it, removes castling on that side: h1
            // = 7 and a1 = 0 for white, h8 = 63 and a8 = 56 for black. Testing the captured piece
            // covers a rook taken before it ever moved.
            if ((movedPiece == Piece.WHITE_ROOK && from == 7) || (capturedPiece == Piece.WHITE_ROOK && to == 7)) {
                this.castlingRights &= ~1;
            }
            if ((movedPiece == Piece.WHITE_ROOK && from == 0) || (capturedPiece == Piece.WHITE_ROOK && to == 0)) {
                this.castlingRights &= ~2;
            }
            if ((movedPiece == Piece.BLACK_ROOK && from == 63) || (capturedPiece == Piece.BLACK_ROOK && to == 63)) {
                this.castlingRights &= ~4;
            }
            if ((movedPiece == Piece.BLACK_ROOK && from == 56) || (capturedPiece == Piece.BLACK_ROOK && to == 56)) {
                this.castlingRights &= ~8;
            }
        }

        this.plyCount = parent.plyCount + 1;
        // After a double push the en passant square is the one skipped: white from e2 (12) gives
        // 20 (e3), black from e7 (52) gives 44 (e6); any other move sets -1.
        if (moveType == MoveType.PAWN_DOUBLE_PUSH) {
            if (parent.sideToMove == Side.WHITE) {
                this.enPassantSquare = from + 8;
            } else {
                this.enPassantSquare = from - 8;
            }
        } else {
            this.enPassantSquare = -1;
        }
        this.sideToMove = parent.sideToMove == Side.WHITE ? Side.BLACK : Side.WHITE;
        // Computed after side to move, castling rights and en passant square are set, since
        // computeZobristKey reads all three.
        this.zobristKey = this.computeZobristKey();

        // Captures, promotions and pawn moves reset the clock. An en passant capture resets it
        // through the pawn test, not through isCapture.
        if (isCapture || moveType.isPromotion() || movedPiece == Piece.WHITE_PAWN || movedPiece == Piece.BLACK_PAWN) {
            // zero the half-move clock
            this.halfmoveClock = 0;
        } else {
            // increment the half-move clock
            this.halfmoveClock = parent.halfmoveClock + 1;
        }
    }

    /**
     * Restores a board from a saved state, rebuilding the piece index from its squares and copying
     * the stored key, counters, last move, clocks, changes and the whole child subtree; legal
     * moves start uncached and parent stays null.
     */
    public Board(BoardState boardState) {
        moveGenerator = new LegalMoveGenerator(this);
        piecePositions = new HashMap<>();
        pieceChanges = new ArrayList<>();

        reset();
        Piece[] sqrs = boardState.getSquares();
        for (int sq = 0; sq < 64; ++sq) {
            setPiece(sq, sqrs[sq]);
        }
        this.castlingRights = boardState.getCastlingRights();
        this.enPassantSquare = boardState.getEnPassantSquare();
        // The stored key is taken rather than recomputed.
        this.zobristKey = boardState.getZobristKey();
        this.halfmoveClock = boardState.getHalfmoveClock();
        this.plyCount = boardState.getPlyCount();
        this.sideToMove = boardState.getSideToMove();

        if (boardState.getLastMove() != null) {
            this.lastMove = new Move(boardState.getLastMove());
        }

        if (boardState.getWhiteClock() != null) {
            this.whitePlayer = new ChessClock(boardState.getWhiteClock());
        }

        if (boardState.getBlackClock() != null) {
            this.blackPlayer = new ChessClock(boardState.getBlackClock());
        }

        if (boardState.getChildren() != null) {
            for (BoardState child : boardState.getChildren()) {
                Board c = new Board(child);
                c.parent = this;
                children.add(c);
            }
        }

        if (boardState.getPieceChanges() != null) {
            for (BoardChange change : boardState.getPieceChanges()) {
                this.pieceChanges.add(new BoardChange(change));
            }
        }
    }

    /**
     * Parses fen first, then keeps the given clock objects themselves, not copies; loadFen throws
     * a RuntimeException for a string that fails the pattern or lacks exactly one king per side.
     */
    public Board(String fen, ChessClock whitePlayer, ChessClock blackPlayer) {
        moveGenerator = new LegalMoveGenerator(this);
        piecePositions = new HashMap<>();
        pieceChanges = new ArrayList<>();

        loadFen(fen);
        this.whitePlayer = whitePlayer;
        this.blackPlayer = blackPlayer;
    }

    /**
     * Starts from the standard initial position.
     */
    public Board(ChessClock whitePlayer, ChessClock blackPlayer) {
        this("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", whitePlayer, blackPlayer);
    }

    /**
     * Child board whose side-to-move clock is clock when given; the other clock, and the mover's
     * when clock is null, is a copy of the parent's, or null if the parent has none.
     */
    public Board(final Board parent, final Move move, final ChessClock clock) {
        this(parent, move);

        // Handle the case where the player to move initiated this move and provided their clock.
        if (parent.getSideToMove() == Side.WHITE) {
            this.whitePlayer = clock != null ? clock : parent.whitePlayer != null ? new ChessClock(parent.whitePlayer) : null;
            this.blackPlayer = parent.blackPlayer != null ? new ChessClock(parent.blackPlayer) : null;
        } else {
            this.whitePlayer = parent.whitePlayer != null ? new ChessClock(parent.whitePlayer) : null;
            this.blackPlayer = clock != null ? clock : parent.blackPlayer != null ? new ChessClock(parent.blackPlayer) : null;
        }
    }

    /**
     * Child board using each given clock, falling back to a copy of the parent's clock, or null,
     * when an argument is null.
     */
    public Board(final Board parent, final Move move, final ChessClock whitePlayer, final ChessClock blackPlayer) {
        this(parent, move);

        // Use the provided clocks, or copies of the parent's clocks where none is given.
        this.whitePlayer = whitePlayer != null ? whitePlayer : parent.whitePlayer != null ? new ChessClock(parent.whitePlayer) : null;
        this.blackPlayer = blackPlayer != null ? blackPlayer : parent.blackPlayer != null ? new ChessClock(parent.blackPlayer) : null;
    }

    public Board getParent() {
        return this.parent;
    }

    public List<Board> getChildren() {
        return this.children;
    }

    public Piece pieceAt(int sq) {
        return this.squares[sq];
    }

    /**
     * Returns the index's own list, so changing it changes this board's index; the empty fallback
     * is a new unattached list.
     */
    public List<Integer> getPositionsOf(Piece piece) {
        if (piecePositions.containsKey(piece) && piecePositions.get(piece) != null) {
            return piecePositions.get(piece);
        }
        return new ArrayList<>();
    }

    public ChessClock getWhiteClock() {
        return whitePlayer;
    }

    public ChessClock getBlackClock() {
        return blackPlayer;
    }


    public int getCastlingRights() {
        return castlingRights;
    }

    public int getEnPassantSquare() {
        return enPassantSquare;
    }

    public int getHalfmoveClock() {
        return halfmoveClock;
    }

    public long getZobristKey() {
        return zobristKey;
    }

    public Move getLastMove() {
        return lastMove;
    }

    public int getPlyCount() {
        return plyCount;
    }

    public Side getSideToMove() {
        return sideToMove;
    }

    public boolean canCastleWhiteKingside() { return (getCastlingRights() & 1) != 0; }

    public boolean canCastleWhiteQueenside() { return (getCastlingRights() & 2) != 0; }

    public boolean canCastleBlackKingside() { return (getCastlingRights() & 4) != 0; }

    public boolean canCastleBlackQueenside() { return (getCastlingRights() & 8) != 0; }

    /**
     * Live list; callers that change it change this board's record.
     */
    public List<BoardChange> getPieceChanges() {
        return pieceChanges;
    }

    /**
     * Builds a new list holding the inverse of each recorded change, in the same order as
     * recorded.
     */
    public List<BoardChange> getPieceChangesCopy() {
        List<BoardChange> copy = new ArrayList<>();
        for (BoardChange bc : this.pieceChanges) {
            copy.add(bc.inverse());
        }
        return copy;
    }

    /**
     * Recurses up to the root and appends each board's lastMove on the way back, so the list runs
     * from the first move to the one that produced this board; the root adds nothing and every
     * call returns a new list.
     */
    public List<Move> getMoveHistory() {
        if (this.parent != null) {
            List<Move> history = this.parent.getMoveHistory();
            if (this.lastMove != null) {
                history.add(this.lastMove);
            }
            return history;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Follows first children from this board down to a leaf, collecting the move that reached
     * each; empty when this board has no children.
     */
    public List<Move> getMainLine() {
        List<Move> line = new ArrayList<>();
        Board leaf = this;
        do {
            if (leaf.getChildren().size() > 0) {
                leaf = leaf.getChildren().get(0);
                line.add(leaf.getLastMove());
            } else {
                leaf = null;
            }
        } while (leaf != null);

        return line;
    }

    /**
     * The move of the first child, or null at a leaf.
     */
    public Move getNextMove() {
        if (children.size() > 0) {
            return children.get(0).lastMove;
        }
        return null;
    }

    // Verify internals match.
    public boolean isValid() {
        for (int i=0; i<8; i++) {
            for (int j=0; j<8; j++) {
                Integer tileIndex = i*8 + j;
                Piece p = squares[tileIndex];
                if (p != Piece.NONE) {
                    if (!piecePositions.get(p).contains(tileIndex)) {
                        System.out.println("Board not valid! [PIECE-MAP]");
                        return false;
                    }
                }
            }
        }

        for (Piece p : piecePositions.keySet()) {
            if (p != Piece.NONE) {
                for (Integer ti : piecePositions.get(p)) {
                    if (squares[ti] != p) {
                        System.out.println("Board not valid! [PIECE-POSITION]");
                    }
                }
            }
        }

        if (piecePositions.get(Piece.WHITE_KING).size() != 1) {
            System.out.println("Board not valid! [WHITE-KING]");
        }
        if (piecePositions.get(Piece.BLACK_KING).size() != 1) {
            System.out.println("Board not valid! [BLACK-KING]");
        }

        return true;
    }

    /**
     * Generated once by generateAll; later calls return the same set object.
     */
    public Set<Move> getLegalMoves() {
        if (legalMoves == null) {
            legalMoves = moveGenerator.generateAll();
        }
        return legalMoves;
    }

    /**
     * Filters the moves generated for the piece kind standing on from down to those starting on
     * from; the generator runs on every call instead of using the legalMoves cache.
     */
    public Set<Move> getMovesFrom(final int from) {
        Piece piece = this.pieceAt(from);
        Set<Move> moves = new HashSet<>();
        for (Move m : moveGenerator.generateFor(piece)) {
            if (m.getFromSquare() == from) {
                moves.add(m);
            }
        }
        return moves;
    }

    /**
     * Same filter as getMovesFrom, also requiring the destination square.
     */
    public Set<Move> getMovesFromTo(final int from, final int to) {
        Piece piece = this.pieceAt(from);
        Set<Move> moves = new HashSet<>();
        for (Move m : moveGenerator.generateFor(piece)) {
            if (m.getFromSquare() == from && m.getToSquare() == to) {
                moves.add(m);
            }
        }
        return moves;
    }

    /**
     * Same filter, also requiring the move type, which tells apart the four promotions between the
     * same two squares.
     */
    public Set<Move> getMovesFromToWith(final int from, final int to, final MoveType type) {
        Piece piece = this.pieceAt(from);
        Set<Move> moves = new HashSet<>();
        for (Move m : moveGenerator.generateFor(piece)) {
            if (m.getFromSquare() == from && m.getToSquare() == to && m.getMoveType() == type) {
                moves.add(m);
            }
        }
        return moves;
    }

    /**
     * Side.NONE falls through to false.
     */
    public boolean isInCheck(final Side side) {
        switch (side) {
            case BLACK: return moveGenerator.isBlackInCheck();
            case WHITE: return moveGenerator.isWhiteInCheck();
        }
        return false;
    }

    public GameStatus getStatus() {
        // This function efficiently computes the checkmate/stalemate end conditions.
        // It does not compute move repetition, fifty move, or insufficient
        // material draws.
        Set<Move> moves = moveGenerator.generate(true, true, true, false);
        boolean inCheck = isInCheck(this.getSideToMove());
        int legalMoveCount = 0;
        // Each generated move is played on a throwaway child, never added to children, and counted
        // only if the side that moved is not left in check; with no such move the result is mate
        // when in check and stalemate otherwise.
        for (Move move : moves) {
            Board candidate = new Board(this, move, null);
            // After the move the candidate's side to move is the opponent, so opposite() names the
            // side that just moved.
            if (!candidate.isInCheck(candidate.getSideToMove().opposite())) {
                ++legalMoveCount;
            }
        }

        boolean isMated = inCheck && legalMoveCount == 0;
        boolean isStaleMate = !inCheck && legalMoveCount == 0;

        if (isMated) {
            return GameStatus.CHECKMATE;
        } else if (isStaleMate) {
            return GameStatus.STALEMATE;
        } else if (inCheck) {
            return GameStatus.CHECK;
        }

        return GameStatus.NONE;
    }

    /**
     * Writes ranks 8 down to 1 and files a to h, turning each run of empty squares into a digit: a
     * rank with only a white pawn on e4 gives 4P3.
     */
    public String toFen() {
        StringBuilder sb = new StringBuilder();

        int emptyCount = 0;
        for (int rank = 7; rank >= 0; --rank) {
            for (int file = 0; file < 8; ++file) {
                int sq = rank * 8 + file;
                if (squares[sq] != Piece.NONE) {
                    if (emptyCount > 0) {
                        // emptyCount is 1 to 8 here because it resets at the end of each rank, so
                        // digitChar never reaches its default from this method.
                        sb.append(digitChar(emptyCount));
                    }
                    sb.append(pieceChar(sq));
                    emptyCount = 0;
                } else {
                    ++emptyCount;
                }
            }
            if (emptyCount > 0) {
                sb.append(digitChar(emptyCount));
                emptyCount = 0;
            }
            if (rank > 0) {
                sb.append('/');
            }
        }

        sb.append(' ');
        sb.append(sideToMove == Side.WHITE ? 'w' : 'b');

        sb.append(' ');
        if (castlingRights != 0) {
            if ((castlingRights & 1) != 0) {
                sb.append('K');
            }
            if ((castlingRights & 2) != 0) {
                sb.append('Q');
            }
            if ((castlingRights & 4) != 0) {
                sb.append('k');
            }
            if ((castlingRights & 8) != 0) {
                sb.append('q');
            }
        } else {
            sb.append('-');
        }

        sb.append(' ');
        if (enPassantSquare != -1) {
            sb.append(MoveNotation.formatSquare(enPassantSquare));
        } else {
            sb.append('-');
        }

        sb.append(' ').append(halfmoveClock);
        // Ply 0 or 1 gives move 1, ply 2 or 3 gives move 2.
        sb.append(' ').append(plyCount / 2 + 1);

        return sb.toString();
    }

    // Computes the Zobrist key of the current position from scratch.
    public long computeZobristKey() {
        // XORs the key for each occupied square by piece code and square, one key per set castling
        // bit, one when white is to move, and one for the en passant file (square & 7, e.g. 20 & 7
        // = 4, the e file); the rank is not hashed.
        long key = 0;
        for (int i = 0; i < 64; ++i) {
            if (squares[i] != Piece.NONE) {
                key ^= Zobrist.pieceSquareKeys[squares[i].getCode()][i];
            }
        }
        if ((castlingRights & 1) != 0) {
            key ^= Zobrist.castlingKeys[0][0];
        }
        if ((castlingRights & 2) != 0) {
            key ^= Zobrist.castlingKeys[0][1];
        }
        if ((castlingRights & 4) != 0) {
            key ^= Zobrist.castlingKeys[1][0];
        }
        if ((castlingRights & 8) != 0) {
            key ^= Zobrist.castlingKeys[1][1];
        }
        if (getSideToMove() == Side.WHITE) {
            key ^= Zobrist.sideToMoveKey;
        }
        if (enPassantSquare != -1) {
            key ^= Zobrist.enPassantFileKeys[enPassantSquare & 7];
        }
        return key;
    }

    /**
     * Material in centipawns from white's view: pawn 100, knight and bishop 325, rook 500, queen
     * 900, kings 0; white with an extra knight scores +325.
     */
    public float getMaterialBalance() {
        float balance = 0;
        for (int sq = 0; sq < 64; ++sq) {
            switch (squares[sq]) {
                case BLACK_PAWN:
                    balance -= 100.0F;
                    break;
                case WHITE_PAWN:
                    balance += 100.0F;
                    break;
                case BLACK_KING:
                    break;
                case WHITE_KING:
                    break;
                case BLACK_ROOK:
                    balance -= 500.0F;
                    break;
                case WHITE_ROOK:
                    balance += 500.0F;
                    break;
                case BLACK_KNIGHT:
                    balance -= 325.0F;
                    break;
                case WHITE_KNIGHT:
                    balance += 325.0F;
                    break;
                case BLACK_BISHOP:
                    balance -= 325.0F;
                    break;
                case WHITE_BISHOP:
                    balance += 325.0F;
                    break;
                case BLACK_QUEEN:
                    balance -= 900.0F;
                    break;
                case WHITE_QUEEN:
                    balance += 900.0F;
                    break;
                default:
                    break;
            }
        }
        return balance;
    }

    /**
     * Every Piece value, NONE included, starts at 0 so any piece can be looked up; NONE is never
     * counted and stays 0.
     */
    public Map<Piece, Integer> getPieceCounts() {
        // Initialize a map with all piece keys mapping to value 0.
        Map<Piece, Integer> counts = new HashMap<>();
        for (Piece piece : Piece.values()) {
            counts.put(piece, 0);
        }
        // Count each piece on the board and add 1 to the current count.
        for (int i = 0; i < 64; i++) {
            if (squares[i] != Piece.NONE) {
                counts.put(squares[i], counts.get(squares[i]) + 1);
            }
        }
        return counts;
    }

    /**
     * Deep copy through the copy constructor; the result has no parent.
     */
    @Override
    public Board clone() {
        return new Board(this);
    }

    /**
     * Snapshot for storage: copies squares, counters, key, last move, clocks and changes, and
     * converts every child recursively; parent and the legal move cache are not stored.
     */
    public BoardState toState() {
        BoardState state = new BoardState();
        Piece[] sqrs = new Piece[64];
        for (int i = 0; i < 64; i++) {
            sqrs[i] = squares[i];
        }
        state.setSquares(sqrs);

        state.setCastlingRights(castlingRights);
        state.setEnPassantSquare(enPassantSquare);

        state.setZobristKey(zobristKey);
        state.setHalfmoveClock(halfmoveClock);
        state.setPlyCount(plyCount);
        state.setSideToMove(sideToMove);

        if (lastMove != null) {
            state.setLastMove(new Move(lastMove));
        }

        if (whitePlayer != null) {
            state.setWhitePlayer(new ChessClock(whitePlayer));
        }

        if (blackPlayer != null) {
            state.setBlackPlayer(new ChessClock(blackPlayer));
        }

        if (children != null) {
            List<BoardState> cs = new ArrayList<>();
            for (Board child : children) {
                cs.add(child.toState());
            }
            state.setChildren(cs);
        }

        if (pieceChanges != null) {
            List<BoardChange> pcs = new ArrayList<>();
            for (BoardChange pieceChange : pieceChanges) {
                pcs.add(new BoardChange(pieceChange));
            }
            state.setPieceChanges(pcs);
        }

        return state;
    }

    /**
     * Empties the board with all counters zero and no side to move; enPassantSquare becomes 0
     * here, so callers set it afterward. Every piece list is recreated before the squares are
     * touched, because setPiece reads those lists.
     */
    protected void reset() {
        for (Piece p : Piece.values()) {
            piecePositions.put(p, new ArrayList<>());
        }
        for (int sq = 0; sq < 64; ++sq) {
            setPiece(sq, Piece.NONE);
        }
        castlingRights = 0;
        enPassantSquare = 0;
        halfmoveClock = 0;
        zobristKey = 0L;
        plyCount = 0;
        sideToMove = Side.NONE;
        lastMove = null;
    }

    /**
     * Puts piece on index and adds index to that piece's list once; the list of the piece
     * previously on the square is unchanged, so this suits a square known to be empty, as after
     * reset.
     */
    protected void setPiece(final int index, final Piece piece) {
        this.squares[index] = piece;
        List<Integer> pieceList = piecePositions.get(piece);
        if (!pieceList.contains(index)) {
            pieceList.add(index);
        }
    }

    /**
     * Drops index from the occupant's list and empties the square; the index is not added to the
     * NONE list.
     */
    protected void clearSquare(final int index) {
        Piece piece = this.squares[index];
        List<Integer> pieceList = piecePositions.get(piece);
        if (pieceList.contains(index)) {
            pieceList.remove((Integer) index);
        }
        this.squares[index] = Piece.NONE;
    }

    /**
     * Checks fen against fenPattern, resets, then scans it character by character, with fenSection
     * counting the spaces passed; the two trailing numbers are read afterward by splitting on
     * spaces.
     */
    private void loadFen(final String fen) {
        if (!fenPattern.matcher(fen).matches()) {
            throw new RuntimeException(String.format("Invalid FEN string: %s", fen));
        }

        reset();

        this.castlingRights = 0;
        // -1 means no en passant square and stays so when the field is -.
        this.enPassantSquare = -1;

        final int fenLength = fen.length();
        // Placement starts at a8 (56); each piece or digit advances along the rank, and '/' steps
        // back 16, from just past h to a of the rank below: after rnbqkbnr sq is 64, then '/'
        // gives 48 (a7).
        int sq = 7 * 8;
        int fenSection = 0;
        boolean foundWhiteKing = false;
        boolean foundBlackKing = false;
        int epFile = -1;
        int epRank = -1;

        for (int ci = 0; ci < fenLength; ++ci) {
            char c = fen.charAt(ci);
            switch (fenSection) {
                case 0:
                    switch (c) {
                        case '1': ++sq; break;
                        case '2': sq += 2; break;
                        case '3': sq += 3; break;
                        case '4': sq += 4; break;
                        case '5': sq += 5; break;
                        case '6': sq += 6; break;
                        case '7': sq += 7; break;
                        case '8': sq += 8; break;
                        case '/': sq -= 16; break;
                        case 'R': setPiece(sq++, Piece.WHITE_ROOK); break;
                        case 'N': setPiece(sq++, Piece.WHITE_KNIGHT); break;
                        case 'B': setPiece(sq++, Piece.WHITE_BISHOP); break;
                        case 'Q': setPiece(sq++, Piece.WHITE_QUEEN); break;
                        case 'K':
                            if (foundWhiteKing) {
                                throw new RuntimeException("Invalid FEN string. Too many white kings.");
                            }
                            setPiece(sq++, Piece.WHITE_KING);
                            foundWhiteKing = true;
                            break;
                        case 'P': setPiece(sq++, Piece.WHITE_PAWN); break;
                        case 'r': setPiece(sq++, Piece.BLACK_ROOK); break;
                        case 'n': setPiece(sq++, Piece.BLACK_KNIGHT); break;
                        case 'b': setPiece(sq++, Piece.BLACK_BISHOP); break;
                        case 'q': setPiece(sq++, Piece.BLACK_QUEEN); break;
                        case 'k':
                            if (foundBlackKing) {
                                throw new RuntimeException("Invalid FEN string. Too many black kings.");
                            }
                            setPiece(sq++, Piece.BLACK_KING);
                            foundBlackKing = true;
                            break;
                        case 'p': setPiece(sq++, Piece.BLACK_PAWN); break;
                        // The first space ends the placement field.
                        case ' ': ++fenSection; break;
                    }
                    break;
                case 1:
                    if (c == 'w') {
                        this.sideToMove = Side.WHITE;
                    }
                    if (c == 'b') {
                        this.sideToMove = Side.BLACK;
                    }
                    if (c == ' ') {
                        ++fenSection;
                    }
                    break;
                // Letters other than KQkq that the pattern admits set no rights.
                case 2:
                    if (c == 'K') {
                        this.castlingRights |= 1;
                    }
                    if (c == 'Q') {
                        this.castlingRights |= 2;
                    }
                    if (c == 'k') {
                        this.castlingRights |= 4;
                    }
                    if (c == 'q') {
                        this.castlingRights |= 8;
                    }
                    if (c == ' ') {
                        ++fenSection;
                    }
                    break;
                // Collects file and rank until the space ending the field, so e3 gives 2 * 8 + 4 =
                // 20; a - sets neither and the square stays -1.
                case 3:
                    if (c != ' ') {
                        switch (c) {
                            case 'a':
                                epFile = 0;
                                break;
                            case 'b':
                                epFile = 1;
                                break;
                            case 'c':
                                epFile = 2;
                                break;
                            case 'd':
                                epFile = 3;
                                break;
                            case 'e':
                                epFile = 4;
                                break;
                            case 'f':
                                epFile = 5;
                                break;
                            case 'g':
                                epFile = 6;
                                break;
                            case 'h':
                                epFile = 7;
                                break;
                            case '1':
                                epRank = 0;
                                break;
                            case '2':
                                epRank = 1;
                                break;
                            case '3':
                                epRank = 2;
                                break;
                            case '4':
                                epRank = 3;
                                break;
                            case '5':
                                epRank = 4;
                                break;
                            case '6':
                                epRank = 5;
                                break;
                            case '7':
                                epRank = 6;
                                break;
                            case '8':
                                epRank = 7;
                                break;
                        }
                    } else {
                        if (epFile != -1 && epRank != -1) {
                            this.enPassantSquare = epRank * 8 + epFile;
                        }
                        ++fenSection;
                    }
                    break;
                // The halfmove digits are skipped here and read from fields[4] below.
                case 4:
                    if (c == ' ') {
                        ++fenSection;
                    }
                    break;
            }
        }

        // With the duplicate checks above, this demands exactly one king of each colour.
        if (!foundWhiteKing || !foundBlackKing) {
            throw new RuntimeException("Invalid FEN string. You must have one white and one black king.");
        }

        // Computed only after every field feeding the key has been parsed.
        this.zobristKey = this.computeZobristKey();

        String[] fields = fen.split(" ");

        if (fields.length >= 5) {
            this.halfmoveClock = Integer.valueOf(fields[4]);
        }

        if (fields.length >= 6) {
            // Converts the full-move number to plies: black to move on move 1 gives (1 - 1) * 2 +
            // 1 = 1, white on move 3 gives 4.
            this.plyCount = (Integer.valueOf(fields[5]) - 1) * 2 + (this.sideToMove == Side.BLACK ? 1 : 0);
        }
    }

    /**
     * Home corner of the castling rook: h1 = 7, a1 = 0, h8 = 63, a8 = 56; any type other than
     * KING_SIDE_CASTLE is treated as queen side.
     */
    private int castleRookFrom(Side side, MoveType moveType) {
        if (side == Side.WHITE) {
            if (moveType == MoveType.KING_SIDE_CASTLE) {
                return 7;
            } else {
                return 0;
            }
        } else {
            if (moveType == MoveType.KING_SIDE_CASTLE) {
                return 63;
            } else {
                return 56;
            }
        }
    }

    /**
     * Landing square of the castling rook: f1 = 5, d1 = 3, f8 = 61, d8 = 59.
     */
    private int castleRookTo(Side side, MoveType moveType) {
        if (side == Side.WHITE) {
            if (moveType == MoveType.KING_SIDE_CASTLE) {
                return 5;
            } else {
                return 3;
            }
        } else {
            if (moveType == MoveType.KING_SIDE_CASTLE) {
                return 61;
            } else {
                return 59;
            }
        }
    }

    /**
     * FEN letter for the occupant, uppercase for white; '.' for an empty square, which toFen never
     * asks for.
     */
    private char pieceChar(int sq) {
        if (squares[sq] == Piece.WHITE_PAWN) { return 'P'; }
        if (squares[sq] == Piece.BLACK_PAWN) { return 'p'; }
        if (squares[sq] == Piece.WHITE_ROOK) { return 'R'; }
        if (squares[sq] == Piece.BLACK_ROOK) { return 'r'; }
        if (squares[sq] == Piece.WHITE_KNIGHT) { return 'N'; }
        if (squares[sq] == Piece.BLACK_KNIGHT) { return 'n'; }
        if (squares[sq] == Piece.WHITE_BISHOP) { return 'B'; }
        if (squares[sq] == Piece.BLACK_BISHOP) { return 'b'; }
        if (squares[sq] == Piece.WHITE_QUEEN) { return 'Q'; }
        if (squares[sq] == Piece.BLACK_QUEEN) { return 'q'; }
        if (squares[sq] == Piece.WHITE_KING) { return 'K'; }
        if (squares[sq] == Piece.BLACK_KING) { return 'k'; }
        return '.';
    }

    /**
     * Digit for a run of 1 to 8 empty squares; '0' for anything else.
     */
    private char digitChar(int digit) {
        switch (digit) {
            case 1: return '1';
            case 2: return '2';
            case 3: return '3';
            case 4: return '4';
            case 5: return '5';
            case 6: return '6';
            case 7: return '7';
            case 8: return '8';
            default: return '0';
        }
    }
}
