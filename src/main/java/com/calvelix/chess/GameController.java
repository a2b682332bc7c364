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

/**
 * Contract for the object that drives games, engines, server connections and UI notifications for
 * a screen.
 */
public interface GameController {
    boolean isInitialized();

    boolean isRunning();

    boolean isRefreshing();

    Bundle saveState();
    void moveTo(Tournament tournament, TournamentMatch match, EnginePlayer white, EnginePlayer  black);

    void reset();
    ChessServerManager getState();
    void addListener(ControllerListener listener);

    boolean canUndo();
    boolean canRedo();
    boolean canMove(AbstractChessGame game);
    Iterable<AbstractChessGame> getMoves();
    AbstractChessGame getCurrentMove();

    void addEventListener(ServerEventListener listener);

    void setKeepScreenOn(boolean keepOn);

    void applyMoves(AbstractChessGame game, Iterable<EnginePlayer> players, int moveIndex);
    void selectMove(AbstractChessGame game);

    void removeEventListener(ServerEventListener listener);

    void updateGame(ChessServer server, GameSummary game);
    void startGame(ChessServer server, PlayerProfile profile, boolean useColor, boolean timeControl, boolean rated,
                   int time, int increment, Side side);
    void startEngineGame(ChessServer server, Side side, boolean useColor, boolean timeControl, boolean rated, int time,
                         int increment, int level, int threads);

    /**
     * maxDepth and maxTimeMilliseconds bound the search. The flags choose which limits apply and
     * whether the search runs to completion.
     */
    void startSearch(String fen, EnginePlayer white, EnginePlayer black, boolean finishSearch,
                     boolean maxTime, boolean minTime,
                     int maxDepth, int maxTimeMilliseconds);
    void refresh();

    /**
     * Returns whether the command was handled. requireConfirmation asks for user confirmation
     * before acting.
     */
    boolean handleCommand(Context context, MenuAction command, boolean requireConfirmation);
    void removeListener(ControllerListener controllerListener);

    void setAnalysis(AnnotatedGame analysis);
    AbstractChessGame loadGame(Tournament tournament, TournamentMatch match);

    /**
     * Lifecycle hooks. The Bundle given to onCreate can be one produced earlier by saveState.
     */
    void onCreate(Bundle p1);
    void onDestroy();
    void onPause();
    void onResume();
    void stop();
}
