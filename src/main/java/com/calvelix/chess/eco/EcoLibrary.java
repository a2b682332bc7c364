package com.calvelix.chess.eco;

import android.util.SparseArray;

import com.calvelix.chess.game.Move;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opening tree read from JSON: key "r" holds the root node and key "c" the variation count.
 */
public class EcoLibrary {

    private EcoBranch root;
    private int variationCount;

    public EcoLibrary(JSONObject json) throws JSONException {
        root = new EcoNode(json.getJSONObject("r"));
        variationCount = json.getInt("c");
    }

    /**
     * Returns the number of variations in this library.
     * @return The number of variations.
     */
    public int getVariationCount() {
        return variationCount;
    }

    /**
     * Finds the specified position in the library.
     * @param moves The moves played from the starting position.
     * @return The last named position found along the moves, or the root
     * node if none was found.
     */
    public ECOPosition findPosition(List<Move> moves) {

        // result moves forward only on named positions, so the deepest name on the path is
        // returned. An empty move list, or a path with no names, returns the root.
        ECOPosition result = root, current = root;
        EcoBranch branch;
        SparseArray<ECOPosition> children;

        for (Move move : moves) {

            children = null;
            // Named leaves are not branches, so the walk stops after reaching one.
            branch = current instanceof EcoBranch ? (EcoBranch)current : null;

            if (branch != null)
                children = branch.getChildren();

            if (children == null)
                // No more branches to search
                break;

            // Children are keyed by the move's integer key. A move that is not in the tree ends
            // the search.
            current = children.get(move.getKey());

            if (current == null)
                break;

            if (current instanceof EcoOpeningInfo) {

                EcoOpeningInfo info = (EcoOpeningInfo)current;

                if (info.getName() != null && !info.getName().isEmpty())
                    // Named opening -- remember it as the best match so far
                    result = current;
            }
        }

        return result;
    }
}
