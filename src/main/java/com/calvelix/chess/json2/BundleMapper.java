/*
 * Rebuilds the chess model objects from an Android Bundle in which every value is stored as a
 * string, parsing each string back into a number, boolean, date or label-based type. Nested
 * objects share one flat key space through prefixes. readGame passes "definition_", "state_" and
 * "result_" to the readers for its parts, and readGameState lengthens its own prefix for the move
 * and both clocks, so the same readers work at any depth. An optional value is signalled only by
 * whether its key exists, which is checked with containsKey before reading.
 */
package com.calvelix.chess.json2;

import android.os.Bundle;

import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game.GameEndReason;
import com.calvelix.chess.game.PlayerStatus;
import com.calvelix.chess.game.PlayerType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveRecord;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.ClockTimes;
import com.calvelix.chess.game.library.GameDetails;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.library.Observation;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game.library.PlayerRef;
import com.calvelix.chess.game.library.Seek;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.game.library.TimeControl;

import java.util.Date;

public abstract class BundleMapper {

    /**
     * Ids and ratings are held as decimal strings. For a missing key getString gives null, and
     * Integer.valueOf and Long.valueOf then throw NumberFormatException, as they do for
     * non-numeric text; nothing in this class catches it.
     */
    public static PlayerProfile readPlayer(Bundle b) {
        PlayerProfile p = new PlayerProfile();
        p.setId(Long.valueOf(b.getString("id")));
        p.setName(b.getString("name"));
        p.setFacebookName(b.getString("facebookName"));
        p.setUntimedRating(Integer.valueOf(b.getString("untimedRating")));
        p.setLightningRating(Integer.valueOf(b.getString("lightningRating")));
        p.setBlitzRating(Integer.valueOf(b.getString("blitzRating")));
        p.setStandardRating(Integer.valueOf(b.getString("standardRating")));
        p.setStatus(PlayerStatus.fromLabel(b.getString("status")));
        p.setAccountType(PlayerType.fromLabel(b.getString("playerType")));
        // changedRating is optional. When the key is absent, the profile keeps whatever its
        // constructor set for the changed rating type.
        if (b.containsKey("changedRating")) {
            p.setChangedRatingType(GameType.fromLabel(b.getString("changedRating")));
        }
        return p;
    }

    public static Challenge readChallenge(Bundle b) {
        Challenge c = new Challenge();
        c.setId(Long.valueOf(b.getString("id")));
        // new Date(String) parses a textual date and throws IllegalArgumentException on text it
        // cannot read. JsonMapper builds the same field from epoch milliseconds, so the two
        // sources store createdTime in different forms.
        c.setCreatedTime(new Date(b.getString("createdTime")));
        c.setSourcePlayer(b.getString("sourcePlayerName"));
        c.setDestinationPlayer(b.getString("targetPlayerName"));
        c.setColorType(Side.fromName(b.getString("colorType")));
        c.setGameType(com.calvelix.chess.game.GameType.fromLabel(b.getString("gameType")));
        // Boolean.parseBoolean gives true only for "true" in any letter case. A missing key or any
        // other text reads as false instead of failing, unlike the numeric fields below.
        c.setTimed(Boolean.parseBoolean(b.getString("timedGame")));
        c.setRated(Boolean.parseBoolean(b.getString("ratedGame")));
        c.setPrivateGame(Boolean.parseBoolean(b.getString("privateGame")));
        c.setInitialTimeMin(Integer.parseInt(b.getString("initialTimeMin")));
        c.setIncrementTimeSec(Integer.parseInt(b.getString("incrementTimeSec")));
        return c;
    }

    /**
     * prefix goes in front of every key, so readGame's "definition_" makes this read keys such as
     * "definition_timedGame". The three flags fall back to false when missing, while the two
     * numbers throw.
     */
    public static TimeControl readGameDefinition(Bundle b, String prefix) {
        TimeControl d = new TimeControl();
        d.setTimed(Boolean.valueOf(b.getString(prefix + "timedGame")));
        d.setRated(Boolean.valueOf(b.getString(prefix + "ratedGame")));
        d.setPrivateGame(Boolean.valueOf(b.getString(prefix + "privateGame")));
        d.setGameType(com.calvelix.chess.game.GameType.fromLabel(b.getString(prefix + "gameType")));
        d.setInitialTime(Integer.valueOf(b.getString(prefix + "initialTimeMin")));
        d.setIncrement(Integer.valueOf(b.getString(prefix + "incrementTimeSec")));
        return d;
    }

    /**
     * Reads the state under prefix and hands the last move and both clocks to readMove and
     * readClockTimes with longer prefixes. With prefix "state_", the white clock's current time
     * comes from "state_whiteTime_currentMillis".
     */
    public static GameDetails readGameState(Bundle b, String prefix) {
        GameDetails g = new GameDetails();
        g.setStartTime(new Date(b.getString(prefix + "playStartTime")));
        if (b.containsKey(prefix + "lastMoveTime")) {
            g.setLastMoveTime(new Date(b.getString(prefix + "lastMoveTime")));
        }
        g.setSideToMove(Side.fromName(b.getString(prefix + "colorToMove")));
        g.setMoveNumber(Integer.valueOf(b.getString(prefix + "moveNumber")));
        g.setFen(b.getString(prefix + "boardFenString"));
        g.setMoveList(b.getString(prefix + "appliedMovesString"));
        // Only the presence of the hasLastAppliedMove key matters, not its value. When it exists,
        // every move key must be present under prefix plus "lastAppliedMove_", for example
        // "state_lastAppliedMove_from".
        if (b.containsKey(prefix + "hasLastAppliedMove")) {
            g.setLastMove(readMove(b, prefix + "lastAppliedMove_"));
        }
        g.setWhiteClock(readClockTimes(b, prefix + "whiteTime_"));
        g.setBlackClock(readClockTimes(b, prefix + "blackTime_"));
        g.setWhiteTakebackCount(Integer.valueOf(b.getString(prefix + "whiteTakebackCount")));
        g.setBlackTakebackCount(Integer.valueOf(b.getString(prefix + "blackTakebackCount")));
        return g;
    }

    /**
     * Fills a MoveRecord from prefixed keys and wraps it in a Move. Squares are parsed as
     * integers, and piece, captured piece and move type are looked up by name with valueOf, so
     * those keys must hold names the types accept.
     */
    public static Move readMove(Bundle b, String prefix) {
        MoveRecord m = new MoveRecord();
        m.setFromSquare(Integer.valueOf(b.getString(prefix + "from")));
        m.setToSquare(Integer.valueOf(b.getString(prefix + "to")));
        m.setPiece(Piece.valueOf(b.getString(prefix + "piece")));
        m.setCapturedPiece(Piece.valueOf(b.getString(prefix + "capture")));
        m.setMoveType(MoveType.valueOf(b.getString(prefix + "moveType")));
        m.setCoordinates(b.getString(prefix + "algebraic"));
        if (b.containsKey(prefix + "comment")) {
            m.setSan(b.getString(prefix + "comment"));
        }
        return new Move(m);
    }

    public static ClockTimes readClockTimes(Bundle b, String prefix) {
        ClockTimes t = new ClockTimes();
        t.setLastMillis(Long.valueOf(b.getString(prefix + "lastMillis")));
        t.setCurrentMillis(Long.valueOf(b.getString(prefix + "currentMillis")));
        t.setLastMoveMillis(Long.valueOf(b.getString(prefix + "lastMoveMillis")));
        return t;
    }

    /**
     * Builds a summary from top-level keys plus three prefixed groups. readGameResult is always
     * called here, with no presence check, whereas JsonMapper.parseGame skips a null result.
     */
    public static GameSummary readGame(Bundle b) {
        GameSummary g = new GameSummary();
        g.setId(Long.valueOf(b.getString("id")));
        g.setCreatedTime(new Date(b.getString("createTime")));
        g.setActive(Boolean.valueOf(b.getString("active")));
        g.setWhitePlayer(b.getString("whitePlayerName"));
        g.setBlackPlayer(b.getString("blackPlayerName"));
        g.setWhiteRating(Integer.valueOf(b.getString("whitePlayerRating")));
        g.setBlackRating(Integer.valueOf(b.getString("blackPlayerRating")));
        g.setTimeControl(readGameDefinition(b, "definition_"));
        g.setGameDetails(readGameState(b, "state_"));
        g.setResult(readGameResult(b, "result_"));
        return g;
    }

    /**
     * Only the result type is converted. Player name, message and score stay strings and are null
     * when their keys are missing.
     */
    public static PlayerRef readGameResult(Bundle b, String prefix) {
        PlayerRef r = new PlayerRef();
        r.setPlayerName(b.getString(prefix + "resultPlayerName"));
        r.setResultType(GameEndReason.fromLabel(b.getString(prefix + "resultType")));
        r.setMessage(b.getString(prefix + "message"));
        r.setScore(b.getString(prefix + "score"));
        return r;
    }

    /**
     * The id is read from "gameId" rather than "id", and the result from the "result_" prefix, as
     * in readGame.
     */
    public static Seek readNewGame(Bundle b) {
        Seek n = new Seek();
        n.setId(Long.valueOf(b.getString("gameId")));
        n.setWhitePlayer(b.getString("whitePlayerName"));
        n.setBlackPlayer(b.getString("blackPlayerName"));
        n.setNewGame(Boolean.valueOf(b.getString("newGame")));
        n.setTimed(Boolean.valueOf(b.getString("timedGame")));
        n.setRated(Boolean.valueOf(b.getString("ratedGame")));
        n.setGameType(com.calvelix.chess.game.GameType.fromLabel(b.getString("gameType")));
        n.setResult(readGameResult(b, "result_"));
        return n;
    }

    public static Observation readTakebackOffer(Bundle b) {
        Observation t = new Observation();
        t.setGameId(Long.valueOf(b.getString("gameId")));
        t.setRequesterName(b.getString("sourcePlayerName"));
        t.setResponderName(b.getString("targetPlayerName"));
        t.setColorType(Side.fromName(b.getString("playerColor")));
        t.setPlyCount(Integer.valueOf(b.getString("count")));
        return t;
    }

    /**
     * Shares key names with readChallenge and adds the opponent rating bounds; a missing boolean
     * reads as false here too.
     */
    public static SeekRequest readSeek(Bundle b) {
        SeekRequest s = new SeekRequest();
        s.setId(Long.valueOf(b.getString("id")));
        s.setSourcePlayer(b.getString("sourcePlayerName"));
        s.setRating(Integer.valueOf(b.getString("sourcePlayerRating")));
        s.setCreatedTime(new Date(b.getString("createdTime")));
        s.setGameType(com.calvelix.chess.game.GameType.fromLabel(b.getString("gameType")));
        s.setColorType(Side.fromName(b.getString("colorType")));
        s.setRated(Boolean.valueOf(b.getString("ratedGame")));
        s.setTimed(Boolean.valueOf(b.getString("timedGame")));
        s.setPrivateGame(Boolean.valueOf(b.getString("privateGame")));
        s.setInitialTimeMin(Integer.valueOf(b.getString("initialTimeMin")));
        s.setIncrementTimeSec(Integer.valueOf(b.getString("incrementTimeSec")));
        s.setMinRating(Integer.valueOf(b.getString("minOpponentRating")));
        s.setMaxRating(Integer.valueOf(b.getString("maxOpponentRating")));
        return s;
    }
}
