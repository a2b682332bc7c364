/*
 * Contract for the controller of open chess games and server connections. It keeps a set of games
 * with one active game and starts local, analysis, tournament, observed and online games. It also
 * switches between canvas and GL board views, handles menu commands, and takes lifecycle calls and
 * listener registration from its host.
 */
package com.calvelix.chess;

import android.content.Context;
import android.os.Bundle;

import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.EnginePlayer;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.model.ServerEventListener;
import com.calvelix.chess.pgn.AnnotatedGame;
import com.calvelix.chess.tournament.Tournament;
import com.calvelix.chess.tournament.TournamentMatch;

public interface GameController {
    /**
     * Guards for callers that need an active game, an active server or a particular board view
     * before acting.
     */
    boolean hasActiveGame();

    boolean hasActiveServer();

    boolean isCanvasViewActive();

    Bundle saveState();
    void startTournamentGame(Tournament tournament, TournamentMatch match, EnginePlayer white, EnginePlayer  black);

    void switchToGlView();
    ChessServerManager getServerManager();
    /**
     * Controller listeners are added and removed through this pair; server events use the separate
     * addEventListener and removeEventListener pair.
     */
    void addListener(ControllerListener listener);

    boolean isGlViewActive();
    /**
     * Both close methods return a boolean so the caller can tell whether a game was closed.
     */
    boolean closeActiveGame();
    boolean closeGame(AbstractChessGame game);
    Iterable<AbstractChessGame> getGames();
    AbstractChessGame getActiveGame();

    void addEventListener(ServerEventListener listener);

    void setKeepScreenOn(boolean keepOn);

    /**
     * Opens an analysis of an existing game with the given engines, starting at moveIndex in its
     * move list.
     */
    void startAnalysisGame(AbstractChessGame game, Iterable<EnginePlayer> players, int moveIndex);
    void setActiveGame(AbstractChessGame game);

    void removeEventListener(ServerEventListener listener);

    void startObserving(ChessServer server, GameSummary game);
    /**
     * Online challenge to one opponent; the clock is given as initial minutes plus per-move
     * increment seconds.
     */
    void createChallenge(ChessServer server, PlayerProfile opponent, boolean isTimed, boolean isRated, boolean isPrivate,
                   int initialTimeMin, int incrementTimeSec, Side side);
    /**
     * Open seek that any player whose rating lies between minRating and maxRating may accept, with
     * the same clock parameters as a challenge.
     */
    void createSeek(ChessServer server, Side side, boolean isTimed, boolean isRated, boolean isPrivate, int initialTimeMin,
                         int incrementTimeSec, int minRating, int maxRating);

    /**
     * Starts a local game from the FEN (null for the start position) with the given players,
     * random colours, clock and analysis mode.
     */
    void startLocalGame(String fen, EnginePlayer white, EnginePlayer black, boolean randomColors,
                     boolean timed, boolean analysisMode,
                     int initialMinutes, int incrementSeconds);
    void switchToCanvasView();

    /**
     * requireConfirmation lets the caller ask for a confirmation step before the command runs; the
     * boolean result reports whether it was handled.
     */
    boolean handleCommand(Context context, MenuAction command, boolean requireConfirmation);
    void removeListener(ControllerListener controllerListener);

    void openLibraryGame(AnnotatedGame analysis);
    /**
     * Looks up the open game for a tournament match; what is returned when none exists is left to
     * the implementation.
     */
    AbstractChessGame findTournamentGame(Tournament tournament, TournamentMatch match);

    /**
     * Lifecycle hooks named after the Activity callbacks, for the host to forward; onCreate
     * receives a state Bundle like the one saveState produces.
     */
    void onCreate(Bundle p1);
    void onDestroy();
    void onPause();
    void onResume();
    void autoLoginServers();
}
