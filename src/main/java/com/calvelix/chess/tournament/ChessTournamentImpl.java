/*
 * Runs one engine-versus-engine tournament as a queue of matches. createMatches or loadFromJson
 * fills pendingMatches. startNextMatch moves the head into currentMatch and asks the
 * GameController to play it, and completeMatch, run on the handler's thread, records the result,
 * files the match under completedMatches and starts the next one. The match lists and currentMatch
 * are guarded by lock, while listeners are guarded by the instance's own monitor. handleCommand
 * drives the status, every status change or match start saves through TournamentManager and
 * notifies listeners, and toJson and loadFromJson round-trip the id, configuration, status and
 * matches.
 */
package com.calvelix.chess.tournament;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.calvelix.chess.GameController;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.game.GameResult;
import com.calvelix.chess.game2.EnginePlayer;
import com.calvelix.chess.pgn.AnnotatedGame;
import com.calvelix.chess.pgn.PgnWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChessTournamentImpl implements Tournament {
    private static final String TAG = "ChessTournamentImpl";
    /**
     * Guards pendingMatches, completedMatches and currentMatch; listener registration and event
     * delivery use the instance monitor instead, so the two locks are separate.
     */
    private final Object lock = new Object();
    private Context context;
    private Handler handler;
    private GameController controller;
    /**
     * Listeners are called in registration order, and addListener refuses one equal to a listener
     * already present.
     */
    private List<TournamentListener> listeners = new ArrayList<TournamentListener>();
    private String tournamentId;
    private TournamentConfig definition;
    private TournamentStatus status;
    /**
     * Matches not yet started, in play order; startNextMatch always takes index 0.
     */
    private List<TournamentMatch> pendingMatches;
    private List<TournamentMatch> completedMatches;
    /**
     * The match being played, or null between matches; a match moves from pendingMatches to here
     * and then on to completedMatches.
     */
    private TournamentMatch currentMatch;

    /**
     * A Handler created with no Looper binds to the constructing thread, so construct on a thread
     * with a Looper. completeMatch posts its work back to that thread.
     */
    private ChessTournamentImpl(Context context, GameController controller) {
        this.context = context;
        this.controller = controller;
        this.handler = new Handler();
    }

    public ChessTournamentImpl(Context context, GameController controller, JSONObject json) throws JSONException {
        this(context, controller);
        // The id, configuration, status and all match collections come from json, so this
        // constructor needs no TournamentConfig.
        this.loadFromJson(json);
    }

    public ChessTournamentImpl(Context context, GameController controller, TournamentConfig definition) {
        this(context, controller);
        // A fresh random id; equals and hashCode compare tournaments by this id alone.
        this.tournamentId = UUID.randomUUID().toString();
        this.definition = definition;
        this.status = TournamentStatus.READY;
        // Matches are queued while the status is READY, and none starts until a PLAY command
        // arrives.
        this.createMatches();
    }

    @Override
    public synchronized boolean addListener(TournamentListener listener) {
        // Membership uses the listener's equals, so an equal listener added twice is kept once and
        // the second call returns false.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            return true;
        }

        return false;
    }

    @Override
    public synchronized boolean removeListener(TournamentListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
            return true;
        }

        return false;
    }

    @Override
    public String getId() {
        return tournamentId;
    }

    @Override
    public TournamentConfig getConfig() {
        return definition;
    }

    @Override
    public TournamentStatus getState() {
        return status;
    }

    @Override
    public int getRoundIndex() {
        synchronized (lock) {
            // Gives the 1-based round of the most recently started game, assuming every round has
            // the same number of games, using integer division. Example: 6 games over 2 rounds
            // with 4 started gives (3 * 2 / 6) + 1 = 2, with 3 started gives (2 * 2 / 6) + 1 = 1,
            // and with none started returns 0.
            return getStartedGames() > 0 ? ((getStartedGames() - 1) * getRounds() / getTotalGames()) + 1 : 0;
        }
    }

    @Override
    public int getRounds() {
        return definition.getRounds();
    }

    @Override
    public int getStartedGames() {
        synchronized (lock) {
            // Started games are the completed ones plus the current one, since every other match
            // is still pending.
            return getTotalGames() - pendingMatches.size();
        }
    }

    @Override
    public int getTotalGames() {
        synchronized (lock) {
            // The current match counts as one game, so the total stays constant as matches move
            // from pending to current to completed.
            return pendingMatches.size() + completedMatches.size() + (currentMatch != null ? 1 : 0);
        }
    }

    @Override
    public Collection<TournamentMatch> getCompletedMatches() {
        synchronized (lock) {
            // Returns a new list, so callers can iterate it without holding lock while
            // completeMatch keeps appending.
            return new ArrayList<TournamentMatch>(completedMatches);
        }
    }

    @Override
    public TournamentMatch getCurrentMatch() {
        return currentMatch;
    }

    @Override
    public TournamentMatch findMatch(String matchId) {
        synchronized (lock) {
            // Searches the current match, then pending, then completed, and returns null when no
            // id matches, including when matchId is null.
            if (currentMatch != null && currentMatch.getId().equals(matchId)) {
                return currentMatch;
            }

            for (TournamentMatch match : pendingMatches) {
                if (match.getId().equals(matchId)) {
                    return match;
                }
            }

            for (TournamentMatch match : completedMatches) {
                if (match.getId().equals(matchId)) {
                    return match;
                }
            }

            return null;
        }
    }

    @Override
    public void completeMatch(final TournamentMatch tournamentMatch, final AnnotatedGame pgn,
            final GameResult whiteScore, final GameResult blackScore) {
        // The work runs later on the thread that built this object, so this method returns before
        // the result is recorded, and the checks below see the state at that later time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentMatch == null) {
                        Log.w(TAG, "Can not complete current match. No current match set.");
                        return;
                    }

                    // Matches are compared by id; a completion for any other match, such as a late
                    // one for a match already moved to completedMatches, is logged and dropped.
                    if (!currentMatch.equals(tournamentMatch)) {
                        Log.w(TAG, "Inconsistent match completion. Current match does not match specified match.");
                        return;
                    }

                    currentMatch.setResult(pgn, whiteScore, blackScore);

                    String path = definition.getPgnFilePath();
                    // A null or empty path disables export; a failed write is only logged, so the
                    // match is still completed.
                    if (path != null && !path.isEmpty()) {
                        exportPgn(pgn, path);
                    }

                    completedMatches.add(currentMatch);
                    // Listeners receive the finished match before currentMatch is cleared.
                    fireEvent(TournamentEvent.MATCH_COMPLETED, currentMatch);
                    currentMatch = null;
                    // When paused or cancelled the queue stops here with currentMatch null; a
                    // later PLAY calls startNextMatch, which takes the next pending match.
                    if (status != TournamentStatus.CANCELLED && status != TournamentStatus.PAUSED) {
                        startNextMatch();
                    }
                }
            }
        });
    }

    private void exportPgn(AnnotatedGame pgn, String path) {
        try {
            PgnWriter.write(context, pgn, path);
        } catch (IOException e) {
            Log.w(TAG, "Unable to export game to pgn file: " + path);
        }
    }

    /**
     * Returns completed matches between the two engines in either colour assignment, compared with
     * EngineEntry.equals.
     */
    private Collection<TournamentMatch> findMatches(EngineEntry engine1, EngineEntry engine2) {
        synchronized (lock) {
            List<TournamentMatch> result = new ArrayList<TournamentMatch>();
            for (TournamentMatch t : completedMatches) {
                if ((t.getWhiteEngine().equals(engine1) && t.getBlackEngine().equals(engine2))
                        || (t.getWhiteEngine().equals(engine2) && t.getBlackEngine().equals(engine1))) {
                    result.add(t);
                }
            }

            return result;
        }
    }

    /**
     * Builds one summary per configured engine. Each summary lists its results against every other
     * engine, sorted by total score, highest first.
     */
    @Override
    public Collection<EngineSummary> getRankings() {
        List<EngineSummary> result = new ArrayList<EngineSummary>();
        Collection<EngineEntry> coll = definition.getEngines();
        synchronized (lock) {
            for (EngineEntry engine1 : coll) {
                float total = 0;
                float gameCounter = 0;
                List<EngineResult> resultList = new ArrayList<EngineResult>();
                for (EngineEntry engine2 : coll) {
                    // Skips only the very same configured object; this comparison is by reference,
                    // not equals.
                    if (engine1 == engine2) {
                        continue;
                    }
                    List<GameResult> list = new ArrayList<GameResult>();
                    float engineTotal = 0;
                    float engineCounter = 0;
                    for (TournamentMatch match : findMatches(engine1, engine2)) {
                        GameResult gameResult = match.getScore(engine1);
                        // A match without a score for engine1 adds nothing to the totals or to
                        // either game count.
                        if (gameResult != null) {
                            total += gameResult.getScore();
                            engineTotal += gameResult.getScore();
                            list.add(gameResult);

                            gameCounter++;
                            engineCounter++;
                        }
                    }

                    resultList.add(new EngineResultImpl(engine2, engineTotal, engineCounter, 0, list));
                }

                // total and gameCounter sum over all opponents; for example scores of 1 against
                // one engine and 0.5 against another give a total of 1.5 over 2 games.
                result.add(new EngineSummaryImpl(engine1, total, gameCounter, resultList));
            }
        }

        // Collections.sort is stable, so engines with equal totals keep their configuration
        // order.
        Collections.sort(result, new Comparator<EngineSummary>() {
            @Override
            public int compare(EngineSummary lhs, EngineSummary rhs) {
                if (lhs.getTotalScore() < rhs.getTotalScore()) {
                    return 1;
                } else if (lhs.getTotalScore() > rhs.getTotalScore()) {
                    return -1;
                }

                return 0;
            }
        });

        return result;
    }

    @Override
    public boolean isCommandAllowed(TournamentCommand command) {
        // READY and PAUSED allow PLAY or CANCEL, PLAYING allows PAUSE or CANCEL, and COMPLETED and
        // CANCELLED allow only CLOSE.
        switch (status) {
            case READY:
                return isAllowedWhenReady(command);
            case PAUSED:
                return isAllowedWhenPaused(command);
            case PLAYING:
                return isAllowedWhenPlaying(command);
            case COMPLETED:
                return isAllowedWhenCompleted(command);
            case CANCELLED:
                return isAllowedWhenCancelled(command);
            default:
                return false;
        }
    }

    @Override
    public void handleCommand(TournamentCommand command) {
        // A command the current status does not allow is ignored without error.
        if (!isCommandAllowed(command)) {
            return;
        }

        switch (command) {
            case CANCEL:
                cancel();
                break;
            case PAUSE:
                pause();
                break;
            case PLAY:
                play();
                break;
            case CLOSE:
                close();
                break;
        }
    }

    /**
     * pendingMatches and completeMatches must be present as arrays or JSONException is thrown,
     * while currentMatch is optional; an unknown status name makes TournamentStatus.valueOf throw
     * IllegalArgumentException. The key names must stay in step with toJson.
     */
    public void loadFromJson(JSONObject json) throws JSONException {
        this.tournamentId = json.getString("id");
        this.definition = new TournamentConfigImpl(context, json.getJSONObject("definition"));
        this.status = TournamentStatus.valueOf(json.getString("status"));
        this.loadPendingMatches(json);
        this.loadCompletedMatches(json);
        this.loadCurrentMatch(json);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("id", tournamentId);
        result.put("definition", definition.toJson());
        result.put("status", status.name());
        this.savePendingMatches(result);
        this.saveCompletedMatches(result);
        this.saveCurrentMatch(result);
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only tournamentId takes part, matching equals.
        result = prime * result + ((tournamentId == null) ? 0 : tournamentId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        ChessTournamentImpl other = (ChessTournamentImpl) obj;
        if (tournamentId == null) {
            if (other.tournamentId != null) {
                return false;
            }
        } else if (!tournamentId.equals(other.tournamentId)) {
            return false;
        }

        return true;
    }

    private void loadPendingMatches(JSONObject json) throws JSONException {
        JSONArray jsonMatches = json.getJSONArray("pendingMatches");
        pendingMatches = new ArrayList<TournamentMatch>();
        for (int i = 0; i < jsonMatches.length(); i++) {
            pendingMatches.add(new TournamentMatchImpl(context, jsonMatches.getJSONObject(i)));
        }
    }

    private void loadCompletedMatches(JSONObject json) throws JSONException {
        JSONArray jsonMatches = json.getJSONArray("completeMatches");
        completedMatches = new ArrayList<TournamentMatch>();
        for (int i = 0; i < jsonMatches.length(); i++) {
            completedMatches.add(new TournamentMatchImpl(context, jsonMatches.getJSONObject(i)));
        }
    }

    private void loadCurrentMatch(JSONObject json) throws JSONException {
        // Without the key, currentMatch keeps whatever value it already has.
        if (json.has("currentMatch")) {
            currentMatch = new TournamentMatchImpl(context, json.getJSONObject("currentMatch"));
        }
    }

    private void savePendingMatches(JSONObject json) throws JSONException {
        JSONArray jsonMatches = new JSONArray();
        for (int i = 0; i < pendingMatches.size(); i++) {
            jsonMatches.put(pendingMatches.get(i).toJson());
        }

        json.put("pendingMatches", jsonMatches);
    }

    private void saveCompletedMatches(JSONObject json) throws JSONException {
        JSONArray jsonMatches = new JSONArray();
        for (int i = 0; i < completedMatches.size(); i++) {
            jsonMatches.put(completedMatches.get(i).toJson());
        }

        json.put("completeMatches", jsonMatches);
    }

    private void saveCurrentMatch(JSONObject json) throws JSONException {
        if (currentMatch != null) {
            json.put("currentMatch", currentMatch.toJson());
        }
    }

    /**
     * Matches are queued round by round. In ROUND_ROBIN each pair of the n engines meets once per
     * round, n(n-1)/2 games; in GAUNTLET the first configured engine meets each other engine once
     * per round, n-1 games. Fewer than two engines yields no matches.
     */
    private void createMatches() {
        pendingMatches = new ArrayList<TournamentMatch>();
        completedMatches = new ArrayList<TournamentMatch>();
        for (int round = 0; round < definition.getRounds(); round++) {
            // reverse is true on even round indices, so round 0 gives White to the later engine in
            // the list and each following round swaps colours. Example with engines A, B, C in
            // round robin, White first: round 0 queues B-A, C-A, C-B and round 1 queues A-B, A-C,
            // B-C.
            boolean reverse = (round % 2) == 0;
            List<EngineEntry> engines = new ArrayList<EngineEntry>(definition.getEngines());
            switch (definition.getMode()) {
                case ROUND_ROBIN:
                    for (int firstEngineIndex = 0; firstEngineIndex < engines.size() - 1; firstEngineIndex++) {
                        for (int secondEngineIndex = firstEngineIndex + 1; secondEngineIndex < engines.size();
                                secondEngineIndex++) {
                            EngineEntry whiteEngine = engines.get(!reverse ? firstEngineIndex : secondEngineIndex);
                            EngineEntry blackEngine = engines.get(!reverse ? secondEngineIndex : firstEngineIndex);
                            pendingMatches.add(new TournamentMatchImpl(context, whiteEngine, blackEngine, round));
                        }
                    }

                    break;
                case GAUNTLET:
                    for (int i = 1; i < engines.size(); i++) {
                        EngineEntry whiteEngine = engines.get(!reverse ? 0 : i);
                        EngineEntry blackEngine = engines.get(!reverse ? i : 0);
                        pendingMatches.add(new TournamentMatchImpl(context, whiteEngine, blackEngine, round));
                    }

                    break;
            }
        }
    }

    private void startNextMatch() {
        boolean started = false;
        boolean complete = false;
        synchronized (lock) {
            // currentMatch is set when PLAY resumes a pause made during a game, or after loading
            // JSON that held a current match; asking the controller first keeps a second game from
            // being started for a match the controller already has.
            if (currentMatch != null) {
                EnginePlayer engineWhite;
                EnginePlayer engineBlack;
                // Players are created and the match's game started only when findTournamentGame returns null.
                if (controller.findTournamentGame(this, currentMatch) == null) {
                    engineWhite = createEnginePlayer(currentMatch, PlayerType.WHITE_PLAYER);
                    engineBlack = createEnginePlayer(currentMatch, PlayerType.BLACK_PLAYER);
                    controller.startTournamentGame(this, currentMatch, engineWhite, engineBlack);
                    started = true;
                }
            } else {
                if (pendingMatches.size() > 0) {
                    TournamentMatch match = pendingMatches.get(0);
                    EnginePlayer engineWhite = createEnginePlayer(match, PlayerType.WHITE_PLAYER);
                    EnginePlayer engineBlack = createEnginePlayer(match, PlayerType.BLACK_PLAYER);
                    controller.startTournamentGame(this, match, engineWhite, engineBlack);
                    // The match leaves the queue only after controller.startTournamentGame returns normally. If
                    // it throws, the match stays pending.
                    pendingMatches.remove(match);
                    currentMatch = match;
                    started = true;
                } else {
                    // No current match and no pending match means every game has been played.
                    complete = true;
                }
            }
        }

        // Saving and notifying happen after lock is released.
        if (started) {
            persist();
            fireEvent(TournamentEvent.MATCH_STARTED);
        }

        if (complete) {
            // This replaces the PLAYING status that play() set just before.
            setStatus(TournamentStatus.COMPLETED);
        }
    }

    private EnginePlayer createEnginePlayer(TournamentMatch match, PlayerType role) {
        // Any role other than White or Black is rejected with a RuntimeException.
        if (role != PlayerType.WHITE_PLAYER && role != PlayerType.BLACK_PLAYER) {
            throw new RuntimeException("Invalid tournament engine role.");
        }

        EngineEntry engine = role == PlayerType.WHITE_PLAYER ? match.getWhiteEngine() : match.getBlackEngine();
        // The match's engine must still be in the configuration, checked with containsEngine;
        // otherwise a RuntimeException is thrown.
        if (!definition.containsEngine(engine)) {
            throw new RuntimeException("Invalid tournament match definition. Engine name not found: "
                    + engine.getName());
        }

        int thinkTime = 0;
        int maxDepth = 0;
        int maxNodes = 0;

        // Only the limit for the configured level is set and the other two stay 0; BLITZ sets
        // none. TIME_PER_MOVE converts seconds to milliseconds, so 5 becomes 5000, and a value
        // below 1 becomes -1.
        switch (definition.getLevel()) {
            case TIME_PER_MOVE:
                if (definition.getMaxThinkTime() >= 1) {
                    thinkTime = definition.getMaxThinkTime() * 1000;
                } else {
                    thinkTime = -1;
                    break;
                }

                break;
            case SEARCH_DEPTH:
                maxDepth = definition.getMaxDepth();
                break;
            case NODES:
                maxNodes = definition.getMaxNodes();
        }

        return new EnginePlayer(context, role, engine.getExecutable(), engine.getOpeningBook(),
                engine.getDifficulty(), thinkTime, maxDepth, maxNodes, definition.isUseEndGameTables());
    }

    private boolean isAllowedWhenReady(TournamentCommand command) {
        return command == TournamentCommand.CANCEL || command == TournamentCommand.PLAY;
    }

    private boolean isAllowedWhenPlaying(TournamentCommand command) {
        return command == TournamentCommand.CANCEL || command == TournamentCommand.PAUSE;
    }

    private boolean isAllowedWhenPaused(TournamentCommand command) {
        return command == TournamentCommand.CANCEL || command == TournamentCommand.PLAY;
    }

    private boolean isAllowedWhenCompleted(TournamentCommand command) {
        return command == TournamentCommand.CLOSE;
    }

    private boolean isAllowedWhenCancelled(TournamentCommand command) {
        return command == TournamentCommand.CLOSE;
    }

    private void cancel() {
        // Only the status changes; nothing here stops a running game, and completeMatch later sees
        // CANCELLED and starts no further match.
        setStatus(TournamentStatus.CANCELLED);
    }

    private void pause() {
        // As with cancel, only the status changes; the queue halts when completeMatch finishes the
        // current match.
        setStatus(TournamentStatus.PAUSED);
    }

    private void play() {
        // PLAYING is set before startNextMatch, which may immediately replace it with COMPLETED
        // when no match is left.
        setStatus(TournamentStatus.PLAYING);
        startNextMatch();
    }

    private void close() {
        // Reached only from COMPLETED or CANCELLED, as isCommandAllowed permits CLOSE nowhere
        // else.
        TournamentManager.unregisterTournament(context, this);
    }

    private void setStatus(TournamentStatus status) {
        // Saving precedes notification, so listeners react to a state that has already been saved.
        this.status = status;
        this.persist();
        this.fireEvent(TournamentEvent.STATUS_CHANGED);
    }

    private void persist() {
        // Saves through TournamentManager using only the context, not this instance.
        TournamentManager.saveTournaments(context);
    }

    private synchronized void fireEvent(TournamentEvent event) {
        fireEvent(event, null, null);
    }

    private synchronized void fireEvent(TournamentEvent event, Object param1) {
        fireEvent(event, param1, null);
    }

    /**
     * Runs on the caller's thread while holding the instance monitor that addListener and
     * removeListener also use, so registration cannot change the list during delivery;
     * completeMatch calls it while also holding lock.
     */
    private synchronized void fireEvent(TournamentEvent event, Object param1, Object param2) {
        for (TournamentListener listener : listeners) {
            listener.onEvent(event, param1, param2);
        }
    }
}
