/*
 * Converts single moves, and ordered lists of moves, to JSON and back. moveToJson and moveFromJson
 * are the pair everything else relies on. movesToJson and movesFromJson only map that pair over a
 * list in index order, and ChessBoardJsonMapper calls the single-move pair for each position's
 * last move.
 */
package com.calvelix.chess.json;

import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveRecord;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game.Piece;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves in JSON, with the keys the server's moves use: from, to, piece, capture, moveType (names),
 * algebraic (coordinates) and comment (SAN); a move's own comment goes under note.
 */
public abstract class MoveJson {
    public static JSONObject moveToJson(Move move) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("from", move.getFromSquare());
        json.put("to", move.getToSquare());
        // Piece, capture and move type are stored by enum name, unlike board squares, which use
        // numeric codes. getCapturedPiece must not return null, or name() throws
        // NullPointerException.
        json.put("piece", move.getPiece().name());
        json.put("capture", move.getCapturedPiece().name());
        json.put("moveType", move.getMoveType().name());
        json.put("algebraic", move.getCoordinates());
        if (move.getSan() != null) {
            json.put("comment", move.getSan());
        }
        if (move.getComment() != null) {
            json.put("note", move.getComment());
        }
        return json;
    }

    public static Move moveFromJson(JSONObject json) throws JSONException {
        MoveRecord record = new MoveRecord();
        record.setFromSquare(json.getInt("from"));
        record.setToSquare(json.getInt("to"));
        record.setPiece(Piece.valueOf(json.getString("piece")));
        record.setCapturedPiece(Piece.valueOf(json.getString("capture")));
        record.setMoveType(MoveType.valueOf(json.getString("moveType")));
        record.setCoordinates(json.getString("algebraic"));
        if (json.has("comment")) {
            record.setSan(json.getString("comment"));
        }
        // The note is applied to the Move after it is built from the record. Without a note key,
        // setComment is not called.
        Move move = new Move(record);
        if (json.has("note")) {
            move.setComment(json.getString("note"));
        }
        return move;
    }

    public static JSONArray movesToJson(List<Move> moves) throws JSONException {
        JSONArray array = new JSONArray();
        for (Move move : moves) {
            array.put(moveToJson(move));
        }
        return array;
    }

    /**
     * Returns a new list even for an empty array. A malformed element aborts the whole read, so no
     * partial list is returned.
     */
    public static List<Move> movesFromJson(JSONArray array) throws JSONException {
        List<Move> moves = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            moves.add(moveFromJson(array.getJSONObject(i)));
        }
        return moves;
    }
}
