/*
 * Converts a tree of board states to nested bundles and back. nodeToBundle writes one node's
 * position fields, its optional last move, clocks and piece changes, then recurses into each
 * child, so the whole subtree ends up in one bundle; nodeFromBundle mirrors this and rebuilds
 * children in their stored order. Optional parts are written only when non-null and restored only
 * when their key exists. Pieces travel as integer codes, change types as enum names, and moves go
 * through MoveRecordBundler.
 */
package com.calvelix.chess.bundle;

import android.os.Bundle;
import android.os.Parcelable;

import com.calvelix.chess.game.BoardChange;
import com.calvelix.chess.game.BoardState;
import com.calvelix.chess.game.ChangeType;
import com.calvelix.chess.game.ChessClock;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game.Side;

import java.util.ArrayList;
import java.util.List;

public abstract class GameNodeBundler {
    static public Bundle nodeToBundle(BoardState root) {
        Bundle bnd = new Bundle();
        // The board must hold 64 non-null pieces, each stored as its integer code.
        bnd.putIntArray("boardPieces", piecesToInts(root.getSquares()));
        bnd.putInt("castleState", root.getCastlingRights());
        bnd.putInt("enPassantState", root.getEnPassantSquare());
        bnd.putLong("repetitionState", root.getZobristKey());
        bnd.putInt("halfMoveCounter", root.getHalfmoveClock());
        bnd.putString("colorToMove", root.getSideToMove().getName());
        bnd.putInt("moveNumber", root.getPlyCount());
        if( root.getLastMove() != null ) {
            bnd.putBundle("move", MoveRecordBundler.toBundle(root.getLastMove()));
        }
        if( root.getWhiteClock() != null ) {
            bnd.putBundle("whiteTime", clockToBundle(root.getWhiteClock()));
        }
        if( root.getBlackClock() != null ) {
            bnd.putBundle("blackTime", clockToBundle(root.getBlackClock()));
        }

        // Each child becomes a bundle holding its full recursive subtree, so the nesting depth of
        // the result equals the depth of the tree.
        if( root.getChildren() != null ) {
            bnd.putParcelableArray("children", nodesToBundles(root.getChildren()));
        }
        if( root.getPieceChanges() != null ) {
            bnd.putParcelableArray("changes", changesToBundles(root.getPieceChanges()));
        }
        return bnd;
    }

    static public BoardState nodeFromBundle(Bundle bnd) {
        BoardState root = null;
        if( bnd != null ) {
            root = new BoardState();
            // getIntArray returns null when the key is missing, so a bundle without "boardPieces"
            // fails here; the array must also hold at least 64 codes.
            root.setSquares(piecesFromInts(bnd.getIntArray("boardPieces")));
            root.setCastlingRights(bnd.getInt("castleState"));
            root.setEnPassantSquare(bnd.getInt("enPassantState"));
            root.setZobristKey(bnd.getLong("repetitionState"));
            root.setHalfmoveClock(bnd.getInt("halfMoveCounter"));
            root.setSideToMove(Side.fromName(bnd.getString("colorToMove")));
            root.setPlyCount(bnd.getInt("moveNumber"));

            // A key that is absent leaves the matching setter uncalled, rather than passing null
            // to it.
            if( bnd.containsKey("move")) {
                root.setLastMove(MoveRecordBundler.recordFromBundle(bnd.getBundle("move")));
            }
            if( bnd.containsKey("whiteTime")) {
                root.setWhitePlayer(clockFromBundle(bnd.getBundle("whiteTime")));
            }
            if( bnd.containsKey("blackTime")) {
                root.setBlackPlayer(clockFromBundle(bnd.getBundle("blackTime")));
            }
            if( bnd.containsKey("children")) {
                root.setChildren(nodesFromBundles(bnd.getParcelableArray("children")));
            }
            if( bnd.containsKey("changes")) {
                root.setPieceChanges(changesFromBundles(bnd.getParcelableArray("changes")));
            }
        }
        return root;
    }

    static private Bundle[] nodesToBundles(List<BoardState> nodes) {
        List<Bundle> bundles = new ArrayList<>();
        for(BoardState node : nodes) {
            bundles.add( nodeToBundle(node));
        }
        return bundles.toArray(new Bundle[0]);
    }
    /**
     * Entries that are not Bundle instances are skipped, so the result can be shorter than the
     * stored array.
     */
    static private List<BoardState> nodesFromBundles(Parcelable[] bundles) {
        List<BoardState> children = new ArrayList<>();
        for(Parcelable p : bundles) {
            if( p instanceof Bundle ) {
                children.add(nodeFromBundle( (Bundle)p));
            }
        }
        return children;
    }
    /**
     * Square index cnt maps directly to the array index; each code is turned back into a piece
     * through Piece.fromCode.
     */
    static private Piece[] piecesFromInts(int[] ints) {
        Piece[] pieces = new Piece[64];
        for( int cnt = 0; cnt < 64; cnt++ ) {
            pieces[cnt] = Piece.fromCode(ints[cnt]);
        }
        return pieces;
    }

    static private int[] piecesToInts(Piece[] pieces) {
        int[] ints = new int[64];
        for( int cnt = 0; cnt < 64; cnt++ ) {
            ints[cnt] = pieces[cnt].getCode();
        }
        return ints;
    }
    static private Bundle[] changesToBundles(List<BoardChange> changes) {
        List<Bundle> bundles = new ArrayList<>();
        for(BoardChange change : changes) {
            bundles.add(changeToBundle(change));
        }
        return bundles.toArray(new Bundle[0]);
    }
    static private List<BoardChange> changesFromBundles(Parcelable[] bundles) {
        List<BoardChange> changes = new ArrayList<>();
        for(Parcelable p : bundles) {
            if( p instanceof Bundle ) {
                changes.add(changeFromBundle((Bundle)p));
            }
        }
        return changes;
    }

    static private Bundle changeToBundle(BoardChange change) {
        Bundle bnd = new Bundle();
        // The enum constant's name() is stored and changeFromBundle reads it back with valueOf, so
        // renaming a ChangeType constant makes older bundles throw IllegalArgumentException there.
        bnd.putString("changeType", change.getType().name());
        bnd.putInt("from", change.getFrom());
        bnd.putInt("to", change.getTo());
        bnd.putInt("fromPieceType", change.getFromPiece().getCode());
        bnd.putInt("toPieceType", change.getToPiece().getCode());
        return bnd;
    }
    static private BoardChange changeFromBundle(Bundle bnd) {
        // Enum.valueOf throws NullPointerException if the "changeType" key is missing.
        ChangeType type = ChangeType.valueOf(bnd.getString("changeType"));
        int from = bnd.getInt("from");
        int to = bnd.getInt("to");
        Piece fromPiece = Piece.fromCode(bnd.getInt("fromPieceType"));
        Piece toPiece = Piece.fromCode(bnd.getInt("toPieceType"));
        return new BoardChange(type, from, to, fromPiece, toPiece);
    }

    static private Bundle clockToBundle(ChessClock clock) {
        Bundle bnd = new Bundle();
        // Three millisecond longs are stored and passed back to the ChessClock constructor in the
        // same order: elapsed, remaining, turn.
        bnd.putLong("totalMillis", clock.getElapsedMillis());
        bnd.putLong("remainingMillis", clock.getRemainingMillis());
        bnd.putLong("lastMoveMillis", clock.getTurnMillis());
        return bnd;
    }

    /**
     * Unlike the other helpers this one is public and has no null check, so the caller must pass a
     * non-null bundle.
     */
    static public ChessClock clockFromBundle(Bundle bnd) {
        long total = bnd.getLong("totalMillis");
        long remaining = bnd.getLong("remainingMillis");
        long lastMove = bnd.getLong("lastMoveMillis");
        return new ChessClock(total, remaining, lastMove);
    }
}
