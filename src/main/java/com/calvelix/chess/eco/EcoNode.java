/*
 * Builds the ECO opening tree recursively from JSON. An object's parallel "m" (integer move keys)
 * and "p" (child objects) arrays become a SparseArray of children. Each child becomes an
 * EcoNamedNode, EcoNamedLeaf or plain EcoNode, depending on which keys it has. toJSON walks the
 * same tree back into the parallel-array form.
 */
package com.calvelix.chess.eco;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcoNode implements EcoBranch {

    private SparseArray<ECOPosition> children;

    public EcoNode(JSONObject node) throws JSONException {

        // Without both arrays, children stays null, which EcoLibrary.findPosition treats as the
        // end of the search.
        if (node.has("m") && node.has("p")) {

            JSONArray moves = node.getJSONArray("m");
            JSONArray positions = node.getJSONArray("p");

            children = new SparseArray<>(moves.length());

            // The loop runs over the moves array, so "p" needs at least as many entries; a shorter
            // "p" makes getJSONObject throw JSONException.
            for (int i = 0; i < moves.length(); i++) {

                Integer key = moves.getInt(i);
                JSONObject value = positions.getJSONObject(i);

                ECOPosition position = null;

                boolean isLeaf = value.has("c") || value.has("w") || value.has("b");
                boolean isBranch = value.has("m") && node.has("p");

                if (isLeaf && isBranch)
                    position = new EcoNamedNode(value);
                else if (isLeaf)
                    position = new EcoNamedLeaf(value);
                else
                    position = new EcoNode(value);

                // A repeated move key replaces the child stored earlier under it.
                children.put(key, position);
            }
        }
    }

    /**
     * Returns a list of child branches and leaves for this position.
     * @return A list of child branches and leaves.
     */
    @Override
    public SparseArray<ECOPosition> getChildren() {
        return children;
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();

        writeChildren(json);

        return json;
    }

    protected void writeChildren(JSONObject json) throws JSONException {

        JSONArray moves = new JSONArray();
        JSONArray positions = new JSONArray();

        if (children != null) {
            for (int i = 0; i < children.size(); i++) {

                int move = children.keyAt(i);
                ECOPosition position = children.valueAt(i);

                moves.put(move);
                positions.put(position.toJSON());
            }
        }

        // Both arrays are omitted when there are no children, which matches the constructor, since
        // it needs both arrays to build any children.
        if (moves.length() > 0) {
            json.put("m", moves);
            json.put("p", positions);
        }
    }
}
