/*
 * Holds an optional color and symbol attached to one board square index, and converts it to and
 * from a Bundle or JSONObject. A null color or symbol means absent: the exporters omit its key,
 * and the JSON constructor leaves the field null when the key is missing.
 */
package com.calvelix.chess.canvas;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareAnnotation {
    private int index;
    private Integer color;
    private String symbol;

    /**
     * The int color is boxed here, so this form always has a color.
     */
    public SquareAnnotation(int index, int color, String symbol) {
        super();
        this.index = index;
        this.color = color;
        this.symbol = symbol;
    }
    
    public SquareAnnotation(int index) {
        super();
        this.index = index;
        this.color = null;
        this.symbol = null;
    }
    
    /**
     * Reads the keys toJson writes; a missing index throws JSONException.
     */
    public SquareAnnotation(JSONObject json) throws JSONException {
        super();
        index = json.getInt("index");
        if (json.has("color")) {
            color = json.getInt("color");
        }
        if (json.has("symbol")) {
            symbol = json.getString("symbol");
        }
    }

    public int getIndex() {
        return index;
    }

    public Integer getColor() {
        return color;
    }

    public String getSymbol() {
        return symbol;
    }
    
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("index", index);
        if (color != null)  b.putInt("color", color);
        if (symbol != null) b.putString("symbol", symbol);
        return b;
    }
    
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("index", index);
        if (color != null)  json.put("color", color);
        if (symbol != null) json.put("symbol", symbol);
        return json;
    }
}
