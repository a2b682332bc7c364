package com.calvelix.chess.game.library;

import com.calvelix.chess.game.GameType;

/**
 * A game created or ended notice: the game, its players and settings, and for an ended game the
 * result.
 */
public class Seek {
    private long id;
    private String sourcePlayer;
    private String matchedPlayer;
    private boolean rated;
    private boolean timed;
    private boolean privateGame;
    private GameType gameType;
    private PlayerRef player;

    public Seek() {
    }

    /** The game id. */
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    /** The white player. */
    public String getSourcePlayer() { return sourcePlayer; }
    public void setSourcePlayer(String sourcePlayer) { this.sourcePlayer = sourcePlayer; }

    /** The black player. */
    public String getMatchedPlayer() { return matchedPlayer; }
    public void setMatchedPlayer(String matchedPlayer) { this.matchedPlayer = matchedPlayer; }

    /** True for a new game, false for a game that ended. */
    public boolean isRated() { return rated; }
    public void setRated(boolean rated) { this.rated = rated; }

    public void setTimed(boolean timed) { this.timed = timed; }

    /** Whether the game is rated. */
    public void setPrivateGame(boolean privateGame) { this.privateGame = privateGame; }

    public void setGameType(GameType gameType) { this.gameType = gameType; }

    /** The result of an ended game. */
    public PlayerRef getPlayer() { return player; }
    public void setPlayer(PlayerRef player) { this.player = player; }
}
