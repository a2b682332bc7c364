/*
 * Holds the Gaviota endgame table settings on top of the base endgame table fields: a cache size
 * in kilobytes, a wdlFraction value and a flag recording whether the path was set. These are read
 * from and written to JSON with matching keys, so a saved config reads back unchanged.
 */
package com.calvelix.chess.tablebase.download;

import com.calvelix.chess.openingbook.EndgameTable;

import org.json.JSONException;
import org.json.JSONObject;

public class GaviotaConfig extends EndgameTable {

    /**
     * Kilobytes; TablebaseManager multiplies this by 1024 before passing it to the engine.
     */
    private int cacheSizeKb;
    private int wdlFraction;

    private boolean gaviotaPathSet;

    public GaviotaConfig() {
        super();
    }

    /**
     * setPathFromApp is handed to the base class, while gaviotaPathSet is kept here.
     */
    public GaviotaConfig(final boolean active, final String[] paths, final int cacheSizeKb,
                         final int wdlFraction, boolean setPathFromApp, boolean gaviotaPathSet) {
        super(active, paths, setPathFromApp);
        this.cacheSizeKb = cacheSizeKb;
        this.wdlFraction = wdlFraction;
        this.gaviotaPathSet = gaviotaPathSet;
    }

    public GaviotaConfig(final JSONObject json) throws JSONException {
        super(json);
        // getInt throws JSONException when a key is absent, so cacheSizeKb and wdlFraction must be
        // present, unlike the path flag below.
        this.cacheSizeKb = json.getInt("cacheSizeKb");
        this.wdlFraction = json.getInt("wdlFraction");

        // older configs may not contain this flag
        this.gaviotaPathSet = json.has("setGaviotaPath") ? json.getBoolean("setGaviotaPath") : false;
    }

    public int getCacheSizeKb() {
        return cacheSizeKb;
    }

    public void setCacheSizeKb(int cacheSizeKb) {
        this.cacheSizeKb = cacheSizeKb;
    }

    public int getWdlFraction() {
        return wdlFraction;
    }

    public void setWdlFraction(int wdlFraction) {
        this.wdlFraction = wdlFraction;
    }

    public boolean isGaviotaPathSet() {
        return gaviotaPathSet;
    }

    public void setGaviotaPathSet(boolean gaviotaPathSet) {
        this.gaviotaPathSet = gaviotaPathSet;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Starts from the base class JSON and adds the three Gaviota keys, so all settings sit in
        // one flat object.
        JSONObject json = super.toJson();
        json.put("cacheSizeKb", this.cacheSizeKb);
        json.put("wdlFraction", this.wdlFraction);
        json.put("setGaviotaPath", this.gaviotaPathSet);
        return json;
    }
}
