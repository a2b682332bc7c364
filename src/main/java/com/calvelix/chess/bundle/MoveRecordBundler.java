/*
 * Converts a single move record to a bundle of seven entries and back; the Move-level pair unwraps
 * a Move to its record on the way out and wraps the rebuilt record in a new Move on the way in.
 */
package com.calvelix.chess.bundle;

import android.os.Bundle;

import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveRecord;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game.Piece;

public abstract class MoveRecordBundler {
    static public Bundle toBundle(Move move) {
        return moveToBundle(move.getMoveRecord());
    }

    static public Move recordFromBundle(Bundle bnd) {
        return new Move(moveFromBundle(bnd));
    }

    static public Bundle moveToBundle(MoveRecord move) {
        Bundle result = new Bundle();
        result.putInt("from", move.getFromSquare());
        result.putInt("to", move.getToSquare());
        result.putInt("piece", move.getPiece().getCode());
        // The captured piece is read without a null check, so a move without a capture must still
        // carry a Piece value here.
        result.putInt("capture", move.getCapturedPiece().getCode());
        result.putInt("moveType", move.getMoveType().getCode());
        result.putString("algebraic", move.getCoordinates());
        // SAN text is stored under the key "comment" and coordinates under "algebraic";
        // moveFromBundle uses the same pairing.
        result.putString("comment", move.getSan());
        return result;
    }

    static public MoveRecord moveFromBundle(Bundle bundle) {
        MoveRecord result = new MoveRecord();
        result.setFromSquare(bundle.getInt("from"));
        result.setToSquare(bundle.getInt("to"));
        result.setPiece(Piece.fromCode(bundle.getInt("piece")));
        result.setCapturedPiece(Piece.fromCode(bundle.getInt("capture")));
        result.setMoveType(MoveType.fromCode(bundle.getInt("moveType")));
        result.setCoordinates(bundle.getString("algebraic"));
        result.setSan(bundle.getString("comment"));
        return result;
    }
}
