/*
 * Callback receiving an identified change with up to two accompanying values.
 */
package com.calvelix.chess.viewmodel;

public interface ValueListener {
    void onValueChanged(String id, Object obj1, Object obj2);
}
