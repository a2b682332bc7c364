/*
 * Coordinates the app's open chess games for one activity. It keeps the list of games and which
 * one is active, stores them through GameStore, reacts to game and server events, and gates user
 * actions behind handleCommand. Lifecycle calls drive it: onCreate loads stored games and restored
 * state, onResume and onPause register with the server manager and resume or pause games, and
 * onDestroy saves and disposes everything. Game callbacks and server messages are both posted to
 * one Handler, where the destroyed flag drops late work, and are then turned into ChessEvent
 * notifications for ControllerListener objects. Server messages are also relayed to registered
 * ServerEventListener objects after the controller has handled them itself.
 */
package com.calvelix.chess;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.calvelix.chess.dialog.CloseGameConfirmDialogs;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.facebook.FacebookManager;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.library.Observation;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game.library.Seek;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.EnginePlayer;
import com.calvelix.chess.game2.GameEvent;
import com.calvelix.chess.game2.GameFactory;
import com.calvelix.chess.game2.GameListener;
import com.calvelix.chess.game2.GameStore;
import com.calvelix.chess.game2.RemoteChessGame;
import com.calvelix.chess.game2.TournamentChessGame;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.model.ServerEventListener;
import com.calvelix.chess.model.ServerException;
import com.calvelix.chess.model.ServerMessageType;
import com.calvelix.chess.openingbook.OpeningBooks;
import com.calvelix.chess.pgn.AnnotatedGame;
import com.calvelix.chess.presenter.ScreenPresenter;
import com.calvelix.chess.viewmodel.GameViewModel;
import com.calvelix.chess.tournament.Tournament;
import com.calvelix.chess.tournament.TournamentMatch;
import com.calvelix.chess.views.RenderMode;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "SameParameterValue"})
public class ChessControllerImpl implements GameController, GameListener, ServerEventListener {
    private static final String
            logTag = ChessControllerImpl.class.getSimpleName();
    
    private final Activity
            activity;
    private final AnalyticsTracker
            tracker;
    
    private final GameFactory
            gameFactory;
    // Every tracked game, in the order added; positions in this list are what saveState stores and
    // what removeGameAt uses to pick the next active game.
    private final List<AbstractChessGame>
            games;
    // Created on the thread that builds the controller; toasts, alerts and all game and server
    // callbacks are posted through it, so they run in order on that thread.
    private final Handler
            handler;
    private final FacebookManager
            engineHolder;
    private final ChessServerManager
            connectionProvider;
    // Not final because onDestroy clears it; controllerService and state saving both read through
    // it.
    private GameViewModel
            viewModel;
    private final SoundPool
            soundPool;
    // Sound id returned by SoundPool.load, replayed for each applied move of the active game.
    private final int moveSoundId;
    // Receivers of ChessEvent notifications; addListener keeps this list free of duplicates.
    private final List<ControllerListener>
            controllerListeners = new ArrayList<>();
    // Receivers of relayed server events, deduplicated the same way.
    private final List<ServerEventListener>
            connectionListeners = new ArrayList<>();
    
    // Set once in onDestroy; posted game and server callbacks check it and return, so work queued
    // before destruction is dropped.
    @SuppressWarnings("FieldCanBeLocal")
    private boolean
            destroyed = false;
    
    // Only carried through saveState and restoreState here.
    private boolean
            consoleVisible = false;
    // When true, handleCommand permits every action; set from the constructor, restoreState and
    // setKeepScreenOn.
    private boolean
            hasError;
    
    // Null when no game is active; UI-facing game callbacks from any other game are skipped.
    private AbstractChessGame
            activeGame;

    public ChessControllerImpl(Activity activity, GameViewModel viewModel, GameFactory gameFactory, ChessServerManager connectionProvider, FacebookManager engineHolder, boolean hasError) {
        this.activity = activity;
        this.tracker = AnalyticsTracker.getInstance(activity);
        
        this.viewModel = viewModel;
        // Registers this controller as the session of the screen model that controllerService
        // later returns.
        this.viewModel.getGameModel().setSession(this);
        
        this.gameFactory = gameFactory;
        this.connectionProvider = connectionProvider;
        this.engineHolder = engineHolder;
        this.handler = new Handler();
        this.games = new ArrayList<>();
        
        this.hasError = hasError;
        
        // Allows up to four simultaneous streams on the music audio stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        moveSoundId = soundPool.load(activity, R.raw.piece_move, 1);

        // The view mode preference picks the renderer: exactly "3d" selects GL, and any other
        // value, including the default, selects canvas. This must come after viewModel is
        // assigned, since setViewStyle goes through controllerService.
        String viewStyle = PrefsHelper.getString2(activity, R.string.pref_board_view_mode, "");

        if (viewStyle.equals("3d"))
            switchToGlView();
        else
            switchToCanvasView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before loading so a repeated onCreate does not track games twice.
        games.clear();

        Iterable<AbstractChessGame> games = GameStore.loadAll(activity, gameFactory);

        // Stored games are added without activation and without GAME_CREATED or GAMES_CHANGED
        // notifications.
        for (AbstractChessGame game : games) {
            addGame(game, false, false);
        }

        // State is restored after loading because the saved active game is a position in the
        // loaded list.
        if(savedInstanceState != null) {
            if (savedInstanceState.containsKey("chessController"))
                restoreState(savedInstanceState.getBundle("chessController"));
        }

        // Ensures there is a game to show on first launch or after every stored game was removed.
        if(this.games.size() == 0)
            startNewGame();
    }

    @Override
    public void onResume()
    {
        // Server events are received only while resumed; onPause removes the registration, undoing
        // these steps in reverse order.
        if (connectionProvider != null)
            connectionProvider.addEventListener(this);

        for (AbstractChessGame game : this.games)
        {
            game.resume();
        }
        
        resumeActiveGame();

        // Starts challenge loading for servers that allow challenges, on every resume.
        autoAttachConnections();
    }

    @Override
    public void onPause()
    {
        // The active game is handled before all games are paused, mirroring onResume.
        pauseActiveGame();
        
        for (AbstractChessGame game : this.games)
        {
            game.pause();
        }

        if (connectionProvider != null)
            connectionProvider.removeEventListener(this);
    }
    
    @Override
    public void onDestroy()
    {
        // Set first so callbacks already queued on the handler become no-ops during and after
        // teardown.
        this.destroyed = true;
        
        // Saved before dispose, while the games are still in their live state.
        GameStore.saveAll(activity, this.games);

        for (AbstractChessGame game : this.games)
        {
            game.dispose();
        }
        
        this.games.clear();

        soundPool.release();

        this.viewModel = null;
    }

    private void notifyListeners(ChessEvent event) {
        notifyListeners(event, null, null);
    }

    private void notifyListeners(ChessEvent event, Object data) {
        notifyListeners(event, data, null);
    }

    // Calls listeners synchronously, in registration order, on the caller's thread; a listener
    // that adds or removes controller listeners inside its callback would make the ArrayList
    // iterator throw ConcurrentModificationException.
    private void notifyListeners(ChessEvent event, Object data, Object data2) {
        for(ControllerListener listener : controllerListeners) {
            listener.onControllerEvent(this, event, data, data2);
        }
    }

    // Tracks a game once, announces it when isNew, and activates it last, so listeners already
    // know the game when ACTIVE_GAME_CHANGED arrives. Re-adding a tracked game only repeats the
    // notifications and activation.
    private void addGame(AbstractChessGame game, boolean activate, boolean isNew)
    {
        if(!games.contains(game))
        {
            games.add(game);
            // The game listener is registered only on the first add, so each game reports its
            // events once.
            game.addListener(this);
        }

        if(isNew) {
            notifyListeners(ChessEvent.GAME_CREATED, game);
            notifyListeners(ChessEvent.GAMES_CHANGED);
        }

        if(activate) {
            setActiveGame(game);
        }
    }

    // Disposes, untracks and deletes the stored copy of a game; the saveGame flag only decides
    // whether GAMES_CHANGED is sent, since the store entry is deleted either way.
    private void removeGame(AbstractChessGame game, boolean saveGame)
    {
        if(!games.contains(game))
            return;
        
        game.dispose();
        
        // The active game is cleared before removal so setActiveGame pauses it while it is still
        // the active one.
        if(game == activeGame)
            setActiveGame(null);
        
        games.remove(game);

        GameStore.deleteGame(activity, game);

        if(saveGame) {
            notifyListeners(ChessEvent.GAMES_CHANGED);
        }

        // Emptying the list starts a fresh local game, which becomes active.
        if(games.size() == 0) {
            startNewGame();
        }
    }
    
    private void resumeActiveGame()
    {
        if(hasActiveGame())
        {
            activeGame.stop();
        }
    }

    private void pauseActiveGame()
    {
        if(hasActiveGame())
        {
            activeGame.stopAll();
        }
    }

    private void saveGame(AbstractChessGame game) {
        saveGameIfNeeded(game, false);
    }

    // Plays only for the active game and only when sound effects are enabled (default on), at full
    // volume on both channels, priority 0, no loop, normal rate.
    private void playMoveSound(AbstractChessGame game)
    {
        if(game != activeGame)
            return;
        
        boolean playSound = PrefsHelper.getBoolean2(activity, R.string.pref_game_sound_effects, true);
        
        if(playSound)
            soundPool.play(moveSoundId, 1, 1, 0, 0, 1);
    }
    
    // Messages from background games are dropped, not queued.
    private void showGameMessage(AbstractChessGame game, String message) {
        if(game != activeGame)
            return;
        showToast(message, Toast.LENGTH_SHORT);
    }

    private ScreenPresenter controllerService() {
        return viewModel.getGameModel();
    }

    // This helper and the next two turn game events into ChessEvents only for the active game.
    private void refreshActions(AbstractChessGame game) {
        if(game != activeGame)
            return;

        notifyListeners(ChessEvent.ACTIVE_GAME_ACTIONS_CHANGED);
    }

    private void showTakebackRequest(AbstractChessGame game) {
        if(game != activeGame)
            return;

        notifyListeners(ChessEvent.ACTIVE_GAME_TAKEBACK_REQUESTED);
    }

    private void confirmPromotion(AbstractChessGame game, int type) {
        if(game != activeGame)
            return;

        notifyListeners(ChessEvent.ACTIVE_GAME_CONFIRM_PROMOTION, type);
    }

    // Board resets and board changes share one save rule: skipped for untracked or already
    // complete games.
    private void resetBoard(AbstractChessGame game) {
        saveGameIfNeeded(game, true);
    }

    private void refreshBoard(AbstractChessGame game) {
        saveGameIfNeeded(game, true);
    }

    // Writes a tracked game to GameStore; with checkComplete, completed games stay as last saved.
    // GAME_STATE_CHANGED saves without the check, so the transition into completion is itself
    // stored.
    private void saveGameIfNeeded(AbstractChessGame game, boolean checkComplete) {
        if(!games.contains(game) || (checkComplete && game.isComplete())) {
            return;
        }

        GameStore.saveGame(activity, game);
    }

    // Each factory wrapper logs an analytics event before calling the factory, so the event is
    // recorded even when creation throws.
    private AbstractChessGame createLocalGame(String title, EnginePlayer white, EnginePlayer black, boolean randomColors, boolean timedPlay, boolean delayedMove, int initialMinutes, int incrementSeconds) {
        AnalyticsTracker.getInstance(activity).trackEvent("new_game_event", "local_game");
        return gameFactory.createLocalGame(activity, title, white, black, randomColors, timedPlay, delayedMove, initialMinutes, incrementSeconds);
    }

    private AbstractChessGame createTournamentGame(Tournament tournament, TournamentMatch tournamentMatch, EnginePlayer white, EnginePlayer black) {
        AnalyticsTracker.getInstance(activity).trackEvent("new_game_event", "tournament_game");
        return gameFactory.createTournamentGame(activity, tournament, tournamentMatch, white, black);
    }

    private AbstractChessGame createRemoteGame(ChessServer server, GameSummary summary, boolean lookAhead) {
        // Remote games are tagged with the server name after a double slash.
        AnalyticsTracker.getInstance(activity).trackEvent("new_game_event", "remote_game//" + server.getName());
        return gameFactory.createRemoteGame(activity, server, summary, lookAhead);
    }

    private AbstractChessGame createLibraryGame(AnnotatedGame pgn) {
        AnalyticsTracker.getInstance(activity).trackEvent("new_game_event", "library_game");
        return gameFactory.createLibraryGame(activity, pgn);
    }

    private AbstractChessGame createAnalysisGame(AbstractChessGame game, Iterable<EnginePlayer> computerPlayer, int thinkTurns) {
        AnalyticsTracker.getInstance(activity).trackEvent("new_game_event", "analysis_game");
        return gameFactory.createAnalysisGame(activity, game, computerPlayer, thinkTurns);
    }

    // Posted to the handler so it can be called from any thread; uses the application context, and
    // a failure to show is logged rather than thrown.
    protected void showToast(final String message, final int duration) {
        this.handler.post(() -> {
            if (activity == null || activity.getApplicationContext() == null)
                return;

            try {
                Toast.makeText(activity.getApplicationContext(), message, duration).show();
            } catch (Exception ex) {
                Log.e(logTag, "Unable to show toast: " + ex.getMessage());
            }
        });
    }

    // Shows a non-cancelable dialog titled with the app name that only its close button dismisses;
    // it is built on the activity itself, and any exception while showing it is logged.
    protected void showAlert(final String message) {
        this.handler.post(() -> {
            if (activity == null)
                return;

            try {
                new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setIcon(R.drawable.ic_action_error)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(R.string.inline_close, (dialog, id) -> dialog.dismiss())
                .create()
                .show();
            } catch (Exception ex) {
                Log.e(logTag, "Unable to show alert: " + ex.getMessage());
            }
        });
    }
    
    // Every exception is logged, then shown by type: ServerException uses its localized text,
    // ChessException its formatted message, and anything else a generic line. For example, new
    // IllegalStateException("busy") gives the unknown-error string, a space, then
    // "IllegalStateException. busy".
    protected void handleException(Exception ex)
    {
        String unexpectedErrorMessage = activity.getString(R.string.error_unknown);

        AnalyticsTracker.logError(logTag, unexpectedErrorMessage, ex);

        if(ex instanceof ServerException)
            handleServiceError((ServerException)ex);
        else if(ex instanceof ChessException)
            handleLicenseError((ChessException)ex);
        else
            showAlert(String.format("%s %s. %s", unexpectedErrorMessage, ex.getClass().getSimpleName(), ex.getMessage()));
    }
    
    protected void handleLicenseError(ChessException ex)
    {
        showAlert(ex.formatMessage(activity));
    }
    
    protected void handleServiceError(ServerException ex) {
        showAlert(ex.localizeError(activity));
    }
    
    // The template's first placeholder gets the server name and the second gets the message.
    protected void showFormattedError(int messageTemplateId, ChessServer stream, String message)
    {
        String formattedMessage = String.format(activity.getString(messageTemplateId), stream.getName(), message);
        
        showAlert(formattedMessage);
    }

    protected void showWarning(String message)
    {
        showToast(message, Toast.LENGTH_LONG);
    }

    // The template takes only the server name; the result is shown as a long toast, not a dialog.
    protected void showFormattedWarning(int messageTemplateId, ChessServer stream)
    {
        String message = String.format(activity.getString(messageTemplateId), stream.getName());
        showWarning(message);
    }

    // Asks the server to load challenges, handing it a RefreshGamesTask bound to this controller
    // and its handler.
    private void attachConnection(ChessServer stream) {
        stream.loadChallenges(new RefreshGamesTask(this, handler, 30000L));
    }

    // Servers that do not allow challenges are skipped here; they are handled when their ATTACHED
    // event arrives.
    private void autoAttachConnections() {
        Iterable<ChessServer> streams = connectionProvider.getServers();

        for (ChessServer stream : streams) {
            if(stream.isChallengeAllowed())
                attachConnection(stream);
        }
    }

    // Servers that allow challenges attach at once; others try auto-login first, and
    // onAuthenticated attaches them after sign-in.
    private void onConnectionAttached(ChessServer stream) {
        if(stream.isChallengeAllowed())
            attachConnection(stream);
        else
            autoLogin(stream);
    }

    // Only servers whose isAutoLoginEnabled() returns true are signed in here.
    private void autoLogin(ChessServer stream) {
        if(stream.isAutoLoginEnabled())
            stream.autoLogin(activity);
    }

    private void onAuthenticated(ChessServer stream) {
        attachConnection(stream);
    }

    private void onDisconnected(ChessServer stream) {

    }

    // Reuses the tracked game with the same server class and id, or creates one, then activates
    // it; GAME_CREATED and GAMES_CHANGED are sent in both cases. The local variable shadows the
    // activeGame field.
    private void onGameReceived(ChessServer stream, GameSummary game, boolean updateAllowance) {
        AbstractChessGame activeGame = findRemoteGame(stream, game.getId());

        if (activeGame == null) {
            activeGame = createRemoteGame(stream, game, updateAllowance);
        }

        addGame(activeGame, true, true);
    }

    // Position updates for games not tracked here are ignored; the completion and takeback
    // handlers below follow the same rule.
    private void onPositionReceived(ChessServer stream, GameSummary game, boolean updateAllowance) {
        RemoteChessGame activeGame = findRemoteGame(stream, game.getId());

        if(activeGame == null) {
            return;
        }

        activeGame.onServerGameChanged(game, updateAllowance);
    }

    private void onGameCompleted(ChessServer stream, Seek end) {
        RemoteChessGame activeGame = findRemoteGame(stream, end.getId());

        if(activeGame == null) {
            return;
        }

        // Completion is applied using the result carried by the Seek.
        activeGame.fillPgn(end.getResult());
    }

    private void onTakebackSent(ChessServer stream, Observation takeback) {
        RemoteChessGame activeGame = findRemoteGame(stream, takeback.getGameId());

        if(activeGame == null) {
            return;
        }

        activeGame.onTakebackSent(takeback);
    }

    private void onTakebackRequested(ChessServer stream, Observation takeback) {
        RemoteChessGame activeGame = findRemoteGame(stream, takeback.getGameId());

        if(activeGame == null) {
            return;
        }

        activeGame.onTakebackRequested(takeback);
    }

    private void onTakebackAccepted(ChessServer stream, Observation takeback) {
        RemoteChessGame activeGame = findRemoteGame(stream, takeback.getGameId());

        if(activeGame == null) {
            return;
        }

        activeGame.onTakebackAccepted(takeback);
    }

    // Reconciles this server's games with the list the server reports. Example: tracked unfinished
    // ids 1 and 2, and the server reports 2 and 3; game 2 is updated and kept, 3 is created
    // without activation, and 1 is removed, followed by a single GAMES_CHANGED.
    void syncGames(ChessServer stream, Iterable<GameSummary> games) {
        // Unfinished games of this server; those no longer reported by it are removed below.
        List<AbstractChessGame> activeGames = new ArrayList<>();

        for (AbstractChessGame game : this.games) {
            // Matching calls matchesServerClass with the server's class, the same test
            // findRemoteGame uses.
            if ((game instanceof RemoteChessGame) && ((RemoteChessGame)game).matchesServerClass(stream.getClass()) && !game.isComplete())
                activeGames.add(game);
        }
        
        for (GameSummary summary : games)
        {
            RemoteChessGame matchingGame = findRemoteGame(stream, summary.getId());
            
            if (matchingGame == null)
            {
                // The cast is needed because the factory returns the base type; adding without
                // activation keeps the current game in front.
                matchingGame = (RemoteChessGame) createRemoteGame(stream, summary, false);
                addGame(matchingGame, false, false);
            } else {
                matchingGame.onServerGameChanged(summary, false);
                activeGames.remove(matchingGame);
            }
        }

        for (AbstractChessGame game : activeGames) {
            // Removed without a per-game GAMES_CHANGED, since the single notification below covers
            // them; each removal also deletes the stored copy, and removing the last game starts a
            // new local game.
            removeGame(game, false);
        }

        notifyListeners(ChessEvent.GAMES_CHANGED);
    }

    // Linear scan that returns the first remote game whose server class and server game id both
    // match, or null.
    private RemoteChessGame findRemoteGame(ChessServer stream, long gameId)
    {
        for (AbstractChessGame activeGame : games)
        {
            if ((activeGame instanceof RemoteChessGame) && ((RemoteChessGame)activeGame).matchesServerClass(stream.getClass()) && (((RemoteChessGame)activeGame).getServerGameId() == gameId))
            {
                return (RemoteChessGame) activeGame;
            }
        }
        
        return null;
    }

    // Only the opponent's name is passed to the server.
    @Override
    public void createChallenge(ChessServer stream, PlayerProfile opponent, boolean isTimed, boolean isRated, boolean isPrivate, int initialTimeMin, int incrementTimeSec, Side side) {
        stream.createChallenge(opponent.getName(), isTimed, isRated, isPrivate, initialTimeMin, incrementTimeSec, side);
    }

    // Starts a local game against the preferred engine and opening book in the black-player role,
    // if handleCommand allows a new game.
    public void startNewGame() {
        boolean canStartNewGame =  this.handleCommand(activity, MenuAction.START_NEW_GAME, true);

        if (canStartNewGame) {
            startNewGameWith(new EnginePlayer(activity, PlayerType.BLACK_PLAYER, EngineManager.getPreferredEngine(activity), OpeningBooks.getPreferredBook(activity)));
        }
    }

    public void startNewGameWith(EnginePlayer opponent)
    {
        // startGame repeats this check; with no state change in between, every check gives the
        // same answer, and only the first refusal can request the purchase dialog.
        boolean canStartNewGame = this.handleCommand(activity, MenuAction.START_NEW_GAME, true);

        if (canStartNewGame) {
            // The opponent's role picks its side, and the other side gets null, meaning no engine.
            // Timed defaults are 5 minutes plus 12 seconds.
            boolean playerIsWhite = opponent.isRole(PlayerType.WHITE_PLAYER);

            EnginePlayer white = playerIsWhite ? opponent : null;
            EnginePlayer black = opponent.isRole(PlayerType.BLACK_PLAYER) ? opponent : null;

            startGame(white, black, PrefsHelper.getBoolean2(activity, R.string.pref_game_randomize_colors, true), PrefsHelper.getBoolean2(activity, R.string.pref_game_timed_game, false), PrefsHelper.getBoolean2(activity, R.string.pref_game_analysis_mode, false), PrefsHelper.getInt2(activity, R.string.pref_game_initial_min, 5), PrefsHelper.getInt2(activity, R.string.pref_game_increment_sec, 12));
        }
    }

    // Creates and activates a local game; factory failures go to handleException instead of
    // propagating.
    public void startGame(EnginePlayer white, EnginePlayer black, boolean randomizeColors, boolean timedPlay, boolean delayedMove, int initialMinutes, int incrementSeconds)
    {
        if (this.handleCommand(activity, MenuAction.START_NEW_GAME, true)) {
            try {
                AbstractChessGame game = createLocalGame(null, white, black, randomizeColors, timedPlay, delayedMove, initialMinutes, incrementSeconds);

                addGame(game, true, true);
            } catch (Exception ex) {
                handleException(ex);
            }
        }
    }

    @Override
    public void startTournamentGame(Tournament tournament, TournamentMatch tournamentMatch, EnginePlayer white, EnginePlayer black) {
        if (this.handleCommand(activity, MenuAction.START_NEW_GAME, true)) {
            try {
                AbstractChessGame game = createTournamentGame(tournament, tournamentMatch, white, black);

                addGame(game, true, true);
            } catch (Exception ex) {
                handleException(ex);
            }
        }
    }

    // Returns the first tracked TournamentChessGame whose tournament and match both equal the
    // arguments, or null.
    @Override
    public AbstractChessGame findTournamentGame(Tournament tournament, TournamentMatch tournamentMatch) {
        AbstractChessGame result = null;

        for(AbstractChessGame game : getGames()) {
            if(!(game instanceof TournamentChessGame)) {
                continue;
            }

            TournamentChessGame match = (TournamentChessGame)game;

            if(match.getTournament().equals(tournament) && match.getTournamentMatch().equals(tournamentMatch)) {
                result = match;
                break;
            }
        }

        return result;
    }

    @Override
    public void startLocalGame(String title, EnginePlayer white, EnginePlayer black, boolean randomizeColors, boolean timedPlay, boolean delayedMove, int initialMinutes, int incrementSeconds)
    {
        boolean canStartNewGame = this.handleCommand(activity, MenuAction.START_NEW_GAME, true);

        if (canStartNewGame) {
            // With no engine on either side, the game also needs the self-play permission; with
            // engines on both sides, the engine-only permission. handleCommand refuses both
            // whenever restrictions apply.
            if (white == null && black == null) {
                boolean canStartSelfPlayGame = this.handleCommand(activity, MenuAction.START_SELF_PLAY_GAME, true);

                if (!canStartSelfPlayGame)
                    return;
            }

            if (white != null && black != null) {
                boolean canStartEngineOnlyGame = this.handleCommand(activity, MenuAction.START_ENGINE_ONLY_GAME, true);

                if (!canStartEngineOnlyGame)
                    return;
            }

            try {
                AbstractChessGame game = createLocalGame(title, white, black, randomizeColors, timedPlay, delayedMove, initialMinutes, incrementSeconds);

                addGame(game, true, true);
            } catch (Exception ex) {
                handleException(ex);
            }
        }
    }
    
    // A ChessException from the check or the server call becomes an ERROR event for listeners
    // rather than an alert.
    @Override
    public void createSeek(ChessServer stream, Side side, boolean isTimed, boolean isRated, boolean isPrivate, int initialTimeMin, int incrementTimeSec, int minRating, int maxRating)
    {
        try {
            boolean canStartNewGame = this.handleCommand(activity, MenuAction.START_NEW_GAME, true);

            if (canStartNewGame) {
                AnalyticsTracker.getInstance(activity).trackEvent("seeker_event", "issue//" + stream.getName());
                stream.createSeek(side, isTimed, isRated, isPrivate, initialTimeMin, incrementTimeSec, minRating, maxRating);
            }
        } catch(ChessException ex) {
            notifyListeners(ChessEvent.ERROR, ex);
        }
    }

    // Adds and activates an analysis copy of the given game, built with the given engines and
    // think turns.
    @Override
    public void startAnalysisGame(AbstractChessGame game, Iterable<EnginePlayer> computerPlayer, int thinkTurns)
    {
        boolean canStartAnalysisGame = this.handleCommand(activity, MenuAction.START_ANALYSIS_GAME, true);

        if (canStartAnalysisGame) {
            AbstractChessGame copy = createAnalysisGame(game, computerPlayer, thinkTurns);

            addGame(copy, true, true);
        }
    }
    
    // Finishes and removes the active game, then activates the last game in the list; if the
    // removal emptied the list, the fresh game started by removeGame is that last game.
    private void removeActiveGame()
    {
        if(!hasActiveGame() || !activeGame.canFinishGame())
            return;
        
        activeGame.finishGame();

        removeGame(activeGame, true);

        if(games.size() > 0)
            setActiveGame(games.get(games.size() - 1));
    }
    
    // Keeps the same game active after the removal by shifting its index. Example: games A, B, C
    // with C active at 2; removing A shifts the index to 1, which is C in B, C. Removing the
    // active B at 1 shifts it to 0 and activates A.
    private void removeGameAt(AbstractChessGame game)
    {
        if(!games.contains(game) || !game.canFinishGame())
            return;

        int previousIndex = games.indexOf(activeGame);
        int targetIndex = games.indexOf(game);

        game.finishGame();

        removeGame(game, true);

        // A removal at or before the active position moves it down by one, but index 0 stays 0.
        if(previousIndex >= targetIndex && previousIndex > 0)
            previousIndex--;

        if(previousIndex < games.size()) {
            setActiveGame(games.get(previousIndex));
        }
    }
    
    // Returns true once closing has begun, including when only the confirmation dialog is shown
    // and the user may still cancel; returns false when there is no active game or it cannot
    // finish.
    @Override
    public boolean closeActiveGame()
    {
        if(hasActiveGame() && activeGame.canFinishGame())
        {
            boolean promptOnExit = PrefsHelper.getBoolean2(activity, R.string.pref_game_confirm_game_removal, false);
            
            if (promptOnExit)
            {
                // On confirmation, removeActiveGame re-checks the active game as it is at that
                // moment.
                Dialog dlg = CloseGameConfirmDialogs.createCloseGameDialog(activity, () -> removeActiveGame());
                
                dlg.show();
                
                return true;
            }
            
            removeActiveGame();

            return true;
        }
        
        return false;
    }
    
    // Same rules as closeActiveGame, but for any tracked game instead of the active one.
    @Override
    public boolean closeGame(AbstractChessGame game)
    {
        if(games.contains(game) && game.canFinishGame()) {
            boolean promptOnExit = PrefsHelper.getBoolean2(activity, R.string.pref_game_confirm_game_removal, false);
            
            if (promptOnExit)
            {
                // The lambda keeps this game; removeGameAt re-checks that it is still tracked and
                // can finish when the dialog is confirmed.
                Dialog dlg = CloseGameConfirmDialogs.createCloseGameDialog(activity, () -> removeGameAt(game));
                
                dlg.show();
                
                return true;
            }
            
            removeGameAt(game);

            return true;
        }
        
        return false;
    }
    
    // Both view checks read the render mode stored in the screen model, not a local flag.
    @Override
    public boolean isCanvasViewActive()
    {
        return controllerService().getViewType().equals(RenderMode.CANVAS);
    }
    
    @Override
    public boolean isGlViewActive()
    {
        return controllerService().getViewType().equals(RenderMode.GL);
    }
    
    // Stores the mode, announces it, then invalidates the active board so it redraws with the new
    // renderer.
    private void setViewStyle(RenderMode viewType) {
        controllerService().setViewType(viewType);

        notifyListeners(ChessEvent.VIEW_STYLE_CHANGED);

        if (activeGame != null)
            activeGame.invalidateBoard();
    }
    
    @Override
    public void switchToCanvasView()
    {
        setViewStyle(RenderMode.CANVAS);
    }

    @Override
    public void switchToGlView()
    {
        setViewStyle(RenderMode.GL);
    }

    @Override
    public ChessServerManager getServerManager() {
        return connectionProvider;
    }

    @Override
    public boolean hasActiveServer() {
        return connectionProvider.hasActiveServer();
    }

    // Duplicate registrations are ignored, so each listener is called once per event.
    @Override
    public void addListener(ControllerListener listener) {
        if(!controllerListeners.contains(listener)) {
            controllerListeners.add(listener);
        }
    }

    @Override
    public void removeListener(ControllerListener listener) {
        if(controllerListeners.contains(listener)) {
            controllerListeners.remove(listener);
        }
    }

    @Override
    public void startObserving(ChessServer stream, GameSummary game) {
        stream.startObserving(game.getId());
    }

    // Returns the internal list itself, which changes as games are added and removed.
    @Override
    public Iterable<AbstractChessGame> getGames() {
        return games;
    }

    @Override
    public boolean hasActiveGame() {
        return activeGame != null;
    }

    @Override
    public AbstractChessGame getActiveGame() {
        return activeGame;
    }

    // Pauses the old game before the field changes and resumes the new one after. A null game is
    // allowed and leaves no game active; same-game calls and calls with no screen model return
    // early.
    @Override
    public void setActiveGame(AbstractChessGame game)
    {
        if(activeGame == game || controllerService() == null)
            return;

        pauseActiveGame();

        activeGame = game;
        
        if (activeGame != null)
            resumeActiveGame();

        // Reapplying the current view style sends VIEW_STYLE_CHANGED and redraws for the new game.
        setViewStyle(controllerService().getViewType());

        notifyListeners(ChessEvent.ACTIVE_GAME_CHANGED);

        if(activeGame != null)
            activeGame.invalidateBoard();
    }
    
    // Games may call from any thread; the work is posted to the handler and skipped once the
    // controller is destroyed. Event types not listed are ignored.
    @Override
    public void onGameEvent(AbstractChessGame sender, GameEvent type, Object arg1, Object arg2) {
        handler.post(() -> {
            if (destroyed)
                return;

            switch (type) {
                case GAME_STATE_CHANGED:
                    saveGame(sender);
                    // Saves any tracked sender, and the event carries the sender so listeners can
                    // tell which game changed.
                    notifyListeners(ChessEvent.ACTIVE_GAME_STATE_CHANGED, sender);
                    break;
                case SHOW_MESSAGE:
                    showGameMessage(sender, (String) arg1);
                    break;
                case ACTIONS_CHANGED:
                    refreshActions(sender);
                    break;
                case TAKEBACK_REQUESTED:
                    showTakebackRequest(sender);
                    break;
                case BOARD_RESET:
                    resetBoard(sender);
                    break;
                case BOARD_CHANGED:
                    refreshBoard(sender);
                    break;
                case CONFIRM_PROMOTION:
                    // arg1 must be an Integer here; it is unboxed into the promotion type.
                    confirmPromotion(sender, (Integer)arg1);
                    break;
                case MOVE_APPLIED:
                    playMoveSound(sender);
                    break;
            }
        });
    }

    // Server messages are handled on the handler and then relayed to every registered
    // ServerEventListener in the same task, whatever their type.
    @Override
    public void onEvent(ChessServer stream, ServerMessageType type, Object sender, Object args) {
        handler.post(() -> {
            if(destroyed) {
                return;
            }

            switch(type) {
                case ATTACHED:
                    onConnectionAttached(stream);
                    break;
                case AUTHENTICATED:
                    onAuthenticated(stream);
                    break;
                case DISCONNECTED:
                    onDisconnected(stream);
                    break;
                case GAME_RECEIVED:
                    // For game and position messages, args must be a Boolean; a null would fail
                    // when unboxed.
                    onGameReceived(stream, (GameSummary)sender, (boolean)args);
                    break;
                case POSITION_RECEIVED:
                    onPositionReceived(stream, (GameSummary)sender, (boolean)args);
                    break;
                case GAME_COMPLETED:
                    onGameCompleted(stream, (Seek)sender);
                    break;
                case TAKEBACK_SENT:
                    onTakebackSent(stream, (Observation)sender);
                    break;
                case TAKEBACK_REQUESTED:
                    onTakebackRequested(stream, (Observation)sender);
                    break;
                case TAKEBACK_ACCEPTED:
                    onTakebackAccepted(stream, (Observation)sender);
                    break;
            }

            for(ServerEventListener listener : connectionListeners) {
                listener.onEvent(stream, type, sender, args);
            }
        });
    }

    // Runs after stored games are loaded. A saved index of -1 means no active game, and an index
    // outside the list falls back to the first game. Only a switch to GL happens here, so without
    // that flag the renderer chosen by the constructor stays.
    private void restoreState(Bundle state) {
        viewModel.restoreState(state.getBundle("viewModel"));
        consoleVisible = state.getBoolean("consoleVisible");

        if(state.getBoolean("glViewActive")) {
            switchToGlView();
        }

        // Bundle.getInt returns 0 for a missing key, so an absent index selects the first game.
        int currentIndex = state.getInt("activeGameIndex");

        if (currentIndex != -1) {
            if(currentIndex >= 0 && currentIndex < games.size()) {
                setActiveGame(games.get(currentIndex));
            } else if(games.size() > 0) {
                setActiveGame(games.get(0));
            }
        }

        hasError = state.getBoolean("error");
    }

    // Writes the keys restoreState reads; onCreate looks for this bundle under the key
    // chessController.
    @Override
    public Bundle saveState() {
        Bundle state = new Bundle();

        state.putBundle("viewModel", viewModel.saveState());
        state.putBoolean("consoleVisible", consoleVisible);
        // isGlViewActive() is true exactly when the GL renderer is in use.
        state.putBoolean("glViewActive", isGlViewActive());
        // Position of the active game in games, or -1 when there is none.
        state.putInt("activeGameIndex", activeGame != null ? games.indexOf(activeGame) : -1);
        state.putBoolean("error", hasError);

        return state;
    }

    @Override
    public void addEventListener(ServerEventListener listener) {
        if(!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    @Override
    public void removeEventListener(ServerEventListener listener) {
        if(connectionListeners.contains(listener)) {
            connectionListeners.remove(listener);
        }
    }

    // Covers every server the manager lists, whether or not it allows challenges.
    @Override
    public void autoLoginServers() {
        Log.i(logTag, "Performing server auto-login...");

        for (ChessServer stream : this.connectionProvider.getServers()) {
            autoLogin(stream);
        }
    }
    
    @Override
    public void openLibraryGame(AnnotatedGame pgn) {
        // Only ChessException is caught here, and it is shown as a license error.
        boolean canOpenPgn = this.handleCommand(activity, MenuAction.OPEN_PGN, true);

        if (canOpenPgn) {
            try {
                AbstractChessGame target = createLibraryGame(pgn);

                addGame(target, true, true);
            } catch (ChessException ex) {
                handleLicenseError(ex);
            }
        }
    }
    
    // The value is stored in hasError, the flag handleCommand checks, so true lifts every
    // restriction there; it is also saved and restored with the state.
    @Override
    public void setKeepScreenOn(boolean keepOn) {
        hasError = keepOn;
    }

    // Counts games that are not complete; for example, three games with one finished give 2.
    public int countActiveGames() {
        int activeCount = 0;

        for(AbstractChessGame game : games) {
            if(!game.isComplete()) {
                activeCount++;
            }
        }

        return activeCount;
    }

    // Returns false for a restricted action and, if asked, requests the purchase dialog.
    @Override
    public boolean handleCommand(Context context, MenuAction action, boolean showAlert) {
        boolean isLicenseRestricted;
        String licenseMessage = "";
        // Restrictions apply only while hasError is false; when it is true, every action is
        // allowed without checks.
        boolean shouldConcede = !hasError;

        if (shouldConcede) {
            switch (action) {
                case START_NEW_GAME:
                    // A new game is refused once more than one unfinished game exists: with two
                    // open games, 2 > 1 refuses; with one, it is allowed.
                    isLicenseRestricted = countActiveGames() > 1;
                    licenseMessage = context.getString(R.string.message_license_start_new_game);
                    break;
                case START_SELF_PLAY_GAME:
                    isLicenseRestricted = true;
                    licenseMessage = context.getString(R.string.message_license_start_self_play_game);
                    break;
                case START_ENGINE_ONLY_GAME:
                    isLicenseRestricted = true;
                    licenseMessage = context.getString(R.string.message_license_start_engine_only_game);
                    break;
                // Analysis and hints load a message but are never restricted.
                case START_ANALYSIS:
                    isLicenseRestricted = false;
                    licenseMessage = context.getString(R.string.message_license_start_analysis);
                    break;
                case REQUEST_HINT:
                    isLicenseRestricted = false;
                    licenseMessage = context.getString(R.string.message_license_request_hint);
                    break;
                case START_ANALYSIS_GAME:
                    isLicenseRestricted = true;
                    licenseMessage = context.getString(R.string.message_license_start_analysis_game);
                    break;
                case OPEN_PGN:
                    isLicenseRestricted = true;
                    licenseMessage = context.getString(R.string.message_license_open_pgn);
                    break;
                case COPY_PGN_CLIPBOARD:
                    isLicenseRestricted = true;
                    licenseMessage = context.getString(R.string.message_license_copy_pgn_clipboard);
                    break;
                case COPY_FEN_CLIPBOARD:
                    isLicenseRestricted = true;
                    licenseMessage = context.getString(R.string.message_license_copy_fen_clipboard);
                    break;
                case COPY_RESULTS_CLIPBOARD:
                    isLicenseRestricted = true;
                    licenseMessage = context.getString(R.string.message_license_copy_results_clipboard);
                    break;
                case START_GAME_FROM_POSITION:
                    isLicenseRestricted = true;
                    licenseMessage = context.getString(R.string.message_license_start_game_from_position);
                    break;
                case EXPORT_PGN:
                    isLicenseRestricted = true;
                    licenseMessage = context.getString(R.string.message_license_export_pgn);
                    break;
                // Unlisted actions are allowed and keep the empty message.
                default:
                    isLicenseRestricted = false;
                    break;
            }
            
            if (isLicenseRestricted) {
                if(showAlert) {
                    notifyListeners(ChessEvent.SHOW_PURCHASE_DIALOG, licenseMessage);
                }
                return false;
            }
        }

        return true;
    }
}
