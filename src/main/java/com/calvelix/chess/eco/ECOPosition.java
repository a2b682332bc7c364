package com.calvelix.chess.eco;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A position in the ECO opening tree. Branches and named openings both write themselves back to
 * the JSON form that EcoNode reads.
 */
public interface ECOPosition {

    JSONObject toJSON() throws JSONException;
}
