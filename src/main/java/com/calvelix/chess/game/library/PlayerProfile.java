/*
 * Describes one player on a server as a bean: a name and an extra handle, four ratings kept one
 * per game type, the player's status and account type, whether the user marked them as a
 * favourite, and which rating type last changed. getRatingFor maps a game type onto one of the
 * four ratings. toString gives the name, so a profile shows as its name wherever it is turned into
 * text.
 */
package com.calvelix.chess.game.library;

import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.PlayerStatus;
import com.calvelix.chess.game.PlayerType;

/**
 * A player on a server: name, other handle, a rating per game type, status and account type.
 */
public class PlayerProfile {
    private long id;
    private String name;
    /**
     * Set only through its setter; getHandle returns the name, not this.
     */
    private String facebookName;
    private int untimedRating;
    private int lightningRating;
    private int blitzRating;
    private int standardRating;
    private PlayerStatus status;
    private PlayerType accountType;
    /**
     * False unless set; the full constructor takes it directly.
     */
    private boolean favourite;
    private GameType changedRatingType;

    public PlayerProfile() {
    }

    /**
     * Sets every field except the extra handle and the changed rating type, which stay null until
     * their setters run.
     */
    public PlayerProfile(long id, String name, int untimedRating, int lightningRating, int blitzRating,
                         int standardRating, PlayerStatus status, PlayerType accountType, boolean favourite) {
        this.id = id;
        this.name = name;
        this.untimedRating = untimedRating;
        this.lightningRating = lightningRating;
        this.blitzRating = blitzRating;
        this.standardRating = standardRating;
        this.status = status;
        this.accountType = accountType;
        this.favourite = favourite;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** The handle the server knows the player by: the nickname. */
    public String getHandle() { return name; }
    public void setFacebookName(String facebookName) { this.facebookName = facebookName; }

    public int getUntimedRating() { return untimedRating; }
    public void setUntimedRating(int untimedRating) { this.untimedRating = untimedRating; }

    public int getLightningRating() { return lightningRating; }
    public void setLightningRating(int lightningRating) { this.lightningRating = lightningRating; }

    public int getBlitzRating() { return blitzRating; }
    public void setBlitzRating(int blitzRating) { this.blitzRating = blitzRating; }

    public int getStandardRating() { return standardRating; }
    public void setStandardRating(int standardRating) { this.standardRating = standardRating; }

    /**
     * The rating for the game type; 0 for none.
     */
    public int getRatingFor(GameType gameType) {
        // A null game type gives 0 before the switch, which would throw on a null enum.
        if (gameType == null) {
            return 0;
        }
        switch (gameType) {
            case UNTIMED:
                return untimedRating;
            case LIGHTNING:
                return lightningRating;
            case BLITZ:
                return blitzRating;
            // Every game type other than untimed, lightning and blitz lands here, so any other
            // type, including one added later, reads the standard rating.
            default:
                return standardRating;
        }
    }

    public PlayerStatus getStatus() { return status; }
    public void setStatus(PlayerStatus status) { this.status = status; }

    public PlayerType getAccountType() { return accountType; }
    public void setAccountType(PlayerType accountType) { this.accountType = accountType; }

    /** Whether the player is one of the user's favourites. */
    public boolean isFavourite() { return favourite; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }

    /** The game type whose rating last changed; null if none. */
    public GameType getChangedRatingType() { return changedRatingType; }
    public void setChangedRatingType(GameType changedRatingType) { this.changedRatingType = changedRatingType; }

    @Override
    public String toString() {
        // Gives the name alone, so a profile whose name is unset yields null here.
        return name;
    }
}
