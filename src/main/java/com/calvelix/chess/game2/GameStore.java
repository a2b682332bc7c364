/*
 * Persists chess games as JSON files in the app's private storage: one file per game, plus a
 * games.json array of game ids that serves as the index. Loading reads the index and then each
 * listed game file, and hands each parsed object to a GameFactory. Saving writes the game files
 * first and then rewrites the index. All members are static and share only the files on disk, so
 * loadAll never loads a game file that has no index entry. Read and delete failures are reported
 * and become null or false, while a failed game write throws.
 */
package com.calvelix.chess.game2;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.calvelix.chess.AnalyticsTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GameStore {

    private static final String TAG = "ChessGames";

    /**
     * Returns the games in index order and skips any id whose file is missing or fails to parse; a
     * failed index read gives an empty list rather than an error.
     */
    public static List<AbstractChessGame> loadAll(Context context, GameFactory factory) {
        // currentThreadTimeMillis counts running time of the current thread, not elapsed wall
        // time, so logged durations can be shorter than real time.
        long start = SystemClock.currentThreadTimeMillis();
        List<AbstractChessGame> result = new ArrayList<>();
        try {
            List<Long> ids = readGameIds(context);
            if (ids == null) {
                ids = new ArrayList<>();
            }
            for (Long id : ids) {
                AbstractChessGame game = loadGame(context, factory, id);
                if (game != null) {
                    result.add(game);
                }
            }
        } finally {
            Log.i(TAG, String.format("Loaded %d games in %d ms", result.size(), SystemClock.currentThreadTimeMillis() - start));
        }
        return result;
    }

    public static AbstractChessGame loadGame(Context context, GameFactory factory, long id) {
        long start = SystemClock.currentThreadTimeMillis();
        // gameFileName returns a locale-digit name only when an older file exists under that name
        // alone.
        String filename = gameFileName(context, id);
        try {
            File file = context.getFileStreamPath(filename);
            // A missing or unreadable file is logged and gives null rather than throwing.
            if (file.exists() && file.canRead()) {
                Log.i(TAG, String.format("Loading game %d...", id));
                Log.i(TAG, String.format("Path: %s", file.getPath()));
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename)));
                try {
                    StringBuilder builder = new StringBuilder();
                    String line;
                    // Lines are joined back together with newlines, which JSON parsing treats as
                    // whitespace.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                        builder.append("\n");
                    }
                    String json = builder.toString();
                    JSONObject object = new JSONObject(json);
                    // The factory picks the concrete game type from the parsed object, and any
                    // exception it throws is caught below like a read error.
                    return factory.createFromJson(context, object);
                } finally {
                    reader.close();
                }
            } else {
                Log.w(TAG, String.format("No file found for game %d.", id));
                return null;
            }
        }
        catch (Exception e) {
            // Any failure, including malformed JSON, is reported and becomes null, so loadAll
            // skips that game.
            AnalyticsTracker.logError(TAG, "Unable to load game " + id, e);
            return null;
        } finally {
            Log.i(TAG, String.format("Loaded game %d in %d ms", id, SystemClock.currentThreadTimeMillis() - start));
        }
    }

    /**
     * Makes the stored set match games exactly: it deletes the files of ids that are in the old
     * index but not in games, writes every game, then replaces the index with the games' ids in
     * list order. Example: index [1, 2, 3] and games with ids 2 and 4 delete files 1 and 3, write
     * files 2 and 4, and leave the index as [2, 4].
     */
    public static void saveAll(Context context, List<AbstractChessGame> games) {
        // Make sure the global list of games is up-to-date
        List<Long> ids = readGameIds(context);
        // If the index cannot be read, no stale files are deleted, but the index is still
        // overwritten below.
        if (ids == null) {
            ids = new ArrayList<>();
        }
        for (AbstractChessGame game : games) {
            if (ids.contains(game.getGameId())) {
                ids.remove(Long.valueOf(game.getGameId()));
            }
        }
        for (Long id : ids) {
            deleteGameFile(context, id);
        }
        List<Long> result = new ArrayList<>();
        for (AbstractChessGame game : games) {
            result.add(Long.valueOf(game.getGameId()));
            // writeGame throws on failure, which ends the loop before the index is rewritten, so
            // the old index stays in place.
            writeGame(context, game);
        }
        writeGameIds(context, result);
    }

    public static void saveGame(Context context, AbstractChessGame game) {
        // Save the game file
        writeGame(context, game);

        // Make sure the game is included in the global list of games
        List<Long> ids = readGameIds(context);
        // When the index read fails, the game file is written but its id is not added, so loadAll
        // will not return it.
        if (ids != null && !ids.contains(game.getGameId())) {
            ids.add(Long.valueOf(game.getGameId()));
            writeGameIds(context, ids);
        }
    }

    /**
     * Returns true only when the id is in the index and its file is deleted; the index entry is
     * removed only after the file is gone, so a failed delete leaves both in place.
     */
    public static boolean deleteGame(Context context, AbstractChessGame game) {
        // Delete the game file
        List<Long> ids = readGameIds(context);
        if (ids != null && ids.contains(game.getGameId())) {
            if (deleteGameFile(context, game.getGameId())) {
                // Remove game from global list
                ids.remove(Long.valueOf(game.getGameId()));
                writeGameIds(context, ids);
                return true;
            }
        }
        return false;
    }

    /**
     * Always uses the US-locale name, so once a game is saved, gameFileName returns that name from
     * then on, even if a locale-digit file also exists.
     */
    private static void writeGame(Context context, AbstractChessGame game) {
        long start = SystemClock.currentThreadTimeMillis();
        long id = game.getGameId();
        String filename = String.format(Locale.US, "game_%d.json", id);
        try {
            File file = context.getFileStreamPath(filename);
            Log.i(TAG, String.format("Saving game %d...", game.getGameId()));
            Log.i(TAG, String.format("Path: %s", file.getPath()));
            // MODE_PRIVATE replaces any existing file, so the file holds only the new JSON.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE)));
            try {
                String json = game.toJson().toString(2);
                writer.write(json);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            // Unlike the other helpers, this one passes a failed write to the caller as an
            // unchecked exception.
            throw new RuntimeException(String.format("Unable to save game %d.", id), e);
        } finally {
            Log.i(TAG, String.format("Saved game %d in %d ms", id, SystemClock.currentThreadTimeMillis() - start));
        }
    }

    private static boolean deleteGameFile(Context context, long id) {
        long start = SystemClock.currentThreadTimeMillis();
        try {
            String filename = gameFileName(context, id);
            File file = context.getFileStreamPath(filename);
            // A file that is absent or not writable is logged and reported as false, which makes
            // deleteGame keep the index entry.
            if (file.exists() && file.canWrite()) {
                Log.i(TAG, String.format("Deleting game %d...", id));
                Log.i(TAG, String.format("Path: %s", file.getPath()));
                return context.deleteFile(filename);
            } else {
                Log.w(TAG, String.format("No file found for game %d.", id));
                return false;
            }
        } catch (Exception e) {
            AnalyticsTracker.logError(TAG, "Unable to delete game " + id, e);
            return false;
        } finally {
            Log.i(TAG, String.format("Deleted game %d in %d ms", id, SystemClock.currentThreadTimeMillis() - start));
        }
    }

    /**
     * Game files are named with ASCII digits. A file written earlier under the default locale's
     * digits is still found while that locale is in use.
     */
    private static String gameFileName(Context context, long id) {
        String filename = String.format(Locale.US, "game_%d.json", id);
        String localized = String.format(Locale.getDefault(), "game_%d.json", id);
        // The US name wins whenever its file exists, and the localized name is used only when it
        // alone exists; for ids whose digits look the same in both locales, the two names are
        // equal.
        if (!context.getFileStreamPath(filename).exists() && context.getFileStreamPath(localized).exists()) {
            return localized;
        }
        return filename;
    }

    /**
     * A missing or unreadable list reads as empty; null is returned when reading or parsing throws.
     * Callers that then write the list replace it with what they built from that empty list.
     */
    private static List<Long> readGameIds(Context context) {
        long start = SystemClock.currentThreadTimeMillis();
        String filename = "games.json";
        // result is created before the try so the finally log can report how many entries were
        // read, even when reading fails.
        List<Long> result = new ArrayList<>();
        try {
            File file = context.getFileStreamPath(filename);
            if (file.exists() && file.canRead()) {
                Log.i(TAG, "Loading game list...");
                Log.i(TAG, String.format("Path: %s", file.getPath()));
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename)));
                try {
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                        builder.append("\n");
                    }
                    String json = builder.toString();
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        // getLong throws for a non-numeric entry, which sends the whole read to
                        // the catch and a null result.
                        result.add(array.getLong(i));
                    }
                } finally {
                    reader.close();
                }
            } else {
                Log.w(TAG, "No games file found.");
            }
        }
        catch (Exception e) {
            AnalyticsTracker.logError(TAG, "Unable to load games", e);
            return null;
        } finally {
            Log.i(TAG, String.format("Loaded %d game list entries in %d ms", result.size(), SystemClock.currentThreadTimeMillis() - start));
        }
        return result;
    }

    /**
     * Replaces games.json with the ids as a JSON array; a failure is only reported, so callers
     * cannot tell whether the index was written.
     */
    private static void writeGameIds(Context context, List<Long> ids) {
        long start = SystemClock.currentThreadTimeMillis();
        String filename = "games.json";
        try {
            File file = context.getFileStreamPath(filename);
            Log.i(TAG, "Saving game list...");
            Log.i(TAG, String.format("Path: %s", file.getPath()));
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE)));
            try {
                JSONArray array = new JSONArray();
                for (Long id : ids) {
                    array.put(id);
                }
                String json = array.toString(2);
                writer.write(json);
            } finally {
                writer.close();
            }
        }
        catch (Exception e) {
            AnalyticsTracker.logError(TAG, "Unable to save game list", e);
        } finally {
            Log.i(TAG, String.format("Saved %d game list entries in %d ms", ids.size(), SystemClock.currentThreadTimeMillis() - start));
        }
    }
}
