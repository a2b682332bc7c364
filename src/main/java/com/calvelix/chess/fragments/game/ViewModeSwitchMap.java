/*
 * Maps each RenderMode ordinal to a small case number, CANVAS to 1 and GL to 2, with any other
 * slot left at 0. Each entry is filled in its own try block, so a constant missing at run time
 * leaves its slot at 0 instead of failing class loading.
 */
package com.calvelix.chess.fragments.game;

import com.calvelix.chess.views.RenderMode;

// Switch table for the view modes, indexed by ordinal
abstract class ViewModeSwitchMap {
    static final int[] $SwitchMap$com$calvelix$chess$views$ViewMode = new int[RenderMode.values().length];

    static {
        try {
            $SwitchMap$com$calvelix$chess$views$ViewMode[RenderMode.CANVAS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$views$ViewMode[RenderMode.GL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
