/*
 * Declares a tournament participant (name, engine configuration, opening book and difficulty) that
 * can be written to a Bundle or a JSONObject for storage.
 */
package com.calvelix.chess.tournament;

import android.os.Bundle;

import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.openingbook.OpeningBook;

import org.json.JSONException;
import org.json.JSONObject;

public interface EngineEntry {
    String getName();

    EngineConfig getExecutable();

    OpeningBook getOpeningBook();

    int getDifficulty();

    Bundle toBundle();

    JSONObject toJson() throws JSONException;
}
