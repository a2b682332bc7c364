package com.calvelix.chess.utils;

import com.calvelix.chess.R.drawable;
import com.calvelix.chess.R.raw;
import com.calvelix.chess.R.string;

/**
 * Each constant selects how the board squares are painted. COLORMAP paints them in the colours of
 * the selected colour scheme; the others draw one light and one dark square bitmap.
 */
public enum BoardTheme {
    COLORMAP,
    MARBLE_01,
    WOOD_01;

    public boolean usesBitmaps() {
        return this != COLORMAP;
    }

    /**
     * Raw image of a light square, or 0 for COLORMAP.
     */
    public int getLightResource() {
        switch (this) {
            case MARBLE_01:
                return raw.board_light_marble_01;
            case WOOD_01:
                return raw.board_light_wood_01;
            default:
                return 0;
        }
    }

    /**
     * Raw image of a dark square, or 0 for COLORMAP.
     */
    public int getDarkResource() {
        switch (this) {
            case MARBLE_01:
                return raw.board_dark_marble_01;
            case WOOD_01:
                return raw.board_dark_wood_01;
            default:
                return 0;
        }
    }

    /**
     * Returns a string resource id for the theme's display name.
     */
    public int getName() {
        switch (this) {
            case MARBLE_01:
                return string.board_theme_name_marble_01;
            case WOOD_01:
                return string.board_theme_name_wood_01;
            default:
                return string.board_theme_name_colormap;
        }
    }

    /**
     * Returns the drawable that previews the theme.
     */
    public int getImageRes() {
        switch (this) {
            case MARBLE_01:
                return drawable.board_theme_marble_01;
            case WOOD_01:
                return drawable.board_theme_wood_01;
            default:
                return drawable.board_theme_colormap;
        }
    }
}
