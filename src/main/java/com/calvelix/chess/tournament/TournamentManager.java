/*
 * Keeps the app's tournaments in a process-wide static cache backed by a private JSON file, tracks
 * which tournament is current, and notifies registered listeners of changes. Reads go through a
 * lazily loaded cache. Register and unregister instead reload the file, change that fresh list,
 * write it back, and then make it the cache. The game factory set through setGameFactory is handed
 * to every tournament built during loading, so it should be set before the first load. Events are
 * delivered synchronously on the caller's thread.
 */
package com.calvelix.chess.tournament;

import android.content.Context;
import android.util.Log;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.ChessError;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.GameController;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.config.EngineConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TournamentManager {

    private static final String logTag = "ChessTournaments";

    private static List<Tournament> tournaments;
    private static Tournament currentTournament;
    private static GameController gameFactory;

    private static final TournamentMode defaultFormat = TournamentMode.ROUND_ROBIN;
    private static final TournamentLevel defaultTimeControl = TournamentLevel.BLITZ;

    /**
     * Guarded by the class lock in the listener methods and during dispatch, so registration from
     * another thread waits while events are being delivered.
     */
    private static List<TournamentListener2> listeners = new ArrayList<TournamentListener2>();

    /**
     * Returns false and leaves the list unchanged when the listener is already present, so each
     * listener receives an event once.
     */
    public synchronized static boolean addListener(TournamentListener2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            return true;
        }

        return false;
    }

    public synchronized static boolean removeListener(TournamentListener2 listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
            return true;
        }

        return false;
    }

    public static void setGameFactory(GameController gameFactory) {
        TournamentManager.gameFactory = gameFactory;
    }

    /**
     * Loads only on first use. A missing or unreadable file yields an empty list, and that list is
     * cached, so later calls don't read the file again until a write replaces the cache.
     */
    public static List<Tournament> getTournaments(Context context) {
        if (tournaments == null) {
            tournaments = loadTournaments(context);
        }

        return tournaments;
    }

    /**
     * Linear scan by id; returns null when no tournament matches.
     */
    public static Tournament findTournament(Context context, String id) {
        for (Tournament obj : getTournaments(context)) {
            if (obj.getId().equals(id)) {
                return obj;
            }
        }
        return null;
    }

    public static Tournament getCurrentTournament() {
        return currentTournament;
    }

    /**
     * Compares by reference, so setting the same instance again fires no event.
     */
    public static void setCurrentTournament(Tournament tournament) {
        if (currentTournament != tournament) {
            currentTournament = tournament;
            fireEvent(TournamentEvent2.CURRENT_TOURNAMENT_CHANGED, currentTournament);
        }
    }

    /**
     * Works on a fresh copy from the file rather than the cache. Names must be unique, and a clash
     * throws before anything is written. After the write, the new list becomes the cache;
     * listeners then hear of the registration before the new tournament becomes current.
     */
    public static void registerTournament(Context context, Tournament tournament) {
        List<Tournament> tournaments = loadTournaments(context);
        for (Tournament rgdTrn : tournaments) {
            if (tournament.getConfig().getName().equals(rgdTrn.getConfig().getName())) {
                throw new ChessException(ChessError.TOURNAMENT_NAME_CONFLICT);
            }
        }

        tournaments.add(tournament);

        writeTournaments(context, tournaments);

        fireEvent(TournamentEvent2.TOURNAMENT_REGISTERED, tournament);
        setCurrentTournament(tournament);
    }

    public static void saveTournaments(Context context) {
        writeTournaments(context, getTournaments(context));
    }

    /**
     * Matches by configuration name, not identity; if several share the name, the last match is
     * removed. The removal is saved before any event fires, and listeners receive the argument
     * passed in rather than the stored instance.
     */
    public static void unregisterTournament(Context context, Tournament tournament) {
        List<Tournament> tournaments = loadTournaments(context);
        Tournament found = null;

        for (Tournament rgdTrn : tournaments) {
            if (rgdTrn.getConfig().getName().equals(tournament.getConfig().getName())) {
                found = rgdTrn;
            }
        }

        if (found == null) {
            throw new RuntimeException("Unable to unregister tournament. Name not found.");
        }

        // The index is taken before removal, so afterwards it points at the successor.
        int curPos = tournaments.indexOf(found);
        tournaments.remove(found);

        writeTournaments(context, tournaments);
        fireEvent(TournamentEvent2.TOURNAMENT_UNREGISTERED, tournament);

        // The tournament that moved into the removed one's position becomes current
        if (currentTournament != null && currentTournament.getConfig().getName().equals(found.getConfig().getName())) {
            // Example: removing current B from [A, B, C] leaves index 1 holding C, which becomes
            // current. Removing current C at index 2 leaves a list of size 2, so current becomes
            // null.
            if (curPos < tournaments.size()) {
                setCurrentTournament(tournaments.get(curPos));
            } else {
                setCurrentTournament((Tournament) null);
            }
        }
    }

    /**
     * Builds an unsaved configuration named New Tournament with entries for at most the first four
     * engine definitions. It uses the default round-robin format and blitz level, and it isn't
     * registered here.
     */
    public static TournamentConfig createNewTournament(Context context) {
        final String TOURNAMENT_NAME = "New Tournament";

        List<EngineEntry> entries = new ArrayList<>();

        List<EngineConfig> definitions = EngineManager.listDefinitions(context);
        for (int i = 0; i < definitions.size() && i < 4; i++) {
            EngineConfig definition = definitions.get(i);
            entries.add(new EngineEntryImpl(context, definition.getFriendlyName(), definition));
        }

        return new TournamentConfigImpl(context, TOURNAMENT_NAME, entries, defaultFormat, defaultTimeControl, 10, -900, 250, false, 2, 5, 6, 100000, 5, false, "");
    }

    /**
     * Reads the whole file, joins its lines with newlines and parses the result as one JSON array.
     * An entry that fails to build is logged and skipped, so one bad tournament doesn't hide the
     * rest. Any other failure is logged, and the tournaments collected so far are returned.
     */
    private static List<Tournament> loadTournaments(Context context) {
        List<Tournament> tournaments = new ArrayList<>();

        try {
            BufferedReader reader = null;
            File file = context.getFileStreamPath("tournaments.json");
            if (file.exists() && file.canRead()) {
                Log.i(logTag, "Loading tournaments...");
                Log.i(logTag, String.format("Path: %s", file.getPath()));
                reader = new BufferedReader(new InputStreamReader(context.openFileInput("tournaments.json")));
                try {
                    StringBuilder sb = new StringBuilder();
                    for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                        sb.append(s);
                        sb.append("\n");
                    }
                    String json = sb.toString();
                    JSONArray jsonTournaments = new JSONArray(json);
                    for (int i = 0; i < jsonTournaments.length(); i++) {
                        try {
                            tournaments.add(new ChessTournamentImpl(context, gameFactory, jsonTournaments.getJSONObject(i)));
                        } catch (Exception ex) {
                            AnalyticsTracker.logError(logTag, "Unable to load tournament", ex);
                        }
                    }
                    Log.i(logTag, String.format("Loaded %d tournaments", tournaments.size()));
                } finally {
                    reader.close();
                }
            } else {
                Log.w(logTag, "No tournament file found.");
            }
        } catch (Exception ex) {
            AnalyticsTracker.logError(logTag, "Unable to load tournaments", ex);
        }

        return tournaments;
    }

    private static void writeTournaments(Context context, List<Tournament> tournaments) {

        try {
            BufferedWriter writer = null;
            File file = context.getFileStreamPath("tournaments.json");

            Log.i(logTag, String.format("Saving %d tournaments...", tournaments.size()));
            Log.i(logTag, String.format("Path: %s", file.getPath()));

            // MODE_PRIVATE without append truncates the file, so the array written here replaces
            // all earlier contents.
            writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("tournaments.json", Context.MODE_PRIVATE)));
            try {
                JSONArray jsonTournaments = new JSONArray();
                int i = 0;
                for (Tournament tournament : tournaments) {
                    jsonTournaments.put(i++, tournament.toJson());
                }

                String json = jsonTournaments.toString(2);
                writer.write(json);

            } finally {
                writer.close();
            }

            // The cache is replaced only after the file has been written and closed. On any
            // failure the exception is rethrown unchecked, and the cache keeps its previous list.
            TournamentManager.tournaments = tournaments;

        } catch (Exception ex) {
            throw new RuntimeException("Unable to save tournaments.", ex);
        }
    }

    private synchronized static void fireEvent(TournamentEvent2 event, Object arg) {
        dispatchEvent(event, arg, null);
    }

    private synchronized static void dispatchEvent(TournamentEvent2 event, Object arg1, Object arg2) {
        for (TournamentListener2 listener : listeners) {
            listener.onEvent(event, arg1, arg2);
        }
    }
}
