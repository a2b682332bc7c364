/*
 * Builds game objects of five kinds, either new from arguments or restored from JSON that names
 * the kind in its "class" key. Engine players are gathered into a list, and null players are
 * skipped. The held server manager is used only when restoring remote games.
 */
package com.calvelix.chess.game2;

import android.content.Context;

import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.pgn.AnnotatedGame;
import com.calvelix.chess.tournament.Tournament;
import com.calvelix.chess.tournament.TournamentMatch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameFactory {

    /**
     * Passed only to RemoteChessGame when it is restored from JSON; createRemoteGame does not use
     * it.
     */
    private ChessServerManager chessGameFactory;

    public GameFactory(ChessServerManager chessGameFactory) {
        this.chessGameFactory = chessGameFactory;
    }

    /**
     * Matches the "class" value exactly; "LibraryChessGame" yields a LibraryGame. Any other value,
     * including a different letter case, throws.
     */
    public AbstractChessGame createFromJson(Context context, JSONObject myJson) throws Exception {
        String myClass = myJson.getString("class");
        if (myClass.equals("LocalChessGame")) {
            return new LocalChessGame(context, myJson);
        } else if (myClass.equals("RemoteChessGame")) {
            return new RemoteChessGame(context, chessGameFactory, myJson);
        } else if (myClass.equals("LibraryChessGame")) {
            return new LibraryGame(context, myJson);
        } else if (myClass.equals("AnalysisChessGame")) {
            return new AnalysisChessGame(context, myJson);
        } else if (myClass.equals("TournamentChessGame")) {
            return new TournamentChessGame(context, myJson);
        }
        throw new Exception("Unsupported game type in JSON. Class: " + myClass);
    }

    /**
     * Null players are skipped, so the list holds zero to two players in argument order; the list
     * and all other settings go to LocalChessGame as given.
     */
    public AbstractChessGame createLocalGame(Context context, String baseFen, EnginePlayer player1,
                                    EnginePlayer player2, boolean showHints, boolean allowTakebacks,
                                    boolean canDecline, int minThinkTime, int maxThinkTime) {
        List<EnginePlayer> players = new ArrayList<>();
        if (player1 != null) {
            players.add(player1);
        }
        if (player2 != null) {
            players.add(player2);
        }
        return new LocalChessGame(context, baseFen, players, showHints, allowTakebacks, canDecline,
                minThinkTime, maxThinkTime);
    }

    /**
     * Collects the players the same way as createLocalGame.
     */
    public AbstractChessGame createTournamentGame(Context context, Tournament tournament,
                                               TournamentMatch match,
                                                  EnginePlayer player1, EnginePlayer player2) {
        List<EnginePlayer> players = new ArrayList<>();
        if (player1 != null) {
            players.add(player1);
        }
        if (player2 != null) {
            players.add(player2);
        }
        return new TournamentChessGame(context, tournament, match, players);
    }

    public AbstractChessGame createRemoteGame(Context context, ChessServer chessServer,
                                                  GameSummary gameSummary, boolean newGame) {
        return new RemoteChessGame(context, chessServer, gameSummary, newGame);
    }

    public AbstractChessGame createLibraryGame(Context context, AnnotatedGame annotatedGame) {
        return new LibraryGame(context, annotatedGame);
    }

    public AbstractChessGame createAnalysisGame(Context context, AbstractChessGame originalGame,
                                                  Iterable<EnginePlayer> players, int maxDifficulty) {
        return new AnalysisChessGame(context, originalGame, players, maxDifficulty);
    }
}
