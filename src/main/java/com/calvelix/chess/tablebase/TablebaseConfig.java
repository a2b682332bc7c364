/*
 * Tablebase settings type; each constructor only passes its arguments on to EndgameTable, and the
 * JSON form can throw JSONException on bad input.
 */
package com.calvelix.chess.tablebase;

import com.calvelix.chess.openingbook.EndgameTable;

import org.json.JSONException;
import org.json.JSONObject;

public class TablebaseConfig extends EndgameTable {
    public TablebaseConfig() {
    }
    public TablebaseConfig(boolean active, String[] paths, boolean merge) {
        super(active, paths, merge);
    }

    public TablebaseConfig(JSONObject json) throws JSONException {
        super(json);
    }
}
