/*
 * Describes one unit of analysis work: the engine role to use, the position as a count of moves
 * from the start, and that position's FEN, with a JSON round trip and no setters.
 */
package com.calvelix.chess.game2;

import com.calvelix.chess.engine.PlayerType;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisTask {
  private PlayerType   role;
  private int          moveNumber;
  private String       fenString;

  public AnalysisTask(PlayerType role, int moveNumber, String fenString) {
    this.role = role;
    this.moveNumber   = moveNumber;
    this.fenString    = fenString;
  }

  /**
   * All three keys are required. moveNumber picks the results slot and the number of game moves
   * the engine replays.
   */
  public AnalysisTask(JSONObject jsonObject) throws JSONException {
    role        = PlayerType.fromName(jsonObject.getString("role"));
    moveNumber  = jsonObject.getInt    ("moveNumber");
    fenString   = jsonObject.getString ("fenString");
  }

  public PlayerType getRole() {
    return role;
  }

  public int getMoveNumber() {
    return moveNumber;
  }

  public String getFenString() {
    return fenString;
  }
  public JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("role", role.name());
    jsonObject.put("moveNumber", moveNumber);
    jsonObject.put("fenString", fenString);
    return jsonObject;
  }
}
