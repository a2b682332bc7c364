/*
 * Copies a seek request to a bundle and back, key by key. Creation time, rating, game type and
 * color type are optional: they are written only when non-null and restored only when their keys
 * exist, so an unset value stays unset after a round trip instead of turning into 0 or a default.
 * Times, flags and the opponent rating range are always written.
 */
package com.calvelix.chess.bundle;

import android.os.Bundle;

import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.SeekRequest;

import java.util.Date;

public abstract class SeekBundler {

    static public Bundle seekToBundle(SeekRequest seek) {
        Bundle bnd = new Bundle();
        bnd.putLong("id", seek.getId());
        if( seek.getCreatedTime() != null ) {
            bnd.putLong("createdTime", seek.getCreatedTime().getTime());
        }
        bnd.putString("sourcePlayerName", seek.getSourcePlayer());
        // Rating is compared with null, so it is a boxed value; a request with no rating simply
        // has no "sourcePlayerRating" key.
        if( seek.getRating() != null ) {
            bnd.putInt("sourcePlayerRating", seek.getRating());
        }
        if( seek.getGameType() != null ) {
            bnd.putString("gameType", seek.getGameType().getName());
        }
        if( seek.getColorType() != null ) {
            bnd.putString("colorType", seek.getColorType().getName());
        }
        bnd.putBoolean("timedGame", seek.isTimed());
        bnd.putBoolean("ratedGame", seek.isRated());
        bnd.putBoolean("privateGame", seek.isPrivateGame());
        bnd.putInt("initialTimeMin", seek.getInitialTimeMin());
        bnd.putInt("incrementTimeSec", seek.getIncrementTimeSec());
        // Min and max opponent ratings are always written; on read, getInt returns 0 for either if
        // its key is missing.
        bnd.putInt("minOpponentRating", seek.getMinRating());
        bnd.putInt("maxOpponentRating", seek.getMaxRating());
        return bnd;
    }

    static public SeekRequest seekFromBundle(Bundle bnd) {
        if( bnd != null ) {
            SeekRequest ch = new SeekRequest();
            ch.setId(bnd.getLong("id"));
            if( bnd.containsKey("createdTime")) {
                ch.setCreatedTime(new Date(bnd.getLong("createdTime")));
            }
            ch.setSourcePlayer(bnd.getString("sourcePlayerName"));
            // The containsKey check keeps a missing rating distinct from a rating of 0.
            if( bnd.containsKey("sourcePlayerRating")) {
                ch.setRating(bnd.getInt("sourcePlayerRating"));
            }
            if( bnd.containsKey("gameType")) {
                ch.setGameType(GameType.fromName(bnd.getString("gameType")));
            }
            if( bnd.containsKey("colorType")) {
                ch.setColorType(Side.fromName(bnd.getString("colorType")));
            }
            ch.setTimed(bnd.getBoolean("timedGame"));
            ch.setRated(bnd.getBoolean("ratedGame"));
            ch.setPrivateGame(bnd.getBoolean("privateGame"));
            ch.setInitialTimeMin(bnd.getInt("initialTimeMin"));
            ch.setIncrementTimeSec(bnd.getInt("incrementTimeSec"));
            ch.setMinRating(bnd.getInt("minOpponentRating"));
            ch.setMaxRating(bnd.getInt("maxOpponentRating"));
            return ch;
        }
        // A null bundle yields null rather than an empty request.
        return null;
    }
}
