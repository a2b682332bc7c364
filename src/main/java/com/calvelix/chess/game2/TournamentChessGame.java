/*
 * A local engine game whose settings come from a tournament's configuration and whose result is
 * reported back to that tournament. The constructors bind it to a tournament and a match, either
 * directly or through the ids stored in its JSON form, and ending the game passes the PGN and both
 * scores to completeMatch. Resign, abort and hint actions are always turned off.
 */
package com.calvelix.chess.game2;

import android.content.Context;

import com.calvelix.chess.game.GameEndReason;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.tournament.Tournament;
import com.calvelix.chess.tournament.TournamentLevel;
import com.calvelix.chess.tournament.TournamentManager;
import com.calvelix.chess.tournament.TournamentMatch;

import org.json.JSONException;
import org.json.JSONObject;

public class TournamentChessGame extends LocalChessGame {
    private Tournament tournament;
    private TournamentMatch tournamentMatch;

    public TournamentChessGame(
            Context context,
            Tournament tournament,
            TournamentMatch tournamentMatch,
            Iterable<EnginePlayer> engines) {
        // The blitz flag is true only for the BLITZ level; initial minutes and increment seconds
        // come from the tournament config.
        super(context,
                null,
                engines,
                false,
                tournament.getConfig().getLevel().equals(TournamentLevel.BLITZ),
                false,
                tournament.getConfig().getInitialTimeMin(),
                tournament.getConfig().getIncrementTimeSec());
        this.tournament = tournament;
        this.tournamentMatch = tournamentMatch;
    }

    public TournamentChessGame(Context context, JSONObject json) throws JSONException {
        super(context, json);
        // Restoring needs the tournament and match ids that toJson writes.
        tournament = TournamentManager.findTournament(context, json.getString("tournamentId"));
        tournamentMatch = tournament.findMatch(json.getString("tournamentMatchId"));
    }

    public Tournament getTournament() {
        return tournament;
    }

    public TournamentMatch getTournamentMatch() {
        return tournamentMatch;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("class", TournamentChessGame.class.getSimpleName());
        json.put("tournamentId", tournament.getId());
        json.put("tournamentMatchId", tournamentMatch.getId());
        return json;
    }

    @Override
    protected void endGame(GameEndReason reason, Side falseWinner) {
        super.endGame(reason, falseWinner);
        // completeMatch runs only after the base class has ended the game.
        tournament.completeMatch(tournamentMatch, toPgn(), whiteScore, blackScore);
    }

    @Override
    protected String getPgnEventName() {
        // The PGN event name is the tournament's configured name.
        return tournament.getConfig().getName();
    }

    @Override
    protected String getPgnRound() {
        return Integer.toString(tournamentMatch.getRound());
    }

    @Override
    public boolean canResign() {
        return false;
    }

    @Override
    public boolean canAbort() {
        return false;
    }

    @Override
    public boolean canRequestHint() {
        return false;
    }

    @Override
    public boolean canCancelHint() {
        return false;
    }
}
