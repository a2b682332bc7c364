/*
 * Wraps the chess server's REST endpoints as typed calls. Each method gets or posts a path with a
 * flat array of alternating parameter names and values, casts the raw result to a JSON object,
 * JSON array, Boolean, Long or String, and passes JSON results to JsonMapper to build model
 * objects. Moves carry a cipherText that createCipherText builds through StringCipher. The push
 * channel lives in the channel field: creating and closing it run on the supplied Handler, while
 * the matching server requests run on the calling thread. Engine, library and book files are
 * streamed through download with a caller-supplied offset.
 */
package com.calvelix.chess.json2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.game.Architecture;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.Engine;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.library.Library;
import com.calvelix.chess.game.library.Observation;
import com.calvelix.chess.game.library.OpeningBook;
import com.calvelix.chess.game.library.PlayerListType;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game.library.Seek;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerResponseHandler;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChessServerClient extends RestClient {

	private static final String LOG_TAG = "BuiltInChessServerClient";
	/**
	 * Current channel session. It stays null until the runnable posted by openChannel has run on
	 * the handler, and the runnable posted from closeChannel sets it back to null.
	 */
	private ChannelSession channel = null;
	/**
	 * Handler on which ChannelSession creation and closing run. Both channel methods post to it,
	 * so those steps happen in the order they were posted.
	 */
	private Handler handler;

	public ChessServerClient(Handler handler, String serverUrl) {
		super(serverUrl);
		this.handler = handler;
	}

	/**
	 * The parameter array is read as name/value pairs, here the single pair nickname=<nickname>.
	 * The other array-based get and post calls in this class use the same layout.
	 */
	public PlayerProfile register(String nickname) {
		return JsonMapper.parsePlayer((JSONObject)post("/chessPlayer/register", null, new String[]{"nickname", nickname}));
	}

	public PlayerProfile changeNickname(String nickname) {
		return JsonMapper.parsePlayer((JSONObject)post("/chessPlayer/changeNickname", null, new String[]{"nickname", nickname}));
	}

	/**
	 * Login sends an empty nickname together with the message registration id and the Facebook
	 * access token, and the answer is parsed as the player profile.
	 */
	public PlayerProfile login(String messageRegistrationId, String facebookToken) {
		return JsonMapper.parsePlayer((JSONObject)post("/chessPlayer/login", null, new String[] {"nickname", "", "messageRegistrationId", messageRegistrationId, "facebookAccessToken", facebookToken}));
	}

	public PlayerProfile getDetails() {
		return JsonMapper.parsePlayer((JSONObject)get("/chessPlayer/getDetails", new String[0]));
	}

	/**
	 * The server answer is cast to Long and unboxed. PingTask passes this value to the owner's
	 * setTimeOffset.
	 */
	public long ping(boolean active) {
		return (Long)post("chessPlayer/ping", null, new String[]{"active", Boolean.toString(active)});
	}

	public boolean logout() {
		return (Boolean)post("chessPlayer/logout", null, new String[0]);
	}

	/**
	 * The constant's name() is sent as the category, so renaming a PlayerListType constant changes
	 * the request.
	 */
	public List<PlayerProfile> getPlayers(PlayerListType category) {
		return JsonMapper.parsePlayers((JSONArray)get("/chessPlayer/getPlayers", new String[]{"category", category.name()}));
	}

	public boolean addFavourite(String nickname) {
		return (Boolean)post("/chessPlayer/addFavourite", null, new String[]{"favouriteName", nickname});
	}

	public boolean removeFavourite(String nickname) {
		return (Boolean)post("/chessPlayer/removeFavourite", null, new String[]{"favouriteName", nickname});
	}

	public List<Challenge> getChallenges() {
		return JsonMapper.parseChallenges((JSONArray)get("/chessGameChallenge/getChallenges", new String[0]));
	}

	/**
	 * Flags and numbers are sent in string form, and the color is sent as Side.getName(). For
	 * example, a timed 5-minute game with a 3-second increment sends initialTimeMin "5" and
	 * incrementTimeSec "3".
	 */
	public Challenge sendChallenge(String fromNickname, String toNickName, Side color, boolean isTimed, boolean isRated, boolean isPrivate, int minutes, int increment) {
		return JsonMapper.parseChallenge((JSONObject)post("/chessGameChallenge/sendChallenge", null, new String[]{"opponentNickname", toNickName, "colorType", color.getName(), "timedGame", Boolean.toString(isTimed), "ratedGame", Boolean.toString(isRated), "privateGame", Boolean.toString(isPrivate), "initialTimeMin", Integer.toString(minutes), "incrementTimeSec", Integer.toString(increment)}));
	}

	public boolean cancelChallenge(long id) {
		return (Boolean)post("/chessGameChallenge/cancelChallenge", null, new String[]{"id", Long.toString(id)});
	}

	public GameSummary acceptChallenge(long id) {
		return JsonMapper.parseGame((JSONObject)post("/chessGameChallenge/acceptChallenge", null, new String[]{"id", Long.toString(id)}));
	}

	public boolean declineChallenge(long id) {
		return (Boolean)post("/chessGameChallenge/declineChallenge", null, new String[]{"id", Long.toString(id)});
	}

	public List<GameSummary> getAllActiveAndPublicGames(GameType gameType) {
		// A null gameType puts null in the value slot of the gameType pair; the pair itself is
		// still sent.
		return JsonMapper.parseGames((JSONArray)get("/chessGame/getAllActiveAndPublicGames", new String[]{"gameType", gameType!=null?gameType.getCode():null}));
	}

	public List<GameSummary> getGamesForPlayer(boolean activeOnly) {
		return JsonMapper.parseGames((JSONArray)get("/chessGame/getGamesForPlayer", new String[]{"active", Boolean.toString(activeOnly)}));
	}

	public GameSummary getGame(long gameId, int gameCounter) {
		JSONObject result = (JSONObject)get("/chessGame/getGame", new String[]{"gameId", Long.toString(gameId), "gameCounter", Integer.toString(gameCounter)});
		// A null server result gives null here instead of being passed to JsonMapper.
		return result!=null?JsonMapper.parseGame(result):null;
	}

	/**
	 * Builds the pipe-separated text player|gameId|move|counter and encrypts it. Locale.US keeps
	 * the numbers in ASCII digits whatever the device locale, so p1, 42, e2e4, 7 gives
	 * p1|42|e2e4|7 before encryption.
	 */
	private String createCipherText(String fromPlayer, long gameId, String move, long toGameCounter) {
		try {
			String value = String.format(Locale.US, "%s|%d|%s|%d", fromPlayer, gameId, move, toGameCounter);
			String cipherText = StringCipher.encrypt(value);
			return cipherText;
		}
		catch(Exception ex) {
			Log.w(LOG_TAG, "Unable to create cipher.", ex);
			return null;
		}
	}

	public GameSummary applyMove(String fromPlayer, long gameId, String move, long toGameCounter) {
		// The gameId and move appear both in clear and inside the cipherText, and both are built
		// from the same arguments.
		return JsonMapper.parseGame((JSONObject)post("/chessGame/applyMove", null, new String[]{"gameId", Long.toString(gameId), "move", move, "cipherText", createCipherText(fromPlayer, gameId, move, toGameCounter)}));
	}

	public Seek resign(long gameId) {
		return JsonMapper.parseNewGame((JSONObject)post("/chessGame/resign", null, new String[]{"gameId", Long.toString(gameId)}));
	}

	public GameSummary startObserving(long gameId) {
		JSONObject observe = (JSONObject)post("/chessGame/startObserving", null, new String[]{"gameId", Long.toString(gameId)});
		// Returns null when the server gives no game, as getGame and acceptSeek also do.
		return observe!=null?JsonMapper.parseGame(observe):null;
	}

	public boolean stopObserving(long gameId) {
		return (Boolean)post("chessGame/stopObserving", null, new String[]{"gameId", Long.toString(gameId)});
	}

	public Observation requestTakeback(long gameId, int numPlys) {
		// numPlys is sent as takebackCount, the number of half-moves to take back.
		return JsonMapper.parseTakebackOffer((JSONObject)post("/chessGame/requestTakeback", null, new String[]{"gameId", Long.toString(gameId), "takebackCount", Integer.toString(numPlys)}));
	}

	public GameSummary acceptTakeback(long gameId) {
		return JsonMapper.parseGame((JSONObject)post("/chessGame/acceptTakeback", null, new String[]{"gameId", Long.valueOf(gameId).toString()}));
	}

	public Observation declineTakeback(long gameId) {
		return JsonMapper.parseTakebackOffer((JSONObject)post("/chessGame/declineTakeback", null, new String[]{"gameId", Long.toString(gameId)}));
	}

	public boolean closeGame(long gameId) {
		return (Boolean)post("chessGame/close", null, new String[]{"gameId", Long.toString(gameId)});
	}

	public List<SeekRequest> startSeeking() {
		return JsonMapper.parseSeeks((JSONArray)post("/chessPlayer/startSeeking", null, new String[0]));
	}

	public boolean stopSeeking() {
		return (Boolean)post("/chessPlayer/stopSeeking", null, new String[0]);
	}

	public SeekRequest createSeek(Side color, boolean isTimed, boolean isRated, boolean isPrivate, int minutes, int increment, int minRating, int maxRating) {
		// Sends the rating bounds as minOpponentRating and maxOpponentRating, along with the same
		// time and flag fields as sendChallenge. A null result gives null instead of a parsed
		// seek.
		JSONObject result = (JSONObject)post("/chessGameSeek/createSeek", null, new String[]{"colorType", color.getName(), "timedGame", Boolean.toString(isTimed), "ratedGame", Boolean.toString(isRated), "privateGame", Boolean.toString(isPrivate), "initialTimeMin", Integer.toString(minutes), "incrementTimeSec", Integer.toString(increment), "minOpponentRating", Integer.toString(minRating), "maxOpponentRating", Integer.toString(maxRating)});
		if (result!=null) {
			return JsonMapper.parseSeek(result);
		}
		return null;
	}

	public boolean withdrawSeek(long seekRequestId) {
		return (Boolean)post("/chessGameSeek/withdrawSeek", null, new String[]{"id", Long.toString(seekRequestId)});
	}

	public GameSummary acceptSeek(long seekId) {
		JSONObject o = (JSONObject)post("/chessGameSeek/acceptSeek", null, new String[]{"id", Long.toString(seekId)});
		if (o!=null)
			return JsonMapper.parseGame(o);
		return null;
	}

	public List<SeekRequest> getSeeks() {
		return JsonMapper.parseSeeks((JSONArray)get("/chessGameSeek/getSeeks", new String[0]));
	}

	/**
	 * Does nothing when a channel already exists, unless restart is set. Otherwise it tears down
	 * any current channel, requests a token on the calling thread, and posts the ChannelSession
	 * construction to the handler, so channel is still unset when this method returns.
	 */
	public void openChannel(final Context context, final ChannelObserver observer, boolean restart) {
		if (channel!=null && !restart)
			return;
		// closeChannel posts its close runnable before the creation runnable below is posted. The
		// handler runs them in that order, so the close cannot null out the new session.
		closeChannel();
		try {
			String channelToken = (String)post("/chessPlayer/openChannel", null, new String[]{});
			if (channelToken!=null) {
				handler.post(() -> {
					try {
						// The channel URL is the server URL with _ah/channel/jsapi appended
						// directly, so the server URL must end with a slash.
						channel = new ChannelSession(context, getServerUrl() + "_ah/channel/jsapi", channelToken, observer);
					} catch (Exception ex) {
						AnalyticsTracker.logError(LOG_TAG, "Unable to open channel", ex);
					}
			});
			}
			else
				Log.w(LOG_TAG, "Unable to create channel as token was null.");
		}
		catch(Exception ex) {
			// A failed token request is logged and swallowed, so the caller gets no sign that the
			// channel was not opened.
			AnalyticsTracker.logError(LOG_TAG, "Unable to request channel token", ex);
		}
	}

	public void closeChannel() {
		// Acts only when a channel exists and has a non-null token.
		if (channel!=null && channel.getToken()!=null) {
			// The token is read now because the posted runnable sets channel to null, possibly
			// before the request below is sent.
			String channelToken = channel.getToken();
			handler.post(() -> {
				try {
					channel.close();
					channel = null;
				} catch (Exception ex) {
					AnalyticsTracker.logError(LOG_TAG, "Unable to close channel", ex);
				}
			});
			((Boolean)post("/chessPlayer/closeChannel", null, new String[]{"channelToken", channelToken})).booleanValue();
		}
	}

	@SuppressLint("DefaultLocale")
	private Architecture detectArchitecture() {
		// Upper-cases the os.arch property with Locale.ROOT so that the prefix tests are
		// independent of the device locale. Unknown values fall through to null.
		String arch = System.getProperty("os.arch").toUpperCase(Locale.ROOT);
		Log.i(LOG_TAG, "Current Architecture: " + arch);
		// ARMV7 and AARCH64 are tested before the plain ARM prefix because ARMV7 also starts with
		// ARM, and AARCH64 maps to ARM7 as well. The X86 prefix also matches X86_64.
		if (arch.startsWith("ARMV7") || arch.startsWith("AARCH64")) return Architecture.ARM7;
		if (arch.startsWith("ARM")) return Architecture.ARM;
		if (arch.startsWith("MIP")) return Architecture.MIPS;
		if (arch.startsWith("X86")) return Architecture.X86;
		return null;
	}

	public List<Engine> getEngines() {
		Architecture arch = detectArchitecture();
		// With no recognized architecture, no request is made and an empty list is returned.
		if (arch!=null)
			return JsonMapper.parseEngines((JSONArray)get("/chessEngine/getEngines", new String[]{"architecture", arch.name()}));
		else
			return new ArrayList<>();
	}

	/**
	 * Parameters go in a map here, unlike the array form above. The offset, output stream, server
	 * and response handler pass through to download unchanged, and the stream it returns is
	 * returned.
	 */
	public OutputStream downloadEngine(long engineId, long offset, OutputStream out, ChessServer server, ServerResponseHandler<OutputStream> responseHandler) {
		Map<String, String> params = new HashMap<>();
		params.put("id", Long.toString(engineId));
		return download("GET", "/chessEngine/downloadEngine", params, offset, out, server, responseHandler);
	}

	public List<Library> getLibraries() {
		return JsonMapper.parseLibraries((JSONArray)get("/chessGameLibrary/getLibraries", new String[0]));
	}

	public OutputStream downloadLibrary(long libraryId, long offset, OutputStream out, ChessServer server, ServerResponseHandler<OutputStream> responseHandler) {
		Map<String, String> params = new HashMap<>();
		params.put("id", Long.toString(libraryId));
		return download("GET", "/chessGameLibrary/downloadLibrary", params, offset, out, server, responseHandler);
	}

	public List<OpeningBook> getBooks() {
		return JsonMapper.parseOpeningBooks((JSONArray)get("/chessOpeningBook/getBooks", new String[0]));
	}

	/**
	 * Same shape as downloadEngine and downloadLibrary; only the path and the id differ.
	 */
	public OutputStream downloadBook(long bookId, long offset, OutputStream out, ChessServer server, ServerResponseHandler<OutputStream> responseHandler) {
		Map<String, String> params = new HashMap<>();
		params.put("id", Long.toString(bookId));
		return download("GET", "/chessOpeningBook/downloadBook", params, offset, out, server, responseHandler);
	}

	public String claimTrial() {
		// The server result is cast straight to String.
		return (String)get("/chessPlayer/claimTrial", new String[0]);
	}
}
