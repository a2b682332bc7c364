/*
 * Wraps the game's move-navigation and playback controls for a view. Each can* query reports
 * whether a control is usable, and each action calls the game only when its matching query holds.
 * A missing game makes every control unavailable and hides the panel. Game replacement and game
 * events are turned into named property notifications, so observers refresh the panel's visibility
 * and the six control states.
 */
package com.calvelix.chess.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.calvelix.chess.game2.GameEvent;

public class PlaybackViewModel extends BasePresenter {

    public PlaybackViewModel(Activity activity) {
        super(activity);
    }

    /**
     * The panel is shown only once the game reports itself complete.
     */
    public boolean isVisible() {
        return game != null && game.isComplete();
    }

    public boolean canGotoFirstMove() {
        return game != null && game.canRewind();
    }

    public boolean canGotoPrevMove() {
        return game != null && game.canStepBack();
    }

    public boolean canPlay() {
        return game != null && game.canStartPlayback();
    }

    public boolean canPause() {
        return game != null && game.canStopPlayback();
    }

    public boolean canGotoNextMove() {
        return game != null && game.canAdvance();
    }

    public boolean canGotoLastMove() {
        return game != null && game.canFastForward();
    }

    /**
     * Each action repeats its enabling check, so a stale button press does nothing while the game
     * is absent or the action is unavailable.
     */
    public void gotoFirstMove() {
        if (game != null && game.canRewind()) {
            game.rewindAll();
        }
    }

    public void gotoPrevMove() {
        if (game != null && game.canStepBack()) {
            game.stepBack();
        }
    }

    public void play() {
        if (game != null && game.canStartPlayback()) {
            game.startPlayback();
        }
    }

    public void pause() {
        if (game != null && game.canStopPlayback()) {
            game.stopPlayback();
        }
    }

    public void gotoNextMove() {
        if (game != null && game.canAdvance()) {
            game.advance();
        }
    }

    public void gotoLastMove() {
        if (game != null && game.canFastForward()) {
            game.forwardAll();
        }
    }

    @Override
    protected void onGameChanged() {
        notifyPropertyChanged("visible");
        notifyActionsChanged();
    }

    /**
     * Events other than the two handled here are ignored.
     */
    @Override
    protected void onGameEvent(GameEvent event, Object arg1, Object arg2) {
        switch (event) {
            case GAME_STATE_CHANGED:
                notifyPropertyChanged("visible");
                break;
            case ACTIONS_CHANGED:
                notifyActionsChanged();
                break;
        }
    }

    /**
     * Sends one notification per control, using the query method names as property names, because
     * an action change can affect any of them.
     */
    private void notifyActionsChanged() {
        notifyPropertyChanged("canGotoFirstMove");
        notifyPropertyChanged("canGotoPrevMove");
        notifyPropertyChanged("canPlay");
        notifyPropertyChanged("canPause");
        notifyPropertyChanged("canGotoNextMove");
        notifyPropertyChanged("canGotoLastMove");
    }

    @Override
    public Bundle saveState() {
        return super.saveState();
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);
    }
}
