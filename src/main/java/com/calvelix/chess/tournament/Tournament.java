package com.calvelix.chess.tournament;

import com.calvelix.chess.game.GameResult;
import com.calvelix.chess.pgn.AnnotatedGame;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tournament's state, players, games and rankings. Its toJson can throw JSONException.
 */
public interface Tournament {

    String getId();

    TournamentConfig getConfig();

    TournamentStatus getState();

    int getEngineCount();

    int getTotalGames();

    int getRoundIndex();

    int getCompletedGames();

    Collection<TournamentMatch> getPlayers();

    TournamentMatch getLeader();

    boolean addListener(TournamentListener listener);

    boolean removeListener(TournamentListener listener);

    Collection<EngineSummary> getRankings();

    boolean sendCommand(TournamentCommand command);

    void handleCommand(TournamentCommand command);

    JSONObject toJson() throws JSONException;

    TournamentMatch findPlayer(String uuid);

    /**
     * The two GameResult arguments are separate values of the same type, so their order matters to
     * implementations.
     */
    void startMatch(TournamentMatch match, AnnotatedGame game, GameResult gameResult,
            GameResult gameResult1);
}
