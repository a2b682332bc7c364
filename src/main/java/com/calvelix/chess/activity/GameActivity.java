/*
 * Builds a ChessControllerImpl from an activity, a game view model, a game factory and server and
 * Facebook managers, always passing true as the last constructor argument; nothing else is added.
 */
package com.calvelix.chess.activity;

import android.app.Activity;

import com.calvelix.chess.ChessControllerImpl;
import com.calvelix.chess.facebook.FacebookManager;
import com.calvelix.chess.game2.GameFactory;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.viewmodel.GameViewModel;

public class GameActivity extends ChessControllerImpl {

    public GameActivity(Activity activity, GameViewModel gameViewer, GameFactory gameFactory, ChessServerManager chessServerManager, FacebookManager facebookManager) {
        super(activity, gameViewer, gameFactory, chessServerManager, facebookManager, true);
    }

}
