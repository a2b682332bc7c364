package com.calvelix.chess.canvas;

import android.view.SurfaceHolder;

/**
 * Forwards surface callbacks to a {@link CanvasChessBoardView}.
 */
class BoardSurfaceCallback implements SurfaceHolder.Callback {
    /**
     * Each callback passes its arguments unchanged to the method of the same name on this view.
     * The class adds no logic of its own.
     */
    final CanvasChessBoardView boardView;

    BoardSurfaceCallback(CanvasChessBoardView boardViewInstance) {
        this.boardView = boardViewInstance;
    }

    /*
     * Callback invoked when the surface is destroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boardView.surfaceDestroyed(holder);
    }

    /*
     * Callback invoked when the surface has been created.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        boardView.surfaceCreated(holder);
    }

    /*
     * Callback invoked when the surface dimensions change.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height)
    {
        boardView.surfaceChanged(holder, format, width, height);
    }
}
