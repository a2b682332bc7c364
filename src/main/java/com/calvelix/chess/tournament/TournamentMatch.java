/*
 * One scheduled game between two tournament engines, with its id, round and colours, plus the
 * recorded game and each side's result once setResult is called; toJson serializes it.
 */
package com.calvelix.chess.tournament;

import com.calvelix.chess.game.GameResult;
import com.calvelix.chess.pgn.AnnotatedGame;

import org.json.JSONException;
import org.json.JSONObject;

public interface TournamentMatch {
    String getId();
    int getRound();
    EngineEntry getBlackEngine();
    EngineEntry getWhiteEngine();
    AnnotatedGame getPgnGame();
    GameResult getScore(EngineEntry engine);
    JSONObject toJson() throws JSONException;
    void setResult(AnnotatedGame pgnGame, GameResult gameResultForWhite, GameResult gameResultForBlack);
}
