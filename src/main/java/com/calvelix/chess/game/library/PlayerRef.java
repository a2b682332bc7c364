package com.calvelix.chess.game.library;

import com.calvelix.chess.game.GameEndReason;

/**
 * A game's result: the player it names, how the game ended, the server's text and the score.
 */
public class PlayerRef {
    private String title;
    private GameEndReason role;
    private String name;
    private String rating;

    public PlayerRef() {
    }

    /** The player the result names. */
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public GameEndReason getRole() { return role; }
    public void setRole(GameEndReason role) { this.role = role; }

    /** The server's text for the result. */
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** The score, e.g. "1-0". */
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
}
