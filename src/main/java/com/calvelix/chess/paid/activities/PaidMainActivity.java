/*
 * Main activity for the paid edition of the chess app. It names the server after the app_name
 * string resource and supplies the upgrade SKU. It builds a GameActivity as the game controller
 * and switches into paid mode. On startup, showWelcome checks the license, activates paid mode and
 * hides the trial and upgrade messages. On a fresh launch it also shows the features welcome
 * dialog while the welcome preference is on, which it is by default. activateMode runs the same
 * mode switch later through post, so the views are changed from a queued task.
 */
package com.calvelix.chess.paid.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.calvelix.chess.GameController;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.activity.GameActivity;
import com.calvelix.chess.dialog.welcome.FeaturesWelcomeDialog;
import com.calvelix.chess.facebook.FacebookManager;
import com.calvelix.chess.game2.GameFactory;
import com.calvelix.chess.paid.R;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.viewmodel.GameViewModel;

public class PaidMainActivity extends MainActivity {
  
  /** Debugging tag. */
  private static final String TAG = PaidMainActivity.class.getSimpleName();

  
  @Override
  protected String getServerName() {
    return getString(R.string.app_name);
  }
  
  @Override
  protected byte[] getSaltBytes() {
    return new byte[] { /* placeholder key bytes */ };
  }

  @Override
  protected byte[] getLicensePublicKey() {
    return new byte[] { /* placeholder salt bytes */ };
  }

  @Override
  protected void showWelcome(Bundle savedInstanceState) {
    // The license check runs first, and then paid mode is activated and the views refreshed
    // whatever the result, so the three mode views are hidden on every call.
    checkLicense();
    activatePaidMode();
    updateModeViews();

    // If this is a new app launch, then show the features welcome dialog.
    if (PrefsHelper.getBoolean2(this, R.string.pref_game_show_welcome, true) &&
        savedInstanceState == null) {
      FeaturesWelcomeDialog welcome = new FeaturesWelcomeDialog(this, gameController, true);
      welcome.show();
    } 
  }

  @Override
  protected GameController createChessController(GameViewModel model, 
      GameFactory gameFactory, ChessServerManager chessServerManager, 
      FacebookManager chessBackendManager) {
    // The returned GameActivity serves as the gameController field that the welcome dialog and
    // activateMode use later.
    return new GameActivity(this, model, gameFactory, chessServerManager, chessBackendManager);
  }
  
  @Override
  protected void activateMode() {
    // Unlike showWelcome, this path also keeps the screen on.
    post(() -> {
      Log.i(TAG, "*** Activating Paid Mode ***");
      activatePaidMode();
      gameController.setKeepScreenOn(true);
      updateModeViews();
    });
  }
  
  @Override
  protected void updateModeViews() {
    // Hides the message header, trial message and upgrade message, and then lets
    // updateNotificationButton refresh the notification button.
    messagesHeader.setVisibility(View.GONE);
    trialMessage.setVisibility(View.GONE);
    upgradeMessage.setVisibility(View.GONE);
    updateNotificationButton();
  }

  @Override
  protected String getSku() {
    return "com.calvelix.chess.upgrade";
  }
}
