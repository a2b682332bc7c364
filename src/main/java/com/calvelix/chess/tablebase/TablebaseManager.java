/*
 * Holds one process-wide tablebase configuration and loads the tables it names on a background
 * thread, while the probe and query calls block until the latest load has finished. initialize
 * copies bundled table files into app storage, reads the saved JSON config or falls back to a
 * default that points at that storage, and starts a load; setTablebases swaps the config, starts a
 * new load and saves it. A generation counter lets only the newest load mark the manager ready,
 * and loadLock keeps table initialization from running on two threads at once. Probes return empty
 * lists when the tables are inactive or the wait is interrupted.
 */
package com.calvelix.chess.tablebase;

import android.content.Context;
import android.util.Log;

import com.calvelix.chess.R;
import com.calvelix.chess.engine.EndGameTableResult;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TablebaseManager {
    private final static String LOG_TAG = "SyzygyTablebases";
    private final static String TABLEBASE_CONFIG_FILE = "syzygy_tablebases_config.json";

    /**
     * Current configuration; null until initialize or setTablebases assigns it, and read without
     * synchronization by the probe methods.
     */
    private static TablebaseConfig tablebases;
    /**
     * Set false when a load starts and true once the latest load ends, whether it succeeded or failed.
     */
    private static volatile boolean initialized;
    /**
     * Guards initialized and loadGeneration together, and is the monitor that awaitReady waits on
     * and loaders notify.
     */
    private static Object lock = new Object();
    /**
     * Incremented by each startLoading call; a loader compares its own number with this one to
     * tell whether a newer load has superseded it.
     */
    private static volatile int loadGeneration;
    /**
     * Held for the whole table initialization, so two loader threads never call initSyzygyTable at
     * the same time.
     */
    private static final Object loadLock = new Object();

    /**
     * initialized starts false, so until a load has been started here or by setTablebases and has
     * finished, awaitReady keeps waiting and every probe blocks.
     */
    static public synchronized void initialize(Context context) {
        installBuiltInTables(context);
        tablebases = loadConfig(context);
        // A missing, unreadable or unparsable config file all come back as null, so any of them
        // falls back to the default.
        if( tablebases == null ) {
            tablebases = createDefaultTablebases(context);
        }
        startLoading(tablebases);
    }

    static public TablebaseConfig getTablebases() {
        return tablebases;
    }

    /**
     * A null config is ignored. Loading starts before the save, so if saveConfig throws its
     * RuntimeException the new config is already in use in memory but not written to disk.
     */
    static public void setTablebases(Context context, TablebaseConfig config) {
        if( config != null ) {
            tablebases = config;
            startLoading(tablebases);
            saveConfig(context, tablebases);
        }
    }

    static public int getMaxPieces() {
        try {
            // Blocks until the latest load finishes; on interruption it logs and returns 0.
            awaitReady();
            return EngineManager.getSyzygyAvailability2();
        } catch (InterruptedException e) {
            Log.w(LOG_TAG, "Syzygy endgame table initialize interrupted.");
        }
        return 0;
    }

    static public List<EndGameTableResult> probeBoard(Game game) {
        return probeFen(game.getFen());
    }

    static public List<EndGameTableResult> probeFen(String fen) {
        List<EndGameTableResult> results = new ArrayList<>();
        try {
            awaitReady();
            // With an inactive config the call still waits for the load, then returns an empty
            // list.
            if( tablebases.isActive() ) {
                for( com.calvelix.chess.engine.EndGameTableResult r : EngineManager.getSyzygyResultsByFen("", fen) ) {
                    results.add(r);
                }
            }
        } catch (InterruptedException e) {
            Log.w(LOG_TAG, "Syzygy endgame table initialize interrupted.");
        }
        return results;
    }

    static public List<EndGameTableResult> probeMoves(String fen, List<Move> moves) {
        List<EndGameTableResult> results = new ArrayList<>();
        try {
            awaitReady();
            if( tablebases.isActive() ) {
                // Moves are converted to coordinate strings before they are passed to the engine
                // along with the starting FEN.
                for( com.calvelix.chess.engine.EndGameTableResult r : EngineManager.getSyzygyResultsByMoves("", fen, MoveNotation.toCoordinateStrings(moves)) ) {
                    results.add(r);
                }
            }
        } catch (InterruptedException e) {
            Log.w(LOG_TAG, "Syzygy endgame table initialize interrupted.");
        }
        return results;
    }

    private static void awaitReady() throws InterruptedException {
        synchronized (lock) {
            // The loop rechecks after each wake-up, because a wake-up may be spurious or a newer
            // startLoading may have set initialized back to false.
            while (!initialized) {
                lock.wait();
            }
        }
    }
    static private void startLoading(TablebaseConfig tablebases) {
        final int generation;
        synchronized (lock) {
            // Clearing the flag and bumping the generation together under lock means any waiter
            // from now on waits for this load, not an older one.
            initialized = false;
            generation = ++loadGeneration;
        }
        new Thread( () -> {
            try {
                synchronized (loadLock) {
                    // A loader that acquires loadLock after a newer call has started skips
                    // initialization entirely; e.g. two quick calls give generations 1 and 2, and
                    // if thread 1 reaches this check after the bump to 2 it does nothing.
                    if( generation == loadGeneration ) {
                        long start = System.currentTimeMillis();
                        EngineManager.initSyzygyTable(tablebases.getPaths());
                        Log.i(LOG_TAG, String.format("Initialized syzygy tables in %d ms", System.currentTimeMillis() - start));
                    }
                }
            } finally {
                synchronized (lock) {
                    // Only the newest generation sets the flag; an older loader that finishes late
                    // leaves waiters blocked until the newest one ends.
                    if( generation == loadGeneration ) {
                        initialized = true;
                        lock.notifyAll();
                    }
                }
            }
        }).start();
    }

    static private TablebaseConfig createDefaultTablebases(Context context) {
        // The default passes true for both active and merge and lists only the app's files
        // directory, where installBuiltInTables places the bundled tables.
        return new TablebaseConfig(true, new String[]{context.getFilesDir().getAbsolutePath()}, true);
    }

    static private void installBuiltInTables(Context context) {
        // Install built-in endgame tables to internal storage (if not already found)
        installTablebaseFile(context, R.raw.kpvk_rtbw,"KPvK.rtbw");
        installTablebaseFile(context, R.raw.knvk_rtbw,"KNvK.rtbw");
        installTablebaseFile(context, R.raw.kbvk_rtbw,"KBvK.rtbw");
        installTablebaseFile(context, R.raw.krvk_rtbw,"KRvK.rtbw");
        installTablebaseFile(context, R.raw.kqvk_rtbw,"KQvK.rtbw");

        installTablebaseFile(context, R.raw.kpvk_rtbz,"KPvK.rtbz");
        installTablebaseFile(context, R.raw.knvk_rtbz,"KNvK.rtbz");
        installTablebaseFile(context, R.raw.kbvk_rtbz,"KBvK.rtbz");
        installTablebaseFile(context, R.raw.krvk_rtbz,"KRvK.rtbz");
        installTablebaseFile(context, R.raw.kqvk_rtbz,"KQvK.rtbz");
    }

    /**
     * Copies one raw resource into app storage unless a file with that name already exists, so an
     * existing file is never overwritten. It writes to a ".tmp" file first and renames it into
     * place only after a full copy, so a partial copy never sits under the real name. Any failure
     * is logged, the temp file is removed and null is returned; on success the final path is
     * returned. Being static synchronized, it shares its monitor with initialize.
     */
    synchronized static private String installTablebaseFile(Context context, int resourceId, String filename) {
        File f = context.getFileStreamPath(filename);
        File tmp = context.getFileStreamPath(filename + ".tmp");
        try {
            if( ! f.exists() ) {
                Log.i(LOG_TAG, "Installing built-in syzygy tablebase: " + filename);
                InputStream is = context.getResources().openRawResource(resourceId);
                try {
                    FileOutputStream os = context.openFileOutput(tmp.getName(), Context.MODE_PRIVATE);
                    try {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        while ((bytesRead = is.read(buffer)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        os.flush();
                        os.close();
                    }
                } finally {
                    is.close();
                }
                // renameTo reports failure by returning false, so that case is turned into an
                // exception and the catch block removes the temp file.
                if( ! tmp.renameTo(f) ) {
                    throw new IOException("Unable to rename " + tmp.getPath());
                }
            } else {
                Log.i(LOG_TAG, "Syzygy tablebase exists: " + f.getPath());
            }
            return f.getPath();
        } catch( Exception ex ) {
            Log.w(LOG_TAG, "Unable to copy built-in syzygy tablebase to internal storage. Filename: " + filename + " Path: " + f.getPath(), ex);
            tmp.delete();
        }
        return null;
    }

    static private TablebaseConfig loadConfig(Context context) {
        TablebaseConfig config = null;
        try {
            File f = context.getFileStreamPath(TABLEBASE_CONFIG_FILE);
            if( f.exists() && f.canRead() ) {
                Log.i(LOG_TAG, "Loading syzygy tablebases config...");
                Log.i(LOG_TAG, String.format("Path: %s", f.getPath()));
                // Reads the whole file line by line into one string, adding the newlines back,
                // before parsing it as JSON.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.openFileInput(TABLEBASE_CONFIG_FILE)));
                try {
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while((line = bufferedReader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                    JSONObject json = new JSONObject(builder.toString());
                    // A config that the TablebaseConfig constructor rejects is logged and leaves
                    // config null; JSON syntax errors from the JSONObject constructor fall through
                    // to the outer catch instead.
                    try {
                        config = new TablebaseConfig(json);
                    } catch( Exception ex ) {
                        Log.e(LOG_TAG, "Unable to load syzygy tablebases config", ex);
                    }
                    Log.i(LOG_TAG, String.format("Loaded syzygy tablebases config"));
                } finally {
                    bufferedReader.close();
                }
            } else {
                Log.w(LOG_TAG, "No syzygy tablebases config file found.");
            }
        } catch( Exception ex ) {
            Log.e(LOG_TAG, "Unable to load syzygy tablebases config file.", ex);
        }
        return config;
    }

    static private void saveConfig(Context context, TablebaseConfig config) {
        try {
            File f = context.getFileStreamPath(TABLEBASE_CONFIG_FILE);
            Log.i(LOG_TAG, "Saving syzygy tablebases config...");
            Log.i(LOG_TAG, String.format("Path: %s", f.getPath()));
            // Overwrites any existing config file with the JSON form, indented by 2.
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(TABLEBASE_CONFIG_FILE, Context.MODE_PRIVATE)));
            try {
                bufferedWriter.write(config.toJson().toString(2));
            } finally {
                bufferedWriter.close();
            }
        } catch( Exception ex ) {
            // Unlike loadConfig, failures here are rethrown to the caller instead of being
            // swallowed.
            throw new RuntimeException("Unable to save syzygy tablebases config.", ex);
        }
    }
}
