/*
 * Pairs a level number with its display label, which is either given directly or built from the
 * level and its range.
 */
package com.calvelix.chess.adapter;

import android.content.Context;

import com.calvelix.chess.R;

public class LevelItem {

    private int level;
    private String label;

    public LevelItem(Context context, int level, int min, int max){
        // The min check comes first, so when min equals max the single level is labelled easiest.
        // For the range 1 to 10, level 10 gets the hardest text in parentheses and level 5 reads
        // just "5".
        if(level==min) {
            this.label = String.format("%d (%s)", level, context.getString(R.string.dialog_new_local_game_easiest));

        }else if(level==max){
            this.label = String.format("%d (%s)", level, context.getString(R.string.dialog_new_local_game_hardest));

        }else {
            this.label = Integer.toString(level);
        }
        this.level = level;
    }

    public LevelItem(int level, String label){
        this.level = level;
        this.label = label;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }
}
