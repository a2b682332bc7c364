/*
 * Pairs an engine's player type with a display name and round-trips the pair through an Android
 * Bundle under the keys "role" and "name", storing the type as its enum constant name.
 */
package com.calvelix.chess.presenter;

import android.os.Bundle;

import com.calvelix.chess.engine.PlayerType;

/****************************************************************************
 * An entry in a list of game engines related to a PlayerType
 * Represents a selection.
 *
 ****************************************************************************/
public class EngineEntry {
    private PlayerType engine;
    private String name;

    public EngineEntry(PlayerType engine, String name) {
        this.engine = engine;
        this.name = name;
    }

    public EngineEntry(Bundle b) {
        restoreFromBundle(b);
    }

    public PlayerType getEngine() { return engine; }
    public String getName()  { return name; }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString("role", engine.name());
        b.putString("name", name);
        return b;
    }

    /**
     * Expects a bundle written by toBundle; Enum.valueOf throws if "role" is absent or names no
     * constant.
     */
    public void restoreFromBundle(Bundle b) {
        engine = PlayerType.valueOf(b.getString("role"));
        name = b.getString("name");
    }

}
