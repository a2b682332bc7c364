package com.calvelix.chess.json2;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;

/**
 * Handler interface for logging in with an account.
 */
public interface LoginHandler {

    /**
     * The final modifiers here do not bind implementations, and each override chooses its own.
     */
    void login(final Context context, final Account account, final Activity parentActivity);
    String getToken();
}
