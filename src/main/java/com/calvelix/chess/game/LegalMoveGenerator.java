package com.calvelix.chess.game;

import java.util.HashSet;
import java.util.Set;

/**
 * Generates the moves of the side to move on one Board, and answers whether a king is in check.
 * Squares are stepped on a 16-wide (0x88) board with the MoveOffsets tables. The board is read on
 * each call, so the generator can be created before its board is filled.
 */
public class LegalMoveGenerator {
    private static final int[] whitePawnCaptures = new int[] { 15, 17 };
    private static final int[] blackPawnCaptures = new int[] { -15, -17 };

    private final Board board;

    public LegalMoveGenerator(Board board) {
        this.board = board;
    }

    /**
     * The legal moves of the side to move, with SAN.
     */
    public Set<Move> generateAll() {
        return generate(true, true, true, true);
    }

    /**
     * The legal moves of one piece type of the side to move (none for NONE or the other side's
     * pieces), with SAN.
     */
    public Set<Move> generateFor(Piece piece) {
        return getMovesFor(piece, true);
    }

    /**
     * The legal moves of one piece type, with SAN; with disambiguate false the SAN carries no
     * origin file or rank (MoveHistory.narrowTo adds it to a chosen move).
     */
    public Set<Move> getMovesFor(Piece piece, boolean disambiguate) {
        Set<Move> moves = new HashSet<>();
        for (Move move : generate(true, true, true, false)) {
            if (move.getPiece() == piece && isLegal(move)) {
                moves.add(move);
            }
        }
        annotate(moves, disambiguate);
        return moves;
    }

    /**
     * Moves of the side to move: captures (en passant and capturing promotions included), other
     * moves, and castling (only through squares that are not attacked). With legalOnly, moves that
     * leave the mover's king in check are dropped and the rest get SAN; without it the moves are
     * pseudo-legal and have no SAN.
     */
    public Set<Move> generate(boolean captures, boolean quiet, boolean castling, boolean legalOnly) {
        Set<Move> moves = new HashSet<>();
        Side side = board.getSideToMove();
        if (side != Side.WHITE && side != Side.BLACK) {
            return moves;
        }
        boolean white = side == Side.WHITE;
        for (int sq = 0; sq < 64; sq++) {
            Piece piece = board.pieceAt(sq);
            if (piece == null || piece == Piece.NONE || piece.isWhite() != white) {
                continue;
            }
            switch (piece) {
                case WHITE_PAWN:
                case BLACK_PAWN:
                    addPawnMoves(moves, sq, piece, white, captures, quiet);
                    break;
                case WHITE_KNIGHT:
                case BLACK_KNIGHT:
                    addSteps(moves, sq, piece, MoveOffsets.knightOffsets, false, captures, quiet);
                    break;
                case WHITE_BISHOP:
                case BLACK_BISHOP:
                    addSteps(moves, sq, piece, MoveOffsets.bishopOffsets, true, captures, quiet);
                    break;
                case WHITE_ROOK:
                case BLACK_ROOK:
                    addSteps(moves, sq, piece, MoveOffsets.rookOffsets, true, captures, quiet);
                    break;
                case WHITE_QUEEN:
                case BLACK_QUEEN:
                    addSteps(moves, sq, piece, MoveOffsets.queenOffsets, true, captures, quiet);
                    break;
                default:
                    addSteps(moves, sq, piece, MoveOffsets.kingOffsets, false, captures, quiet);
                    if (castling) {
                        addCastling(moves, sq, piece, white);
                    }
                    break;
            }
        }
        if (legalOnly) {
            Set<Move> legal = new HashSet<>();
            for (Move move : moves) {
                if (isLegal(move)) {
                    legal.add(move);
                }
            }
            annotate(legal, true);
            return legal;
        }
        return moves;
    }

    public boolean isWhiteInCheck() {
        return isKingAttacked(Piece.WHITE_KING, false);
    }

    public boolean isBlackInCheck() {
        return isKingAttacked(Piece.BLACK_KING, true);
    }

    /**
     * Whether the side to move has at least one legal move.
     */
    boolean hasLegalMove() {
        for (Move move : generate(true, true, true, false)) {
            if (isLegal(move)) {
                return true;
            }
        }
        return false;
    }

    private boolean isLegal(Move move) {
        Board child = new Board(board, move, null);
        return !child.isInCheck(board.getSideToMove());
    }

    /**
     * Sets each move's SAN, with "+" for check and "#" for mate, then adds origin squares where
     * moves of the same piece type share a target.
     */
    private void annotate(Set<Move> moves, boolean disambiguate) {
        for (Move move : moves) {
            move.setSan(baseSan(move));
        }
        if (disambiguate) {
            for (Move move : moves) {
                MoveHistory.narrowTo(moves, move);
            }
        }
    }

    private String baseSan(Move move) {
        StringBuilder san = new StringBuilder();
        MoveType type = move.getMoveType();
        Piece piece = move.getPiece();
        boolean capture = move.getCapturedPiece() != Piece.NONE;
        if (type == MoveType.KING_SIDE_CASTLE) {
            san.append("O-O");
        } else if (type == MoveType.QUEEN_SIDE_CASTLE) {
            san.append("O-O-O");
        } else if (piece == Piece.WHITE_PAWN || piece == Piece.BLACK_PAWN) {
            if (capture) {
                san.append(MoveNotation.fileName(MoveNotation.fileOf(move.getFromSquare()))).append('x');
            }
            san.append(MoveNotation.formatSquare(move.getToSquare()));
            switch (type) {
                case PROMOTE_QUEEN: san.append("=Q"); break;
                case PROMOTE_ROOK: san.append("=R"); break;
                case PROMOTE_BISHOP: san.append("=B"); break;
                case PROMOTE_KNIGHT: san.append("=N"); break;
                default: break;
            }
        } else {
            san.append(pieceLetter(piece));
            if (capture) {
                san.append('x');
            }
            san.append(MoveNotation.formatSquare(move.getToSquare()));
        }
        Board child = new Board(board, move, null);
        if (child.isInCheck(child.getSideToMove())) {
            san.append(new LegalMoveGenerator(child).hasLegalMove() ? '+' : '#');
        }
        return san.toString();
    }

    private static char pieceLetter(Piece piece) {
        switch (piece) {
            case WHITE_KNIGHT: case BLACK_KNIGHT: return 'N';
            case WHITE_BISHOP: case BLACK_BISHOP: return 'B';
            case WHITE_ROOK: case BLACK_ROOK: return 'R';
            case WHITE_QUEEN: case BLACK_QUEEN: return 'Q';
            default: return 'K';
        }
    }

    private void addPawnMoves(Set<Move> moves, int sq, Piece pawn, boolean white, boolean captures, boolean quiet) {
        int forward = white ? 8 : -8;
        int rank = sq >> 3;
        boolean promotes = rank == (white ? 6 : 1);
        int to = sq + forward;
        if (quiet && board.pieceAt(to) == Piece.NONE) {
            addPawnMove(moves, sq, to, pawn, Piece.NONE, promotes);
            int doublePush = to + forward;
            if (rank == (white ? 1 : 6) && board.pieceAt(doublePush) == Piece.NONE) {
                moves.add(new Move(sq, doublePush, pawn, Piece.NONE, MoveType.PAWN_DOUBLE_PUSH));
            }
        }
        if (!captures) {
            return;
        }
        for (int offset : white ? whitePawnCaptures : blackPawnCaptures) {
            int target = step(sq, offset);
            if (target < 0) {
                continue;
            }
            Piece victim = board.pieceAt(target);
            if (victim != Piece.NONE && victim.isOpponentOf(pawn)) {
                addPawnMove(moves, sq, target, pawn, victim, promotes);
            } else if (target == board.getEnPassantSquare()) {
                Piece passed = board.pieceAt(target - forward);
                if (passed == (white ? Piece.BLACK_PAWN : Piece.WHITE_PAWN)) {
                    moves.add(new Move(sq, target, pawn, passed, MoveType.EN_PASSANT));
                }
            }
        }
    }

    private void addPawnMove(Set<Move> moves, int from, int to, Piece pawn, Piece victim, boolean promotes) {
        if (promotes) {
            moves.add(new Move(from, to, pawn, victim, MoveType.PROMOTE_QUEEN));
            moves.add(new Move(from, to, pawn, victim, MoveType.PROMOTE_ROOK));
            moves.add(new Move(from, to, pawn, victim, MoveType.PROMOTE_BISHOP));
            moves.add(new Move(from, to, pawn, victim, MoveType.PROMOTE_KNIGHT));
        } else {
            moves.add(new Move(from, to, pawn, victim, MoveType.NORMAL));
        }
    }

    private void addSteps(Set<Move> moves, int sq, Piece piece, int[] offsets, boolean slides, boolean captures, boolean quiet) {
        for (int offset : offsets) {
            int to = step(sq, offset);
            while (to >= 0) {
                Piece target = board.pieceAt(to);
                if (target == Piece.NONE) {
                    if (quiet) {
                        moves.add(new Move(sq, to, piece, Piece.NONE, MoveType.NORMAL));
                    }
                } else {
                    if (captures && target.isOpponentOf(piece)) {
                        moves.add(new Move(sq, to, piece, target, MoveType.NORMAL));
                    }
                    break;
                }
                to = slides ? step(to, offset) : -1;
            }
        }
    }

    /**
     * Castling needs the right, the king and rook on their corners, empty squares between them, and
     * the king's start, passing and target squares not attacked.
     */
    private void addCastling(Set<Move> moves, int sq, Piece king, boolean white) {
        int home = white ? 4 : 60;
        int rights = board.getCastlingRights();
        Piece rook = white ? Piece.WHITE_ROOK : Piece.BLACK_ROOK;
        if (sq != home || isAttacked(home, !white)) {
            return;
        }
        if ((rights & (white ? 1 : 4)) != 0 && board.pieceAt(home + 3) == rook
                && board.pieceAt(home + 1) == Piece.NONE && board.pieceAt(home + 2) == Piece.NONE
                && !isAttacked(home + 1, !white) && !isAttacked(home + 2, !white)) {
            moves.add(new Move(home, home + 2, king, Piece.NONE, MoveType.KING_SIDE_CASTLE));
        }
        if ((rights & (white ? 2 : 8)) != 0 && board.pieceAt(home - 4) == rook
                && board.pieceAt(home - 1) == Piece.NONE && board.pieceAt(home - 2) == Piece.NONE
                && board.pieceAt(home - 3) == Piece.NONE
                && !isAttacked(home - 1, !white) && !isAttacked(home - 2, !white)) {
            moves.add(new Move(home, home - 2, king, Piece.NONE, MoveType.QUEEN_SIDE_CASTLE));
        }
    }

    private boolean isKingAttacked(Piece king, boolean byWhite) {
        for (int sq = 0; sq < 64; sq++) {
            if (board.pieceAt(sq) == king) {
                return isAttacked(sq, byWhite);
            }
        }
        return false;
    }

    /**
     * Whether any piece of the given side attacks the square.
     */
    private boolean isAttacked(int sq, boolean byWhite) {
        Piece pawn = byWhite ? Piece.WHITE_PAWN : Piece.BLACK_PAWN;
        for (int offset : byWhite ? blackPawnCaptures : whitePawnCaptures) {
            int from = step(sq, offset);
            if (from >= 0 && board.pieceAt(from) == pawn) {
                return true;
            }
        }
        if (attackedBy(sq, MoveOffsets.knightOffsets, false, byWhite ? Piece.WHITE_KNIGHT : Piece.BLACK_KNIGHT, null)
                || attackedBy(sq, MoveOffsets.kingOffsets, false, byWhite ? Piece.WHITE_KING : Piece.BLACK_KING, null)) {
            return true;
        }
        Piece queen = byWhite ? Piece.WHITE_QUEEN : Piece.BLACK_QUEEN;
        return attackedBy(sq, MoveOffsets.bishopOffsets, true, byWhite ? Piece.WHITE_BISHOP : Piece.BLACK_BISHOP, queen)
                || attackedBy(sq, MoveOffsets.rookOffsets, true, byWhite ? Piece.WHITE_ROOK : Piece.BLACK_ROOK, queen);
    }

    private boolean attackedBy(int sq, int[] offsets, boolean slides, Piece attacker, Piece alsoAttacker) {
        for (int offset : offsets) {
            int from = step(sq, offset);
            while (from >= 0) {
                Piece piece = board.pieceAt(from);
                if (piece == attacker || (alsoAttacker != null && piece == alsoAttacker)) {
                    return true;
                }
                if (piece != Piece.NONE || !slides) {
                    break;
                }
                from = step(from, offset);
            }
        }
        return false;
    }

    /**
     * One step from a 0-63 square by a 16-wide offset: the 0-63 target, or -1 off the board.
     */
    private static int step(int sq, int offset) {
        int target = ((sq >> 3) << 4) + (sq & 7) + offset;
        if ((target & 0x88) != 0) {
            return -1;
        }
        return ((target >> 4) << 3) + (target & 7);
    }
}
