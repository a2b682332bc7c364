/*
 * Immutable snapshot of one engine search report that can be passed around as an Android Bundle or
 * as JSON. Both forms use the same key names, and each pair of writer and reader restores every
 * field. EngineRichInfo.toSearchInfo builds it with the principal variation already formatted as
 * text.
 */
package com.calvelix.chess.engine;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchInfo {

    private boolean hasScore = false;
    private int depth = 0;
    private int score = 0;
    private boolean mate = false;
    private float hashFull = 0;
    private long nodes = 0;
    private int timeMillis = 0;
    private int nodesPerSecond = 0;
    private String principalVariation;

    public SearchInfo(boolean hasScore, int depth, int score,
                      boolean mate, float hashFull, long nodes,
                      int timeMillis, int nodesPerSecond, String pv) {
        this.hasScore = hasScore;
        this.depth = depth;
        this.score = score;
        this.mate = mate;
        this.hashFull = hashFull;
        this.nodes = nodes;
        this.timeMillis = timeMillis;
        this.nodesPerSecond = nodesPerSecond;
        this.principalVariation = pv;
    }

    /**
     * Missing Bundle keys read as false, 0 or null, so unlike the JSON reader this one never fails
     * on absent keys.
     */
    public SearchInfo(Bundle bundle) {
        this.hasScore = bundle.getBoolean("hasScore");
        this.depth = bundle.getInt("depth");
        this.score = bundle.getInt("score");
        this.mate = bundle.getBoolean("mate");
        this.hashFull = bundle.getFloat("hashFull");
        this.nodes = bundle.getLong("nodes");
        this.timeMillis = bundle.getInt("timeMillis");
        this.nodesPerSecond = bundle.getInt("nodesPerSecond");
        this.principalVariation = bundle.getString("principalVariation");
    }

    /**
     * The JSON reader is strict: any missing key other than principalVariation throws JSONException.
     */
    public SearchInfo(JSONObject jsonObject) throws JSONException {
        this.hasScore = jsonObject.getBoolean("hasScore");
        this.depth = jsonObject.getInt("depth");
        this.score = jsonObject.getInt("score");
        this.mate = jsonObject.getBoolean("mate");
        // JSON numbers come back as double; narrowing to float restores the value that toJSON
        // widened.
        this.hashFull = (float)jsonObject.getDouble("hashFull");
        this.nodes = jsonObject.getLong("nodes");
        this.timeMillis = jsonObject.getInt("timeMillis");
        this.nodesPerSecond = jsonObject.getInt("nodesPerSecond");
        // isNull is true for both a missing key and an explicit JSON null, so either case reads as
        // null.
        this.principalVariation = jsonObject.isNull("principalVariation")
                ? null : jsonObject.getString("principalVariation");
    }

    public long getNodes() {
        return nodes;
    }

    public int getNodesPerSecond() {
        return nodesPerSecond;
    }

    public String getPrincipalVariation() {
        return principalVariation;
    }

    public boolean hasPrincipalVariation() {
        // An empty string, which EngineRichInfo.toSearchInfo passes when there is no score, counts
        // as no variation.
        return principalVariation != null && !principalVariation.isEmpty();
    }

    public Bundle toBundle() {
        Bundle result = new Bundle();

        result.putBoolean("hasScore", hasScore);
        result.putInt("depth", depth);
        result.putInt("score", score);
        result.putBoolean("mate", mate);
        result.putFloat("hashFull", hashFull);
        result.putLong("nodes", nodes);
        result.putInt("timeMillis", timeMillis);
        result.putInt("nodesPerSecond", nodesPerSecond);
        // A null variation is stored as a null string and read back as null.
        result.putString("principalVariation", principalVariation);

        return result;
    }

    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("hasScore", hasScore);
        jsonObject.put("depth", depth);
        jsonObject.put("score", score);
        jsonObject.put("mate", mate);
        jsonObject.put("hashFull", hashFull);
        jsonObject.put("nodes", nodes);
        jsonObject.put("timeMillis", timeMillis);
        jsonObject.put("nodesPerSecond", nodesPerSecond);
        // org.json's put drops the key when the variation is null, and the reader's isNull check
        // maps the missing key back to null.
        jsonObject.put("principalVariation", principalVariation);

        return jsonObject;
    }
}
