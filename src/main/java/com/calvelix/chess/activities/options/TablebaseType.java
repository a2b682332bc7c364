/*
 * Endgame tablebase kinds as labeled sections; every type shares one title and differs only by its
 * category label.
 */
package com.calvelix.chess.activities.options;

import android.content.Context;

import com.calvelix.chess.R;

public enum TablebaseType implements LabeledSection{

    GAVIOTA(R.string.category_endgame_tablebase_gaviota),
    SYZYGY(R.string.category_endgame_tablebase_syzygy);

    private int labelRes;

    private TablebaseType(int labelRes) {
        this.labelRes = labelRes;
    }

    @Override
    public String category(Context context) {
        return context.getString(labelRes);
    }

    @Override
    public String title(Context context) {
        // Returns the same string for every type, so all tablebase types group under one title.
        return context.getString(R.string.category_endgame_tablesbases);
    }
}
