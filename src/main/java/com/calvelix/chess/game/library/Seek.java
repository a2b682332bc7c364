package com.calvelix.chess.game.library;

import com.calvelix.chess.game.GameType;

/**
 * A game created or ended notice: the game, its players and settings, and for an ended game the
 * result.
 */
public class Seek {
    private long id;
    private String whitePlayer;
    private String blackPlayer;
    private boolean newGame;
    private boolean timed;
    private boolean rated;
    private GameType gameType;
    private PlayerRef result;

    public Seek() {
    }

    /** The game id. */
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    /** The white player. */
    public String getWhitePlayer() { return whitePlayer; }
    public void setWhitePlayer(String whitePlayer) { this.whitePlayer = whitePlayer; }

    /** The black player. */
    public String getBlackPlayer() { return blackPlayer; }
    public void setBlackPlayer(String blackPlayer) { this.blackPlayer = blackPlayer; }

    /** True for a new game, false for a game that ended. */
    public boolean isNewGame() { return newGame; }
    public void setNewGame(boolean newGame) { this.newGame = newGame; }

    public void setTimed(boolean timed) { this.timed = timed; }

    /** Whether the game is rated. */
    public void setRated(boolean rated) { this.rated = rated; }

    public void setGameType(GameType gameType) { this.gameType = gameType; }

    /** The result of an ended game. */
    public PlayerRef getResult() { return result; }
    public void setResult(PlayerRef result) { this.result = result; }
}
