/*
 * Is the final welcome page after a new account registers and logs in. It uses the final layout
 * and starts with the show-again box cleared.
 */
package com.calvelix.chess.dialog.welcome;

import android.app.Activity;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;

public class RegisterSuccessDialog extends WelcomeDialog
{
   public RegisterSuccessDialog(final Activity activity, final GameController listener, boolean premium) {
      super(activity, listener, premium);
   }

   @Override
   protected String getTitleText() {
      return getContext().getString(R.string.welcome_register_success_title);
   }

   @Override
   protected String getBodyText() {
      return getContext().getString(R.string.welcome_register_success_text);
   }

   @Override
   protected int getLayoutId() {
      return R.layout.welcome_final_dialog;
   }

   /**
    * Returning false unticks the show-again box. Closing then stores false unless the user ticks
    * it again.
    */
   @Override
   protected boolean shouldShowWelcome() {
      return false;
   }

   @Override
   protected void onCloseClicked() { }
}
