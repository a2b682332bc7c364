/*
 * Holds one game of a tournament: the two engines, its round index, and, once played, the
 * annotated game and a result per side. Identity is a random id used by equals and hashCode, so a
 * copy rebuilt from JSON equals the original. toJson and loadFromJson use the same keys, and unset
 * results are omitted on write and skipped on read.
 */
package com.calvelix.chess.tournament;

import android.content.Context;

import com.calvelix.chess.game.GameResult;
import com.calvelix.chess.pgn.AnnotatedGame;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TournamentMatchImpl implements TournamentMatch {
    /**
     * Passed on to EngineEntryImpl when the engines are rebuilt from JSON.
     */
    private Context context;
    private String id;
    private EngineEntry whiteEngine;
    private EngineEntry blackEngine;
    private AnnotatedGame pgnGame;
    /**
     * Null until setResult; toJson leaves a null score out.
     */
    private GameResult whiteScore = null;
    private GameResult blackScore = null;
    private int round;

    public TournamentMatchImpl(Context context, EngineEntry whiteEngine, EngineEntry blackEngine, int round) {
        this.context = context;
        // A new random id each time; only the JSON constructor restores an earlier id.
        this.id = UUID.randomUUID().toString();
        this.whiteEngine = whiteEngine;
        this.blackEngine = blackEngine;
        this.round = round;
    }

    public TournamentMatchImpl(Context context, JSONObject json) throws JSONException {
        this.context = context;
        this.loadFromJson(json);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public EngineEntry getWhiteEngine() {
        return whiteEngine;
    }

    @Override
    public EngineEntry getBlackEngine() {
        return blackEngine;
    }

    @Override
    public int getRound() {
        return round;
    }

    @Override
    public AnnotatedGame getPgnGame() {
        return pgnGame;
    }

    @Override
    public GameResult getScore(EngineEntry engine) {
        // White is checked first, so if both sides are equal entries the white result is returned;
        // an engine on neither side gives null. Sides are compared with EngineEntry.equals.
        if (whiteEngine.equals(engine)) {
            return whiteScore;
        } else if (blackEngine.equals(engine)) {
            return blackScore;
        }

        return null;
    }

    @Override
    public void setResult(AnnotatedGame pgnGame, GameResult whiteScore, GameResult blackScore) {
        // Replaces any earlier result without checks.
        this.pgnGame = pgnGame;
        this.whiteScore = whiteScore;
        this.blackScore = blackScore;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only id takes part, matching equals.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        TournamentMatchImpl other = (TournamentMatchImpl) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }

        return true;
    }

    public void loadFromJson(JSONObject json) throws JSONException {
        // id, both engines and round are required; pgnGame and each score are read only when
        // present, otherwise those fields keep their current values.
        this.id = json.getString("id");
        this.whiteEngine = new EngineEntryImpl(context, json.getJSONObject("whiteEngine"));
        this.blackEngine = new EngineEntryImpl(context, json.getJSONObject("blackEngine"));
        this.round = json.getInt("round");
        if (json.has("pgnGame")) {
            this.pgnGame = new AnnotatedGame(json.getJSONObject("pgnGame"));
        }

        if (json.has("whiteScore")) {
            // Scores are stored as their notation and parsed back with GameResult.fromString.
            this.whiteScore = GameResult.fromString(json.getString("whiteScore"));
        }

        if (json.has("blackScore")) {
            this.blackScore = GameResult.fromString(json.getString("blackScore"));
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("id", id);
        result.put("whiteEngine", whiteEngine.toJson());
        result.put("blackEngine", blackEngine.toJson());
        result.put("round", round);
        // Unset values are left out rather than written as null, which the has checks in
        // loadFromJson rely on.
        if (pgnGame != null) {
            result.put("pgnGame", pgnGame.toJson());
        }

        if (whiteScore != null) {
            result.put("whiteScore", whiteScore.getNotation());
        }

        if (blackScore != null) {
            result.put("blackScore", blackScore.getNotation());
        }

        return result;
    }
}
