/*
 * ECO position that both names an opening and has child moves. The EcoNode constructor first reads
 * its "m"/"p" children, and then the "c", "w" and "b" strings are read as in EcoNamedLeaf. EcoNode
 * picks this type for a child that has a naming key and an "m" key. toJSON starts from the object
 * holding the children written by EcoNode and adds the non-empty strings to that same object.
 */
package com.calvelix.chess.eco;

import org.json.JSONException;
import org.json.JSONObject;

public class EcoNamedNode extends EcoNode implements EcoOpeningInfo, EcoBranch {

    private String name = null;
    private String whiteVariation = null;
    private String blackVariation = null;

    public EcoNamedNode(JSONObject node) throws JSONException {
        super(node);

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

        JSONObject json = super.toJSON();

        if (name != null && !name.isEmpty())
            json.put("c", name);

        if (whiteVariation != null && !whiteVariation.isEmpty())
            json.put("w", whiteVariation);

        if (blackVariation != null && !blackVariation.isEmpty())
            json.put("b", blackVariation);

        return json;
    }
}
