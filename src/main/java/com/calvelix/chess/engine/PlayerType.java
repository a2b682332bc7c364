/*
 * Identifies the two game sides and the six analysis slots, and gives each a fixed index, a packed
 * ARGB color int and an Android drawable for its icon. isPlayer and isAnalyser sort a type into
 * one of the two groups, and fromName turns a stored constant name back into a type.
 */
package com.calvelix.chess.engine;

import com.calvelix.chess.R;

public enum PlayerType {

    /**
     * Colors repeat: QUICK_ANALYSER and FULL_ANALYSER_1 are both green, and HINT_PROVIDER and
     * FULL_ANALYSER_4 are both magenta.
     */
    WHITE_PLAYER(0, 0xffffffff, R.drawable.circle_white),
    BLACK_PLAYER(1, 0xff000000, R.drawable.circle_black),
    HINT_PROVIDER(2, 0xffff00ff, R.drawable.circle_magenta),
    QUICK_ANALYSER(3, 0xff00ff00, R.drawable.circle_green),
    FULL_ANALYSER_1(4, 0xff00ff00, R.drawable.circle_green),
    FULL_ANALYSER_2(5, 0xffff0000, R.drawable.circle_red),
    FULL_ANALYSER_3(6, 0xff0000ff, R.drawable.circle_blue),
    FULL_ANALYSER_4(7, 0xffff00ff, R.drawable.circle_magenta);

    private int index;
    private int color;
    private int iconRes;

    PlayerType(int index, int color, int iconRes) {
        this.index = index;
        this.color = color;
        this.iconRes = iconRes;
    }

    public int getIndex() {
        return index;
    }

    public int getColor() {
        return color;
    }

    public int getIconRes() {
        return iconRes;
    }

    public static boolean isPlayer(PlayerType type) {
        return (type == WHITE_PLAYER) || (type == BLACK_PLAYER);
    }

    /**
     * Covers every constant except the two players, so for any non-null type exactly one of
     * isPlayer and isAnalyser is true; null makes both false.
     */
    public static boolean isAnalyser(PlayerType type) {
        return (type == HINT_PROVIDER) ||
               (type == QUICK_ANALYSER) ||
               (type == FULL_ANALYSER_1) || (type == FULL_ANALYSER_2) || (type == FULL_ANALYSER_3) || (type == FULL_ANALYSER_4);
    }

    /**
     * The match is exact and case-sensitive, so "white_player" gives null. An unknown or null name
     * also returns null rather than throwing as valueOf would.
     */
    public static PlayerType fromName (String name) {
        for (PlayerType type : values()) {
            if (type.name().equals(name)) return type;
        }

        return null;
    }
}
