/*
 * Holds one engine role's analysis of one position: a White-relative score, a mate flag, the best
 * move, search info, the side to move and a PGN variation, with a JSON round trip.
 */
package com.calvelix.chess.game2;

import com.calvelix.chess.engine.SearchInfo;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.pgn.Variation;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisResult {
  private Variation   pgnVariation = new Variation();
  private boolean     isMate;
  private float       score;
  private String      bestMove;
  private SearchInfo  info;
  private Side        colorToMove;

  public AnalysisResult() {}
  /**
   * isMate, score and colorToMove are required, and getBoolean, getDouble and getString throw
   * JSONException when they are missing; bestMove, info and pgnVariation are optional.
   */
  public AnalysisResult(JSONObject jsonObject) throws JSONException {
    isMate      = jsonObject.getBoolean ("isMate");
    score       = (float) jsonObject.getDouble ("score");
    if (jsonObject.has("bestMove")) {
      bestMove    = jsonObject.getString  ("bestMove");
    }
    if (jsonObject.has("info")) {
      info        = new SearchInfo(jsonObject.getJSONObject ("info"));
    }
    colorToMove = Side.fromName(jsonObject.getString ("colorToMove"));
    if (jsonObject.has("pgnVariation")){
      pgnVariation  = new Variation(jsonObject.getJSONObject("pgnVariation"));
    }
  }
  /**
   * A mate score becomes ±16384 by its sign, e.g. -3 gives -16384; a mate with score 0 uses the
   * side to move, giving -16384 when White is to move and 16384 otherwise.
   */
  public float getScore() {
    if (isMate()) {
      if (score > 0) {
        return 16384;
      } else if (score < 0) {
        return  -16384;
      } else {
        return colorToMove == Side.WHITE ? -16384 : 16384;
      }
    } else {
      return score;
    }
  }
  public String    getBestMove() {
    return bestMove;
  }

  public SearchInfo getInfo() {
    return info;
  }

  public void setInfo(SearchInfo info) {
    this.info = info;
  }

  public void setScore(float score) {
    this.score    = score;
  }

  public void setBestMove(String bestMove) {
    this.bestMove = bestMove;
  }

  public Side getColorToMove() {
    return colorToMove;
  }

  public void setColorToMove(Side colorToMove) {
    this.colorToMove    = colorToMove;
  }

  public boolean isMate() {
    return isMate;
  }

  public void setMate(boolean mate) {
    isMate = mate;
  }
  public Variation getPgnVariation() {
    return pgnVariation;
  }
  /**
   * org.json drops a key whose value is null, so a missing bestMove is simply left out, which the
   * constructor's has() check allows for.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("isMate", isMate);
    jsonObject.put("score", score);
    jsonObject.put("bestMove", bestMove);
    if (info != null) {
      jsonObject.put("info", info.toJSON());
    }
    jsonObject.put("colorToMove", colorToMove.getName());
    jsonObject.put("pgnVariation", pgnVariation.toJson());
    return jsonObject;
  }
}
