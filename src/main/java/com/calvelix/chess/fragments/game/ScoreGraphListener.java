/*
 * Forwards a position picked on the score graph to the AnalysisFragment's presenter as its current
 * position. The presenter is read on every call, so picks made while none is set are dropped.
 */
package com.calvelix.chess.fragments.game;

import com.calvelix.chess.canvas.CanvasChessScoreGraphView;

class ScoreGraphListener implements CanvasChessScoreGraphView.CanvasChessScoreGraphViewListener {
    final AnalysisFragment analysisFragment;

    ScoreGraphListener(AnalysisFragment analysisFragment) {
        this.analysisFragment = analysisFragment;
    }

    @Override
    public void onPositionSelected(int position) {
        if (analysisFragment.analysisModel != null) {
            analysisFragment.analysisModel.setCurrentPosition(position);
        }
    }

}
