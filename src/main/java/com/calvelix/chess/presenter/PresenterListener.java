/*
 * Game listener a presenter registers on its games; it forwards an event to the presenter's
 * onGameEvent only when the source is, by reference, the game the presenter currently holds,
 * dropping events from any other game.
 */
package com.calvelix.chess.presenter;

import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.GameEvent;
import com.calvelix.chess.game2.GameListener;

/****************************************************************************
* Class listening to game events selectively for the active game ONLY                        *
****************************************************************************/
class PresenterListener implements GameListener {
   final BasePresenter presenter;
   PresenterListener(BasePresenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public void onGameEvent(AbstractChessGame game, GameEvent event, Object arg1, Object arg2) {
      if(game == presenter.game) {
         presenter.onGameEvent(event, arg1, arg2);
      }
   }
}
