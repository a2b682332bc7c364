/*
 * Logs into a server in the background with an account produced by registration. It shows a
 * progress dialog first, calls loginWithAccount off the UI thread, and reports the outcome. On
 * success it stores the user name, unlinks the account and opens the next welcome page. On failure
 * it shows an error.
 */
package com.calvelix.chess.dialog.welcome;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.R;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerException;

class LoginTask extends AsyncTask<Void, Void, Boolean> {
    final ServerWelcomeDialog owner;
    final ChessServer server;
    private ProgressDialog progressDialog;
    final Account account;
    final String userName;
    final boolean alreadyRegistered;

    LoginTask(ServerWelcomeDialog owner, ChessServer server, Account account, String userName, boolean alreadyRegistered) {
       this.owner = owner;
       this.server = server;
       this.account = account;
       this.userName = userName;
       this.alreadyRegistered = alreadyRegistered;
    }

    @Override
    protected void onPreExecute() {
       // onPreExecute runs on the UI thread before doInBackground, so the progress dialog is
       // always set by the time the finally block dismisses it.
       progressDialog = owner.showProgress(R.string.message_server_logging_in, server);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
       try {
          // The third argument is passed as true.
          return server.loginWithAccount(owner.getOwnerActivity(), account, true);
       }
       catch (ServerException se)
       {
          owner.showError(se);
       }
       catch (ChessException ce)
       {
          owner.showError(ce);
       }
       catch (Exception ex)
       {
          owner.showError(R.string.message_server_unexpected_error_logging_in, server, ex.getMessage());
          AnalyticsTracker.logError(ServerWelcomeDialog.TAG, "Unexpected error whilst logging in", ex);
       }
       finally
       {
          // The progress dialog closes on both the success and the exception paths.
          progressDialog.dismiss();
       }

       // Every exception path falls through to false. onPostExecute then also shows the generic
       // unable-to-login message after the specific error.
       return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
       if (success)
       {
          owner.showToast(R.string.message_server_connected, server);
          // The user name is recorded on the server before the registration account is unlinked.
          server.setLoginUsername(userName);
          server.unlinkAccount(account);

          // A returning user gets the already-registered page, which dismisses the owner itself. A
          // new user sees the success page and the owner is dismissed here.
          if(alreadyRegistered) {
              owner.showAlreadyRegistered();
          } else {
              new RegisterSuccessDialog(owner.getOwnerActivity(), owner.gameListener, owner.paid).show();
              owner.dismiss();
          }
       }
       else
       {
          owner.showError(R.string.message_server_unable_to_login, server);
       }
    }
}
