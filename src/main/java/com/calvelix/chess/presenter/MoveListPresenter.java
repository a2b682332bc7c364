/*
 * Builds a move list in SAN from the game's current and undone moves, starting at the game's move
 * number. isMovesVisible returns false, so isVisible is false too. A game change announces
 * "movesVisible", "visible" and "moves", and APPLIED_MOVES_CHANGED announces only "moves".
 */
package com.calvelix.chess.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.MoveText;
import com.calvelix.chess.game2.GameEvent;

public class MoveListPresenter extends BasePresenter {
    public MoveListPresenter(Activity activity) {
        super(activity);
    }

    public boolean isVisible() {
        return isMovesVisible();
    }

    /**
     * Returns null when no game is loaded; otherwise current and undone moves are both converted
     * to SAN strings before the list is built.
     */
    public MoveText getMoveList() {
        return game != null ? MoveNotation.buildMoveList(game.getMoveNumber(),
                MoveNotation.toSanStrings(game.getCurrentMoves()),
                MoveNotation.toSanStrings(game.getUndoneMoves()), false) : null;
    }

    @Override
    protected void onGameChanged() {
        super.onGameChanged();
        notifyPropertyChanged("movesVisible");
        notifyPropertyChanged("visible");
        notifyPropertyChanged("moves");
    }

    @Override
    protected void onGameEvent(GameEvent event, Object arg0, Object arg1) {
        switch (event) {
            case APPLIED_MOVES_CHANGED:
                notifyPropertyChanged("moves");
                break;
        }
    }

    @Override
    public Bundle saveState() {
        return super.saveState();
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);
    }

    public boolean isMovesVisible() {
        return false;
    }
}
