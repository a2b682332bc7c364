/*
 * Terminal ECO position holding an opening name and white and black variation strings, read from
 * the optional keys "c", "w" and "b". EcoNode builds one for a child that has any of those keys
 * but no "m" key. toJSON writes the same keys back but leaves out null or empty strings, so a
 * child read with only an empty name is written as an empty object.
 */
package com.calvelix.chess.eco;

import org.json.JSONException;
import org.json.JSONObject;

public class EcoNamedLeaf implements EcoOpeningInfo {

    private String name = null;
    private String whiteVariation = null;
    private String blackVariation = null;

    public EcoNamedLeaf(JSONObject node) throws JSONException {

        // An absent key leaves its field null, which EcoLibrary.findPosition treats as an unnamed
        // position.
        if (node.has("c"))
            name = node.getString("c");

        if (node.has("w"))
            whiteVariation = node.getString("w");

        if (node.has("b"))
            blackVariation = node.getString("b");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getWhiteVariation() {
        return whiteVariation;
    }

    @Override
    public String getBlackVariation() {
        return blackVariation;
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();

        if (name != null && !name.isEmpty())
            json.put("c", name);

        if (whiteVariation != null && !whiteVariation.isEmpty())
            json.put("w", whiteVariation);

        if (blackVariation != null && !blackVariation.isEmpty())
            json.put("b", blackVariation);

        return json;
    }
}
