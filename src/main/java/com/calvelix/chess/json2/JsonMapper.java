/*
 * Converts org.json objects and arrays from server responses into the chess model objects. Each
 * model type has one parse method, and each list method loops over its array calling that
 * single-object method. Every method catches the JSONException that the getters throw for a
 * missing key or a wrong type, and rethrows it as JsonParseException; since none declares it, that
 * type is unchecked and callers need no throws clause. Nested objects are parsed by calling the
 * sibling method on the sub-object, as parseGame does for its definition, state and result.
 * Optional fields are guarded with has or isNull, and dates are built from epoch millisecond
 * numbers.
 */
package com.calvelix.chess.json2;

import com.calvelix.chess.game.Architecture;
import com.calvelix.chess.game.GameEndReason;
import com.calvelix.chess.game.OpeningBookFormat;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveRecord;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game.PlayerStatus;
import com.calvelix.chess.game.PlayerType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.ClockTimes;
import com.calvelix.chess.game.library.Engine;
import com.calvelix.chess.game.library.ErrorCode;
import com.calvelix.chess.game.library.ErrorResponse;
import com.calvelix.chess.game.library.GameDetails;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.library.Library;
import com.calvelix.chess.game.library.Observation;
import com.calvelix.chess.game.library.OpeningBook;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game.library.PlayerRef;
import com.calvelix.chess.game.library.Seek;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.game.library.TimeControl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps JSON responses to model objects.
 */
public abstract class JsonMapper {

    /**
     * Both keys are required, and the errorCode text is mapped to an ErrorCode by name.
     */
    public static ErrorResponse parseError(JSONObject o) {
        try {
            ErrorResponse r = new ErrorResponse();
            r.setCode(ErrorCode.fromName(o.getString("errorCode")));
            r.setMessage(o.getString("message"));
            return r;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * Required fields use the throwing getters. Only name and facebookName accept a missing or
     * JSON-null value, which the isNull check turns into a Java null.
     */
    public static PlayerProfile parsePlayer(JSONObject o) {
        try {
            PlayerProfile p = new PlayerProfile();
            p.setId(o.getLong("id"));
            p.setName(o.isNull("name") ? null : o.getString("name"));
            p.setFacebookName(o.isNull("facebookName") ? null : o.getString("facebookName"));
            p.setUntimedRating(o.getInt("untimedRating"));
            p.setLightningRating(o.getInt("lightningRating"));
            p.setBlitzRating(o.getInt("blitzRating"));
            p.setStandardRating(o.getInt("standardRating"));
            p.setStatus(PlayerStatus.fromLabel(o.getString("status")));
            p.setAccountType(PlayerType.fromLabel(o.getString("playerType")));
            p.setFavourite(o.getBoolean("favourite"));
            // Optional key: when it is absent, the changed rating type keeps whatever the
            // PlayerProfile constructor set. has() is also true for a key present with a JSON null
            // value, which isNull would have filtered out.
            if (o.has("changedRating")) {
                p.setChangedRatingType(GameType.fromLabel(o.getString("changedRating")));
            }
            return p;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * A null array gives an empty list rather than failing. An element that is not an object, or
     * that parsePlayer rejects, aborts the whole call, so no partial list is ever returned.
     */
    public static List<PlayerProfile> parsePlayers(JSONArray arr) {
        try {
            List<PlayerProfile> l = new ArrayList<PlayerProfile>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    l.add(parsePlayer(arr.getJSONObject(i)));
                }
            }
            return l;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    public static Challenge parseChallenge(JSONObject o) {
        try {
            Challenge c = new Challenge();
            c.setId(o.getLong("id"));
            // createdTime is a count of milliseconds since the epoch passed to new Date(long); for
            // example, 0 gives the epoch instant itself. BundleMapper instead parses this field
            // from text.
            c.setCreatedTime(new Date(o.getLong("createdTime")));
            c.setSourcePlayer(o.getString("sourcePlayerName"));
            c.setDestinationPlayer(o.getString("targetPlayerName"));
            c.setColorType(Side.fromName(o.getString("colorType")));
            c.setGameType(com.calvelix.chess.game.GameType.fromLabel(o.getString("gameType")));
            c.setTimed(o.getBoolean("timedGame"));
            c.setRated(o.getBoolean("ratedGame"));
            c.setPrivateGame(o.getBoolean("privateGame"));
            c.setInitialTimeMin(o.getInt("initialTimeMin"));
            c.setIncrementTimeSec(o.getInt("incrementTimeSec"));
            return c;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * Same pattern as parsePlayers: null gives an empty list, and any bad element aborts the whole
     * list.
     */
    public static List<Challenge> parseChallenges(JSONArray arr) {
        try {
            List<Challenge> l = new ArrayList<Challenge>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    l.add(parseChallenge(arr.getJSONObject(i)));
                }
            }
            return l;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * All six fields are required. parseGame passes in the object found under "definition".
     */
    public static TimeControl parseGameDefinition(JSONObject o) {
        try {
            TimeControl d = new TimeControl();
            d.setTimed(o.getBoolean("timedGame"));
            d.setRated(o.getBoolean("ratedGame"));
            d.setPrivateGame(o.getBoolean("privateGame"));
            d.setGameType(com.calvelix.chess.game.GameType.fromLabel(o.getString("gameType")));
            d.setInitialTime(o.getInt("initialTimeMin"));
            d.setIncrement(o.getInt("incrementTimeSec"));
            return d;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * All three values are required longs. parseGameState calls this once for each side's clock
     * object.
     */
    public static ClockTimes parseClockTimes(JSONObject o) {
        try {
            ClockTimes t = new ClockTimes();
            t.setLastMillis(o.getLong("lastMillis"));
            t.setCurrentMillis(o.getLong("currentMillis"));
            t.setLastMoveMillis(o.getLong("lastMoveMillis"));
            return t;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * Piece, captured piece and move type are looked up by name with valueOf. Only JSONException
     * is wrapped, so any exception those lookups raise for an unknown name reaches the caller
     * unchanged.
     */
    public static Move parseMove(JSONObject o) {
        try {
            MoveRecord r = new MoveRecord();
            r.setFromSquare(o.getInt("from"));
            r.setToSquare(o.getInt("to"));
            r.setPiece(Piece.valueOf(o.getString("piece")));
            r.setCapturedPiece(Piece.valueOf(o.getString("capture")));
            r.setMoveType(MoveType.valueOf(o.getString("moveType")));
            r.setCoordinates(o.getString("algebraic"));
            // When the comment key exists, its value is stored through setSan.
            if (o.has("comment")) {
                r.setSan(o.getString("comment"));
            }
            return new Move(r);
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * Both clock objects are required, while the last move time and the last applied move are
     * optional. isNull is true for an absent key as well as for JSON null, so either case leaves
     * the field unset.
     */
    public static GameDetails parseGameState(JSONObject o) {
        try {
            GameDetails s = new GameDetails();
            s.setStartTime(new Date(o.getLong("playStartTime")));
            if (!o.isNull("lastMoveTime")) {
                s.setLastMoveTime(new Date(o.getLong("lastMoveTime")));
            }
            s.setWhiteClock(parseClockTimes(o.getJSONObject("whiteTime")));
            s.setBlackClock(parseClockTimes(o.getJSONObject("blackTime")));
            s.setSideToMove(Side.fromName(o.getString("colorToMove")));
            s.setMoveNumber(o.getInt("moveNumber"));
            s.setFen(o.getString("boardFenString"));
            s.setMoveList(o.getString("appliedMovesString"));
            if (!o.isNull("lastAppliedMove")) {
                s.setLastMove(parseMove(o.getJSONObject("lastAppliedMove")));
            }
            s.setWhiteTakebackCount(o.getInt("whiteTakebackCount"));
            s.setBlackTakebackCount(o.getInt("blackTakebackCount"));
            return s;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    public static PlayerRef parseGameResult(JSONObject o) {
        try {
            PlayerRef r = new PlayerRef();
            r.setPlayerName(o.getString("resultPlayerName"));
            r.setResultType(GameEndReason.fromLabel(o.getString("resultType")));
            r.setMessage(o.getString("message"));
            r.setScore(o.getString("score"));
            return r;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * The definition and state sub-objects are required, and getJSONObject throws if either is
     * absent or not an object. A failure inside a nested parser already arrives as
     * JsonParseException and passes through this catch.
     */
    public static GameSummary parseGame(JSONObject o) {
        try {
            GameSummary g = new GameSummary();
            g.setId(o.getLong("id"));
            g.setCreatedTime(new Date(o.getLong("createTime")));
            g.setActive(o.getBoolean("active"));
            g.setWhitePlayer(o.getString("whitePlayerName"));
            g.setBlackPlayer(o.getString("blackPlayerName"));
            g.setWhiteRating(o.getInt("whitePlayerRating"));
            g.setBlackRating(o.getInt("blackPlayerRating"));
            g.setTimeControl(parseGameDefinition(o.getJSONObject("definition")));
            g.setGameDetails(parseGameState(o.getJSONObject("state")));
            // The result is skipped when missing or null, so the summary may carry no result.
            // parseNewGame, by contrast, requires its result under the different key "gameResult".
            if (!o.isNull("result")) {
                g.setResult(parseGameResult(o.getJSONObject("result")));
            }
            return g;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * Same list pattern: null gives an empty list, and the first bad game aborts the whole call.
     */
    public static List<GameSummary> parseGames(JSONArray arr) {
        try {
            List<GameSummary> l = new ArrayList<GameSummary>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    l.add(parseGame(arr.getJSONObject(i)));
                }
            }
            return l;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * The id comes from "gameId", not "id". getJSONObject throws when "gameResult" is absent or
     * null, so every new-game object must carry a result.
     */
    public static Seek parseNewGame(JSONObject o) {
        try {
            Seek n = new Seek();
            n.setId(o.getLong("gameId"));
            n.setWhitePlayer(o.getString("whitePlayerName"));
            n.setBlackPlayer(o.getString("blackPlayerName"));
            n.setNewGame(o.getBoolean("newGame"));
            n.setTimed(o.getBoolean("timedGame"));
            n.setRated(o.getBoolean("ratedGame"));
            n.setGameType(com.calvelix.chess.game.GameType.fromLabel(o.getString("gameType")));
            n.setResult(parseGameResult(o.getJSONObject("gameResult")));
            return n;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * The source and target player names become requester and responder, and "count" becomes the
     * ply count.
     */
    public static Observation parseTakebackOffer(JSONObject o) {
        try {
            Observation t = new Observation();
            t.setGameId(o.getLong("gameId"));
            t.setRequesterName(o.getString("sourcePlayerName"));
            t.setResponderName(o.getString("targetPlayerName"));
            t.setColorType(Side.fromName(o.getString("playerColor")));
            t.setPlyCount(o.getInt("count"));
            return t;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * The two rating bounds are required ints. The source rating is boxed with Integer.valueOf
     * before it is set.
     */
    public static SeekRequest parseSeek(JSONObject o) {
        try {
            SeekRequest s = new SeekRequest();
            s.setId(o.getLong("id"));
            s.setSourcePlayer(o.getString("sourcePlayerName"));
            s.setRating(Integer.valueOf(o.getInt("sourcePlayerRating")));
            s.setCreatedTime(new Date(o.getLong("createdTime")));
            s.setGameType(com.calvelix.chess.game.GameType.fromLabel(o.getString("gameType")));
            s.setColorType(Side.fromName(o.getString("colorType")));
            s.setRated(o.getBoolean("ratedGame"));
            s.setTimed(o.getBoolean("timedGame"));
            s.setPrivateGame(o.getBoolean("privateGame"));
            s.setInitialTimeMin(o.getInt("initialTimeMin"));
            s.setIncrementTimeSec(o.getInt("incrementTimeSec"));
            s.setMinRating(o.getInt("minOpponentRating"));
            s.setMaxRating(o.getInt("maxOpponentRating"));
            return s;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * Same list pattern as the others: null gives an empty list, and one bad seek fails the whole
     * list.
     */
    public static List<SeekRequest> parseSeeks(JSONArray arr) {
        try {
            List<SeekRequest> l = new ArrayList<SeekRequest>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    l.add(parseSeek(arr.getJSONObject(i)));
                }
            }
            return l;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * fileSize is optional and keeps the Engine constructor's value when the key is missing. Blob
     * key and upload URL are required strings. The architecture name goes through valueOf, whose
     * failures are not wrapped.
     */
    public static Engine parseEngine(JSONObject o) {
        try {
            Engine r = new Engine();
            r.setId(o.getLong("id"));
            r.setVersion(o.getInt("version"));
            r.setArchitecture(Architecture.valueOf(o.getString("architecture")));
            r.setName(o.getString("name"));
            r.setAuthor(o.getString("author"));
            r.setFileName(o.getString("fileName"));
            if (o.has("fileSize")) {
                r.setFileSize(o.getLong("fileSize"));
            }
            r.setBlobKey(o.getString("blobKey"));
            r.setUploadUrl(o.getString("uploadUrl"));
            return r;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * Null gives an empty list, and one bad engine fails the whole list.
     */
    public static List<Engine> parseEngines(JSONArray arr) {
        try {
            List<Engine> l = new ArrayList<Engine>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    l.add(parseEngine(arr.getJSONObject(i)));
                }
            }
            return l;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * Same shape as parseEngine, with a required description in place of the architecture and the
     * same optional fileSize.
     */
    public static Library parseLibrary(JSONObject o) {
        try {
            Library r = new Library();
            r.setId(o.getLong("id"));
            r.setVersion(o.getInt("version"));
            r.setName(o.getString("name"));
            r.setAuthor(o.getString("author"));
            r.setDescription(o.getString("description"));
            r.setFileName(o.getString("fileName"));
            if (o.has("fileSize")) {
                r.setFileSize(o.getLong("fileSize"));
            }
            r.setBlobKey(o.getString("blobKey"));
            r.setUploadUrl(o.getString("uploadUrl"));
            return r;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * Null gives an empty list, and one bad library fails the whole list.
     */
    public static List<Library> parseLibraries(JSONArray arr) {
        try {
            List<Library> l = new ArrayList<Library>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    l.add(parseLibrary(arr.getJSONObject(i)));
                }
            }
            return l;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * Adds to the parseLibrary fields a book format looked up by name from the "type" key with
     * valueOf.
     */
    public static OpeningBook parseOpeningBook(JSONObject o) {
        try {
            OpeningBook r = new OpeningBook();
            r.setId(o.getLong("id"));
            r.setVersion(o.getInt("version"));
            r.setBookType(OpeningBookFormat.valueOf(o.getString("type")));
            r.setName(o.getString("name"));
            r.setAuthor(o.getString("author"));
            r.setDescription(o.getString("description"));
            r.setFileName(o.getString("fileName"));
            if (o.has("fileSize")) {
                r.setFileSize(o.getLong("fileSize"));
            }
            r.setBlobKey(o.getString("blobKey"));
            r.setUploadUrl(o.getString("uploadUrl"));
            return r;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }

    /**
     * Null gives an empty list, and one bad book fails the whole list.
     */
    public static List<OpeningBook> parseOpeningBooks(JSONArray arr) {
        try {
            List<OpeningBook> l = new ArrayList<OpeningBook>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    l.add(parseOpeningBook(arr.getJSONObject(i)));
                }
            }
            return l;
        }
        catch (JSONException ex) {
            throw new JsonParseException(ex);
        }
    }
}
