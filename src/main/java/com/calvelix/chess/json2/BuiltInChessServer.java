/*
 * Runs an Android service that acts as a chess server client, talking to a remote JSON server
 * through a ChessServerClient and receiving pushed events over cloud messaging. Player settings
 * for seeks and challenges are kept in shared preferences as strings. connectToServer builds the
 * client; performAccountLogin then authorizes, logs in, syncs the clock, starts a three-minute
 * ping timer and opens an event channel, and disconnectFromServer undoes these. The request
 * methods check isConnected and isChallengeAllowed, run the blocking client call on a new thread
 * and report through a callback or an inherited notify method. Pushed messages, as JSON or as a
 * Bundle, are decoded by type and routed to small handlers, and a trial cipher from the server is
 * verified and cached in a private file.
 */
package com.calvelix.chess.json2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cloud.messaging.CloudMessagingClient;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.R;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.game.PlayerStatus;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.Engine;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.library.Library;
import com.calvelix.chess.game.library.MessageType;
import com.calvelix.chess.game.library.Observation;
import com.calvelix.chess.game.library.OpeningBook;
import com.calvelix.chess.game.library.PlayerListType;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game.library.Seek;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.model.BaseChessServer;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerBinder;
import com.calvelix.chess.model.ServerException;
import com.calvelix.chess.model.ServerResponseHandler;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Extends BaseChessServer, whose inherited state (userName, connected, loggedIn) and notify and
 * show methods this class feeds from server replies and pushed messages.
 */
public class BuiltInChessServer extends BaseChessServer {
    static final String LOG_TAG = BuiltInChessServer.class.getSimpleName();
    /**
     * Returned by onBind; its getService hands bound clients this same service instance.
     */
    private final Binder binder = new BuiltInChessServerBinder();
    /**
     * Set in onCreate from a string resource. It picks the server URL and the preference keys for
     * the registration ID and version, so those methods must not run before onCreate.
     */
    private ServerEnvironment environment;
    /**
     * Created by connectToServer and replaced on each connect. The request methods reach it only
     * after isConnected, so it stays null until a connection is made.
     */
    ChessServerClient connection;
    /**
     * Made in onCreate, so it posts to the thread that created the service. It is given to the
     * client and also used to show the Play Services error dialog.
     */
    private Handler handler;
    /**
     * Non-null only from performAccountLogin until disconnectFromServer, which cancels it and
     * clears it so that a later login starts a new timer.
     */
    private Timer pingTimer;
    /**
     * One listener, built around this service, is reused for the openChannel calls in both login
     * and onResume.
     */
    private ChannelObserver channelListener = new ChannelEventHandler(this);
    /**
     * Parses the start and end fields of the decrypted trial text. The pattern needs milliseconds
     * and a numeric zone offset; other text makes parse throw, and verifyTrial catches that.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    // Google Cloud Messaging
    private CloudMessagingClient gcmClient;
    /**
     * Filled during account login from getStoredRegistrationId and sent with the login request. It
     * is empty when no valid ID is stored, and stays null if Play Services were missing on the
     * first login.
     */
    private String registrationId;

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public boolean supportsUntimedGames() {
        return true;
    }

    @Override
    public boolean isAutoLoginEnabled() {
        return PrefsHelper.getBoolean2(this, R.string.pref_kchess_server_auto_login, false);
    }

    @Override
    public String getLoginUsername() {
        return PrefsHelper.getString2(this, R.string.pref_kchess_server_login_username, "");
    }

    @Override
    public Account getAccount() {
        // The stored account name is compared case-insensitively with each account returned by the
        // inherited listAccounts. If nothing matches, null is returned, which happens when the
        // account was never chosen or has since been removed from the device.
        String account = PrefsHelper.getString2(this, R.string.pref_kchess_server_login_account, "");
        Account[] accounts = listAccounts(AccountManager.get(this));
        for (Account acc : accounts) {
            if (acc.name.equalsIgnoreCase(account)) //noinspection ReturnOfNull
                return acc;
        }
        //noinspection ReturnOfNull
        return null;
    }

    @Override
    public Side getColorPreference() {
        // The stored value is upper-cased with the default locale before the Side lookup, so the
        // default "none" is looked up as "NONE".
        return Side.fromName(PrefsHelper.getString2(this, R.string.pref_kchess_server_color, "none").toUpperCase(Locale.getDefault()));
    }

    @Override
    public boolean isPrivateGame() {
        return PrefsHelper.getBoolean2(this, R.string.pref_kchess_server_private_game, false);
    }

    @Override
    public boolean isRatedGame() {
        return PrefsHelper.getBoolean2(this, R.string.pref_kchess_server_rated_game, false);
    }

    @Override
    public boolean isTimedGame() {
        return PrefsHelper.getBoolean2(this, R.string.pref_kchess_server_timed_game, false);
    }

    @Override
    public int getInitialTimeMin() {
        // The setting is stored as text. Anything that is not a whole number, such as "5.5" or an
        // empty string, falls back to 5, the same value a missing setting yields.
        String numStr = PrefsHelper.getString2(this, R.string.pref_kchess_server_initial_min, "5");
        try {
            return Integer.parseInt(numStr);
        } catch (NumberFormatException ignored) {
        }
        return 5;
    }

    @Override
    public int getIncrementTimeSec() {
        // Parsed like the initial time. For example "abc" returns 12 and "30" returns 30.
        String numStr = PrefsHelper.getString2(this, R.string.pref_kchess_server_increment_sec, "12");
        try {
            return Integer.parseInt(numStr);
        } catch (NumberFormatException ignored) {
        }
        return 12;
    }

    @Override
    public int getMinRating() {
        // Unparsable text gives 0, so a bad minimum rating places no lower bound on opponents.
        String numStr = PrefsHelper.getString2(this, R.string.pref_kchess_server_min_opponent_rating, "0");
        try {
            return Integer.parseInt(numStr);
        } catch (NumberFormatException ignored) {
        }
        return 0;
    }

    @Override
    public int getMaxRating() {
        // Unparsable text gives 9999, which together with the 0 default makes the widest rating
        // range.
        String numStr = PrefsHelper.getString2(this, R.string.pref_kchess_server_max_opponent_rating, "9999");
        try {
            return Integer.parseInt(numStr);
        } catch (NumberFormatException ignored) {
        }
        return 9999;
    }

    @Override
    public void setInitialTimeMin(int initialTimeMin) {
        // Saved as decimal text so the matching getter can parse it back; 10 is stored as "10".
        PrefsHelper.putString(this, R.string.pref_kchess_server_initial_min, Integer.toString(initialTimeMin));
    }

    @Override
    public void setIncrementTimeSec(int incrementTimeSec) {
        PrefsHelper.putString(this, R.string.pref_kchess_server_increment_sec, Integer.toString(incrementTimeSec));
    }

    @Override
    public void setMinRating(int minRating) {
        PrefsHelper.putString(this, R.string.pref_kchess_server_min_opponent_rating, Integer.toString(minRating));
    }

    @Override
    public void setMaxRating(int maxRating) {
        PrefsHelper.putString(this, R.string.pref_kchess_server_max_opponent_rating, Integer.toString(maxRating));
    }

    @Override
    public void setLoginUsername(String value) {
        PrefsHelper.putString(this, R.string.pref_kchess_server_login_username, value);
    }

    @Override
    public void unlinkAccount(Account account) {
        // A null account is written as null instead of a name, which clears the link that
        // getAccount looks up.
        PrefsHelper.putString(this, R.string.pref_kchess_server_login_account, account != null ? account.name : null);
    }

    @Override
    public Iterable<GameType> getSupportedGameTypes() {
        // A fresh list is built on each call, so callers may change it without affecting later
        // calls; it always holds the same four types in this order.
        List<GameType> result = new ArrayList<>();
        result.add(GameType.STANDARD);
        result.add(GameType.UNTIMED);
        result.add(GameType.BLITZ);
        result.add(GameType.LIGHTNING);
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String serverEnv = getString(R.string.environment);
        // valueOf needs the resource text to match a ServerEnvironment constant exactly. Any other
        // text throws IllegalArgumentException and the service fails to start.
        environment = ServerEnvironment.valueOf(serverEnv);
        // new Handler() binds to the looper of the thread running onCreate, so work posted from
        // worker threads runs back on that thread.
        handler = new Handler();
    }

    /**
     * Returns the shared-preferences key under which the cloud messaging registration ID is kept.
     * PROD has its own key and every other environment shares the test key, so an ID from one
     * server is not sent to the other.
     */
    private String createLaunchIntent() {
        switch (environment) {
            case PROD:
                return "hawk_chess_gcm_registration_id";
            default:
                return "hawk_chess_test_gcm_registration_id";
        }
    }

    /**
     * Key for the app version code saved beside the registration ID, split by environment in the
     * same way as the ID key.
     */
    private String getVersionKey() {
        switch (environment) {
            case PROD:
                return "app_version";
            default:
                return "app_test_version";
        }
    }

    /**
     * Every environment other than PROD uses the test server, whose base URL a setting may change.
     */
    private String getServerUrl() {
        switch (environment) {
            case PROD:
                return "https://chess-server.example/";
            default:
                // Outside PROD the setting wins; its default applies only when no URL has been
                // saved.
                return PrefsHelper.getString2(this, R.string.pref_kchess_server_url, "https://chess-test-server.example/");
        }
    }

    /**
     * Check without any UI, used from onStartCommand where there is no activity to show a dialog.
     * Zero is the library's success result; any other result is only logged.
     */
    private boolean isPlayServicesAvailable(Context context) {
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (errorCode == 0) {
            return true;
        } else {
            Log.w(LOG_TAG, "Google Play Services is not supported on this device.");
            return false;
        }
    }

    /**
     * Variant used at login with an activity. A recoverable error shows the library's fix-up
     * dialog, with 9000 as the request code it reports back with. The dialog is posted through
     * handler and skipped if the activity is already finishing by the time it runs. Both error
     * paths return false.
     */
    private boolean checkPlayServices(final Activity activity) {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                handler.post(() -> {
                    if (!activity.isFinishing()) {
                        GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
                    }
                });
            } else {
                Log.w(LOG_TAG, "Google Play Services is not supported on this device.");
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, no valid registration is stored.
     *
     */
    private String getStoredRegistrationId() {
        final SharedPreferences prefs = getPreferences();
        // A missing key and a stored empty string both count as no registration.
        String registrationId = prefs.getString(createLaunchIntent(), "");
        if (registrationId == null || registrationId.equals("")) {
            Log.i(LOG_TAG, "Google Cloud Messaging registration not found.");
            return "";
        }
        // Check if app was updated; if so, the stored registration ID is discarded.
        int registeredVersion = prefs.getInt(getVersionKey(), Integer.MIN_VALUE);
        // A missing version reads as Integer.MIN_VALUE, so an ID stored without its version is
        // treated as belonging to another build and dropped.
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            Log.i(LOG_TAG, "Google Cloud Messaging -> App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getPreferences() {
        // Uses a private preferences file named after this class, read here only for the
        // registration data.
        BuiltInChessServer context = this;
        return context.getSharedPreferences(BuiltInChessServer.class.getSimpleName(), MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion() {
        // Looking up the app's own package is not expected to fail; if it does, the checked
        // exception becomes a RuntimeException that aborts the caller.
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    protected boolean performRegister(Activity activity, Account account, String displayName) {
        // The client is authorized with the account and activity first, then asked to register the
        // display name. Any non-null profile counts as success.
        connection.authorize(this, account, activity);
        PlayerProfile info = connection.register(displayName);
        return info != null;
    }

    @Override
    protected boolean performChangeUsername(String newDisplayName) {
        // Runs on the calling thread, unlike the callback methods below. It succeeds only when the
        // returned name equals the requested one ignoring case, so a reply with a different name
        // gives false. Without a connection or permission, no request is sent.
        if (isConnected() && isChallengeAllowed()) {
            PlayerProfile info = connection.changeNickname(newDisplayName);
            return info != null && info.getName().equalsIgnoreCase(newDisplayName);
        }
        return false;
    }

    @Override
    protected PlayerProfile fetchCurrentPlayer() {
        // Blocking call on the calling thread. It returns null when not connected, without
        // checking isChallengeAllowed.
        if (isConnected()) {
            return connection.getDetails();
        }
        return null;
    }

    @Override
    protected void fetchPlayers(final PlayerListType listType, final ServerResponseHandler<Iterable<PlayerProfile>> callback) {
        // This is the pattern for the fetch and write methods. send is called on the caller's
        // thread before the worker starts. The worker then calls complete with the result, or fail
        // with any exception, including one thrown by complete itself, so callbacks run off the
        // caller's thread. Without a connection or permission only notifyProgress is called and no
        // request is made.
        if (isConnected() && isChallengeAllowed()) {
            callback.send(this);
            new Thread(() -> {
                try {
                    List<PlayerProfile> result = connection.getPlayers(listType);
                    callback.complete(BuiltInChessServer.this, result);
                } catch (Exception e) {
                    callback.fail(BuiltInChessServer.this, e);
                }
            }).start();
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void fetchGames(final ServerResponseHandler<Iterable<GameSummary>> callback) {
        // getGamesForPlayer is called with true; results and errors flow as in fetchPlayers.
        if (isConnected() && isChallengeAllowed()) {
            callback.send(this);
            new Thread(() -> {
                try {
                    List<GameSummary> result = connection.getGamesForPlayer(true);
                    callback.complete(BuiltInChessServer.this, result);
                } catch (Exception e) {
                    callback.fail(BuiltInChessServer.this, e);
                }
            }).start();
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void fetchGamesByQuery(final com.calvelix.chess.game.GameType gameType, final ServerResponseHandler<Iterable<GameSummary>> callback) {
        // Asks for the games of the given type that the server lists as active and public, with
        // the same callback flow as fetchPlayers.
        if (isConnected() && isChallengeAllowed()) {
            callback.send(this);
            new Thread(() -> {
                try {
                    List<GameSummary> result = connection.getAllActiveAndPublicGames(gameType);
                    callback.complete(BuiltInChessServer.this, result);
                } catch (Exception e) {
                    callback.fail(BuiltInChessServer.this, e);
                }
            }).start();
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void fetchChallenges(final ServerResponseHandler<Iterable<Challenge>> callback) {
        if (isConnected() && isChallengeAllowed()) {
            callback.send(this);
            new Thread(() -> {
                try {
                    List<Challenge> result = connection.getChallenges();
                    callback.complete(BuiltInChessServer.this, result);
                } catch (Exception e) {
                    callback.fail(BuiltInChessServer.this, e);
                }
            }).start();
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void fetchSeeks(final ServerResponseHandler<Iterable<SeekRequest>> callback) {
        if (isConnected() && isChallengeAllowed()) {
            callback.send(this);
            new Thread(() -> {
                try {
                    List<SeekRequest> result = connection.getSeeks();
                    callback.complete(BuiltInChessServer.this, result);
                } catch (Exception e) {
                    callback.fail(BuiltInChessServer.this, e);
                }
            }).start();
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void fetchEngines(final ServerResponseHandler<Iterable<Engine>> callback) {
        if (isConnected() && isChallengeAllowed()) {
            callback.send(this);
            new Thread(() -> {
                try {
                    List<Engine> result = connection.getEngines();
                    callback.complete(BuiltInChessServer.this, result);
                } catch (Exception e) {
                    callback.fail(BuiltInChessServer.this, e);
                }
            }).start();
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void writeEngine(final Engine engine, final OutputStream output, final ServerResponseHandler<OutputStream> callback) {
        // Engine id and file size come from the entry and are passed to the download together with
        // this service and the callback, so the download can use them while it runs. The stream
        // the download returns is what complete receives.
        if (isConnected() && isChallengeAllowed()) {
            callback.send(this);
            new Thread(() -> {
                try {
                    OutputStream result = connection.downloadEngine(engine.getId(), engine.getFileSize(), output, BuiltInChessServer.this, callback);
                    callback.complete(BuiltInChessServer.this, result);
                } catch (Exception e) {
                    callback.fail(BuiltInChessServer.this, e);
                }
            }).start();
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void fetchLibraries(final ServerResponseHandler<Iterable<Library>> callback) {
        if (isConnected() && isChallengeAllowed()) {
            callback.send(this);
            new Thread(() -> {
                try {
                    List<Library> result = connection.getLibraries();
                    callback.complete(BuiltInChessServer.this, result);
                } catch (Exception e) {
                    callback.fail(BuiltInChessServer.this, e);
                }
            }).start();
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void writeLibrary(final Library library, final OutputStream output, final ServerResponseHandler<OutputStream> callback) {
        // Same flow as writeEngine, taking the id and size from the library entry.
        if (isConnected() && isChallengeAllowed()) {
            callback.send(this);
            new Thread(() -> {
                try {
                    OutputStream result = connection.downloadLibrary(library.getId(), library.getFileSize(), output, BuiltInChessServer.this, callback);
                    callback.complete(BuiltInChessServer.this, result);
                } catch (Exception e) {
                    callback.fail(BuiltInChessServer.this, e);
                }
            }).start();
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void fetchOpeningBooks(final ServerResponseHandler<Iterable<OpeningBook>> callback) {
        if (isConnected() && isChallengeAllowed()) {
            callback.send(this);
            new Thread(() -> {
                try {
                    List<OpeningBook> result = connection.getBooks();
                    callback.complete(BuiltInChessServer.this, result);
                } catch (Exception e) {
                    callback.fail(BuiltInChessServer.this, e);
                }
            }).start();
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected void writeOpeningBook(final OpeningBook book, final OutputStream output, final ServerResponseHandler<OutputStream> callback) {
        // Same flow as writeEngine, taking the id and size from the opening book entry.
        if (isConnected() && isChallengeAllowed()) {
            callback.send(this);
            new Thread(() -> {
                try {
                    OutputStream result = connection.downloadBook(book.getId(), book.getFileSize(), output, BuiltInChessServer.this, callback);
                    callback.complete(BuiltInChessServer.this, result);
                } catch (Exception e) {
                    callback.fail(BuiltInChessServer.this, e);
                }
            }).start();
        } else {
            callback.notifyProgress(this);
        }
    }

    @Override
    protected boolean sendAddFavourite(final String opponent) {
        // Returns true as soon as the worker starts, before the server replies. A later failure
        // reaches reportError and never changes the return value.
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    connection.addFavourite(opponent);
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
            return true;
        }
        return false;
    }

    /**
     * Same contract as sendAddFavourite: true means the request was started, and failures go to
     * reportError.
     */
    @Override
    protected boolean sendRemoveFavourite(final String opponent) {
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    connection.removeFavourite(opponent);
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
            return true;
        }
        return false;
    }

    @Override
    protected void sendObservePlayer(String message) {
    }

    @Override
    protected void sendStartObserving(final long gameId) {
        // A non-null summary is shown through showGameNotification with false. Accepted seeks and
        // challenges pass true instead.
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    GameSummary response = connection.startObserving(gameId);
                    if (response != null) {
                        showGameNotification(response, false);
                    }
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void sendStopObserving(final long gameId) {
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    connection.stopObserving(gameId);
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void sendChallengePlayer(final String opponent, final boolean isTimed, final boolean isRated, final boolean isPrivate, final int initialTimeMin, final int incrementTimeSec, final Side side) {
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    // userName goes to the server as the challenger, so login must have set it
                    // first.
                    connection.sendChallenge(userName, opponent, side, isTimed, isRated, isPrivate, initialTimeMin, incrementTimeSec);
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void sendWithdrawChallenge(final Challenge challenge) {
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    // The withdrawn notice is raised only when the server replies true; a false
                    // reply produces no notice and no error.
                    if (connection.cancelChallenge(challenge.getId()))
                        notifyIssuedChallengeWithdrawn(challenge);
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void sendAcceptChallenge(final Challenge challenge) {
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    // The game created by accepting is shown first, then listeners hear that the
                    // challenge was accepted. If acceptChallenge throws, neither happens and the
                    // error goes to reportError.
                    handleGame(connection.acceptChallenge(challenge.getId()));
                    notifyChallengeAccepted(challenge);
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void sendDeclineChallenge(final Challenge challenge) {
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    // As with withdrawing, notifyChallengeDeclined runs only on a true reply.
                    if (connection.declineChallenge(challenge.getId()))
                        notifyChallengeDeclined(challenge);
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void sendResign(final long gameId) {
        // A gameId of zero is treated as no game and nothing is sent. The move, takeback and close
        // requests below use the same guard.
        if (isConnected() && isChallengeAllowed() && gameId != 0) {
            new Thread(() -> {
                try {
                    handleGameResult(connection.resign(gameId));
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void doSendMove(final long gameId, final Move move, final long timestamp) {
        if (isConnected() && isChallengeAllowed() && gameId != 0) {
            new Thread(() -> {
                try {
                    // Only the move's coordinates and the caller's timestamp are sent. The
                    // returned position is shown with ownMove true, while pushed POSITION messages
                    // pass false.
                    handlePosition(connection.applyMove(userName, gameId, move.getCoordinates(), timestamp), true);
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void sendRequestTakeback(final long gameId, final int ply) {
        if (isConnected() && isChallengeAllowed() && gameId != 0) {
            new Thread(() -> {
                try {
                    // The server's reply for the takeback of the given ply goes straight to
                    // notifyTakebackSent.
                    notifyTakebackSent(connection.requestTakeback(gameId, ply));
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void sendAcceptTakeback(final long gameId) {
        if (isConnected() && isChallengeAllowed() && gameId != 0) {
            new Thread(() -> {
                try {
                    // Accepting a takeback returns the resulting position, which is shown with the
                    // own-move flag set to true.
                    showPositionNotification(connection.acceptTakeback(gameId), true);
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void sendDeclineTakeback(final long gameId) {
        if (isConnected() && isChallengeAllowed() && gameId != 0) {
            new Thread(() -> {
                try {
                    connection.declineTakeback(gameId);
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void doCloseGame(final long gameId) {
        if (isConnected() && isChallengeAllowed() && gameId != 0) {
            new Thread(() -> {
                try {
                    connection.closeGame(gameId);
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void doStartListeningForSeeks() {
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    // The seek list in the reply is handed at once to notifySeekListReceived.
                    List<SeekRequest> result = connection.startSeeking();
                    notifySeekListReceived(result);
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void doStopListeningForSeeks() {
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    connection.stopSeeking();
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void sendCreateSeek(final Side side, final boolean isTimed, final boolean isRated, final boolean isPrivate, final int initialTimeMin, final int incrementTimeSec, final int minRating, final int maxRating) {
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    // A null reply raises no notice and reports no error.
                    SeekRequest result = connection.createSeek(side, isTimed, isRated, isPrivate, initialTimeMin, incrementTimeSec, minRating, maxRating);
                    if (result != null) {
                        notifySeekIssued(result);
                    }
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void sendWithdrawSeek(final SeekRequest game) {
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    // notifySeekCancelled runs only when the server confirms the withdrawal with
                    // true.
                    if (connection.withdrawSeek(game.getId()))
                        notifySeekCancelled(game);
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void sendAcceptSeek(final SeekRequest game) {
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    // Accepting a seek yields the new game, shown with true as for an accepted
                    // challenge. A null reply is ignored.
                    GameSummary result = connection.acceptSeek(game.getId());
                    if (result != null) {
                        showGameNotification(result, true);
                    }
                } catch (Exception e) {
                    reportError(e);
                }
            }).start();
        }
    }

    @Override
    protected void sendGameDetailsRequest(final long gameId, final int zeroIndex, final ServerResponseHandler<GameSummary> callback) {
        // Unlike the fetch methods, send is not called first. When not connected or not allowed,
        // nothing at all happens to the callback. zeroIndex is passed unchanged to getGame.
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    GameSummary response = connection.getGame(gameId, zeroIndex);
                    callback.complete(BuiltInChessServer.this, response);
                } catch (Exception e) {
                    callback.fail(BuiltInChessServer.this, e);
                }
            }).start();
        }
    }

    /**
     * The text is decrypted with StringCipher and must split into exactly three fields: account
     * name, start and end. The trial is valid when the name matches the device account and the end
     * lies after now. An invalid trial is still returned so callers can read its dates. Empty
     * text, a wrong field count or any exception, including a date parse error or a null account,
     * yields null.
     */
    private TrialDefinition verifyTrial(Account account, String cipherText) {
        // validate the supplied credentials
        try {
            String plainText = StringCipher.decrypt(cipherText);
            if (plainText != null && plainText.length() > 0) {
                // Pattern.quote keeps "|" literal instead of regex alternation. For example
                // "n|s|e" gives three parts, while "n|s" gives two and the method returns null;
                // split drops a trailing empty field, so "n|s|" fails too.
                String[] credentials = plainText.split(Pattern.quote("|"));
                if (credentials.length == 3) {
                    String ltAccountName = credentials[0];
                    Date startDate = dateFormat.parse(credentials[1]);
                    Date endDate = dateFormat.parse(credentials[2]);
                    Date now = new Date();
                    boolean valid = isTrialAccount(account, ltAccountName) && endDate.after(now);
                    if (!valid) {
                        Log.w(LOG_TAG, String.format("Unable to verify trial cipher: Account='%s' Trial='%s' Now='%s' End='%s'", account.name, ltAccountName, now.toString(), endDate.toString()));
                    }
                    return new TrialDefinition(ltAccountName, startDate, endDate, valid);
                }
            }
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Unable to verify trial cipher", ex);
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    private boolean isTrialAccount(Account account, String hawkchessAccountName) {
        String accountName = account.name.toLowerCase();
        String ltAccount = hawkchessAccountName.toLowerCase().replace("googlemail", "gmail");
        return accountName.replace("googlemail", "gmail").equalsIgnoreCase(ltAccount);
    }

    /**
     * Writes the cipher as one quoted JSON string to the private file "stamp", replacing any
     * earlier content. Quoting escapes line breaks, so readTrialCipher can recover it from the
     * first line.
     */
    private void writeTrialCipher(String cipherText) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(openFileOutput("stamp", MODE_PRIVATE)));
        try {
            writer.write(JSONObject.quote(cipherText));
        } finally {
            writer.close();
        }
    }

    /**
     * Reverses writeTrialCipher by reading the first line as a JSON value. A missing file gives
     * null without logging; any read or parse failure, or a value that is not a string, is logged
     * and also gives null.
     */
    private String readTrialCipher() {
        String result = null;
        File file = getFileStreamPath("stamp");
        if (file.exists()) {
            try {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(openFileInput("stamp")));
                try {
                    JSONTokener tokenizer = new JSONTokener(reader.readLine());
                    result = (String) tokenizer.nextValue();
                } finally {
                    reader.close();
                }
            }
            catch (Exception ex) {
                Log.w(LOG_TAG, "Unable to parse trial cipher file", ex);
                result = null;
            }
        }
        return result;
    }

    @Override
    protected boolean checkAccountValid(Account account) throws IOException {
        if (isConnected() && isChallengeAllowed()) {
            String cipherText = connection.claimTrial();
            TrialDefinition definition = verifyTrial(account, cipherText);
            if (definition != null) {
                writeTrialCipher(cipherText);
                return definition.isValid();
            }
        }
        return false;
    }

    @Override
    protected boolean deleteAccount(Account account) {
        // Makes no server request. It reports whether the stored trial cipher is still valid for
        // this account, and false when none is stored or it cannot be verified.
        boolean result = false;
        String cipherText = readTrialCipher();
        if (cipherText != null && !cipherText.isEmpty()) {
            TrialDefinition definition = verifyTrial(account, cipherText);
            if (definition != null) {
                result = definition.isValid();
            }
        }
        return result;
    }

    @Override
    protected Date fetchLastLogin(Account account) {
        String cipherText = readTrialCipher();
        if (cipherText != null) {
            TrialDefinition definition = verifyTrial(account, cipherText);
            if (definition != null)
                return definition.getEndDate();
        }
        return null;
    }

    /**
     * Only the current user's rating changes are reported, and only when a changed rating type is
     * present.
     */
    private void handleRatingChange(PlayerProfile info) {
        if (info.getName().equalsIgnoreCase(userName)) {
            GameType gameType = info.getChangedRatingType();
            if (gameType != null) {
                notifyRatingChanged(info, gameType);
            }
        }
    }

    private void handleChallenge(Challenge challenge) {
        // A challenge sent by this user goes to listeners as issued, and one addressed to this
        // user raises a notification. A challenge between two other players is ignored. Names are
        // compared ignoring case.
        if (challenge.getSourcePlayer().equalsIgnoreCase(userName)) {
            notifyChallengeIssued(challenge);
        } else if (challenge.getDestinationPlayer().equalsIgnoreCase(userName)) {
            showChallengeNotification(challenge);
        }
    }

    private void handleChallengeReminder(Challenge challenge) {
        // Reminders are shown only for challenges addressed to this user.
        if (challenge.getDestinationPlayer().equalsIgnoreCase(userName)) {
            showChallengeReminder(challenge);
        }
    }

    /**
     * Unlike handleChallenge, the withdrawn, accepted and declined handlers pass every challenge
     * on without checking names.
     */
    private void handleChallengeWithdrawn(Challenge challenge) {
        notifyChallengeWithdrawn(challenge);
    }

    private void handleChallengeAccepted(Challenge challenge) {
        notifyIssuedChallengeAccepted(challenge);
    }

    private void handleChallengeDeclined(Challenge challenge) {
        notifyIssuedChallengeDeclined(challenge);
    }

    private void handleGame(GameSummary game) {
        showGameNotification(game, true);
    }

    /**
     * ownMove is true for positions returned after this player's own move in doSendMove, and false
     * for positions pushed by the server.
     */
    private void handlePosition(GameSummary game, boolean ownMove) {
        showPositionNotification(game, ownMove);
    }

    private void handleGameReminder(GameSummary game) {
        showGameReminder(game);
    }

    /**
     * A game result arrives as a Seek, read by parseNewGame or readNewGame, and is reported as a
     * completed game.
     */
    private void handleGameResult(Seek seek) {
        notifyGameCompleted(seek);
    }

    private void handleTakebackRequested(Observation offer) {
        notifyTakebackRequested(offer);
    }

    private void handleTakebackAccepted(Observation offer) {
        notifyTakebackAccepted(offer);
    }

    private void handleTakebackDeclined(Observation offer) {
        notifyTakebackDeclined(offer);
    }

    private void handleSeek(SeekRequest seek) {
        notifySeekReceived(seek);
    }

    private void handleSeekAccepted(SeekRequest seek) {
        notifySeekAccepted(seek);
    }

    private void handleSeekWithdrawn(SeekRequest seek) {
        // Withdrawals of this user's own seeks are dropped here; sendWithdrawSeek reports those
        // through notifySeekCancelled instead.
        if (seek.getSourcePlayer().equalsIgnoreCase(userName))
            return;
        notifySeekWithdrawn(seek);
    }

    private void handleSeekMatched(SeekRequest seek) {
        notifySeekMatched(seek);
    }

    /**
     * Dispatches one pushed JSON message by its messageType code, parsing the payload object with
     * JsonMapper into the type each handler expects. A missing payload or messageType throws
     * JSONException to the caller, and a type without a case is ignored.
     */
    void handleJsonMessage(JSONObject message) throws JSONException {
        // A push can arrive before login sets userName, so the saved login username is used for
        // the name checks in the handlers.
        if (userName == null || userName.equals("")) {
            userName = getLoginUsername();
            Log.i(LOG_TAG, "Assuming user-name: " + userName);
        }
        // {"payload": {...}, "messageType": "X"}
        JSONObject payload = message.getJSONObject("payload");
        MessageType messageType = MessageType.fromCode(message.getString("messageType"));
        switch (messageType) {
            case CHALLENGE:
                handleChallenge(JsonMapper.parseChallenge(payload));
                break;
            case CHALLENGE_WITHDRAWN:
                handleChallengeWithdrawn(JsonMapper.parseChallenge(payload));
                break;
            case CHALLENGE_ACCEPTED:
                handleChallengeAccepted(JsonMapper.parseChallenge(payload));
                break;
            case CHALLENGE_DECLINED:
                handleChallengeDeclined(JsonMapper.parseChallenge(payload));
                break;
            case CHALLENGE_REMINDER:
                handleChallengeReminder(JsonMapper.parseChallenge(payload));
                break;
            case GAME:
                handleGame(JsonMapper.parseGame(payload));
                break;
            case POSITION:
                handlePosition(JsonMapper.parseGame(payload), false);
                break;
            case GAME_REMINDER:
                handleGameReminder(JsonMapper.parseGame(payload));
                break;
            case GAME_RESULT:
                handleGameResult(JsonMapper.parseNewGame(payload));
                break;
            case TAKEBACK_REQUESTED:
                handleTakebackRequested(JsonMapper.parseTakebackOffer(payload));
                break;
            case TAKEBACK_ACCEPTED:
                handleTakebackAccepted(JsonMapper.parseTakebackOffer(payload));
                break;
            case TAKEBACK_DECLINED:
                handleTakebackDeclined(JsonMapper.parseTakebackOffer(payload));
                break;
            case SEEK:
                handleSeek(JsonMapper.parseSeek(payload));
                break;
            case SEEK_MATCHED:
                handleSeekMatched(JsonMapper.parseSeek(payload));
                break;
            case SEEK_ACCEPTED:
                handleSeekAccepted(JsonMapper.parseSeek(payload));
                break;
            case SEEK_WITHDRAWN:
                handleSeekWithdrawn(JsonMapper.parseSeek(payload));
                break;
            case RATING_CHANGE:
                handleRatingChange(JsonMapper.parsePlayer(payload));
                break;
            default:
                break;
        }
    }

    /**
     * Same routing as handleJsonMessage for cloud messages. Here the fields sit directly in the
     * Bundle rather than under a payload key, and BundleMapper reads them.
     */
    private void handleBundleMessage(Bundle message) {
        if (userName == null || userName.equals("")) {
            userName = getLoginUsername();
            Log.i(LOG_TAG, "Assuming user-name: " + userName);
        }
        // messageType is cast from the extras; onStartCommand calls this only when that extra is
        // present.
        MessageType messageType = MessageType.fromCode((String) message.get("messageType"));
        switch (messageType) {
            case CHALLENGE:
                handleChallenge(BundleMapper.readChallenge(message));
                break;
            case CHALLENGE_WITHDRAWN:
                handleChallengeWithdrawn(BundleMapper.readChallenge(message));
                break;
            case CHALLENGE_ACCEPTED:
                handleChallengeAccepted(BundleMapper.readChallenge(message));
                break;
            case CHALLENGE_DECLINED:
                handleChallengeDeclined(BundleMapper.readChallenge(message));
                break;
            case CHALLENGE_REMINDER:
                handleChallengeReminder(BundleMapper.readChallenge(message));
                break;
            case GAME:
                handleGame(BundleMapper.readGame(message));
                break;
            case POSITION:
                handlePosition(BundleMapper.readGame(message), false);
                break;
            case GAME_REMINDER:
                handleGameReminder(BundleMapper.readGame(message));
                break;
            case GAME_RESULT:
                handleGameResult(BundleMapper.readNewGame(message));
                break;
            case TAKEBACK_REQUESTED:
                handleTakebackRequested(BundleMapper.readTakebackOffer(message));
                break;
            case TAKEBACK_ACCEPTED:
                handleTakebackAccepted(BundleMapper.readTakebackOffer(message));
                break;
            case TAKEBACK_DECLINED:
                handleTakebackDeclined(BundleMapper.readTakebackOffer(message));
                break;
            case SEEK:
                handleSeek(BundleMapper.readSeek(message));
                break;
            case SEEK_MATCHED:
                handleSeekMatched(BundleMapper.readSeek(message));
                break;
            case SEEK_ACCEPTED:
                handleSeekAccepted(BundleMapper.readSeek(message));
                break;
            case SEEK_WITHDRAWN:
                handleSeekWithdrawn(BundleMapper.readSeek(message));
                break;
            case RATING_CHANGE:
                handleRatingChange(BundleMapper.readPlayer(message));
                break;
            default:
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, so the whole body
        // is skipped when intent is null.
        if (intent != null) {
            // The messaging client is created lazily on the first intent, and only when Play
            // Services are available. Until a later check succeeds, every intent is ignored.
            if (gcmClient == null) {
                Log.i(LOG_TAG, "Initialising GCM...");
                if (isPlayServicesAvailable(this)) {
                    gcmClient = CloudMessagingClient.getInstance(BuiltInChessServer.this);
                    Log.i(LOG_TAG, "GCM initialised.");
                }
            }
            if (gcmClient != null) {
                Bundle extras = intent.getExtras();
                String messageType = gcmClient.getMessageType(intent);

                if (extras != null && !extras.isEmpty()) {
                    // Only regular messages that carry a messageType extra are routed. Send errors
                    // and messages deleted on the server are just logged, and any other type is
                    // dropped.
                    if ("gcm".equals(messageType) && extras.get("messageType") != null) {
                        Log.i(LOG_TAG, "GCM Message received: " + extras.toString());
                        handleBundleMessage(extras);
                    } else if ("send_error".equals(messageType)) {
                        Log.e(LOG_TAG, "Send error: " + extras.toString());
                    } else if ("deleted_messages".equals(messageType)) {
                        Log.w(LOG_TAG, "Deleted messages on server: " + extras.toString());
                    }
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Differs from canRemoveFavourite only in requiring the player not to be a favourite yet.
     */
    @Override
    public boolean canAddFavourite(PlayerProfile player) {
        return isChallengeAllowed() && player != null && player.getStatus() != PlayerStatus.NOT_AVAILABLE && !player.isFavourite();
    }

    @Override
    public boolean canRemoveFavourite(PlayerProfile player) {
        return isChallengeAllowed() && player != null && player.getStatus() != PlayerStatus.NOT_AVAILABLE && player.isFavourite();
    }

    @Override
    public boolean canObserve(PlayerProfile player) {
        return false;
    }

    @Override
    public boolean canChallenge(PlayerProfile player) {
        // Any player not marked NOT_AVAILABLE can be challenged, favourite or not.
        return isChallengeAllowed() && player != null && player.getStatus() != PlayerStatus.NOT_AVAILABLE;
    }

    @Override
    public boolean supportsChangeUsername() {
        return true;
    }

    @Override
    public boolean supportsCredentialLogin() {
        return false;
    }

    @Override
    public boolean supportsGuestLogin() {
        return false;
    }

    @Override
    public boolean supportsPrivateGames() {
        return true;
    }

    @Override
    public String getName() {
        return "Hawk Chess Server";
    }

    @Override
    public boolean supportsFavourites() {
        return true;
    }

    @Override
    public boolean supportsAccountLogin() {
        return true;
    }

    @Override
    public boolean supportsRegistration() {
        return true;
    }

    @Override
    public boolean supportsTimedGames() {
        return true;
    }

    @Override
    public boolean supportsRatedGames() {
        return true;
    }

    @Override
    public void onResume() {
        // Reopens the event channel on a worker thread, passing false where login passes true.
        // Failures are only logged to analytics.
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    if (connection != null) {
                        connection.openChannel(BuiltInChessServer.this, channelListener, false);
                    }
                } catch (Exception ex) {
                    AnalyticsTracker.logError(LOG_TAG, "Unable to open channel", ex);
                }
            }).start();
        }
    }

    @Override
    public void onPause() {
        // Closes the event channel off the calling thread. It does not stop the ping timer or log
        // out; errors go to analytics.
        if (isConnected() && isChallengeAllowed()) {
            new Thread(() -> {
                try {
                    if (connection != null) {
                        connection.closeChannel();
                    }
                } catch (Exception ex) {
                    AnalyticsTracker.logError(LOG_TAG, "Unable to close channel", ex);
                }
            }).start();
        }
    }

    /**
     * Result of verifyTrial: the fields of the decrypted trial text, plus whether the text passed
     * the account and expiry check. Only the end date and the validity flag have getters.
     */
    public class TrialDefinition {
        private String trialName;
        private Date startDate;
        private Date endDate;
        private boolean valid;

        @SuppressWarnings("BooleanParameter")
        public TrialDefinition(String trialName, Date startDate, Date endDate, boolean valid) {
            this.trialName = trialName;
            this.startDate = startDate;
            this.endDate = endDate;
            this.valid = valid;
        }

        public Date getEndDate() {
            return endDate;
        }

        public boolean isValid() {
            return valid;
        }
    }

    /**
     * Closes the channel first and stops pinging, then logs out only when both inherited flags
     * show an active session. A ChessException at any step is logged and still returns true.
     */
    @Override
    protected boolean disconnectFromServer() {
        try {
            connection.closeChannel();
            if (pingTimer != null) {
                pingTimer.cancel();
                pingTimer = null;
            }

            if (connected && loggedIn) {
                return connection.logout();
            }
            return true;
        } catch (ChessException e) {
            AnalyticsTracker.logError(LOG_TAG, "Error occurred whilst disconnecting from Hawk Chess server", e);
            return true;
        }
    }

    @Override
    protected Account[] fetchAccounts(AccountManager manager) {
        // the server signs players in with their Google account
        return manager.getAccountsByType("com.google");
    }

    @Override
    protected boolean connectToServer() {
        // Sends no network request. The client is built with the service's handler and the
        // environment's URL, which needs onCreate to have run, and each connect replaces any
        // earlier client.
        connection = new ChessServerClient(handler, getServerUrl());
        return true;
    }

    /**
     * Runs the login steps in this order: cloud messaging setup, authorization, login, clock sync,
     * ping timer, then the event channel. Each step after setup uses the client that
     * connectToServer created.
     */
    @Override
    protected boolean performAccountLogin(Activity activity, Account account) {
        // Without Play Services, login still goes ahead with registrationId unchanged, which is
        // null on a first login.
        if (checkPlayServices(activity)) {
            if (gcmClient == null) {
                gcmClient = CloudMessagingClient.getInstance(BuiltInChessServer.this);
            }
            registrationId = getStoredRegistrationId();
        } else {
            Log.w(LOG_TAG, "No valid Google Play Services APK found.");
        }

        connection.authorize(this, account, activity);
        // The server's profile name becomes userName, which the later name checks and outgoing
        // challenges rely on.
        PlayerProfile info = connection.login(registrationId, getFacebookAccessToken());
        this.userName = info.getName();

        try {
            // A failed ping only costs the server time offset; the login still succeeds.
            long time = connection.ping(true);
            setTimeOffset(time);
        } catch (ServerException ex) {
            Log.w(LOG_TAG, "Unable to resolve server time", ex);
        }

        // Pings every 180000 ms, that is three minutes, with the first ping three minutes after
        // login. The null check stops repeated logins from stacking timers.
        if (pingTimer == null) {
            pingTimer = new Timer("hawk-chess-server-ping");
            pingTimer.schedule(new PingTask(BuiltInChessServer.this), 180000L, 180000L);
        }

        // listen for events
        connection.openChannel(this, channelListener, true);
        return true;
    }

    /**
     * Binder type that onBind hands out; getService returns the enclosing service instance to
     * bound clients.
     */
    public class BuiltInChessServerBinder extends ServerBinder {
        @Override
        public ChessServer getService() {
            return BuiltInChessServer.this;
        }
    }
}
