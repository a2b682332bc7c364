/*
 * Keeps the app's registry of chess engines and a pool of running engine instances. Definitions
 * are read from a JSON file in private app storage and cached after entries whose files are gone
 * are pruned. The file is rewritten whenever an install, edit, reset or delete changes the
 * definitions, and each write clears the cache so the next read reloads it. Install paths copy a
 * binary into app storage, mark it executable, start it once to confirm it reaches idle, and
 * record the config it reports. Callers take engines with acquireEngine and hand them back with
 * releaseEngine, which moves them between a busy list and per-config idle stacks that a background
 * task trims every 15 seconds. One shared native engine, guarded by nativeLock, backs the built-in
 * engine and the endgame-table queries.
 */
package com.calvelix.chess.engine;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.engine.config.EngineSource;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.provider.ContentEndpoint;
import com.calvelix.chess.provider.EngineCatalog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class EngineManager {

    private static final String LOG_TAG = "ChessEngines";

    /**
     * Guards creation and teardown of the shared native engine and every endgame-table call; the
     * same object is also passed to each HawkChessEngine built in createEngine.
     */
    private static final Object nativeLock = new Object();
    /**
     * Created by startEngineManager on the calling thread and handed to built-in engines; it stays
     * null until startEngineManager has run.
     */
    private static Handler handler;
    /**
     * Released engines waiting for reuse, one stack per definition. acquireEngine and
     * evictIdleEngines remove a key once its stack is empty, and every lookup depends on
     * EngineConfig equality.
     */
    private static Map<EngineConfig, Stack<EngineSearch>> idleEngines = new HashMap<>();
    /**
     * Wrappers handed out by acquireEngine and not yet released.
     */
    private static List<EngineSearch> busyEngines = new ArrayList<>();
    /**
     * Pruned definitions cached by getCachedDefinitions; null means the file must be read again,
     * which saveDefinitions forces after every write.
     */
    private static List<EngineConfig> engineDefinitions;
    /**
     * Periodic eviction task and its single-thread scheduler, replaced by startEngineManager and
     * stopped by shutdown.
     */
    private static ScheduledFuture<?> pollTask;
    private static ScheduledExecutorService scheduler;
    /**
     * Created lazily by getNativeEngine and destroyed by shutdown.
     */
    private static NativeChessEngine nativeEngine;


    /**
     * Reads UCI engine definitions from the JSON file.
     */
    private static List<EngineConfig> loadDefinitions(Context context) {

        // Starts empty and is returned as is when the file is missing, unreadable or not a JSON
        // array, so callers always get a list and never null.
        List<EngineConfig> engines = new ArrayList<>();

        try {

            // getFileStreamPath and openFileInput name the same file in the app's private files
            // directory.
            File f = context.getFileStreamPath("engine_definitions.json");
            if (f.exists() && f.canRead()) {

                Log.i(LOG_TAG, "Loading engine definitions...");
                Log.i(LOG_TAG, String.format("Path: %s", f.getPath()));

                BufferedReader r = new BufferedReader(new InputStreamReader(context.openFileInput("engine_definitions.json")));

                try {

                    StringBuilder b = new StringBuilder();
                    String line;

                    // The whole file is read before parsing because JSONArray needs the complete
                    // text.
                    while ((line = r.readLine()) != null) {
                        b.append(line);
                        b.append("\n");
                    }

                    JSONArray arr = new JSONArray(b.toString());

                    // Each entry is parsed on its own, so one bad definition is logged and skipped
                    // while the rest still load.
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            engines.add(new EngineConfig(arr.getJSONObject(i)));
                        } catch (Exception e) {
                            AnalyticsTracker.logError(LOG_TAG, "Unable to load engine definition", e);
                        }
                    }

                    Log.i(LOG_TAG, String.format("Loaded %d engine definitions", engines.size()));

                } finally {
                    r.close();
                }

            } else {
                Log.w(LOG_TAG, "No engine definition file found.");
            }

        } catch (Exception e) {
            AnalyticsTracker.logError(LOG_TAG, "Unable to load engine definitions", e);
        }

        return engines;
    }

    private static List<EngineConfig> getCachedDefinitions(Context context) {
        // pruneDefinitions may save and so reset the cache to null, but that happens before this
        // assignment, which then stores the pruned list.
        if (engineDefinitions == null)
            engineDefinitions = pruneDefinitions(context, loadDefinitions(context), true);
        return engineDefinitions;
    }

    /**
     * Keeps the built-in marker entry unconditionally and any other entry whose file exists and is
     * both readable and writable. A dropped entry, or a file check that throws, marks the list
     * modified, and with save set a modified list is written back. Callers that save right
     * afterwards pass false.
     */
    private static List<EngineConfig> pruneDefinitions(Context context, List<EngineConfig> definitions, boolean save) {
        List<EngineConfig> prunedDefinitions = new ArrayList<>();
        boolean modified = false;
        for (EngineConfig config : definitions) {
            if (config.getPath().equals("__K_CHESS_ENGINE_BUILT_IN__")) {
                prunedDefinitions.add(config);
            } else {
                File f = new File(config.getPath());
                try {
                    if (f.exists() && f.canRead() && f.canWrite())
                        prunedDefinitions.add(config);
                    else
                        modified = true;
                } catch (Exception ignored) {
                    modified = true;
                }
            }
        }
        if (modified && save)
            saveDefinitions(context, prunedDefinitions);
        return prunedDefinitions;
    }

    /**
     * Saves UCI engine definitions to the JSON file.
     */
    private static void saveDefinitions(Context context, List<EngineConfig> engines) {
        // Overwrites the whole file with the list indented by 2 spaces. Any failure, including a
        // config that fails toJson, becomes a RuntimeException for the caller.
        try {
            File f = context.getFileStreamPath("engine_definitions.json");
            Log.i(LOG_TAG, String.format("Saving %d engine definitions...", engines.size()));
            Log.i(LOG_TAG, String.format("Path: %s", f.getPath()));
            BufferedWriter w = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("engine_definitions.json", Context.MODE_PRIVATE)));
            try {
                JSONArray arr = new JSONArray();
                int i = 0;
                for (EngineConfig engine : engines)
                    arr.put(i++, engine.toJson());
                w.write(arr.toString(2));
            } finally {
                w.close();
            }
            // The cache is cleared only after a successful write, so the next getCachedDefinitions
            // reloads and prunes from disk.
            engineDefinitions = null;
        } catch (Exception e) {
            throw new RuntimeException("Unable to save engine definitions.", e);
        }
    }

    /**
     * Streams the source into fileName in the app files directory in 1024-byte chunks and closes
     * both streams even when a read or write fails. path must be the full path of that same file
     * because the chmod step uses it; callers build it with getFileStreamPath(fileName).
     */
    private static void copyEngineBinary(Context context, InputStream inputStream, String path, String fileName) throws IOException {
        try {
            FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                int nRead;
                byte[] data = new byte[1024];
                while ((nRead = inputStream.read(data)) != -1)
                    fout.write(data, 0, nRead);
            } finally {
                fout.flush();
                fout.close();
            }
        } finally {
            inputStream.close();
        }

        // Set the appropriate permissions for the engine file.
        if (!makeExecutable(context, path))
            Log.w(LOG_TAG, String.format("Unable to apply appropriate permissions to UCI engine. Internal Path: %s", path));
    }

    /**
     * Returns true only when a writable file existed and delete was called; the result of delete
     * itself is not checked.
     */
    private static boolean deleteEngineFile(String path) {
        File f = new File(path);
        if (f.exists() && f.canWrite()) {
            f.delete();
            return true;
        }
        return false;
    }

    /**
     * Runs the chmod system command on the specified file path.
     */
    private static boolean makeExecutable(Context context, String path) {
        try {
            // Mode 755 gives the owner read, write and execute and everyone else read and execute.
            // waitFor blocks until chmod exits, only exit code 0 counts as success, and a launch
            // failure or an interrupt surfaces as a RuntimeException.
            Process process = Runtime.getRuntime().exec(new String[]{"/system/bin/chmod", "755", path});
            int exitCode = process.waitFor();
            return exitCode == 0;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static ChessEngine createEngine(EngineConfig config) {
        // The marker path selects the in-process engine, which shares the native engine,
        // nativeLock and handler; any other path gets a UciProcessChessEngine built from the
        // config alone.
        if (config.getPath().equals("__K_CHESS_ENGINE_BUILT_IN__"))
            return new HawkChessEngine(config, getNativeEngine(), nativeLock, handler);
        else
            return new UciProcessChessEngine(config);
    }


    /**
     * Gets an engine definition from its path.
     */
    public static synchronized EngineConfig findDefinition(Context context, String packageName) {
        // Scans the sorted list for an exact path match and returns the first hit, or null.
        for (EngineConfig config : listDefinitions(context))
            if (config.getPath().equals(packageName))
                return config;
        return null;
    }

    /**
     * Lists loaded UCI engine definitions.
     */
    public static synchronized List<EngineConfig> listDefinitions(final Context context) {
        // Copies the cache so that sorting never reorders it. The preferred engine sorts first and
        // the rest sort by friendly name; for example, with preferred B among A, B and C, the
        // result is B, A, C.
        List<EngineConfig> list = new ArrayList<>(getCachedDefinitions(context));
        final EngineConfig preferred = getPreferredEngine(context);
        Collections.sort(list, (lhs, rhs) -> {
            if (preferred != null && lhs.equals(preferred))
                return -1;
            if (preferred != null && rhs.equals(preferred))
                return 1;
            return lhs.getFriendlyName().compareTo(rhs.getFriendlyName());
        });
        return list;
    }

    /**
     * Installs the built-in engine, if required.
     */
    public static synchronized EngineConfig installBuiltInEngine(Context context, int version, boolean update) {
        // The marker stands in for both the internal and the external path, so no file is copied;
        // registerDefinition only probes and records the engine.
        return registerDefinition(context, "__K_CHESS_ENGINE_BUILT_IN__", "__K_CHESS_ENGINE_BUILT_IN__", EngineSource.BUILT_IN, version, update);
    }

    /**
     * Installs a UCI engine by copying an embedded resource to the internal application directory.
     */
    public static synchronized EngineConfig installEmbeddedEngine(Context context, int inputResourceId, String outputFileName, int resourceVersion, boolean reinstall) {
        try {
            boolean performInstall = true;
            String path;
            File outputFile = context.getFileStreamPath(outputFileName);
            path = outputFile.getPath();

            // Check to see if the engine binary installation should proceed.
            if (!outputFile.exists() || !outputFile.canWrite())
                // The file does not exist. Install the engine binary.
                performInstall = true;
            else if (reinstall) {
                Log.i(LOG_TAG, "Engine file already exists...deleting existing file.");
                outputFile.delete();
                performInstall = true;
            } else {
                // The file exists, so skip the installation step.
                Log.i(LOG_TAG, "Engine file already exists...skipping installation.");
                performInstall = false;
            }

            // Copy the engine binary.
            if (performInstall)
                copyEngineBinary(context, context.getResources().openRawResource(inputResourceId), path, outputFileName);
            // reinstall is passed through, so without it an engine already registered under this
            // path and source is returned without being started, while a first-time registration
            // still probes the binary.
            return registerDefinition(context, path, path, EngineSource.EMBEDDED_RESOURCE, resourceVersion, reinstall);
        } catch (Exception e) {
            // Any failure, including a failed probe that has already deleted the copied file, is
            // rethrown with the resource id.
            throw new RuntimeException(String.format("Unable to copy UCI engine to internal storage. Resource id: %d", inputResourceId), e);
        }
    }

    /**
     * Installs a UCI engine by copying the specified external engine to the internal application
     * directory.
     */
    public static synchronized EngineConfig installEngineFile(Context context, String externalPath, EngineSource source, int resourceVersion, boolean reinstall) {
        try {
            File inputEngineFile = new File(externalPath);
            // Only an existing, readable regular file is installed; otherwise the method returns
            // null without touching storage.
            if (inputEngineFile.exists() && inputEngineFile.canRead() && inputEngineFile.isFile()) {

                boolean performInstall = true;
                String path;
                // The internal copy keeps the external file name, so two sources with the same
                // file name share one internal file.
                String fileName = inputEngineFile.getName();

                File outputFile = context.getFileStreamPath(fileName);
                path = outputFile.getPath();

                // Check to see if the engine binary installation should proceed.
                if (!outputFile.exists() || !outputFile.canWrite())
                    // The file does not exist. Install the engine binary.
                    performInstall = true;
                else if (reinstall) {
                    Log.i(LOG_TAG, "Engine file already exists...deleting existing file.");
                    outputFile.delete();
                    performInstall = true;
                } else {
                    // The file exists, so skip the installation step.
                    Log.i(LOG_TAG, "Engine file already exists...skipping installation.");
                    performInstall = false;
                }

                // Copy the engine binary.
                if (performInstall)
                    copyEngineBinary(context, new FileInputStream(inputEngineFile), path, fileName);

                // performInstall is passed as the reinstall flag, so a freshly copied binary is
                // always probed and recorded again, while a skipped copy reuses a matching
                // registration.
                return registerDefinition(context, path, externalPath, source, resourceVersion, performInstall);
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(String.format("Unable to copy UCI engine to internal storage. External Path: %s", externalPath), e);
        }
    }

    /**
     * Installs a UCI engine by copying an engine offered through an open-exchange content provider
     * to the internal application directory.
     */
    public static synchronized EngineConfig installOpenExchangeEngine(Context context, ContentEndpoint endpoint, boolean reinstall) {
        try {

            boolean performInstall = true;
            String path;
            String fileName = endpoint.getPath();

            File outputFile = context.getFileStreamPath(fileName);
            path = outputFile.getPath();

            // Looked up before the file checks so the stored version can be compared with the
            // endpoint's. For example, stored version 3 and endpoint version 4 cause a delete and
            // a fresh copy, while equal versions skip the copy.
            EngineConfig engineConfig = findDefinitionBySource(context, path, EngineSource.OPEN_EXCHANGE);

            // Check to see if the engine binary installation should proceed.
            if (!outputFile.exists() || !outputFile.canWrite())
                // The file does not exist. Install the engine binary.
                performInstall = true;
            else if (reinstall) {
                Log.i(LOG_TAG, "Engine file already exists...deleting existing file.");
                outputFile.delete();
                performInstall = true;
            } else if (engineConfig != null && engineConfig.getVersion() < endpoint.getVersion()) {
                Log.i(LOG_TAG, "Engine file already exists and is an old version...deleting existing file.");
                outputFile.delete();
                performInstall = true;
            } else {
                // The file exists, so skip the installation step.
                Log.i(LOG_TAG, "Engine file already exists...skipping installation.");
                performInstall = false;
            }

            // Copy the engine binary.
            if (performInstall)
                copyEngineBinary(context, context.getContentResolver().openInputStream(endpoint.getUri()), path, fileName);

            // The URI path is recorded as the external path and the endpoint version as the
            // definition version.
            return registerDefinition(context, path, endpoint.getUri().getPath(), EngineSource.OPEN_EXCHANGE, endpoint.getVersion(), performInstall);

        } catch (Exception e) {
            throw new RuntimeException(String.format("Unable to copy UCI engine to internal storage. URI: %s", endpoint.getUri()), e);
        }
    }

    private static EngineConfig findDefinitionBySource(Context context, String path, EngineSource source) {
        // Matches on both internal path and source, the same key that registerDefinition uses to
        // find an existing registration.
        for (EngineConfig config : listDefinitions(context))
            if (config.getPath().equals(path) && config.getSource() == source)
                return config;
        return null;
    }

    private static EngineConfig registerDefinition(Context context, String path, String externalPath, EngineSource source, int resourceVersion, boolean reinstall) {
        // Returns an existing registration for the same path and source unless reinstall is set.
        // Otherwise it starts a probe engine, waits up to 3000 ms for it to report idle, stamps
        // the reported config with source and version, and saves the list. The probe is always
        // destroyed, and any RuntimeException on the way deletes the internal file before being
        // rethrown. The list is a sorted copy of the cache, so adding to it leaves the cache
        // untouched until saveDefinitions writes it in this sorted order.
        List<EngineConfig> definitions = listDefinitions(context);

        if (path == null)
            throw new RuntimeException(String.format("Unable to copy the engine file to internal storage. External path: %s", externalPath));

        // Determine whether the engine is already registered.
        try {
            EngineConfig engineConfig = null;
            for (EngineConfig config : definitions) {
                if (config.getPath().equals(path) && config.getSource() == source) {
                    engineConfig = config;
                    break;
                }
            }

            if (engineConfig != null && !reinstall) {
                Log.i(LOG_TAG, "Engine already installed. Name: " + engineConfig.getName());
                return engineConfig;
            }

            // Make sure the engine can be executed.
            ChessEngine engine = createEngine(engineConfig != null ? engineConfig : new EngineConfig(path));

            engine.start2(context);
            EngineConfig installedConfig;
            try {
                try {
                    // A timeout throws; an interrupt is swallowed, and the isIdle check below
                    // decides instead.
                    if (!engine.waitForIdle(3000L))
                        throw new RuntimeException(String.format("Engine failed to initialise. Source path: %s Internal Path: %s", externalPath, path));
                } catch (InterruptedException ignored) {
                }
                if (engine.isIdle()) {
                    installedConfig = engine.getConfig();
                    installedConfig.setSource(source);
                    installedConfig.setVersion(resourceVersion);
                    Log.i(LOG_TAG, String.format("Successfully installed new engine. Name: %s Source: %s Version: %d", installedConfig.getName(), installedConfig.getSource(), installedConfig.getVersion()));
                    try {
                        Log.i(LOG_TAG, installedConfig.toJson().toString(2));
                    } catch (JSONException e) {
                        AnalyticsTracker.logError(LOG_TAG, "Unable to convert engine definition to JSON", e);
                    }
                    // When the engine hands back the existing entry, that entry has been updated
                    // in place and is not added a second time.
                    if (installedConfig != engineConfig)
                        definitions.add(installedConfig);
                    saveDefinitions(context, definitions);
                } else
                    throw new RuntimeException(String.format("Unable to initialise engine. Source path: %s Internal Path: %s", externalPath, path));
            } finally {
                // Runs on success as well, so registration never leaves a probe engine running.
                engine.destroy();
            }
            return installedConfig;
        } catch (RuntimeException e) {

            // Catches only RuntimeException, which covers the wrapped failures above; the file is
            // removed so a binary that failed to start is not kept.
            Log.i(LOG_TAG, String.format("Unable to execute engine...deleting internal file. Path: %s", path));

            try {
                deleteEngineFile(path);
            } catch (RuntimeException e2) {
                AnalyticsTracker.logError(LOG_TAG, "Unable to remove engine...giving up!", e2);
            }
            throw e;
        }
    }

    public static synchronized EngineConfig getPreferredEngine(Context context) {
        // Compares each cached definition with a config built from the stored preference string.
        // When none is stored or none matches, the first cached definition in file order is
        // returned, or null if there are none.
        List<EngineConfig> engines = new ArrayList<>(getCachedDefinitions(context));
        String packageName = PrefsHelper.getString2(context, R.string.pref_engine_preferred, null);
        if (packageName != null) {
            EngineConfig preferredEngine = new EngineConfig(packageName);
            for (EngineConfig definedEngine : engines) {
                if (definedEngine.equals(preferredEngine))
                    return definedEngine;
            }
        }
        return engines.size() > 0 ? engines.get(0) : null;
    }

    /**
     * Deletes an engine definition.
     */
    public static synchronized boolean deleteEngine(Context context, EngineConfig config) {
        // Proceeds only when the engine's file existed and was writable; otherwise no definition
        // changes and false is returned. Definitions are reloaded from disk rather than taken from
        // the cache, and the last entry with the same path is removed.
        if (deleteEngineFile(config.getPath())) {

            // Load the stored engine definitions.
            List<EngineConfig> definitions = loadDefinitions(context);

            // Get the engine definition.
            EngineConfig match = null;
            for (EngineConfig definition : definitions)
                if (definition.getPath().equals(config.getPath()))
                    match = definition;
            if (match != null)
                definitions.remove(match);

            saveDefinitions(context, definitions);
            return true;
        }
        return false;
    }

    /**
     * Acquires a UCI engine for use. An idle engine with the requested definition is reused if one
     * is available; otherwise a new engine is created.
     */
    public static synchronized EngineSearch acquireEngine(Context context, EngineConfig config, String label) {

        // Get the engine definition.
        EngineConfig match = null;
        // Resolves the caller's config to the cached definition equal to it, so the pool and the
        // BUSY wrapper use the stored instance; an unknown config yields null.
        for (EngineConfig definition : listDefinitions(context))
            if (definition.equals(config)) {
                match = definition;
                break;
            }

        if (match != null) {

            // Do we have any previously idled engines with this config.?
            ChessEngine engine = null;
            Stack<EngineSearch> engines;
            if (idleEngines.containsKey(match)) {

                // Pops the most recently released engine and drops the stack once it is emptied,
                // so no empty stack stays keyed.
                engines = idleEngines.get(match);

                // Get next available engine.
                if (!engines.isEmpty())
                    engine = engines.pop().getEngine();

                // Clean up
                if (engines.isEmpty())
                    idleEngines.remove(match);
            }

            // Create a new engine if necessary.
            if (engine == null) {
                // start2 is called here only for new engines; a pooled engine was started when it
                // was first created on this path.
                engine = createEngine(match);
                engine.start2(context);
                Log.i(LOG_TAG, String.format("Created new engine: %s", engine.getConfig().getName()));
            }

            // Each acquisition gets a fresh BUSY wrapper carrying the caller's label, and
            // releaseEngine accepts only this same wrapper.
            EngineSearch es = new EngineSearch(EngineState2.BUSY, engine, label);
            busyEngines.add(es);
            Log.i(LOG_TAG, String.format("Engine acquired: %s ==> %s", engine.getConfig().getName(), label));
            return es;

        } else
            return null;
    }

    /**
     * Returns every busy and idle wrapper whose engine uses the matching definition, busy ones
     * first; an unknown config yields an empty list.
     */
    public static synchronized List<EngineSearch> getSessions(Context context, EngineConfig config) {

        // Get the engine definition.
        EngineConfig match = null;
        for (EngineConfig definition : listDefinitions(context))
            if (definition.equals(config)) {
                match = definition;
                break;
            }

        List<EngineSearch> output = new ArrayList<>();
        if (match != null) {
            for (EngineSearch search : busyEngines)
                if (search.getConfig().equals(match))
                    output.add(search);
            if (idleEngines.containsKey(match))
                for (EngineSearch search : idleEngines.get(match))
                    output.add(search);
        }
        return output;
    }

    /**
     * Updates an existing engine definition.
     */
    public static synchronized boolean saveEngine(Context context, EngineConfig config) {

        // Load the stored engine definitions.
        List<EngineConfig> definitions = loadDefinitions(context);

        // Get the original engine definition.
        EngineConfig match = null;
        for (EngineConfig definition : definitions)
            if (definition.equals(config)) {
                match = definition;
                break;
            }

        if (match != null) {

            // Update the friendly name.
            match.setFriendlyName(config.getFriendlyName());

            // Update the options.
            match.updateOptions(config.getOptions());

            // Pruning skips its own save because the pruned list is saved right here, and that
            // save also clears the cache.
            saveDefinitions(context, pruneDefinitions(context, definitions, false));

            // Update idle engines
            if (idleEngines.containsKey(match))
                for (EngineSearch search : idleEngines.get(match))
                    search.getEngine().setConfig(match);

            // update busy engines
            for (EngineSearch search : busyEngines)
                if (search.getConfig().equals(match))
                    search.getEngine().setConfig(match);

            return true;
        } else
            return false;
    }

    /**
     * Restores an engine definition back to its defaults.
     */
    public static synchronized boolean resetEngine(Context context, EngineConfig config) {

        // Load the stored engine definitions.
        List<EngineConfig> definitions = loadDefinitions(context);

        // Get the original engine definition.
        EngineConfig match = null;
        for (EngineConfig definition : definitions)
            if (definition.equals(config)) {
                match = definition;
                break;
            }

        if (match != null) {

            // A null friendly name and reset options return the entry to its defaults; saving and
            // updating live engines then follow the same steps as saveEngine.
            match.setFriendlyName(null);
            match.resetOptions();

            saveDefinitions(context, pruneDefinitions(context, definitions, false));

            // Update idle engines
            if (idleEngines.containsKey(match))
                for (EngineSearch search : idleEngines.get(match))
                    search.getEngine().setConfig(match);

            // update busy engines
            for (EngineSearch search : busyEngines)
                if (search.getConfig().equals(match))
                    search.getEngine().setConfig(match);

            return true;
        } else
            return false;
    }

    /**
     * Releases a UCI engine for later use.
     */
    public static synchronized void releaseEngine(Context context, EngineSearch search) {
        // Wrappers that are not currently busy are ignored, so releasing the same wrapper twice
        // has no effect.
        if (busyEngines.contains(search)) {
            EngineConfig config = search.getConfig();
            busyEngines.remove(search);
            if (!idleEngines.containsKey(config))
                idleEngines.put(config, new Stack<>());
            // A new IDLE wrapper is pushed instead of the busy one, and evictIdleEngines reads the
            // age of this new wrapper.
            idleEngines.get(config).push(new EngineSearch(EngineState2.IDLE, search.getEngine()));
            Log.i(LOG_TAG, String.format("Engine released: %s <== %s", search.getEngine().getConfig().getName(), search.getLabel()));
        }
    }

    public static synchronized void startEngineManager(Context context) {

        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. It is set before any built-in engine is created below.
        handler = new Handler();

        // Determine any timed out engines
        if (scheduler != null)
            scheduler.shutdown();
        scheduler = Executors.newScheduledThreadPool(1);
        // Eviction runs every 15 seconds, first after 15 seconds, on the scheduler thread.
        pollTask = scheduler.scheduleAtFixedRate(() -> evictIdleEngines(context), 15, 15, TimeUnit.SECONDS);

        // Registration runs built-in, then embedded, then open-exchange. Failures in the last two
        // are logged, while a failure in the built-in step propagates to the caller.
        installBuiltInEngine(context, 0, false);

        // Install the embedded Stockfish engine
        registerStockfish(context);

        registerOpenExchangeEngines(context);
    }

    private static void registerStockfish(Context context) {
        try {
            String abi = Build.CPU_ABI;
            // Only arm64-v8a and armeabi-v7a get an embedded binary; any other ABI installs
            // nothing here.
            if (abi.equals("arm64-v8a"))
                installEmbeddedEngine(context, R.raw.stockfish_9_arm64v8, "Stockfish-9-arm64v8", 0, false);
            else if (abi.equals("armeabi-v7a"))
                installEmbeddedEngine(context, R.raw.stockfish_9_armv7, "Stockfish-9-armv7", 0, false);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Unable to register Stockfish engine.", e);
            AnalyticsTracker.logError(LOG_TAG, "Unable to register Stockfish engine.", e);
        }
    }

    private static void registerOpenExchangeEngines(Context context) {
        try {
            EngineCatalog ec = new EngineCatalog(context);
            // Each endpoint is installed on its own so one failure does not stop the rest; the
            // outer catch covers failures reading the catalog itself.
            for (ContentEndpoint endpoint : ec.getEndpoints()) {
                try {
                    installOpenExchangeEngine(context, endpoint, false);
                } catch (Exception e) {
                    String msg = String.format("Unable to register open-exchange engine: %s", endpoint.getLabel());
                    Log.w(LOG_TAG, msg, e);
                    AnalyticsTracker.logError(LOG_TAG, msg, e);
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Unable to register any open-exchange engines.", e);
            AnalyticsTracker.logError(LOG_TAG, "Unable to register any open-exchange engines.", e);
        }
    }

    public static NativeChessEngine getNativeEngine() {
        // Creates and initializes the shared native engine on first use under nativeLock; callers
        // already holding nativeLock can call this because Java monitors are reentrant.
        synchronized (nativeLock) {
            if (nativeEngine == null) {
                nativeEngine = new NativeChessEngine();
                nativeEngine.initialize();
            }
        }
        return nativeEngine;
    }

    private static synchronized void evictIdleEngines(Context context) {

        // Runs on the scheduler thread but synchronizes on the class like the public methods, so
        // it never interleaves with acquire or release. With 15-second ticks, a wrapper is
        // destroyed at the first tick after it reports more than 120 elapsed seconds, so at most
        // about 15 seconds late.
        final long AGE_LIMIT = 120;

        // Attempt to remove idle definitions
        List<EngineConfig> purgeList = new ArrayList<>();

        for (EngineConfig config : idleEngines.keySet()) {

            // Cache engines to remove
            List<EngineSearch> removeList = new ArrayList<>();
            List<EngineSearch> engines = idleEngines.get(config);

            // Evaluate all engines in stack for timeout.
            for (EngineSearch search : engines)
                if (search.getElapsedSeconds() > AGE_LIMIT)
                    removeList.add(search);

            // Remove old engines.
            for (EngineSearch search : removeList) {
                search.getEngine().destroy();
                engines.remove(search);
                Log.i(LOG_TAG, String.format("Idle engine destroyed: %s", search.getConfig().getName()));
            }

            // If the engine stack is completely empty, add the definition to the purge list.
            if (engines.isEmpty())
                purgeList.add(config);
        }

        // Remove any empty engine stacks.
        for (EngineConfig engineConfig : purgeList)
            idleEngines.remove(engineConfig);
    }

    /**
     * Shuts down the UCI engine manager.
     */
    public static synchronized void shutdown() {

        // An eviction already in progress holds the class lock, so it finishes before this body
        // runs; cancel(false) only stops later runs.
        if (pollTask != null)
            pollTask.cancel(false);
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }

        // Shutdown idle engines.
        for (EngineConfig config : idleEngines.keySet()) {
            List<EngineSearch> engines = idleEngines.get(config);
            for (EngineSearch search : idleEngines.get(config)) {
                search.getEngine().destroy();
                Log.i(LOG_TAG, String.format("Idle engine destroyed: %s", search.getConfig().getName()));
            }
            engines.clear();
        }
        idleEngines.clear();

        // Shutdown active engines.
        for (EngineSearch search : busyEngines) {
            search.getEngine().destroy();
            Log.i(LOG_TAG, String.format("Busy engine destroyed: %s", search.getConfig().getName()));
        }
        busyEngines.clear();

        // Shutdown native engine;
        synchronized (nativeLock) {
            // The native engine is destroyed after the built-in engines that use it, and a later
            // getNativeEngine call creates a new one.
            if (nativeEngine != null) {
                nativeEngine.destroy();
                nativeEngine = null;
            }
        }
    }

    public static Side getEngineColor(final Context context) {
        // The default value is "none"; the stored value is upper-cased with the default locale
        // before Side.fromName resolves it.
        String color = PrefsHelper.getString2(context, R.string.pref_engine_color, "none");
        return Side.fromName(color.toUpperCase(Locale.getDefault()));
    }

    public static void setEngineColor(final Context context, Side engineColor) {
        PrefsHelper.putString(context, R.string.pref_engine_color, engineColor.getName());
    }

    //region Gaviota endgame tables
    public static boolean initGaviotaTable(String[] paths, int cacheSize, int pieceCount) {
        synchronized (nativeLock) {
            // Each Gaviota call holds nativeLock, the lock also given to built-in engines, so
            // table work is serialized with every other holder of that lock.
            return getNativeEngine().initializeGaviotaTable(paths, cacheSize, pieceCount);
        }
    }

    public static int getGaviotaAvailability2() {
        synchronized (nativeLock) {
            return getNativeEngine().getGaviotaAvailability();
        }
    }

    public static EndGameTableResult[] getGaviotaResultsByFen(String fen, String dtmCode) {
        synchronized (nativeLock) {
            return getNativeEngine().getGaviotaResultsUsingFen(fen, dtmCode);
        }
    }

    public static EndGameTableResult[] getGaviotaResultsByMoves(String ogFen, String dtmCode, String[] moves) {
        synchronized (nativeLock) {
            return getNativeEngine().getGaviotaResultsUsingMoves(ogFen, dtmCode, moves);
        }
    }
    //endregion

    //region Syzygy endgame tables
    public static boolean initSyzygyTable(String[] paths) {
        synchronized (nativeLock) {
            // Syzygy calls take the same nativeLock as the Gaviota calls, so calls of both table
            // types are serialized on the shared native engine.
            return getNativeEngine().initializeSyzygyTable(paths);
        }
    }

    public static int getSyzygyAvailability2() {
        synchronized (nativeLock) {
            return getNativeEngine().getSyzygyAvailability();
        }
    }

    public static EndGameTableResult[] getSyzygyResultsByFen(String fen, String dtmCode) {
        synchronized (nativeLock) {
            return getNativeEngine().getSyzygyResultsUsingFen(fen, dtmCode);
        }
    }

    public static EndGameTableResult[] getSyzygyResultsByMoves(String ogFen, String dtmCode, String[] moves) {
        synchronized (nativeLock) {
            return getNativeEngine().getSyzygyResultsUsingMoves(ogFen, dtmCode, moves);
        }
    }
    //endregion
}
