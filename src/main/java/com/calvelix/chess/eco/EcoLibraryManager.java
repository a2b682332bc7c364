package com.calvelix.chess.eco;

import android.content.Context;
import android.util.Log;

import com.calvelix.chess.R;
import com.calvelix.chess.game.Move;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds one library for the whole process. Every method is static synchronized, so loading and
 * lookups never overlap.
 */
public class EcoLibraryManager {

    private static final String TAG = "ECOLibraryManager";
    private static EcoLibrary library;

    /**
     * Loads the ECO library.
     * @param context The application context.
     */
    public synchronized static void loadLibrary(Context context) {

        try {

            InputStream input = context
                    .getResources()
                    .openRawResource(R.raw.eco_data);

            // The stream is closed even when parsing fails.
            try {
                parseLibrary(context, input);
            }finally {
                input.close();
            }
        }
        catch (final IOException e) {
            // Parse failures are caught and logged inside parseLibrary. Only errors from closing
            // the stream reach this handler.
            Log.e(TAG, "Unable to open ECO file", e);
        }
    }

    /**
     * Parses the ECO library.
     * @param context The application context.
     * @param input An input stream to read a JSON definition from.
     */
    private synchronized static void parseLibrary(Context context, InputStream input) {

        long startTime = System.currentTimeMillis();

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(input));

            try {

                StringBuilder json = new StringBuilder();
                String line;

                // JSONObject parses from a string, so the whole resource is read into memory
                // first. readLine strips line endings, so one is added back after each line.
                while ((line = reader.readLine()) != null)
                    json.append(line).append("\n");

                // On any failure this assignment is skipped. library keeps its previous value, or
                // stays null if it was never loaded.
                library = new EcoLibrary(new JSONObject(json.toString()));

                Log.i(TAG, String.format(
                        "Parsed ECO library with %d variations in %d ms",
                        library.getVariationCount(),
                        System.currentTimeMillis() - startTime));
            }
            finally {
                reader.close();
            }
        }
        catch (final Exception e) {

            Log.e(TAG, "Unable to load ECO library: " + e.getMessage(), e);
        }
    }

    /**
     * Finds the ECO position matching the specified moves.
     * @param moves The list of moves to get the opening info for.
     * @return The found position, or null if the manager hasn't loaded the ECO database.
     */
    public synchronized static ECOPosition findPosition(List<Move> moves) {

        // Stays null until loadLibrary has succeeded.
        ECOPosition result = null;

        long startTime = System.currentTimeMillis();

        try {

            if (library != null)
                result = library.findPosition(moves);
        }
        finally {
            // The timing is logged even if the lookup throws.
            Log.i(TAG, String.format(
                    "Resolved ECO position in %d ms",
                    System.currentTimeMillis() - startTime));
        }

        return result;
    }
}
