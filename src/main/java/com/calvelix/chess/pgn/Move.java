/*
 * One move of a line: its algebraic text, an optional comment and any side variations that branch
 * from it. In JSON the variations are kept flat, as a "variationCount" plus objects under
 * "variation_0", "variation_1" and so on, and the JSON constructor mirrors toJson.
 */
package com.calvelix.chess.pgn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Move {
    private String algebraic;
    private String comment;
    private List<Variation> variations;

    public Move() {
    }

    public Move(JSONObject json) throws JSONException {
        // An absent key leaves the field null instead of throwing.
        algebraic = json.has("algebraic") ? json.getString("algebraic") : null;
        comment = json.has("comment") ? json.getString("comment") : null;
        if (json.has("variationCount")) {
            int variationCount = json.getInt("variationCount");

            for (int i = 0; i < variationCount; i++) {
                // Every numbered key below the count must exist, or getJSONObject throws
                // JSONException.
                getVariations().add(new Variation(json.getJSONObject("variation_" + i)));
            }
        }
    }

    public Move(String algebraic, String comment) {
        this.algebraic = algebraic;
        this.comment = comment;
    }

    public Move(String algebraic, String comment, List<Variation> variations) {
        this(algebraic, comment);
        // The list is copied, so later changes to the caller's list do not reach this move.
        this.variations = new ArrayList<>(variations);
    }

    public String getAlgebraic() {
        return algebraic;
    }

    public void setAlgebraic(String algebraic) {
        this.algebraic = algebraic;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The list is created on the first call and returned live, so callers add variations to it
     * directly; after any call here, toJson writes a count, even 0.
     */
    public List<Variation> getVariations() {
        if (variations == null) {
            variations = new ArrayList<>();
        }
        return variations;
    }

    /**
     * Turns castling written with zeros into the letter O form: "0-0" gives "O-O" and "0-0-0"
     * gives "O-O-O". algebraic must not be null here.
     */
    public String getNotation() {
        if (algebraic.equals("0-0"))
            return "O-O";
        else if (algebraic.equals("0-0-0"))
            return "O-O-O";
        else
            return algebraic;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("algebraic", algebraic);
        json.put("comment", comment);

        if (variations != null) {
            json.put("variationCount", variations.size());
            for (int i = 0; i < variations.size(); i++) {
                json.put("variation_" + i, variations.get(i).toJson());
            }
        }

        return json;
    }
}
