/*
 * Declares every setting of one tournament: its name, its engines, mode and level, rounds,
 * adjudication thresholds, time control, search limits, endgame-table use and PGN path. The whole
 * set can be converted to a Bundle or a JSONObject.
 */
package com.calvelix.chess.tournament;

import android.os.Bundle;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public interface TournamentConfig {
    String getName();

    Collection<EngineEntry> getEngines();

    boolean containsEngine(EngineEntry engine);

    TournamentMode getMode();

    TournamentLevel getLevel();

    int getRounds();

    int getAdjudicateLossScore();

    int getAdjudicateDrawMoves();

    boolean isPonder();

    int getInitialTimeMin();

    int getIncrementTimeSec();

    int getMaxDepth();

    int getMaxNodes();

    int getMaxThinkTime();

    boolean isUseEndGameTables();

    String getPgnFilePath();

    Bundle toBundle();

    JSONObject toJson() throws JSONException;
}
