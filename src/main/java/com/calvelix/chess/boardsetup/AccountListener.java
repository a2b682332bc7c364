/*
 * Passes a successful registration back to its ServerFragment: the registered username is copied
 * into the fragment's username field, then its login runs. Cancel and failure are ignored.
 */
package com.calvelix.chess.boardsetup;

import android.accounts.Account;

import com.calvelix.chess.dialog.RegistrationListener;

class AccountListener implements RegistrationListener {
    final ServerFragment owner;

    AccountListener(ServerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRegistered(String username, Account account, boolean overwrite) {
        owner.usernameField.setText(username);
        owner.login();
    }

    @Override
    public void onCancelled() {
        //Do nothing.
    }

    @Override
    public void onFailed() {
        //Do nothing.
    }
}
