/*
 * Holds a move list, an optional leading comment and the move number the list starts at, and
 * converts it to and from JSON. Moves are stored under keys move_0 up to move_(n-1), with their
 * total under moveCount, so toJson and the JSON constructor must agree on this layout.
 */
package com.calvelix.chess.pgn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Variation {
    protected String comment;
    protected List<Move> moves;
    protected int initialMoveNumber;

    public Variation() {
    }

    public Variation(JSONObject json) throws JSONException {
        // getInt throws JSONException when the key is absent, so this key is required.
        this.initialMoveNumber = json.getInt("initialMoveNumber");
        // toJson puts a null comment, which org.json treats as removing the key, so a missing
        // comment reads back as null.
        this.comment = json.has("comment") ? json.getString("comment") : null;
        // A variation saved while its list was null has no moveCount, so its moves stay null after
        // a round trip.
        if (json.has("moveCount")) {
            int numMoves = json.getInt("moveCount");
            for (int i = 0; i < numMoves; i++) {
                getMoves().add(new Move(json.getJSONObject("move_" + i)));
            }
        }
    }

    public int getInitialMoveNumber() {
        return initialMoveNumber;
    }

    public void setInitialMoveNumber(int initialMoveNumber) {
        this.initialMoveNumber = initialMoveNumber;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Creates the list lazily, so callers can add to it directly; getMovesOrNull checks without
     * allocating.
     */
    public List<Move> getMoves() {
        if (null == moves)
            moves = new ArrayList<Move>();
        return moves;
    }

    public List<Move> getMovesOrNull() {
        return moves;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("initialMoveNumber", initialMoveNumber);
        json.put("comment", comment);
        if (null != moves) {
            json.put("moveCount", moves.size());
            for (int i = 0; i < moves.size(); i++) {
                json.put("move_" + i, moves.get(i).toJson());
            }
        }
        return json;
    }
}
