/*
 * Connects the app to the FreeChess.org telnet server. Outgoing actions become plain-text server
 * commands sent through sendCommand. Each incoming line reaches one of the handle...Line methods,
 * which match it against the precompiled patterns below and turn the captured groups into
 * GameSummary, Challenge, SeekRequest, Observation or Seek objects handed to base-class callbacks.
 * Login, clock and rating settings are read from and written to app preferences, with the password
 * and remember flag in SecurePreferences. Parsers share the inherited userName, currentGame and
 * prompt, so the session name captured by handleUsernameLine steers how challenge offers are
 * oriented, and a numbered game confirmation only applies to a currentGame with the same two
 * players.
 */
package com.calvelix.chess.servers.freechess;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.calvelix.chess.game.GameEndReason;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game.PlayerStatus;
import com.calvelix.chess.game.PlayerType;
import com.calvelix.chess.game.Side;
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
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerBinder;
import com.calvelix.chess.telnet.TelnetChessClient;
import com.calvelix.chess.telnet.TelnetConnection;
import com.calvelix.chess.telnet.TelnetListener;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.R;
import com.calvelix.chess.SecurePreferences;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android service built on TelnetChessClient; the instance itself is the Context for every
 * preference read and write, and the object its binder hands to clients.
 */
public class FreeChessServer extends TelnetChessClient {
    /**
     * Tag passed to AnalyticsTracker.logError when a rating or player type in server output cannot
     * be parsed.
     */
    private static final String TAG = "FreeChessServer";

    protected final Pattern invalidPasswordPattern = Pattern.compile("Invalid password");
    /**
     * Only used as a login-success signal; the captured session name is not read here.
     */
    protected final Pattern sessionStartPattern = Pattern.compile("Starting FICS session as (\\w+)");
    /**
     * Group 1 is the name the server offers before entering; handleUsernameLine stores it as
     * userName.
     */
    protected final Pattern serverLoginPromptPattern = Pattern.compile("Press return to enter the server as \"(\\w+)\":");

    /**
     * Matches one entry of the who listing: group 1 a three- or four-digit rating or one of the
     * two placeholders, group 2 one status symbol, group 3 the name, group 4 an optional bracketed
     * type tag. For "1823.alice(C)" that gives 1823, '.', alice and C. The pattern is unanchored,
     * so find can step through several entries on one line.
     */
    protected final Pattern playerListEntryPattern = Pattern.compile("(\\d\\d\\d\\d?|----|\\+\\+\\+\\+)( |\\^|\\.|#|~|&|:)(\\w+)(?:\\((\\*|B|C|T|U|TD|TM)\\))?");
    /**
     * The count line that closes a who listing; seeing it ends the player list.
     */
    protected final Pattern playersDisplayedPattern = Pattern.compile("(\\d+) players displayed \\(of (\\d+)");

    /**
     * One pattern for both game start and game end notices: groups 4 and 5 are rated/unrated and
     * the speed for a new game; groups 6 and 7 a player and a decisive action; group 8 a drawn,
     * aborted or adjourned message; group 9 the optional score such as 1-0 or 1/2-1/2.
     */
    protected final Pattern gameResultPattern = Pattern.compile("\\{Game (\\d+) \\((\\w+) vs. (\\w+)\\) (?:Creating (rated|unrated) (blitz|lightning|standard) match\\.|(\\w+) (resigns|checkmated|forfeits on time|forfeits by disconnection)|(Game aborted on move (?:\\d+)|Game aborted by mutual agreement|Game lost connection; game adjourned|Neither player has mating material|Game drawn by repetition|Game drawn by mutual agreement|Game drawn by stalemate))\\}(?: (\\*|(?:1|0)-(?:1|0)|1/2-1/2))?");
    /**
     * Matches a games listing row such as "  12 1500 alice 1600 bob [ br  5  12]   4:30 -  3:55
     * (39-39) W: 10": id 12, white alice 1500, black bob 1600, no private marker, speed b, rated
     * r, 5 and 12, clocks 4:30 and 3:55, the bracketed pair in groups 13 and 14, side W and move
     * 10.
     */
    protected final Pattern gameRecordPattern = Pattern.compile("(?: *)(\\d+)(?: *)(----|\\d+|\\+\\+\\+\\+)(?: *)(\\w+)(?: *)(----|\\d+|\\+\\+\\+\\+)(?: *)(\\w+)(?: *)\\[(?: *)(p)?(s|b|l)(r|u)(?: *)(\\d+)(?: *)(\\d+)\\](?: *)((?:\\d?\\d:)?\\d?\\d:\\d\\d)(?: *)-(?: *)((?:\\d?\\d:)?\\d?\\d:\\d\\d)(?: *)\\((\\d?\\d)-(\\d?\\d)\\)(?: *)(W|B):(?: *)(\\d+)");
    protected final Pattern gamesDisplayedPattern = Pattern.compile("(\\d+) games displayed");
    /**
     * Style 12 board record with 35 groups: eight rank strings, side to move, double-push file,
     * four castling flags, counters, names, clock values, move number, the last move in three
     * alternative forms, its elapsed time, its notation and the flip flag. handleMoveLine reads
     * these by index, so adding or removing a group shifts every later index.
     */
    protected final Pattern boardRecordPattern = Pattern.compile("<12> ([-pnbrqkPNBRQK]{8}) ([-pnbrqkPNBRQK]{8}) ([-pnbrqkPNBRQK]{8}) ([-pnbrqkPNBRQK]{8}) ([-pnbrqkPNBRQK]{8}) ([-pnbrqkPNBRQK]{8}) ([-pnbrqkPNBRQK]{8}) ([-pnbrqkPNBRQK]{8}) (B|W) (-1|[0-7]) (1|0) (1|0) (1|0) (1|0) (\\d+) (\\d+) (\\w+) (\\w+) (-3|-2|-1|0|1|2) (\\d+) (\\d+) (\\d+) (\\d+) (\\d+) (\\d+) (\\d+) (?:(none)|([O]-[O](?:-[O])?|[o]-[o](?:-[o])?)|(?:([pnbrqkPNBRQK])/(?:([a-h][1-8])-([a-h][1-8])(?:=([nbrqNBRQ]))?))) \\((\\d+\\:\\d+)\\) (\\w(?:[\\w\\d]*(?:=[nbrqNBRQ])?(?:\\+|#)?)|O-O(?:-O)?) (1|0)");

    /**
     * Issued-match notice; only its presence matters, handleIssuedMatchLine reads no groups.
     */
    protected final Pattern issuedMatchPattern = Pattern.compile("Issuing: (\\w+) \\((?: *)(\\d\\d\\d\\d?|----)\\)(?: \\[(white|black)\\])? (\\w+) \\((?: *)(\\d\\d\\d\\d?|----)\\)(?: \\[(white|black)\\])? (unrated|rated) (blitz|lightning|standard) (\\d+) (\\d+)\\.");
    protected final Pattern challengeNoticePattern = Pattern.compile("Challenge: (\\w+) \\((?: *)(\\d\\d\\d\\d?|----)\\)(?: \\[(white|black)\\])? (\\w+) \\((?: *)(\\d\\d\\d\\d?|----)\\)(?: \\[(white|black)\\])? (unrated|rated) (blitz|lightning|standard) (\\d+) (\\d+)\\.");
    /**
     * A line of the pending list for an offer received: group 1 the offer number, groups 3 to 5
     * the first player, rating and optional colour, groups 6 to 8 the second, then rated, speed,
     * minutes and increment.
     */
    protected final Pattern offeringChallengePattern = Pattern.compile("(?: *)(\\d+): (\\w+) is offering a challenge: (\\w+) \\((?: *)(\\d\\d\\d\\d?|----)\\)(?: \\[(white|black)\\])? (\\w+) \\((?: *)(\\d\\d\\d\\d?|----)\\)(?: \\[(white|black)\\])? (unrated|rated) (blitz|lightning|standard) (\\d+) (\\d+)\\.");
    /**
     * Same layout as the received-offer pattern, for offers the user sent; parseChallengeOffer
     * relies on both having their twelve groups at the same positions.
     */
    protected final Pattern youOfferingChallengePattern = Pattern.compile("(?: *)(\\d+): You are offering (\\w+) a challenge: (\\w+) \\((?: *)(\\d\\d\\d\\d?|----)\\)(?: \\[(white|black)\\])? (\\w+) \\((?: *)(\\d\\d\\d\\d?|----)\\)(?: \\[(white|black)\\])? (unrated|rated) (blitz|lightning|standard) (\\d+) (\\d+)\\.");
    /**
     * Seek announcement such as bob (1500) seeking 5 12 rated blitz [white] ("play 34" to
     * respond): name, rating, minutes, increment, rated flag, optional speed and colour, two
     * optional flags, then the seek number captured twice, in groups 10 and 11.
     */
    protected final Pattern seekAdPattern = Pattern.compile("(\\w+) (?:\\((?: *)(----|\\+\\+\\+\\+|\\d+)\\)) seeking (\\d+) (\\d+) (unrated|rated)(?: (blitz|lightning|standard))?(?: \\[(white|black)\\])?( m)?( f)? \\(\"play ((\\d+))\" to respond\\)");
    protected final Pattern seekAcceptedPattern = Pattern.compile("(\\w+) accepts your seek\\.");
    protected final Pattern matchAcceptedPattern = Pattern.compile("(\\w+) accepts the match offer\\.");
    protected final Pattern matchDeclinedPattern = Pattern.compile("(\\w+) declines the match offer\\.");
    protected final Pattern matchDeclinedWithOfferPattern = Pattern.compile("(\\w+) declines your match and offers a match with these parameters:");
    protected final Pattern matchWithdrawnPattern = Pattern.compile("(\\w+) withdraws the match offer\\.");
    protected final Pattern matchNoFitPattern = Pattern.compile("Match request does not fit formula for (\\w+):");
    protected final Pattern youAcceptMatchPattern = Pattern.compile("You accept the match offer from (\\w+)\\.");
    protected final Pattern youDeclineMatchPattern = Pattern.compile("You decline the match offer from (\\w+)\\.");
    protected final Pattern acceptOrDeclinePromptPattern = Pattern.compile("You can \"accept\" or \"decline\", or propose different parameters\\.");
    protected final Pattern declineAndOfferPattern = Pattern.compile("Declining offer from (\\w+) and offering new match parameters\\.");
    protected final Pattern youWithdrawMatchPattern = Pattern.compile("You withdraw the match offer to (\\w+)\\.");
    /**
     * Game start line listing white then black with ratings, rated flag, speed, minutes and
     * increment; it carries no game number.
     */
    protected final Pattern creatingMatchPattern = Pattern.compile("Creating: (\\w+) \\((?: *)(\\d\\d\\d\\d?|\\+\\+\\+\\+|----)\\) (\\w+) \\((?: *)(\\d\\d\\d\\d?|\\+\\+\\+\\+|----)\\) (unrated|rated) (blitz|lightning|standard) (\\d+) (\\d+)");
    /**
     * Follows a Creating line and supplies the game number; handleGameCreatedLine matches it to
     * currentGame by player names.
     */
    protected final Pattern gameCreatedPattern = Pattern.compile("\\{Game (\\d+) \\((\\w+) vs\\. (\\w+)\\) Creating (rated|unrated) (blitz|lightning|standard) match\\.\\}");

    protected final Pattern takebackSentPattern = Pattern.compile("Takeback request sent\\.");
    /**
     * Group 1 is the player asking, group 2 the half-move count.
     */
    protected final Pattern takebackRequestPattern = Pattern.compile("(\\w+) would like to take back (\\d+) half move\\(s\\)\\.");
    /**
     * Pending-list line for a takeback offered to the user: offer number, offering player, half
     * moves.
     */
    protected final Pattern takebackOfferingPattern = Pattern.compile("(?: *)(\\d+): (\\w+) is offering to takeback the last (\\d+) half move\\(s\\)\\.");
    protected final Pattern youTakebackOfferingPattern = Pattern.compile("(?: *)(\\d+): You are offering (\\w+) to takeback the last (\\d+) half move\\(s\\)\\.");
    protected final Pattern noMovesPattern = Pattern.compile("(?:There are no moves in your game\\.|There are only (\\d+) half moves in your game\\.)");
    /**
     * Two alternatives, one per direction; exactly one of groups 1 and 2 is set when this matches.
     */
    protected final Pattern takebackAcceptedPattern = Pattern.compile("(?:You accept the takeback request from (\\w+)\\.|(\\w+) accepts the takeback request\\.)");
    protected final Pattern takebackDeclinedPattern = Pattern.compile("(?:You decline the takeback request from (\\w+)\\.|(\\w+) declines the takeback request\\.)");
    /**
     * Group 1 the game number, group 2 the new half-move count passed to onTakebackUpdated.
     */
    protected final Pattern takebackUpdatedPattern = Pattern.compile("Game (\\d+)\\: Updating the takeback offer to (\\d+) half-moves\\.");

    protected final Pattern observingGamePattern = Pattern.compile("You are now observing game (\\d+)\\.");
    protected final Pattern privateGamePattern = Pattern.compile("Sorry, game (\\d+) is a private game.");
    protected final Pattern notPlayingPattern = Pattern.compile("(\\w+) is not playing a game.");
    /**
     * Header of an observed game: number, white name and rating, black name and rating, rated
     * flag, speed, minutes and increment.
     */
    protected final Pattern gameUpdatePattern = Pattern.compile("Game (\\d+)\\: (\\w+) \\((?: *)(\\d+|\\+\\+\\+\\+|----)\\) (\\w+) \\((?: *)(\\d+|\\+\\+\\+\\+|----)\\) (unrated|rated) (blitz|lightning|standard) (\\d+) (\\d+)");

    /**
     * Lets a bound Android client reach this running server instance through the ChessServer
     * interface.
     */
    public class FreeChessServerBinder extends ServerBinder {
        @Override
        public ChessServer getService() {
            return FreeChessServer.this;
        }
    }

    @Override
    protected TelnetConnection createConnection(Socket socket, TelnetListener client) throws IOException {
        // Every socket the base class opens is wrapped in a FreeChessConnection with the given
        // listener.
        return new FreeChessConnection(socket, false, client);
    }

    @Override
    public boolean isAutoLoginEnabled() {
        return PrefsHelper.getBoolean2(this, R.string.pref_freechess_server_auto_login, false);
    }

    @Override
    public boolean isRememberPassword() {
        // The remember flag is stored as the string "true" or "false"; any other stored value, or
        // none, reads as false.
        return SecurePreferences.getStringByResId(this, R.string.securepref_freechess_server_remember_password, "false")
                .equals("true");
    }

    @Override
    public String getLoginUsername() {
        return PrefsHelper.getString2(this, R.string.pref_freechess_server_login_username, "");
    }

    @Override
    public String getLoginPassword() {
        return SecurePreferences.getStringByResId(this, R.string.securepref_freechess_server_login_password, "");
    }

    @Override
    public Side getColorPreference() {
        // Stored colour names are uppercased to match Side names, so the default "none" becomes
        // NONE and "white" becomes WHITE.
        return Side.fromName(PrefsHelper.getString2(this, R.string.pref_freechess_server_color, "none").toUpperCase(Locale.getDefault()));
    }

    @Override
    public boolean isPrivateGame() {
        return PrefsHelper.getBoolean2(this, R.string.pref_freechess_server_private_game, false);
    }

    @Override
    public boolean isRatedGame() {
        return PrefsHelper.getBoolean2(this, R.string.pref_freechess_server_rated_game, false);
    }

    @Override
    public int getInitialTimeMin() {
        String temp = PrefsHelper.getString2(this, R.string.pref_freechess_server_initial_min, "5");
        int result = 5;
        // A stored value that is not an integer, such as "abc", throws NumberFormatException and
        // the default of 5 minutes is returned instead.
        try {
            result = Integer.parseInt(temp);
        }
        catch (NumberFormatException e) {
            // ignore
        }
        return result;
    }

    @Override
    public int getIncrementTimeSec() {
        // Same fallback as the initial time: unparseable text yields the 12-second default.
        String temp = PrefsHelper.getString2(this, R.string.pref_freechess_server_increment_sec, "12");
        int result = 12;
        try {
            result = Integer.parseInt(temp);
        } catch (NumberFormatException e) {
            // ignore
        }
        return result;
    }

    @Override
    public int getMinRating() {
        // Unparseable text yields 0, the lowest bound of the rating range sendSeek sends.
        String temp = PrefsHelper.getString2(this, R.string.pref_freechess_server_min_opponent_rating, "0");
        int result = 0;
        try {
            result = Integer.parseInt(temp);
        }
        catch (NumberFormatException e) {
            // ignore
        }
        return result;
    }

    @Override
    public int getMaxRating() {
        String temp = PrefsHelper.getString2(this, R.string.pref_freechess_server_max_opponent_rating, "9999");
        // With both defaults the seek range sent by sendSeek is 0-9999.
        int result = 9999;
        try {
            result = Integer.parseInt(temp);
        }
        catch (NumberFormatException e) {
            // ignore
        }
        return result;
    }

    @Override
    public void setInitialTimeMin(int initialMinutes) {
        // Stored as a string because getInitialTimeMin reads a string preference and parses it
        // back.
        PrefsHelper.putString(this, R.string.pref_freechess_server_initial_min, Integer.toString(initialMinutes));
    }

    @Override
    public void setIncrementTimeSec(int incrementSeconds) {
        // Written as text so getIncrementTimeSec can parse it back.
        PrefsHelper.putString(this, R.string.pref_freechess_server_increment_sec, Integer.toString(incrementSeconds));
    }

    @Override
    public void setMinRating(int rating) {
        // Kept as text, the form getMinRating parses.
        PrefsHelper.putString(this, R.string.pref_freechess_server_min_opponent_rating, Integer.toString(rating));
    }

    @Override
    public void setMaxRating(int rating) {
        PrefsHelper.putString(this, R.string.pref_freechess_server_max_opponent_rating, Integer.toString(rating));
    }

    @Override
    public void setRememberPassword(boolean remember) {
        // Written as the literal "true" or "false" that isRememberPassword compares against.
        SecurePreferences.putStringByResId(this, R.string.securepref_freechess_server_remember_password, remember ? "true" : "false");
    }

    @Override
    public void setLoginUsername(String username) {
        PrefsHelper.putString(this, R.string.pref_freechess_server_login_username, username);
    }

    @Override
    public void setLoginPassword(String password) {
        // The password goes to SecurePreferences, not the plain preference file used for the
        // username.
        SecurePreferences.putStringByResId(this, R.string.securepref_freechess_server_login_password, password);
    }

    @Override
    public Iterable<GameType> getSupportedGameTypes() {
        // A new list on every call, containing only BLITZ.
        List<GameType> types = new ArrayList<>();
        types.add(GameType.BLITZ);
        return types;
    }

    @Override
    protected String getServerHost() {
        // Host comes from preferences, falling back to the built-in address when none is set.
        return PrefsHelper.getString2(this, R.string.pref_freechess_server_host, "167.114.65.195");
    }

    @Override
    protected int getServerPort() {
        // Port is stored as text; a non-numeric value falls back to 5000.
        String t = PrefsHelper.getString2(this, R.string.pref_freechess_server_port, "5000");
        int port = 5000;
        try {
            port = Integer.parseInt(t);
        } catch (NumberFormatException e) {
            // ignore
        }
        return port;
    }

    @Override
    protected void sendPostLoginCommands() {
        // Style 12 makes the server send board updates in the single-line form boardRecordPattern
        // parses.
        sendCommand("set style 12\r\n");
        sendCommand("set pin 0\r\n");
        // Seek ads stay off after login until enableSeekNotifications turns them on.
        sendCommand("set seek 0\r\n");
        // No wrapping keeps each server record on one line, which the line-by-line pattern
        // matching depends on.
        sendCommand("iset nowrap 1\r\n");
        sendCommand("set interface Hawk Chess 1.0\r\n");
    }

    @Override
    protected boolean isConnectionReady() {
        // The connection counts as ready once the latest prompt text ends in the login prompt.
        return prompt.endsWith("login: ");
    }

    @Override
    protected boolean isEnterServerPrompt() {
        // Detects the enter-server prompt, the step after which handleUsernameLine can pick up the
        // offered name.
        return prompt.contains("Press return to enter the server as ");
    }

    @Override
    protected void sendGuestLogin() {
        // Logging in as guest; the server then offers a name that sendEnter confirms.
        sendCommand("guest\r\n");
    }

    @Override
    protected void sendEnter() {
        sendCommand("\r\n");
    }

    @Override
    protected void sendLogin(String username, String password) {
        // Username and password go as two separate lines, answering the server's two successive
        // prompts.
        sendCommand(String.format("%s\n", username));
        sendCommand(String.format("%s\n", password));
    }

    @Override
    protected void requestPlayerList() {
        // The reply is parsed line by line by handlePlayerListLine until the count line arrives.
        sendCommand("who\n");
    }

    @Override
    protected void requestGameList() {
        // The reply is parsed by handleGamesListLine until the count line arrives.
        sendCommand("games\n");
    }

    @Override
    protected void observeGameById(long gameId) {
        sendCommand(String.format("observe %d\n", gameId));
    }

    @Override
    protected void observePlayerByName(String name) {
        // Same server command as observeGameById, given a player name in place of a game number.
        sendCommand(String.format("observe %s\n", name));
    }

    @Override
    protected void unobserveGameById(long gameId) {
        sendCommand(String.format("unobserve %d\n", gameId));
    }

    @Override
    protected void refreshChallengeList() {
        // The pending list reply is parsed by handleOfferLine.
        sendCommand("pending\n");
    }

    @Override
    protected void sendChallenge(String otherId, boolean timed, boolean rated,
                             boolean privateGame, int initialMin, int incrementSec, Side colorType) {
        // Builds e.g. "match bob rated 5 12 white"; with colour NONE the colour word is empty. The
        // timed and privateGame arguments do not enter the command.
        sendCommand(String.format("match %s %s %d %d %s\n", otherId,
                rated ? "rated" : "unrated", initialMin, incrementSec,
                colorType == Side.WHITE ? "white" : (colorType == Side.BLACK ? "black" : "")));
    }

    @Override
    protected void withdrawChallengeById(long id) {
        sendCommand(String.format("withdraw %d\n", id));
    }

    @Override
    protected void acceptChallengeById(long id) {
        sendCommand(String.format("accept %d\n", id));
    }

    @Override
    protected void declineChallengeById(long id) {
        sendCommand(String.format("decline %d\n", id));
    }

    @Override
    protected void resignCurrentGame() {
        sendCommand("resign\n");
    }

    @Override
    protected void sendMove(String whiteResult, String blackResult) {
        // Joins the two strings with a hyphen, so "e2" and "e4" send "e2-e4".
        sendCommand(String.format("%s-%s\n", whiteResult, blackResult));
    }

    @Override
    protected void sendTakeback(int ply) {
        // The argument is the number of half moves to take back.
        sendCommand(String.format("takeback %d\n", ply));
    }

    @Override
    protected void acceptTakebackOffer(long id) {
        // Takeback offers are answered with the same accept command and offer-number space as
        // challenges.
        sendCommand(String.format("accept %d\n", id));
    }

    @Override
    protected void declineTakebackOffer(long id) {
        sendCommand(String.format("decline %d\n", id));
    }

    @Override
    protected void enableSeekNotifications() {
        // Turns on game notices and seek ads, the second of which produce lines for
        // handleSeekAdLine.
        sendCommand("set gin 1\r\n");
        sendCommand("set seek 1\r\n");
    }

    @Override
    protected void disableSeekNotifications() {
        sendCommand("set gin 0\r\n");
        sendCommand("set seek 0\r\n");
    }

    @Override
    protected void sendSeek(boolean rated, int initialTime, int increment,
                            Side colorType, int minOppRating, int maxOppRating) {
        // Builds e.g. "seek 5 12 rated white 0-9999"; the colour word is left out only for
        // Side.NONE.
        StringBuilder cmd = new StringBuilder();
        cmd.append(String.format("seek %s %s %s",
                initialTime,
                increment,
                rated ? "rated" : "unrated"));
        if (!colorType.equals(Side.NONE)) {
            cmd.append(" " + (colorType == Side.WHITE ? "white" : "black"));
        }
        cmd.append(String.format(" %s-%s", minOppRating, maxOppRating));
        cmd.append("\n");
        sendCommand(cmd.toString());
    }

    @Override
    protected void withdrawSeek() {
        sendCommand("unseek\n");
    }

    @Override
    protected void acceptSeekById(long seekId) {
        // The seek number is the one announced in a seek ad and stored by handleSeekAdLine.
        sendCommand(String.format("play %d\n", seekId));
    }

    @Override
    protected void requestGameDetails() {
        // Asks the server to resend the current board, which arrives as a style 12 line for
        // handleMoveLine.
        sendCommand("refresh\n");
    }

    /**
     * True for any rating text except the two placeholders, which carry no number and would make
     * Integer.parseInt throw.
     */
    protected boolean hasRating(String txt) {
        return !(txt.equals("----") || txt.equals("++++"));
    }

    @Override
    protected void handleLoginLine(String line) {
        // Both checks run on every line independently; a failed password and a session start are
        // reported through separate callbacks.
        Matcher serverMatcher = invalidPasswordPattern.matcher(line);
        if (serverMatcher.find()) {
            onLoginFailed();
        }

        Matcher sessionStartMatcher = sessionStartPattern.matcher(line);
        if (sessionStartMatcher.find()) {
            onLoginSuccess();
        }
    }

    @Override
    protected void handlePlayerListLine(String line) {
        Matcher listMatcher = playerListEntryPattern.matcher(line);
        // find loops because a single line can hold several player entries.
        while (listMatcher.find()) {
            // groupCount reports the pattern's group count, so this guards the group indexes below
            // if the pattern changes.
            if (listMatcher.groupCount() == 4) {
                // A player whose rating is a placeholder, or fails to parse, keeps -1.
                int rating = -1;
                if (hasRating(listMatcher.group(1))) {
                    try {
                        rating = Integer.parseInt(listMatcher.group(1));
                    } catch (Exception ex) {
                        AnalyticsTracker.logError(TAG, "Player-rating exception", ex);
                    }
                }
                // Status comes from the single symbol captured after the rating.
                PlayerStatus status = PlayerStatus.fromSymbol(listMatcher.group(2).charAt(0));
                String playerName = listMatcher.group(3);
                PlayerType playerType = PlayerType.NORMAL;
                try {
                    // Without a type tag the player stays NORMAL; a tag fromSymbol cannot handle
                    // is logged and also leaves NORMAL.
                    playerType = listMatcher.group(4) != null ?
                            PlayerType.fromSymbol(listMatcher.group(4).charAt(0)) : playerType;
                } catch (Exception ex) {
                    AnalyticsTracker.logError(TAG, "Player-type exception", ex);
                }
                // The one parsed rating fills all four rating slots, and the id is 0.
                PlayerProfile playerProfile = new PlayerProfile(0, playerName, rating, rating, rating, rating, status, playerType, false);
                considerPlayer(playerProfile);
            }
        }

        Matcher displayMatcher = playersDisplayedPattern.matcher(line);
        // The count line can share a line with entries, so it is checked after they are handled.
        if (displayMatcher.find()) {
            finishPlayerListing();
        }
    }

    @Override
    protected void handleSeekAdLine(String line) {
        Matcher playerMatcher = seekAdPattern.matcher(line);
        while (playerMatcher.find()) {
            // Eleven groups because the seek number is captured by an outer and an inner group;
            // group 10 is used.
            if (playerMatcher.groupCount() == 11) {
                int seekId = Integer.parseInt(playerMatcher.group(10));
                String playerName = playerMatcher.group(1);
                // Placeholder or unparseable ratings leave -1, matching the player list.
                int playerRating = -1;
                if (hasRating(playerMatcher.group(2))) {
                    try {
                        playerRating = Integer.parseInt(playerMatcher.group(2));
                    } catch (Exception ex) {
                        AnalyticsTracker.logError(TAG, "Error whilst parsing seek rating", ex);
                    }
                }
                // Creation time is when the ad is received here, not a time sent by the server.
                Date createdTime = new Date();
                int initialTimeMin = Integer.parseInt(playerMatcher.group(3));
                int incrementTimeSec = Integer.parseInt(playerMatcher.group(4));
                boolean rated = playerMatcher.group(5).equals("rated");
                // With no speed word the seek is treated as STANDARD.
                GameType gameType = GameType.STANDARD;
                if (playerMatcher.group(6) != null) {
                    if (playerMatcher.group(6).equals("blitz")) {
                        gameType = GameType.BLITZ;
                    } else if (playerMatcher.group(6).equals("lightning")) {
                        gameType = GameType.LIGHTNING;
                    }
                }
                // Without a colour tag the seek accepts either side.
                Side colorType = Side.NONE;
                if (playerMatcher.group(7) != null && playerMatcher.group(7).equals("white")) {
                    colorType = Side.WHITE;
                }
                if (playerMatcher.group(7) != null && playerMatcher.group(7).equals("black")) {
                    colorType = Side.BLACK;
                }
                // The request is marked timed, with both rating-range fields set to 0.
                SeekRequest seekRequest = new SeekRequest(seekId, createdTime,
                        playerName, playerRating, gameType, colorType,
                        true, rated, false, 0, 0, initialTimeMin, incrementTimeSec);
                addSeek(seekRequest);
            }
        }
    }

    @Override
    protected void handleGamesListLine(String line) {
        Matcher playerMatcher = gameRecordPattern.matcher(line);
        while (playerMatcher.find()) {
            // Sixteen groups are expected; the index-based reads below depend on that layout.
            if (playerMatcher.groupCount() == 16) {
                // Each matched row builds fresh objects; nothing is reused between rows.
                GameSummary gameSummary = new GameSummary();
                TimeControl timeControl = new TimeControl();
                GameDetails gameDetails = new GameDetails();
                ClockTimes whiteClock = new ClockTimes();
                ClockTimes blackClock = new ClockTimes();
                PlayerRef player = new PlayerRef();

                gameSummary.setId(Integer.parseInt(playerMatcher.group(1)));

                // Placeholder ratings become 0 here, unlike the -1 used for players and seeks.
                int whiteRating = 0;
                if (hasRating(playerMatcher.group(2))) {
                    whiteRating = Integer.valueOf(playerMatcher.group(2));
                }
                gameSummary.setWhiteRating(whiteRating);
                gameSummary.setWhitePlayer(playerMatcher.group(3));

                int blackRating = 0;
                if (hasRating(playerMatcher.group(4))) {
                    blackRating = Integer.valueOf(playerMatcher.group(4));
                }
                gameSummary.setBlackRating(blackRating);
                gameSummary.setBlackPlayer(playerMatcher.group(5));

                boolean isPrivate = false;
                // The optional p marker before the speed letter flags a private game.
                if (playerMatcher.group(6) != null && playerMatcher.group(6).equals("p")) {
                    isPrivate = true;
                }
                timeControl.setPrivateGame(isPrivate);

                String gameTypeStr = playerMatcher.group(7);
                // Speed letters l and b map to LIGHTNING and BLITZ; s and anything else stay
                // STANDARD.
                GameType gameType = GameType.STANDARD;
                if (gameTypeStr.equals("l")) {
                    gameType = GameType.LIGHTNING;
                } else if (gameTypeStr.equals("b")) {
                    gameType = GameType.BLITZ;
                }
                timeControl.setGameType(gameType);
                timeControl.setTimed(true);

                boolean isRated = playerMatcher.group(8).equals("r");
                timeControl.setRated(isRated);

                int initialTime = Integer.parseInt(playerMatcher.group(9));
                timeControl.setInitialTime(initialTime);
                int increment = Integer.parseInt(playerMatcher.group(10));
                timeControl.setIncrement(increment);
                // Clock text such as 4:30 or 1:04:30 is converted by ClockTimes.parse before being
                // stored.
                whiteClock.setCurrentMillis(ClockTimes.parse(playerMatcher.group(11)));
                blackClock.setCurrentMillis(ClockTimes.parse(playerMatcher.group(12)));
                // Any side letter other than W is taken as BLACK.
                Side colorType = playerMatcher.group(15).equals("W") ? Side.WHITE : Side.BLACK;
                gameDetails.setSideToMove(colorType);
                gameDetails.setMoveNumber(Integer.parseInt(playerMatcher.group(16)));
                gameDetails.setWhiteClock(whiteClock);
                gameDetails.setBlackClock(blackClock);

                gameSummary.setTimeControl(timeControl);
                gameSummary.setGameDetails(gameDetails);
                // The result is an empty PlayerRef, since a listed game is still in progress.
                gameSummary.setResult(player);

                addFoundGame(gameSummary);
            }
        }

        Matcher listMatcher = gamesDisplayedPattern.matcher(line);
        // The count line closes the listing after any rows on the same line are added.
        if (listMatcher.find()) {
            finishGameListing();
        }
    }

    @Override
    protected void handleMoveLine(String line) {
        Matcher playerMatcher = boardRecordPattern.matcher(line);
        while (playerMatcher.find()) {
            // Indexes below assume all 35 groups of boardRecordPattern.
            if (playerMatcher.groupCount() == 35) {
                GameState gameState = new GameState();
                // Rows are stored in the order the record lists them, index 0 first.
                gameState.setBoardRow(0, playerMatcher.group(1));
                gameState.setBoardRow(1, playerMatcher.group(2));
                gameState.setBoardRow(2, playerMatcher.group(3));
                gameState.setBoardRow(3, playerMatcher.group(4));
                gameState.setBoardRow(4, playerMatcher.group(5));
                gameState.setBoardRow(5, playerMatcher.group(6));
                gameState.setBoardRow(6, playerMatcher.group(7));
                gameState.setBoardRow(7, playerMatcher.group(8));

                Side colorType = playerMatcher.group(9)
                        .equals("W") ? Side.WHITE : Side.BLACK;
                gameState.setColorType(colorType);
                // -1 when the last move was not a pawn double push, otherwise the file 0 to 7.
                gameState.setDoublePushFile(Integer.parseInt(playerMatcher.group(10)));

                gameState.setWhiteKingSideCastle(playerMatcher.group(11).equals("1"));
                gameState.setWhiteQueenSideCastle(playerMatcher.group(12).equals("1"));
                gameState.setBlackKingSideCastle(playerMatcher.group(13).equals("1"));
                // Castling rights come as 1 or 0 for each side and wing.
                gameState.setBlackQueenSideCastle(playerMatcher.group(14).equals("1") ? true : false);

                gameState.setHalfMoveClock(Integer.parseInt(playerMatcher.group(15)));
                // Group 16 is the game number; 17 and 18 are the white and black names.
                gameState.setId(Integer.parseInt(playerMatcher.group(16)));
                gameState.setSourcePlayer(playerMatcher.group(17));
                gameState.setDestinationPlayer(playerMatcher.group(18));

                // Groups 20 and 21 are the minutes and increment of the game.
                gameState.setInitialTimeMin(Integer.parseInt(playerMatcher.group(20)));
                gameState.setIncrementTimeSec(Integer.parseInt(playerMatcher.group(21)));
                gameState.setWhiteStrength(Integer.parseInt(playerMatcher.group(22)));
                gameState.setBlackStrength(Integer.parseInt(playerMatcher.group(23)));
                // Remaining time is sent in whole seconds; multiplying by a thousand gives
                // milliseconds, so 275 becomes 275000.
                gameState.setWhiteClockMillis(Long.parseLong(playerMatcher.group(24))
                        * DateUtils.SECOND_IN_MILLIS);
                gameState.setBlackClockMillis(Long.parseLong(playerMatcher.group(25))
                        * DateUtils.SECOND_IN_MILLIS);
                // Initial clock values are set to the current ones on every update, so they record
                // the clocks at this position.
                gameState.setWhiteInitialClockMillis(gameState.getWhiteClockMillis());
                gameState.setBlackInitialClockMillis(gameState.getBlackClockMillis());
                // half-move index from the full move number and the side to move
                int ply = (Integer.parseInt(playerMatcher.group(26)) - 1)
                        * 2 + (gameState.getColorType() == Side.BLACK ? 1 : 0);
                gameState.setPlyCount(ply);

                // Group 27 is set only when the record says none, meaning no previous move; only
                // the other case records a move and marks the state legal.
                if (playerMatcher.group(27) == null) {
                    if (playerMatcher.group(28) != null) {
                        // Only lowercase castle notation is compared, and the side to move is the
                        // side that did not just move: for o-o with White to move, Black castled
                        // king side.
                        if (playerMatcher.group(28).equals("o-o")) {
                            if (gameState.getColorType() == Side.WHITE) {
                                gameState.castleBlackKingSide();
                            } else {
                                gameState.castleWhiteKingSide();
                            }
                        }
                        if (playerMatcher.group(28).equals("o-o-o")) {
                            if (gameState.getColorType() == Side.WHITE) {
                                gameState.castleBlackQueenSide();
                            } else {
                                gameState.castleWhiteQueenSide();
                            }
                        }
                    } else {
                        // Otherwise the move comes as piece/from-to, e.g. P/e2-e4, with an
                        // optional promotion piece after an equals sign.
                        gameState.setMovedPiece(Piece.fromSymbol(playerMatcher.group(29).charAt(0)));
                        gameState.setFromSquare(playerMatcher.group(30));
                        gameState.setToSquare(playerMatcher.group(31));
                        if (playerMatcher.group(32) != null) {
                            gameState.setPromotion(playerMatcher.group(32));
                        }
                    }
                    gameState.setLegal(true);
                }
                // The position is time-stamped when parsed on this device.
                gameState.setCreatedTime(new Date());
                gameState.setLastMove(playerMatcher.group(34));
                gameState.setFlipped(playerMatcher.group(35).equals("1"));
                // Only the GameSummary built from the state is passed on.
                onPositionUpdated(gameState.getGameSummary());
            }
        }
    }

    @Override
    protected void handleResultLine(String line) {
        Matcher listMatcher = gameResultPattern.matcher(line);
        while (listMatcher.find()) {
            // Nine groups: number, both names, new-game fields, decisive result fields, drawn
            // message, score.
            if (listMatcher.groupCount() == 9) {
                // A Seek carries both game-start and game-end notices to handleGameResult, with
                // setNewGame telling them apart.
                Seek seek = new Seek();
                seek.setId(Integer.parseInt(listMatcher.group(1)));
                seek.setWhitePlayer(listMatcher.group(2));
                seek.setBlackPlayer(listMatcher.group(3));
                // Both rated flag and speed present means a Creating notice, not a result.
                if (listMatcher.group(4) != null && listMatcher.group(5) != null) {
                    seek.setNewGame(true);
                    seek.setTimed(true);
                    seek.setRated(listMatcher.group(4).equals("rated"));
                    GameType gameType = listMatcher.group(5).equals("blitz") ?
                            GameType.BLITZ : (listMatcher.group(5).equals("lightning") ?
                            GameType.LIGHTNING : GameType.STANDARD);
                    seek.setGameType(gameType);
                } else {
                    seek.setNewGame(false);

                    PlayerRef playerRef = new PlayerRef();
                    if (listMatcher.group(6) != null) {
                        playerRef.setPlayerName(listMatcher.group(6));
                        String name = listMatcher.group(7);
                        playerRef.setMessage(name);
                        if (name.equals("resigns")) {
                            playerRef.setResultType(GameEndReason.RESIGN);
                        } else if (name.equals("checkmated")) {
                            playerRef.setResultType(GameEndReason.CHECKMATE);
                        } else if (name.equals("forfeits on time")) {
                            playerRef.setResultType(GameEndReason.FORFEIT_TIME);
                        } else if (name.equals("forfeits by disconnection")) {
                            playerRef.setResultType(GameEndReason.FORFEIT_DISCONNECTION);
                        } else {
                            playerRef.setResultType(GameEndReason.FORFEIT_DISCONNECTION);
                        }
                    } else {
                        // Group 8 holds the whole message, kept as the result message as well as
                        // mapped to a reason.
                        String name = listMatcher.group(8);
                        playerRef.setMessage(name);
                        // The move number is inside a non-capturing group, so a prefix test covers
                        // every aborted-on-move message.
                        if (name.startsWith("Game aborted on move")) {
                            playerRef.setResultType(GameEndReason.ABORTED);
                        } else if (name.equals("Game aborted by mutual agreement")) {
                            playerRef.setResultType(GameEndReason.ABORTED);
                        } else if (name.equals("Neither player has mating material")) {
                            playerRef.setResultType(GameEndReason.DRAW);
                        } else if (name.equals("Game lost connection; game adjourned")) {
                            playerRef.setResultType(GameEndReason.DRAW);
                        } else if (name.equals("Game drawn by repetition")) {
                            playerRef.setResultType(GameEndReason.THREE_FOLD_REPETITION);
                        } else if (name.equals("Game drawn by mutual agreement")) {
                            playerRef.setResultType(GameEndReason.DRAW);
                        } else if (name.equals("Game drawn by stalemate")) {
                            playerRef.setResultType(GameEndReason.STALEMATE);
                        } else {
                            playerRef.setResultType(GameEndReason.DRAW);
                        }
                    }
                    // The score is optional in the pattern, so the result keeps no score when it
                    // is absent.
                    if (listMatcher.group(9) != null) {
                        playerRef.setScore(listMatcher.group(9));
                    }
                    seek.setResult(playerRef);
                }
                handleGameResult(seek);
            }
        }
    }

    @Override
    protected void handleUsernameLine(String line) {
        Matcher playerMatcher = serverLoginPromptPattern.matcher(line);
        while (playerMatcher.find()) {
            if (playerMatcher.groupCount() == 1) {
                // Stores the server-offered name in the shared userName that parseChallengeOffer
                // compares against.
                userName = playerMatcher.group(1);
            }
        }
    }

    @Override
    protected void handleIssuedMatchLine(String line) {
        Matcher playerMatcher = issuedMatchPattern.matcher(line);
        // Only signals that a match was issued; no groups are read.
        if (playerMatcher.find() && playerMatcher.groupCount() == 10) {
            onMatchIssued();
        }
    }

    @Override
    protected void handleChallengeLine(String line) {
        Matcher playerMatcher = challengeNoticePattern.matcher(line);
        // Only signals that a challenge arrived; the details come later from the pending list.
        if (playerMatcher.find() && playerMatcher.groupCount() == 10) {
            onChallengeAdded();
        }
    }

    @Override
    protected void handleMatchWithdrawnLine(String line) {
        Matcher matchWithdrawnMatcher = matchWithdrawnPattern.matcher(line);
        if (matchWithdrawnMatcher.find() && matchWithdrawnMatcher.groupCount() == 1) {
            // Group 1 is the player who withdrew the offer.
            handleChallengeWithdrawn(matchWithdrawnMatcher.group(1));
        }
    }

    @Override
    protected void handleOfferLine(String line) {
        // Handles pending-list lines; all four patterns are tried on every line, one match does
        // not stop the others.
        Matcher youOfferingChallengeMatcher = youOfferingChallengePattern.matcher(line);
        if (youOfferingChallengeMatcher.find()) {
            Challenge challenge = parseChallengeOffer(youOfferingChallengeMatcher, false);
            if (challenge != null) {
                // The user's own offers go to addPendingChallenge; offers from others go through
                // addChallengeIfNew.
                addPendingChallenge(challenge);
            }
        }
        Matcher offeringChallengeMatcher = offeringChallengePattern.matcher(line);
        if (offeringChallengeMatcher.find()) {
            Challenge challenge = parseChallengeOffer(offeringChallengeMatcher, true);
            if (challenge != null) {
                addChallengeIfNew(challenge);
            }
        }

        Matcher youOfferingTakebackMatcher = youTakebackOfferingPattern.matcher(line);
        if (youOfferingTakebackMatcher.find()) {
            Observation observation = parseTakebackOffer(youOfferingTakebackMatcher, false);
            if (observation != null) {
                // Takebacks the user offered go to addIssuedTakeback, those offered to the user to
                // addReceivedTakeback.
                addIssuedTakeback(observation);
            }
        }
        Matcher offeringTakebackMatcher = takebackOfferingPattern.matcher(line);
        if (offeringTakebackMatcher.find()) {
            Observation observation = parseTakebackOffer(offeringTakebackMatcher, true);
            if (observation != null) {
                addReceivedTakeback(observation);
            }
        }
    }

    /**
     * Builds an Observation from a takeback pending line, or null when the pattern lacks three
     * groups. Game, names and colour are filled only when currentGame includes the named player;
     * otherwise the result carries only offer number and ply count. With requested true the named
     * player is the requester; with false the named player is the responder and the requester is
     * that player's opponent. The colour is WHITE when the requester is white in currentGame, else
     * BLACK.
     */
    protected Observation parseTakebackOffer(Matcher matcher, boolean requested) {
        Observation observation = null;
        if (matcher.groupCount() == 3) {
            observation = new Observation();
            observation.setOfferNumber(Long.parseLong(matcher.group(1)));
            String sourcePlayer = matcher.group(2);
            int plyCount = Integer.parseInt(matcher.group(3));
            observation.setPlyCount(plyCount);
            if (currentGame != null && currentGame.hasPlayer(sourcePlayer)) {
                observation.setGameId(currentGame.getId());
                if (requested) {
                    observation.setRequesterName(sourcePlayer);
                    observation.setResponderName(currentGame.getOpponent(sourcePlayer));
                } else {
                    observation.setRequesterName(currentGame.getOpponent(sourcePlayer));
                    observation.setResponderName(sourcePlayer);
                }
                if (currentGame.getWhitePlayer().equalsIgnoreCase(observation.getRequesterName())) {
                    observation.setColorType(Side.WHITE);
                } else {
                    observation.setColorType(Side.BLACK);
                }
            }
        }
        return observation;
    }

    /**
     * Builds a Challenge from a pending offer line, or null when the pattern lacks twelve groups.
     * The source player is the one making the offer: for a received offer (requested true) it is
     * whichever listed player is not userName, for a sent one the player who is. Example: userName
     * me, line bob (1500) me (----), requested true; bob is not me so the comparison is false,
     * which differs from true, and bob becomes source with bob's colour tag. The colour set is
     * always the source's tag.
     */
    protected Challenge parseChallengeOffer(Matcher matcher, boolean requested) {
        Challenge challenge = null;
        if (matcher.groupCount() == 12) {
            challenge = new Challenge();
            long id = Long.parseLong(matcher.group(1));
            challenge.setId(id);
            String playerOne = matcher.group(3);
            Side colorTypeOne = matcher.group(5) == null ? Side.NONE
                    : (matcher.group(5).equals("white") ? Side.WHITE : Side.BLACK);
            String playerTwo = matcher.group(6);
            Side colorTypeTwo = matcher.group(8) == null ? Side.NONE
                    : (matcher.group(8).equals("white") ? Side.WHITE : Side.BLACK);
            // Case-insensitive, so the server's capitalisation of the user's name does not flip
            // the orientation.
            if (playerOne.equalsIgnoreCase(userName) != requested) {
                challenge.setSourcePlayer(playerOne);
                challenge.setDestinationPlayer(playerTwo);
                challenge.setColorType(colorTypeOne);
            } else {
                challenge.setSourcePlayer(playerTwo);
                challenge.setDestinationPlayer(playerOne);
                challenge.setColorType(colorTypeTwo);
            }
            challenge.setTimed(true);
            challenge.setRated(matcher.group(9).equals("rated"));
            // Speed words other than blitz and lightning map to STANDARD.
            GameType gameType = matcher.group(10).equals("blitz") ? GameType.BLITZ
                    : (matcher.group(10).equals("lightning") ? GameType.LIGHTNING
                    : GameType.STANDARD);
            challenge.setGameType(gameType);
            challenge.setInitialTimeMin(Integer.parseInt(matcher.group(11)));
            challenge.setIncrementTimeSec(Integer.parseInt(matcher.group(12)));
        }
        return challenge;
    }

    @Override
    protected void handleMatchAcceptedLine(String line) {
        Matcher matcher = matchAcceptedPattern.matcher(line);
        if (matcher.find()) {
            if (matcher.groupCount() == 1) {
                // Group 1 is the player who accepted the match offer.
                handleChallengeAccepted(matcher.group(1));
            }
        }
    }

    @Override
    protected void handleSeekAcceptedLine(String line) {
        Matcher matcher = seekAcceptedPattern.matcher(line);
        if (matcher.find()) {
            if (matcher.groupCount() == 1) {
                // Group 1 is the player who accepted the seek.
                handleSeekAccepted(matcher.group(1));
            }
        }
    }

    @Override
    protected void handleMatchDeclinedLine(String line) {
        Matcher matcher = matchDeclinedPattern.matcher(line);
        if (matcher.find()) {
            if (matcher.groupCount() == 1) {
                // Group 1 is the player who declined the match offer.
                handleChallengeDeclined(matcher.group(1));
            }
        }
    }

    @Override
    protected void handleMatchDeclinedWithOfferLine(String line) {
        Matcher matcher = matchDeclinedWithOfferPattern.matcher(line);
        if (matcher.find()) {
            if (matcher.groupCount() == 1) {
                // The declining player has sent different terms; the proposal itself is read from
                // later lines.
                handleChallengeProposed(matcher.group(1));
            }
        }
    }

    @Override
    protected void handleMatchNoFitLine(String line) {
        Matcher matcher = matchNoFitPattern.matcher(line);
        if (matcher.find()) {
            if (matcher.groupCount() == 1) {
                // Group 1 is the player whose formula rejected the match request.
                handleChallengeNotMet(matcher.group(1));
            }
        }
    }

    @Override
    protected void handleCreatingMatchLine(String line) {
        Matcher creatingMatchMatcher = creatingMatchPattern.matcher(line);
        if (creatingMatchMatcher.find()) {
            // Eight groups expected; the line carries no game number, which handleGameCreatedLine
            // supplies later.
            if (creatingMatchMatcher.groupCount() == 8) {
                GameSummary gameSummary = new GameSummary();
                TimeControl timeControl = new TimeControl();

                gameSummary.setWhitePlayer(creatingMatchMatcher.group(1));
                // Placeholder ratings become 0, as in the games list.
                int whiteRating = 0;
                if (hasRating(creatingMatchMatcher.group(2))) {
                    whiteRating = Integer.valueOf(creatingMatchMatcher.group(2));
                }
                gameSummary.setWhiteRating(whiteRating);
                gameSummary.setBlackPlayer(creatingMatchMatcher.group(3));
                int blackRating = 0;
                if (hasRating(creatingMatchMatcher.group(4))) {
                    blackRating = Integer.valueOf(creatingMatchMatcher.group(4));
                }
                gameSummary.setBlackRating(blackRating);

                timeControl.setTimed(true);

                timeControl.setRated(creatingMatchMatcher.group(5).equals("rated") ? true : false);
                GameType gameType = creatingMatchMatcher.group(6).equals("blitz") ? GameType.BLITZ
                        : (creatingMatchMatcher.group(6).equals("lightning") ? GameType.LIGHTNING
                        : GameType.STANDARD);
                timeControl.setGameType(gameType);
                timeControl.setInitialTime(Integer.parseInt(creatingMatchMatcher.group(7)));
                timeControl.setIncrement(Integer.parseInt(creatingMatchMatcher.group(8)));

                gameSummary.setTimeControl(timeControl);

                // Hands over a summary with players, ratings and time control but no id.
                onGameCreated(gameSummary);
            }
        }
    }

    @Override
    protected void handleGameCreatedLine(String line) {
        Matcher gameCreatedMatcher = gameCreatedPattern.matcher(line);
        if (gameCreatedMatcher.find()) {
            // Five groups: number, white, black, rated flag, speed.
            if (gameCreatedMatcher.groupCount() == 5) {
                long id = Long.parseLong(gameCreatedMatcher.group(1));
                String whitePlayer = gameCreatedMatcher.group(2);
                String blackPlayer = gameCreatedMatcher.group(3);

                // The numbered confirmation is applied only when currentGame has the same white
                // and black, compared without case; otherwise the line is ignored.
                if (currentGame != null && currentGame.getWhitePlayer().equalsIgnoreCase(whitePlayer)
                        && currentGame.getBlackPlayer().equalsIgnoreCase(blackPlayer)) {
                    // The game number is known only from this line, so it is set here.
                    currentGame.setId(id);

                    // Reuses the current game's TimeControl and updates it in place, so it must
                    // already be set.
                    TimeControl timeControl = currentGame.getTimeControl();
                    // Replaces the names with the server's exact capitalisation.
                    currentGame.setWhitePlayer(gameCreatedMatcher.group(2));
                    currentGame.setBlackPlayer(gameCreatedMatcher.group(3));

                    timeControl.setTimed(true);
                    timeControl.setRated(gameCreatedMatcher.group(4).equals("rated"));
                    GameType gameType = gameCreatedMatcher.group(5).equals("blitz")
                            ? GameType.BLITZ
                            : (gameCreatedMatcher.group(5).equals("lightning")
                            ? GameType.LIGHTNING
                            : GameType.STANDARD);
                    timeControl.setGameType(gameType);

                    onGameCreationConfirmed(currentGame);
                }
            }
        }
    }

    @Override
    protected void handleObservationLine(String line) {
        Matcher matcher = observingGamePattern.matcher(line);
        if (matcher.find()) {
            if (matcher.groupCount() == 1) {
                // Group 1 is the game number now being observed.
                onObservationStarted(Integer.parseInt(matcher.group(1)));
            }
        }
    }

    @Override
    protected void handleObservationRejectedLine(String line) {
        // Both rejection patterns are checked on each line independently.
        Matcher privateGameMatcher = privateGamePattern.matcher(line);
        if (privateGameMatcher.find()) {
            if (privateGameMatcher.groupCount() == 1) {
                // Observation refused because the numbered game is private.
                onGamePrivate(Integer.parseInt(privateGameMatcher.group(1)));
            }
        }
        Matcher notPlayingMatcher = notPlayingPattern.matcher(line);
        if (notPlayingMatcher.find()) {
            if (notPlayingMatcher.groupCount() == 1) {
                // Observation by name refused because that player has no game.
                handleNotPlaying(notPlayingMatcher.group(1));
            }
        }
    }

    @Override
    protected void handleGameUpdateLine(String line) {
        Matcher gameUpdateMatcher = gameUpdatePattern.matcher(line);
        if (gameUpdateMatcher.find()) {
            // Nine groups expected, as in gameUpdatePattern.
            if (gameUpdateMatcher.groupCount() == 9) {
                int id = Integer.parseInt(gameUpdateMatcher.group(1));
                // Only games already on the observed list are updated; headers for others are
                // dropped.
                GameSummary gameSummary = findObservedGame(id);
                if (gameSummary != null) {
                    // A new TimeControl replaces the previous one rather than updating it.
                    TimeControl timeControl = new TimeControl();
                    gameSummary.setWhitePlayer(gameUpdateMatcher.group(2));
                    gameSummary.setBlackPlayer(gameUpdateMatcher.group(4));

                    timeControl.setTimed(true);

                    timeControl.setRated(gameUpdateMatcher.group(6).equals("rated"));
                    GameType gameType = gameUpdateMatcher.group(7).equals("blitz")
                            ? GameType.BLITZ
                            : (gameUpdateMatcher.group(7).equals("lightning")
                            ? GameType.LIGHTNING
                            : GameType.STANDARD);
                    timeControl.setGameType(gameType);
                    timeControl.setInitialTime(Integer.parseInt(gameUpdateMatcher.group(8)));
                    timeControl.setIncrement(Integer.parseInt(gameUpdateMatcher.group(9)));

                    gameSummary.setTimeControl(timeControl);

                    onGameObserved(gameSummary);
                }
            }
        }
    }

    @Override
    protected void handleTakebackLine(String line) {
        // Each takeback pattern is tried in turn on the same line; more than one callback can fire
        // for one line.
        Matcher takebackSentMatcher = takebackSentPattern.matcher(line);
        if (takebackSentMatcher.find()) {
            onTakebackRequestSent();
        }
        Matcher takebackRequestMatcher = takebackRequestPattern.matcher(line);
        if (takebackRequestMatcher.find()) {
            if (takebackRequestMatcher.groupCount() == 2) {
                String opponent = takebackRequestMatcher.group(1);
                // An incoming request counts only when the asking player is in currentGame.
                if (currentGame != null && currentGame.hasPlayer(opponent)) {
                    onTakebackRequestReceived();
                }
            }
        }
        Matcher takebackAcceptedMatcher = takebackAcceptedPattern.matcher(line);
        if (takebackAcceptedMatcher.find()) {
            if (takebackAcceptedMatcher.groupCount() == 2) {
                // Group 1 is set when the user accepted, group 2 when the other player did; either
                // way the value is the other player's name.
                String opponent = takebackAcceptedMatcher.group(1) != null ?
                        takebackAcceptedMatcher.group(1) : takebackAcceptedMatcher.group(2);
                handleTakebackAccepted(opponent);
            }
        }
        Matcher takebackDeclinedMatcher = takebackDeclinedPattern.matcher(line);
        if (takebackDeclinedMatcher.find()) {
            if (takebackDeclinedMatcher.groupCount() == 2) {
                // Same two-direction choice as for acceptance.
                String opponent = takebackDeclinedMatcher.group(1) != null ?
                        takebackDeclinedMatcher.group(1) : takebackDeclinedMatcher.group(2);
                handleTakebackDeclined(opponent);
            }
        }
        Matcher takebackUpdatedMatcher = takebackUpdatedPattern.matcher(line);
        if (takebackUpdatedMatcher.find()) {
            if (takebackUpdatedMatcher.groupCount() == 2) {
                long gameId = Long.parseLong(takebackUpdatedMatcher.group(1));
                int halfMoves = Integer.parseInt(takebackUpdatedMatcher.group(2));
                // Passes the game number and the updated half-move count.
                onTakebackUpdated(gameId, halfMoves);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, created with the service.
        return binder;
    }

    /**
     * Created once per service instance and holds no state of its own.
     */
    private final Binder binder = new FreeChessServerBinder();

    @Override
    public void onPause() {
        // nop
    }

    @Override
    public void onResume() {
        // nop
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after it is killed, calling this again
        // with a null intent.
        return START_STICKY;
    }

    @Override
    public boolean canChallenge(PlayerProfile player) {
        // Requires isGuest() to be true, a non-null player and any status except OFFLINE; a null
        // player short-circuits before getStatus is called.
        return isGuest()
                && player != null
                && !(player.getStatus() == PlayerStatus.OFFLINE);
    }

    @Override
    public boolean canObserve(PlayerProfile player) {
        // Requires isGuest() to be true, a non-null player and a status of IN_GAME or
        // IN_TOURNAMENT.
        return isGuest()
                && player != null
                && (player.getStatus() == PlayerStatus.IN_GAME
                || player.getStatus() == PlayerStatus.IN_TOURNAMENT);
    }

    @Override
    public String getName() {
        // Fixed display name for this server.
        return "FreeChess.org";
    }

    /**
     * The capability answers from here on are constants and do not change with login or connection
     * state.
     */
    @Override
    public boolean supportsRegistration() {
        return false;
    }

    @Override
    public boolean supportsPrivateGames() {
        return false;
    }

    @Override
    public boolean supportsAccountLogin() {
        return false;
    }

    @Override
    public boolean supportsCredentialLogin() {
        // Credential login goes through sendLogin, which sends username then password.
        return true;
    }

    @Override
    public boolean supportsUntimedGames() {
        // Only timed play is offered, matching isTimedGame and the timed flag set on every parsed
        // game and challenge.
        return false;
    }

    @Override
    public boolean canAddFavourite(PlayerProfile player) {
        // Returns false for every player, including null.
        return false;
    }

    @Override
    public boolean supportsTimedGames() {
        return true;
    }

    @Override
    public boolean canRemoveFavourite(PlayerProfile player) {
        // Returns false for every player, including null.
        return false;
    }

    @Override
    public boolean supportsFavourites() {
        return true;
    }

    @Override
    public boolean supportsChangeUsername() {
        return false;
    }

    @Override
    public boolean isTimedGame() {
        // Always timed; every parsed time control and challenge here is also marked timed.
        return true;
    }

    @Override
    public boolean supportsRatedGames() {
        return true;
    }

    @Override
    public boolean supportsGuestLogin() {
        // Guest login uses sendGuestLogin followed by sendEnter at the enter-server prompt.
        return true;
    }
}
