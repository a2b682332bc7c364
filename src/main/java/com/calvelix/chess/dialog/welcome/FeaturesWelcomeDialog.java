/*
 * Is the welcome page that describes features, with title and body text chosen by the paid flag.
 * Pressing next moves the flow on to the server registration page.
 */
package com.calvelix.chess.dialog.welcome;

import android.app.Activity;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;

public class FeaturesWelcomeDialog extends WelcomeDialog
{
   public FeaturesWelcomeDialog(final Activity activity, final GameController listener, boolean premium) {
      super(activity, listener, premium);
   }

   /**
    * WelcomeDialog has already saved the preference and dismissed this dialog before calling this.
    * The server page therefore replaces it, and it carries the same activity, controller and paid
    * flag.
    */
   @Override
   protected void onNextClicked() {
      new ServerWelcomeDialog(getOwnerActivity(), gameListener, paid).show();
   }

   @Override
   protected String getTitleText() {
      return getContext().getString(paid ? R.string.welcome_features_title_paid : R.string.welcome_features_title_free);
   }

   @Override
   protected String getBodyText() {
      return getContext().getString(paid ? R.string.welcome_features_paid_text : R.string.welcome_features_free_text);
   }

   @Override
   protected void onCloseClicked() { }
}
