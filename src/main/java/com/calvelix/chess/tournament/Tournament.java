/*
 * Declares the view of a running tournament: its id, configuration and status, game and round
 * progress counters, the finished and current matches, and listener registration. It also covers
 * rankings as EngineSummary objects, checking and dispatching commands, JSON export, looking up a
 * match by id, and recording a finished match with its game record and both players' results.
 */
package com.calvelix.chess.tournament;

import com.calvelix.chess.game.GameResult;
import com.calvelix.chess.pgn.AnnotatedGame;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public interface Tournament {

    String getId();

    TournamentConfig getConfig();

    TournamentStatus getState();

    int getStartedGames();

    int getTotalGames();

    int getRoundIndex();

    int getRounds();

    Collection<TournamentMatch> getCompletedMatches();

    TournamentMatch getCurrentMatch();

    boolean addListener(TournamentListener listener);

    boolean removeListener(TournamentListener listener);

    Collection<EngineSummary> getRankings();

    boolean isCommandAllowed(TournamentCommand command);

    void handleCommand(TournamentCommand command);

    JSONObject toJson() throws JSONException;

    TournamentMatch findMatch(String matchId);

    /**
     * The two GameResult arguments are White's score, then Black's.
     */
    void completeMatch(TournamentMatch match, AnnotatedGame pgn, GameResult whiteScore,
            GameResult blackScore);
}
