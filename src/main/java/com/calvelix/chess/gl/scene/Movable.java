/*
 * Lets MoveAnimator place any target by absolute position at every step.
 */
package com.calvelix.chess.gl.scene;

import com.calvelix.chess.math.Vector3;

public interface Movable
{
    public void translate(Vector3 pos);
}
