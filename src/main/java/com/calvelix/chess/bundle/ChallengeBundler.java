/*
 * Copies a challenge's fields into a flat bundle and back, key by key, so the two methods must use
 * the same key strings. Creation time and game type are written only when set and read only when
 * their keys are present; every other field is written unconditionally.
 */
package com.calvelix.chess.bundle;

import android.os.Bundle;

import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;

import java.util.Date;

public abstract class ChallengeBundler {

    static public Bundle challengeToBundle(Challenge ch) {
        Bundle bnd = new Bundle();
        bnd.putLong("id", ch.getId());
        if( ch.getCreatedTime() != null ) {
            // Stored as epoch milliseconds; e.g. a Date whose getTime() is 1000 is stored as 1000
            // and comes back as new Date(1000).
            bnd.putLong("createdTime", ch.getCreatedTime().getTime());
        }
        bnd.putString("sourcePlayerName", ch.getSourcePlayer());
        bnd.putString("targetPlayerName", ch.getDestinationPlayer());
        // Color type has no null check, so a challenge without one cannot be bundled.
        bnd.putString("colorType", ch.getColorType().getName());
        bnd.putBoolean("timedGame", ch.isTimed());
        bnd.putBoolean("ratedGame", ch.isRated());
        bnd.putBoolean("privateGame", ch.isPrivateGame());
        if( ch.getGameType() != null ) {
            bnd.putString("gameType", ch.getGameType().getName());
        }
        bnd.putInt("initialTimeMin", ch.getInitialTimeMin());
        bnd.putInt("incrementTimeSec", ch.getIncrementTimeSec());
        return bnd;
    }

    static public Challenge challengeFromBundle(Bundle bnd) {
        if( bnd != null ) {
            Challenge ch = new Challenge();
            // getLong yields 0 if "id" is absent, and the other primitive getters below default to
            // 0 or false for their keys in the same way.
            ch.setId(bnd.getLong("id"));
            if( bnd.containsKey("createdTime")) {
                ch.setCreatedTime(new Date(bnd.getLong("createdTime")));
            }
            ch.setSourcePlayer(bnd.getString("sourcePlayerName"));
            ch.setDestinationPlayer(bnd.getString("targetPlayerName"));
            ch.setColorType(Side.fromName(bnd.getString("colorType")));
            ch.setTimed(bnd.getBoolean("timedGame"));
            ch.setRated(bnd.getBoolean("ratedGame"));
            ch.setPrivateGame(bnd.getBoolean("privateGame"));
            if( bnd.containsKey("gameType")) {
                ch.setGameType(GameType.fromName(bnd.getString("gameType")));
            }
            ch.setInitialTimeMin(bnd.getInt("initialTimeMin"));
            ch.setIncrementTimeSec(bnd.getInt("incrementTimeSec"));
            return ch;
        }
        // A null bundle yields null rather than an empty challenge.
        return null;
    }
}
