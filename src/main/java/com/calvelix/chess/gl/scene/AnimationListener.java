/*
 * MoveAnimator calls onStart when a move begins, onComplete when it ends.
 */
package com.calvelix.chess.gl.scene;

public interface AnimationListener
{
    public void onStart();
    public void onComplete();
}
