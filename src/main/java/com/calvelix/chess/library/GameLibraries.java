package com.calvelix.chess.library;

import android.content.Context;
import android.util.Log;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.pgn.AnnotatedGame;
import com.calvelix.chess.pgn.PgnGame;
import com.calvelix.chess.pgn.PgnParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Static registry of PGN game libraries stored in game_libraries.json in app-private storage,
 * with the current library, the game list of that library and the current game in it.
 */
public class GameLibraries {

    private static final String logTag = "ChessGameLibraries";
    private static final String LIBRARIES_FILE = "game_libraries.json";

    private static List<GameLibraryDefinition> libraries;
    private static GameLibraryDefinition currentLibrary;
    /**
     * The summaries of the current library's games, or null until they are loaded.
     */
    private static List<PgnGame> currentGames;
    private static PgnGame currentGame;

    private static List<LibraryListener> listeners = new ArrayList<LibraryListener>();

    public synchronized static boolean addListener(LibraryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            return true;
        }

        return false;
    }

    public synchronized static boolean removeListener(LibraryListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
            return true;
        }

        return false;
    }

    /**
     * Read from the registry file once and cached, so the same instances are handed out again
     * (the current library is compared by identity).
     */
    public static Iterable<GameLibraryDefinition> loadLibraries(Context context) {
        return getDefinitions(context);
    }

    public static Iterable<GameLibraryDefinition> getDefinitions(Context context) {
        if (libraries == null) {
            libraries = readLibraries(context);
        }
        return libraries;
    }

    public static GameLibraryDefinition getCurrentLibrary() {
        return currentLibrary;
    }

    /**
     * A change drops the loaded game list and the current game.
     */
    public static synchronized void setCurrentLibrary(GameLibraryDefinition library) {
        if (currentLibrary != library) {
            currentLibrary = library;
            currentGames = null;
            currentGame = null;
            fireEvent(LibraryEvent.CURRENT_LIBRARY_CHANGED, currentLibrary);
        }
    }

    /**
     * A library for a file already registered replaces it. The new library becomes current.
     */
    public static void register(Context context, GameLibraryDefinition library) {
        List<GameLibraryDefinition> libraries = new ArrayList<>();
        for (GameLibraryDefinition def : getDefinitions(context)) {
            libraries.add(def);
        }
        libraries.remove(library);
        libraries.add(library);

        writeLibraries(context, libraries);

        fireEvent(LibraryEvent.LIBRARY_REGISTERED, library);
        setCurrentLibrary(library);
    }

    /**
     * When the removed library was current, the library that moves into its position becomes
     * current, or the one before it when it was the last. With deleteFile the PGN file is deleted
     * too.
     */
    public static void unregister(Context context, GameLibraryDefinition library, boolean deleteFile) {
        List<GameLibraryDefinition> libraries = new ArrayList<>();
        for (GameLibraryDefinition def : getDefinitions(context)) {
            libraries.add(def);
        }
        int curPos = libraries.indexOf(library);
        if (curPos == -1) {
            throw new RuntimeException("Unable to unregister game library. File not found.");
        }
        libraries.remove(curPos);

        writeLibraries(context, libraries);
        if (deleteFile) {
            new File(library.getFileName()).delete();
        }
        fireEvent(LibraryEvent.LIBRARY_UNREGISTERED, library);

        if (library.equals(currentLibrary)) {
            int next = Math.min(curPos, libraries.size() - 1);
            setCurrentLibrary(next >= 0 ? libraries.get(next) : null);
        }
    }

    public static synchronized boolean isCurrentGamesLoaded() {
        return currentGames != null;
    }

    /**
     * Indexes the current library's file. A list already loaded is kept unless force is set.
     * Called on a worker thread; parse errors are thrown to the caller.
     */
    public static void refreshCurrentGames(boolean force) throws Exception {
        GameLibraryDefinition library = getCurrentLibrary();
        if (library == null || (!force && isCurrentGamesLoaded())) {
            return;
        }
        List<PgnGame> games = PgnParser.parseSummaries(library.getFileName());
        synchronized (GameLibraries.class) {
            // A library chosen while the file was read keeps its own (unloaded) state.
            if (library == currentLibrary) {
                currentGames = games != null ? games : new ArrayList<PgnGame>();
            }
        }
    }

    public static synchronized Iterable<PgnGame> getCurrentGames() {
        return currentGames;
    }

    public static PgnGame getCurrentGame() {
        return currentGame;
    }

    public static void setCurrentGame(PgnGame game) {
        currentGame = game;
    }

    /**
     * Reads one game from the file: the summary holds its first (ply) and last (moveNumber) byte
     * offsets. Returns null when the text holds no game.
     */
    public static AnnotatedGame loadGame(String fileName, PgnGame game) throws Exception {
        RandomAccessFile file = new RandomAccessFile(fileName, "r");
        byte[] text;
        try {
            text = new byte[game.getMoveNumber() - game.getPly() + 1];
            file.seek(game.getPly());
            file.readFully(text);
        } finally {
            file.close();
        }
        List<AnnotatedGame> games = PgnParser.parseGames(new ByteArrayInputStream(text));
        return games != null && !games.isEmpty() ? games.get(0) : null;
    }

    /**
     * Never throws. A missing or unreadable file gives an empty list, and a single bad entry is
     * logged and skipped.
     */
    private static List<GameLibraryDefinition> readLibraries(Context context) {
        List<GameLibraryDefinition> libraries = new ArrayList<>();

        try {
            File file = context.getFileStreamPath(LIBRARIES_FILE);
            if (file.exists() && file.canRead()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(LIBRARIES_FILE)));
                try {
                    StringBuilder sb = new StringBuilder();
                    for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                        sb.append(s);
                        sb.append("\n");
                    }
                    JSONArray jsonLibraries = new JSONArray(sb.toString());
                    for (int i = 0; i < jsonLibraries.length(); i++) {
                        try {
                            libraries.add(new GameLibraryDefinition(jsonLibraries.getJSONObject(i)));
                        } catch (Exception ex) {
                            AnalyticsTracker.logError(logTag, "Unable to load game library", ex);
                        }
                    }
                    Log.i(logTag, String.format("Loaded %d game libraries", libraries.size()));
                } finally {
                    reader.close();
                }
            } else {
                Log.w(logTag, "No game library file found.");
            }
        } catch (Exception ex) {
            AnalyticsTracker.logError(logTag, "Unable to load game libraries", ex);
        }

        return libraries;
    }

    /**
     * Overwrites the whole file, then replaces the cache. Any failure is rethrown as a
     * RuntimeException.
     */
    private static void writeLibraries(Context context, List<GameLibraryDefinition> libraries) {
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(LIBRARIES_FILE, Context.MODE_PRIVATE)));
            try {
                JSONArray jsonLibraries = new JSONArray();
                for (GameLibraryDefinition library : libraries) {
                    jsonLibraries.put(library.toJson());
                }
                writer.write(jsonLibraries.toString(2));
            } finally {
                writer.close();
            }

            GameLibraries.libraries = libraries;

        } catch (Exception ex) {
            throw new RuntimeException("Unable to save game libraries.", ex);
        }
    }

    /**
     * Listeners run synchronously on the caller's thread while the class lock is held. arg2 is
     * always null here.
     */
    private synchronized static void fireEvent(LibraryEvent event, Object arg) {
        for (LibraryListener listener : listeners) {
            listener.onEvent(event, arg, null);
        }
    }
}
