package com.calvelix.chess.json;

import com.calvelix.chess.game.SavedGame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a game tree (SavedGame) to JSON and back, the JSON twin of bundle.BoardBundler. The value
 * from getName is the key that JsonMapperFactory.forName accepts.
 */
public interface JsonMapper {
    JSONObject toJson(SavedGame board) throws JSONException;
    SavedGame fromJson(JSONObject json) throws JSONException;
    String getName();
}
