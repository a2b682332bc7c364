package com.calvelix.chess.dialog;

import android.accounts.Account;

/**
 * userName carries the registered user name. overwrite is true when an existing player was taken
 * over.
 */
public interface RegistrationListener {

	void onRegistered(String userName, Account account, boolean overwrite);
	void onFailed();
	void onCancelled();
}
