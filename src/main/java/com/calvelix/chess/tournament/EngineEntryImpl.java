/*
 * Holds one tournament participant: a display name, an engine definition, an optional opening book
 * and a difficulty. An entry is rebuilt from a Bundle or a JSONObject through load, which uses the
 * Context to turn the stored engine and book paths back into objects. It is written out again with
 * toBundle or toJson under the same keys. Equality and the hash cover the name, engine, book and
 * difficulty, but not the Context.
 */
package com.calvelix.chess.tournament;

import android.content.Context;
import android.os.Bundle;

import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.openingbook.OpeningBook;
import com.calvelix.chess.openingbook.OpeningBooks;

import org.json.JSONException;
import org.json.JSONObject;

public class EngineEntryImpl implements EngineEntry {
    private EngineConfig executable;
    private OpeningBook openingBook;
    private String name;
    private int difficulty;
    /**
     * Kept only so that load can resolve engine and book paths; it is never serialized or
     * compared.
     */
    private Context context;

    private EngineEntryImpl(Context context) {
        // An entry built from a name and an engine alone keeps -1 as its difficulty; load
        // overwrites this value.
        this.difficulty = -1;
        this.context = context;
    }

    public EngineEntryImpl(Context context, Bundle bundle) {
        this(context);
        load(bundle);
    }

    public EngineEntryImpl(Context context, JSONObject jsonObject) throws JSONException {
        this(context);
        load(jsonObject);
    }

    public EngineEntryImpl(Context context, String name, EngineConfig executable) {
        this(context);
        this.name = name;
        this.executable = executable;
    }

    public EngineEntryImpl(Context context, String name, EngineConfig executable,
                           OpeningBook openingBook) {
        this(context, name, executable);
        this.openingBook = openingBook;
    }

    public EngineEntryImpl(Context context, String name, EngineConfig executable,
                           OpeningBook openingBook, int difficulty) {
        this(context, name, executable, openingBook);
        this.difficulty = difficulty;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public EngineConfig getExecutable() {
        return executable;
    }

    @Override
    public OpeningBook getOpeningBook() {
        return openingBook;
    }

    @Override
    public int getDifficulty() {
        return difficulty;
    }

    public void load(Bundle bundle) {
        name = bundle.getString("name");
        // If the stored engine path resolves to nothing, load falls back to the preferred engine
        // so the entry still gets an engine.
        executable = EngineManager.findDefinition(context, bundle.getString("executableFilePath"));
        if (executable == null) {
            executable = EngineManager.getPreferredEngine(context);
        }
        // The book key is written only when a book is set, so an absent key leaves openingBook
        // null.
        if (bundle.containsKey("openingBookFilePath")) {
            openingBook = OpeningBooks.findBookByPath(context,
                    bundle.getString("openingBookFilePath"));
        }
        // Bundle.getInt yields 0 when the key is absent, whereas the JSON loader's getInt throws
        // JSONException instead.
        difficulty = bundle.getInt("difficulty");
    }

    public void load(JSONObject jsonObject) throws JSONException {
        name = jsonObject.getString("name");
        executable = EngineManager.findDefinition(context,
                jsonObject.getString("executableFilePath"));
        if (executable == null) {
            executable = EngineManager.getPreferredEngine(context);
        }
        if (jsonObject.has("openingBookFilePath")) {
            openingBook = OpeningBooks.findBookByPath(context,
                    jsonObject.getString("openingBookFilePath"));
        }
        difficulty = jsonObject.getInt("difficulty");
    }

    @Override
    public Bundle toBundle() {
        Bundle result = new Bundle();
        result.putString("name", name);
        // executable must be non-null here; its path is the value load later hands to
        // findDefinition.
        result.putString("executableFilePath", executable.getPath());
        if (openingBook != null) {
            result.putString("openingBookFilePath", openingBook.getFileName());
        }
        result.putInt("difficulty", difficulty);
        return result;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("name", name);
        result.put("executableFilePath", executable.getPath());
        if (openingBook != null) {
            result.put("openingBookFilePath", openingBook.getFileName());
        }
        result.put("difficulty", difficulty);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EngineEntryImpl that = (EngineEntryImpl) o;

        if (difficulty != that.difficulty) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        // executable is used without a null check, so equals and hashCode expect every entry to
        // have an engine.
        if (!executable.equals(that.executable)) return false;
        return openingBook != null ? openingBook.equals(that.openingBook) :
                that.openingBook == null;

    }

    @Override
    public int hashCode() {
        int result = executable.hashCode();
        result = 31 * result + (openingBook != null ? openingBook.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + difficulty;
        return result;
    }
}
