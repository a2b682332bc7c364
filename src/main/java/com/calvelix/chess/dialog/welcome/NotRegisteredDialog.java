/*
 * Is the final welcome page shown when registration was cancelled or the built-in server was
 * unavailable. It uses the final layout and ends the flow when closed.
 */
package com.calvelix.chess.dialog.welcome;

import android.app.Activity;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;

public class NotRegisteredDialog extends WelcomeDialog
{
   public NotRegisteredDialog(final Activity activity, final GameController listener, boolean premium) {
      super(activity, listener, premium);
   }

   @Override
   protected String getTitleText() {
      return getContext().getString(R.string.welcome_not_registered_title);
   }

   @Override
   protected String getBodyText() {
      return getContext().getString(R.string.welcome_not_registered_text);
   }

   /**
    * This page keeps the base shouldShowWelcome, so its show-again box reflects the stored
    * preference. The registered-user pages instead start it unticked.
    */
   @Override
   protected int getLayoutId() {
      return R.layout.welcome_final_dialog;
   }

   @Override
   protected void onCloseClicked() { }
}
