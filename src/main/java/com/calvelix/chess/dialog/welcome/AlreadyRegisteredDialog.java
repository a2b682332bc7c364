/*
 * Ends the welcome flow when the user already has a usable account on the built-in server. It
 * shows the final layout with registration-specific text and closes without any further step.
 */
package com.calvelix.chess.dialog.welcome;

import android.app.Activity;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;

public class AlreadyRegisteredDialog extends WelcomeDialog
{
   public AlreadyRegisteredDialog(final Activity activity, final GameController listener, boolean premium) {
      super(activity, listener, premium);
   }

   @Override
   protected String getTitleText() {
      return getContext().getString(R.string.welcome_already_registered_title);
   }

   @Override
   protected String getBodyText() {
      return getContext().getString(R.string.welcome_already_registered_text);
   }

   /**
    * Unlike the base rule, the show-again box starts unticked. Closing or pressing next stores
    * that choice unless the user changes it.
    */
   @Override
   protected boolean shouldShowWelcome() {
      return false;
   }

   /**
    * The final layout may leave out a next button; WelcomeDialog only wires one if findViewById
    * returns it.
    */
   @Override
   protected int getLayoutId() {
      return R.layout.welcome_final_dialog;
   }

   @Override
   protected void onCloseClicked() { }
}
