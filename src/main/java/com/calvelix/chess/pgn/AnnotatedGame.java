/*
 * Variation extended with a PgnGame holding the header tags. Its JSON is the Variation's JSON plus
 * the header under the key "definition", and the JSON constructor reads that key back, throwing
 * JSONException if it is absent.
 */
package com.calvelix.chess.pgn;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotatedGame extends Variation {

    private PgnGame game;

    public AnnotatedGame() {
        game = new PgnGame();
    }

    public AnnotatedGame(JSONObject json) throws JSONException {
        super(json);
        game = new PgnGame(json.getJSONObject("definition"));
    }

    public PgnGame getGame() {
        return game;
    }


    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("definition", game.toJson());

        return json;
    }

}
