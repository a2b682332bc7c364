/*
 * Single-method callback that performs one action with no arguments or result.
 */
package com.calvelix.chess;

public interface Action {
    void perform();
}
