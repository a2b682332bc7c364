/*
 * Is the welcome page that offers registration on the built-in chess server. Pressing next either
 * skips to the already-registered page or opens RegisterServerDialog with a LoginCallbackAdapter.
 * That adapter calls back into loginWithAccount or showNotRegistered, and LoginTask later calls
 * showAlreadyRegistered. Each show method opens the next page and then dismisses this one.
 */
package com.calvelix.chess.dialog.welcome;

import android.accounts.Account;
import android.app.Activity;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;
import com.calvelix.chess.dialog.RegisterServerDialog;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.json2.BuiltInChessServer;

public class ServerWelcomeDialog extends WelcomeDialog
{
   public static final String TAG = "WelcomeServerDialog";

   public ServerWelcomeDialog(final Activity activity, final GameController listener, boolean premium) {
      super(activity, listener, premium);
   }

   @Override
   protected void onNextClicked() {
      // The lookup goes by server class. It returns null when no built-in server is managed, and
      // that case is handled below.
      final ChessServer myServer = gameListener.getServerManager().getServerByClass(BuiltInChessServer.class);

      if (myServer != null) {
         // A connected server that allows challenges counts as already registered, so registration
         // is skipped.
         if (myServer.isConnected() && myServer.isChallengeAllowed()) {
            showAlreadyRegistered();
         } else {
            new RegisterServerDialog(getOwnerActivity(), gameListener, myServer,
                                     new LoginCallbackAdapter(this, myServer)
            ).show();
         }
      } else {
         // With no built-in server, the error is shown and the flow moves straight to the
         // not-registered page.
         showError(getContext().getString(R.string.welcome_unable_to_connect));
         showNotRegistered();
      }
   }

   @Override
   protected String getTitleText() {
      return getContext().getString(R.string.welcome_server_title);
   }

   @Override
   protected String getBodyText() {
      return getContext().getString(R.string.welcome_server_text);
   }

   @Override
   protected String getNextText() {
      return getContext().getString(R.string.welcome_register);
   }

   /**
    * Closing ends the welcome flow without opening another page.
    */
   @Override
   protected void onCloseClicked() { }

   /**
    * Called by LoginCallbackAdapter once registration succeeds. The task's onPostExecute decides
    * which page comes next.
    */
   protected void loginWithAccount(ChessServer server, Account account, String userName, boolean alreadyRegistered) {
      new LoginTask(this, server, account, userName, alreadyRegistered).execute();
   }

   protected void showAlreadyRegistered() {
      new AlreadyRegisteredDialog(getOwnerActivity(), gameListener, paid).show();
      // dismiss() runs after the next page is shown, and this also covers callers outside the
      // next-button path, such as LoginTask.
      dismiss();
   }

   protected void showNotRegistered() {
      new NotRegisteredDialog(getOwnerActivity(), gameListener, paid).show();
      dismiss();
   }
}
