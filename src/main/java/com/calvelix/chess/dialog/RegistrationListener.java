package com.calvelix.chess.dialog;

import android.accounts.Account;

/**
 * result carries the registered user name. overwrite is true when an existing player was taken
 * over.
 */
public interface RegistrationListener {

	void onRegistered(String result, Account accountID, boolean overwrite);
	void onFailed();
	void onCancelled();
}
