/*
 * Selects between two camera modes: a fixed position or view tracking.
 */
package com.calvelix.chess.gl;

public enum CameraMode {

    FIXED_POSITION,
    TRACK_VIEW
}
