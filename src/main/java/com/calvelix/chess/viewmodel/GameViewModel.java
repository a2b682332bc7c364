/*
 * Top-level view model that owns one ScreenPresenter and saves or restores it as a nested Bundle
 * under the key game.
 */
package com.calvelix.chess.viewmodel;

import android.app.Activity;
import android.os.Bundle;

import com.calvelix.chess.presenter.ScreenPresenter;

public class GameViewModel extends BaseViewModel {
    private ScreenPresenter gameModel;

    public GameViewModel(Activity activity) {
        super(activity);

        gameModel = new ScreenPresenter(activity);
    }

    public ScreenPresenter getGameModel() {
        return this.gameModel;
    }

    @Override
    public Bundle saveState() {
        Bundle state = super.saveState();
        state.putBundle("game", gameModel.saveState());

        return state;
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);
        // A state without the game entry passes null to the presenter.
        gameModel.restoreState(state.getBundle("game"));
    }
}
