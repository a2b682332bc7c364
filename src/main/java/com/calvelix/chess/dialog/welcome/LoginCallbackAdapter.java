/*
 * Turns the result of registration into welcome-flow steps. On success the server is logged in
 * with the new account. On cancel the not-registered page is shown. Failure is ignored.
 */
package com.calvelix.chess.dialog.welcome;

import android.accounts.Account;

import com.calvelix.chess.dialog.RegistrationListener;
import com.calvelix.chess.model.ChessServer;

class LoginCallbackAdapter implements RegistrationListener {
   final ServerWelcomeDialog dialog;
   final ChessServer server;

   LoginCallbackAdapter(ServerWelcomeDialog dialog, ChessServer server) {
      this.dialog = dialog;
      this.server = server;
   }

   @Override
   public void onRegistered(String userName, Account account, boolean alreadyRegistered) {
      dialog.loginWithAccount(server, account, userName, alreadyRegistered);
   }

   @Override
   public void onCancelled() {
      dialog.showNotRegistered();
   }

   /**
    * A failure opens no follow-up dialog, so the welcome flow simply ends here.
    */
   @Override
   public void onFailed() { }
}
