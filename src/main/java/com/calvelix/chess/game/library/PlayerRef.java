package com.calvelix.chess.game.library;

import com.calvelix.chess.game.GameEndReason;

/**
 * A game's result: the player it names, how the game ended, the server's text and the score.
 */
public class PlayerRef {
    private String playerName;
    private GameEndReason resultType;
    private String message;
    private String score;

    public PlayerRef() {
    }

    /** The player the result names. */
    public String getPlayerName() { return playerName; }
    public void setPlayerName(String playerName) { this.playerName = playerName; }

    public GameEndReason getResultType() { return resultType; }
    public void setResultType(GameEndReason resultType) { this.resultType = resultType; }

    /** The server's text for the result. */
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    /** The score, e.g. "1-0". */
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
}
