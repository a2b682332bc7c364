package com.calvelix.chess.openingbook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings shared by the endgame table formats: whether the tables are used, the folders searched
 * for table files, and whether the GUI plays table moves itself.
 */
public class EndgameTable {

    private boolean active;
    private String[] paths = new String[0];
    private boolean guiMakeMove;

    public EndgameTable() {
    }

    public EndgameTable(boolean active, String[] paths, boolean guiMakeMove) {
        this.active = active;
        this.paths = paths;
        this.guiMakeMove = guiMakeMove;
    }

    /**
     * Reads the keys written by toJson; a missing key throws JSONException.
     */
    public EndgameTable(JSONObject json) throws JSONException {
        this.active = json.getBoolean("active");
        JSONArray array = json.getJSONArray("paths");
        this.paths = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            this.paths[i] = array.getString(i);
        }
        this.guiMakeMove = json.getBoolean("guiMakeMove");
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String[] getPaths() {
        return paths;
    }

    public void setPaths(String[] paths) {
        this.paths = paths;
    }

    public boolean isGuiMakeMove() {
        return guiMakeMove;
    }

    public void setGuiMakeMove(boolean guiMakeMove) {
        this.guiMakeMove = guiMakeMove;
    }

    /**
     * True when the tables are in use and at least one folder is set to search.
     */
    public boolean isAvailable() {
        return active && paths != null && paths.length > 0;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("active", active);
        JSONArray array = new JSONArray();
        for (String path : paths) {
            array.put(path);
        }
        json.put("paths", array);
        json.put("guiMakeMove", guiMakeMove);
        return json;
    }
}
