/*
 * Shows the game status panel: player clocks with turn, check and score, captured pieces, material
 * balance and opening name, all fed by a GameStatusPresenter set through setTimerModel. While the
 * fragment is resumed it listens to the presenter. onResume pushes every value and visibility flag
 * through refresh, and onPropertyChanged re-reads only the group named by the property. Each
 * update returns early when the fragment is not added, and does nothing when the presenter or its
 * target view is null, so a layout that lacks one of these views still works.
 */
package com.calvelix.chess.fragments.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.canvas.CanvasChessMaterialScoreView;
import com.calvelix.chess.canvas.CanvasChessPieceCaptureView;
import com.calvelix.chess.canvas.CanvasChessTimerView;
import com.calvelix.chess.viewmodel.PropertyListener;
import com.calvelix.chess.presenter.GameStatusPresenter;

public class GameTimerFragment extends Fragment implements PropertyListener {
    /**
     * Null until setTimerModel is called; it is only registered as a listener on a resume after
     * that.
     */
    private GameStatusPresenter timerModel;

    private CanvasChessTimerView timerView;
    private CanvasChessPieceCaptureView pieceCaptureView;
    private CanvasChessMaterialScoreView materialScoreView;
    private TextView openingNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_timer, container, false);

        // Any of these lookups may return null; every update method checks its view before using
        // it.
        timerView = view.findViewById(R.id.game_timer);
        pieceCaptureView = view.findViewById(R.id.game_timer_piece_capture);
        materialScoreView = view.findViewById(R.id.game_timer_material_score);
        openingNameView = view.findViewById(R.id.game_timer_opening_name);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered before refresh so no change is missed between the full
        // refresh and later callbacks.
        if (timerModel != null) {
            timerModel.addStateListener(this);
            refresh();
        }
    }

    @Override
    public void onPause() {
        // Unregistering before the superclass call stops updates while the fragment is paused.
        if (timerModel != null) {
            timerModel.removeStateListener(this);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only view references are dropped here; the presenter is kept so a recreated view is
        // refilled on the next resume.
        timerView = null;
        pieceCaptureView = null;
        materialScoreView = null;
        openingNameView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setTimerModel(GameStatusPresenter timerModel) {
        this.timerModel = timerModel;
    }

    /**
     * The only path that sets all eleven groups; onPropertyChanged touches just one group per
     * call.
     */
    private void refresh() {
        updateCurrentPlayer();
        updatePlayerTimes();
        updateColorInCheck();
        updateScores();
        updateMaterialScore();
        updateCaptures();
        updateOpeningName();
        updateTimerVisible();
        updateMaterialScoreVisible();
        updatePieceCaptureVisible();
        updateOpeningNameVisible();
    }

    private void updateCurrentPlayer() {
        if (isAdded() == false) {
            return;
        }

        if (timerModel != null && timerView != null) {
            timerView.setTurn(timerModel.getCurrentPlayerType(), timerModel.getCurrentColor());
        }
    }

    private void updatePlayerTimes() {
        if (isAdded() == false) {
            return;
        }

        if (timerModel != null && timerView != null) {
            // All six values go to the timer view in one call, so a single "playerTimes" change
            // redraws both players' current and total times together.
            timerView.setTimes(
                timerModel.getWhitePlayer(),
                timerModel.getBlackPlayer(),
                timerModel.getCurrentWhiteTime(),
                timerModel.getCurrentBlackTime(),
                timerModel.getTotalWhiteTime(),
                timerModel.getTotalBlackTime()
            );
        }
    }

    private void updateColorInCheck() {
        if (isAdded() == false) {
            return;
        }

        if (timerModel != null && timerView != null) {
            timerView.setColorInCheck(timerModel.getColorInCheck());
        }
    }

    private void updateScores() {
        if (isAdded() == false) {
            return;
        }

        if (timerModel != null && timerView != null) {
            timerView.setScore(timerModel.getWhiteScore(), timerModel.getBlackScore());
        }
    }

    private void updateMaterialScore() {
        if (isAdded() == false) {
            return;
        }

        if (timerModel != null && materialScoreView != null) {
            materialScoreView.setScore(timerModel.getMaterialScore());
        }
    }

    private void updateCaptures() {
        if (isAdded() == false) {
            return;
        }

        if (timerModel != null && pieceCaptureView != null) {
            pieceCaptureView.setPieces(
                timerModel.getWhiteCaptures(),
                timerModel.getBlackCaptures()
            );
        }
    }

    private void updateOpeningName() {
        if (isAdded() == false) {
            return;
        }

        if (timerModel != null && openingNameView != null) {
            openingNameView.setText(timerModel.getOpeningName());
        }
    }

    private void updateTimerVisible() {
        if (isAdded() == false) {
            return;
        }

        if (timerModel != null && timerView != null) {
            // The "timerVisible" property is driven by isPlayerTimesVisible; GONE frees the
            // timer's layout space.
            timerView.setVisibility((timerModel.isPlayerTimesVisible()) ? View.VISIBLE : View.GONE);
        }
    }

    private void updateMaterialScoreVisible() {
        if (isAdded() == false) {
            return;
        }

        if (timerModel != null && materialScoreView != null) {
            materialScoreView.setVisibility((timerModel.isMaterialScoreVisible()) ? View.VISIBLE : View.GONE);
        }
    }

    private void updatePieceCaptureVisible() {
        if (isAdded() == false) {
            return;
        }

        if (timerModel != null && pieceCaptureView != null) {
            pieceCaptureView.setVisibility((timerModel.isPieceCaptureVisible()) ? View.VISIBLE : View.GONE);
        }
    }

    private void updateOpeningNameVisible() {
        if (isAdded() == false) {
            return;
        }

        if (timerModel != null && openingNameView != null) {
            openingNameView.setVisibility((timerModel.isOpeningNameVisible()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPropertyChanged(String propertyName) {
        if (isAdded() == false) {
            return;
        }

        // These names must match the strings the presenter fires exactly; any other name is
        // ignored, and a null name makes the String switch throw.
        switch (propertyName) {
            case "currentPlayer": updateCurrentPlayer(); break;

            case "playerTimes": updatePlayerTimes(); break;
            case "colorInCheck": updateColorInCheck(); break;

            case "scores": updateScores(); break;
            case "materialScore": updateMaterialScore(); break;
            case "captures": updateCaptures(); break;

            case "openingName": updateOpeningName(); break;

            case "timerVisible": updateTimerVisible(); break;
            case "materialScoreVisible": updateMaterialScoreVisible(); break;
            case "pieceCaptureVisible": updatePieceCaptureVisible(); break;
            case "openingNameVisible": updateOpeningNameVisible(); break;
        }
    }
}
