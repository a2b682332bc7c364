/*
 * Holds every setting of one tournament: its name, the participating engine entries, mode and
 * level, round count, adjudication thresholds, time control, search limits, endgame-table use and
 * an optional PGN path. A config can be built field by field, or restored from a Bundle or a
 * JSONObject through load. It is written back with toBundle or toJson under the same key names, so
 * it round-trips through either form. Engine entries are nested: each one is stored through its
 * own toBundle or toJson and rebuilt as an EngineEntryImpl with this config's Context.
 */
package com.calvelix.chess.tournament;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentConfigImpl implements TournamentConfig {
    /**
     * Passed to every EngineEntryImpl built while reading engines, since those entries need it to
     * resolve engine and book paths.
     */
    private Context context;
    private String name;
    private List<EngineEntry> engines;
    private TournamentMode mode;
    private TournamentLevel level;
    private int rounds;
    private int adjudicateLossScore;
    private int adjudicateDrawMoves;
    private boolean ponder;
    private int initialTimeMin;
    private int incrementTimeSec;
    private int maxDepth;
    private int maxNodes;
    private int maxThinkTime;
    private boolean useEndGameTables;
    private String pgnFilePath;

    /**
     * Leaves every field at its default and serves only as the first step of the public
     * constructors, which then fill the fields.
     */
    private TournamentConfigImpl(Context context) {
        this.context = context;
    }

    public TournamentConfigImpl(Context context, Bundle bundle) {
        this(context);
        load(bundle);
    }

    public TournamentConfigImpl(Context context, JSONObject jsonObject) throws JSONException {
        this(context);
        load(jsonObject);
    }

    public TournamentConfigImpl(Context context, String name, Collection<EngineEntry> entries,
                                TournamentMode mode, TournamentLevel level, int rounds, int adjudicateLossScore,
                                int adjudicateDrawMoves, boolean ponder, int initialTimeMin, int incrementTimeSec,
                                int maxDepth, int maxNodes, int maxThinkTime, boolean useEndGameTables,
                                String pgnFilePath) {
        this(context);
        this.name = name;
        // Copying the caller's collection keeps later changes to it out of this config; a null
        // collection throws NullPointerException.
        this.engines = new ArrayList<>(entries);
        this.mode = mode;
        this.level = level;
        this.rounds = rounds;
        this.adjudicateLossScore = adjudicateLossScore;
        this.adjudicateDrawMoves = adjudicateDrawMoves;
        this.ponder = ponder;
        this.initialTimeMin = initialTimeMin;
        this.incrementTimeSec = incrementTimeSec;
        this.maxDepth = maxDepth;
        this.maxNodes = maxNodes;
        this.maxThinkTime = maxThinkTime;
        this.useEndGameTables = useEndGameTables;
        this.pgnFilePath = pgnFilePath;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Collection<EngineEntry> getEngines() {
        // Returns a fresh list on each call, so callers cannot change the engine list held here.
        return new ArrayList<>(engines);
    }

    @Override
    public boolean containsEngine(EngineEntry engineEntry) {
        // Relies on EngineEntry equality, which for EngineEntryImpl compares name, engine, book
        // and difficulty, so an entry with the same engine but another difficulty is not found.
        return engines.contains(engineEntry);
    }

    @Override
    public TournamentMode getMode() {
        return mode;
    }

    @Override
    public TournamentLevel getLevel() {
        return level;
    }

    @Override
    public int getRounds() {
        return rounds;
    }

    @Override
    public int getAdjudicateLossScore() {
        return adjudicateLossScore;
    }

    @Override
    public int getAdjudicateDrawMoves() {
        return adjudicateDrawMoves;
    }

    @Override
    public boolean isPonder() {
        return ponder;
    }

    @Override
    public int getInitialTimeMin() {
        return initialTimeMin;
    }

    @Override
    public int getIncrementTimeSec() {
        return incrementTimeSec;
    }

    @Override
    public int getMaxDepth() {
        return maxDepth;
    }

    @Override
    public int getMaxNodes() {
        return maxNodes;
    }

    @Override
    public int getMaxThinkTime() {
        return maxThinkTime;
    }

    @Override
    public boolean isUseEndGameTables() {
        return useEndGameTables;
    }

    @Override
    public String getPgnFilePath() {
        return pgnFilePath;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TournamentConfigImpl other = (TournamentConfigImpl) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    /**
     * Missing Bundle keys read as defaults: 0 for ints, false for booleans and null for strings,
     * and a missing engineCount gives an empty engine list.
     */
    public void load(Bundle bundle) {
        name = bundle.getString("name");
        readEngines(bundle);
        // A missing or unknown mode or level name makes Enum.valueOf throw, so a Bundle without
        // these keys cannot be loaded.
        mode = TournamentMode.valueOf(bundle.getString("mode"));
        level = TournamentLevel.valueOf(bundle.getString("level"));
        rounds = bundle.getInt("rounds");
        adjudicateLossScore = bundle.getInt("adjudicateLossScore");
        adjudicateDrawMoves = bundle.getInt("adjudicateDrawMoves");
        ponder = bundle.getBoolean("ponder");
        initialTimeMin = bundle.getInt("initialTimeMin");
        incrementTimeSec = bundle.getInt("incrementTimeSec");
        maxDepth = bundle.getInt("maxDepth");
        maxNodes = bundle.getInt("maxNodes");
        maxThinkTime = bundle.getInt("maxThinkTime");
        useEndGameTables = bundle.getBoolean("useEndGameTables");
        // toBundle always writes this key, possibly with null, and in either case getString yields
        // null when there is no path.
        pgnFilePath = bundle.containsKey("pgnFilePath") ? bundle.getString("pgnFilePath") : null;
    }

    /**
     * Unlike the Bundle loader, this one requires every key except pgnFilePath; a missing key
     * makes its getter throw JSONException.
     */
    public void load(JSONObject jsonObject) throws JSONException {
        name = jsonObject.getString("name");
        readEngines(jsonObject);
        mode = TournamentMode.valueOf(jsonObject.getString("mode"));
        level = TournamentLevel.valueOf(jsonObject.getString("level"));
        rounds = jsonObject.getInt("rounds");
        adjudicateLossScore = jsonObject.getInt("adjudicateLossScore");
        adjudicateDrawMoves = jsonObject.getInt("adjudicateDrawMoves");
        ponder = jsonObject.getBoolean("ponder");
        initialTimeMin = jsonObject.getInt("initialTimeMin");
        incrementTimeSec = jsonObject.getInt("incrementTimeSec");
        maxDepth = jsonObject.getInt("maxDepth");
        maxNodes = jsonObject.getInt("maxNodes");
        maxThinkTime = jsonObject.getInt("maxThinkTime");
        useEndGameTables = jsonObject.getBoolean("useEndGameTables");
        pgnFilePath = jsonObject.has("pgnFilePath") ? jsonObject.getString("pgnFilePath") : null;
    }

    @Override
    public Bundle toBundle() {
        Bundle result = new Bundle();
        result.putString("name", name);
        // Engines are stored under numbered keys plus a count rather than as a single list value.
        writeEngines(result);
        result.putString("mode", mode.name());
        result.putString("level", level.name());
        result.putInt("rounds", rounds);
        result.putInt("adjudicateLossScore", adjudicateLossScore);
        result.putInt("adjudicateDrawMoves", adjudicateDrawMoves);
        result.putBoolean("ponder", ponder);
        result.putInt("initialTimeMin", initialTimeMin);
        result.putInt("incrementTimeSec", incrementTimeSec);
        result.putInt("maxDepth", maxDepth);
        result.putInt("maxNodes", maxNodes);
        result.putInt("maxThinkTime", maxThinkTime);
        result.putBoolean("useEndGameTables", useEndGameTables);
        result.putString("pgnFilePath", pgnFilePath);
        return result;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("name", name);
        writeEngines(result);
        result.put("mode", mode.name());
        result.put("level", level.name());
        result.put("rounds", rounds);
        result.put("adjudicateLossScore", adjudicateLossScore);
        result.put("adjudicateDrawMoves", adjudicateDrawMoves);
        result.put("ponder", ponder);
        result.put("initialTimeMin", initialTimeMin);
        result.put("incrementTimeSec", incrementTimeSec);
        result.put("maxDepth", maxDepth);
        result.put("maxNodes", maxNodes);
        result.put("maxThinkTime", maxThinkTime);
        result.put("useEndGameTables", useEndGameTables);
        // JSONObject.put with a null value removes the key, so a null path is simply absent, and
        // the loader's has() check turns it back into null.
        result.put("pgnFilePath", pgnFilePath);
        return result;
    }

    /**
     * Reads engineCount nested Bundles stored under engine_0, engine_1 and so on; with engineCount
     * 2 it builds one EngineEntryImpl from engine_0 and one from engine_1, keeping their order.
     */
    private void readEngines(Bundle bundle) {
        int engineCount = bundle.getInt("engineCount");
        engines = new ArrayList<>();
        for (int i = 0; i < engineCount; i++) {
            EngineEntry engine = new EngineEntryImpl(context,
                    bundle.getBundle(String.format("engine_%d", i)));
            engines.add(engine);
        }
    }

    private void readEngines(JSONObject jsonObject) throws JSONException {
        engines = new ArrayList<>();
        // getJSONArray throws JSONException when the engines key is missing or does not hold an
        // array.
        JSONArray jsonArray = jsonObject.getJSONArray("engines");
        for (int i = 0; i < jsonArray.length(); i++) {
            EngineEntry engine = new EngineEntryImpl(context, jsonArray.getJSONObject(i));
            engines.add(engine);
        }
    }

    private void writeEngines(Bundle bundle) {
        // The count tells readEngines how many numbered keys to read; for example, three engines
        // give engineCount 3 and keys engine_0 to engine_2.
        bundle.putInt("engineCount", engines.size());
        // i advances once per entry, so the keys run without gaps from 0, matching the loop in
        // readEngines.
        int i = 0;
        for (EngineEntry engine : engines) {
            String name = String.format("engine_%d", i);
            bundle.putBundle(name, engine.toBundle());
            i++;
        }
    }

    private void writeEngines(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // The array follows the list's order, so readEngines restores the engines in the same
        // order.
        for (EngineEntry engine : engines) {
            JSONObject jsonObj = engine.toJson();
            jsonArray.put(jsonObj);
        }
        jsonObject.put("engines", jsonArray);
    }
}
