package com.calvelix.chess.presenter;

import android.app.Activity;

import com.calvelix.chess.ChessEvent;
import com.calvelix.chess.ControllerListener;
import com.calvelix.chess.GameController;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.AnalysisChessGame;
import com.calvelix.chess.game2.GameEvent;
import com.calvelix.chess.game2.GameListener;
import com.calvelix.chess.game2.RemoteChessGame;
import com.calvelix.chess.viewmodel.BaseViewModel;
import com.google.common.base.Objects;

/**
 * Base presenter bound to a session. It tracks the session's active game
 * and forwards the events of that game to subclasses.
 */
public abstract class BasePresenter extends BaseViewModel {
    /**
     * game is derived from the session and changes only in updateGame.
     */
    protected GameController session;
    protected AbstractChessGame game;

    protected BasePresenter(Activity activity) {
        super(activity);
    }

    /** Set the active session for this presenter */
    public void setSession(GameController session) {
        // An equal session does nothing. Otherwise controllerListener is removed from the outgoing
        // session and added to the incoming one, then the game is
        // re-read.
        if(!Objects.equal(this.session, session)) {
            if(this.session != null) this.session.removeListener(controllerListener);
            this.session = session;
            if(this.session != null) this.session.addListener(controllerListener);
            updateGame();
        }
    }

    /*** Return true if the game controller is initialized (ready to play a game) **/
    protected boolean isSessionActive() {
        return session != null && session.hasActiveGame();
    }

    /*** Return the active game for the session **/
    protected AbstractChessGame getSessionGame() {
        return session != null ? session.getActiveGame() : null;
    }

    /*** Check if a remote game is being played **/
    protected boolean isLiveGame() {
        return game != null && game instanceof RemoteChessGame;
    }

    /*** Check if an analysis game is active */
    protected boolean isAnalysisGame() {
        return game != null && game instanceof AnalysisChessGame;
    }


    /*** Update the active game based on the session's active game **/
    protected void updateGame() {
        // A null session yields a null game, and onGameChanged still fires, so subclasses must
        // handle game being null.
        AbstractChessGame newGame = session != null ? session.getActiveGame() : null;
        if(!Objects.equal(game, newGame)) {
            // The listener moves from the old game to the new one before onGameChanged, so
            // subclasses see the new game and stop receiving the old game's events.
            if(game != null) game.removeListener(eventListener);
            game = newGame;
            if(game != null) game.addListener(eventListener);
            onGameChanged();
        }
    }

    /*************************************************************************
     *
     *                    Subclass Contract (Override)
     *
     ************************************************************************/
    /**
     * Called when the active game changed.
     */
    protected void onGameChanged() {}

    /**
     * Handle events of the active game
     * @param event the event received
     */
    protected void onGameEvent(GameEvent event, Object arg1, Object arg2) {}

    /**
     * Forwards session events to onSessionEvent.
     */
    private ControllerListener controllerListener = (controller, event, arg1, arg2) -> onSessionEvent(event, arg1, arg2);

    /**
     * Update the active game when the session's active game changed.
     */
    protected void onSessionEvent(ChessEvent event, Object arg1, Object arg2) {
        // Only ACTIVE_GAME_CHANGED is handled; an override must call super to keep game tracking
        // working.
        switch (event) {
            case ACTIVE_GAME_CHANGED:
                updateGame();
                break;
        }
    }

    /** Unique game listener instance used for removing listening*/
    private GameListener eventListener = new PresenterListener(this);
}
