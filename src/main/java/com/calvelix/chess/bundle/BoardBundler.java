/*
 * Declares a two-way conversion between saved games and Android bundles, plus a name that
 * identifies the conversion.
 */
package com.calvelix.chess.bundle;

import android.os.Bundle;

import com.calvelix.chess.game.SavedGame;

public interface BoardBundler {
    Bundle toBundle(SavedGame board);
    SavedGame fromBundle(Bundle bnd);
    String getName();
}
