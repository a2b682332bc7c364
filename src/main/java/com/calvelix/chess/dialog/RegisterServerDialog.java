/*
 * Registers a new player name on a chess server, optionally tied to an Android account chosen from
 * a spinner. Pressing register validates the trimmed name on the calling thread, then connects and
 * registers on a worker thread behind a progress dialog. Outcomes reach the RegistrationListener
 * as onRegistered, onFailed or onCancelled, posted through the dialog's handler. When the server
 * reports that the player already exists, a confirmation alert can take over that player and
 * report it with overwrite set to true.
 */
package com.calvelix.chess.dialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.GameController;
import com.calvelix.chess.R;
import com.calvelix.chess.game.library.ErrorCode;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerException;

public class RegisterServerDialog extends BaseChessDialog {

	private static final String LOG_TAG = "ServerRegisterDialog";
	
	private EditText serverNameField;
	private EditText userNameField;
	private Spinner accountSpinner;
	private Button registerButton;
	private Button cancelButton;
	private ArrayAdapter<AccountView> accountAdapter;
	private ChessServer serverConnection;
	private RegistrationListener listener;
	
	/**
	 * Wraps an Account so the spinner's ArrayAdapter, which displays toString, shows the account
	 * name.
	 */
	private class AccountView {
		
		private Account account;
		
		public AccountView(Account account) {
			this.account = account;
		}
		
		public Account getAccount() {
			return this.account;
		}
		
		@Override
		public String toString() {
			return this.account.name;
		}
	}
	
	/**
	 * The owner activity is set here because registerAccount passes getOwnerActivity to the
	 * server's register call.
	 */
	public RegisterServerDialog(Activity context, GameController controller, ChessServer connection, RegistrationListener registrationListener) {
		super(context, controller);
		this.setOwnerActivity(context);
		this.serverConnection = connection;
		this.listener = registrationListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.server_register_dialog);
		this.setTitle(R.string.dialog_server_register_title);
		accountAdapter = new ArrayAdapter<AccountView>(getContext(), R.layout.spinner_item);
		accountAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		
        serverNameField = (EditText) findViewById(R.id.server_register_dialog_server_name);
        userNameField = (EditText) findViewById(R.id.server_register_dialog_user_name);
        accountSpinner = (Spinner) findViewById(R.id.server_register_dialog_account);
        registerButton = (Button) findViewById(R.id.server_register_dialog_register_button);
        cancelButton = (Button) findViewById(R.id.server_register_dialog_cancel_button);
        
        registerButton.setOnClickListener((v)->startRegistration());
        cancelButton.setOnClickListener((v)->cancelRegistration());
        
        // Accounts are listed only when the server supports account login. Otherwise the adapter
        // is never attached, the spinner has no selected item, and registration goes ahead with a
        // null account.
        if (this.serverConnection != null && this.serverConnection.supportsAccountLogin()) {
        	serverNameField.setText(this.serverConnection.getName());
        	userNameField.setText("");
        	
        	try {
        		// Any failure while listing leaves an empty, disabled spinner rather than aborting
        		// the dialog.
        		Account[] accounts = this.serverConnection.listAccounts(AccountManager.get(getContext()));
        		this.accountAdapter.clear();
        		for (Account account : accounts) {
        			this.accountAdapter.add(new AccountView(account));
        		}
        		accountSpinner.setEnabled(true);
        	}
        	catch (Exception e) {
        		this.accountAdapter.clear();
        		accountSpinner.setEnabled(false);
        	}
        	
        	accountSpinner.setAdapter(this.accountAdapter);
        }
		
	}
	
	private String getUserName() {
		// Trimming removes leading and trailing spaces, so only inner spaces reach the no-space
		// check.
		return userNameField.getText().toString().trim();
	}
	
	private Account getSelectedAccount() {
		// Returns null when the spinner has no adapter or no items.
		return (accountSpinner.getSelectedItem() != null ? ((AccountView)accountSpinner.getSelectedItem()).getAccount() : null);
	}
	
	private void notifyRegistered(final String userName, final Account accountID, final boolean overwrite) {
		if (this.listener != null) {
			// Every listener callback goes through the handler, even though most outcomes are
			// decided on the worker thread.
			this.handler.post(()->RegisterServerDialog.this.listener.onRegistered(userName, accountID, overwrite));
		}
	}
	
	private void notifyFailed() {
		if (this.listener != null) {
			this.handler.post(()->RegisterServerDialog.this.listener.onFailed());			
		}
	}
	
	private void notifyCancelled() {
		if (this.listener != null) {
			this.handler.post(()->RegisterServerDialog.this.listener.onCancelled());			
		}
	}
	
	private void startRegistration() {
		final Account accountID = getSelectedAccount();
		final String userName = getUserName();

		// Validation runs before the progress dialog and thread are created, so a rejected name
		// shows its error and nothing is sent.
		if (!validateUserName(userName)) return;
		
		final ProgressDialog progress = showProgress(R.string.dialog_server_register_connecting, this.serverConnection);
		
		// The finally block dismisses the progress dialog on every path, including an exception
		// escaping attemptRegistration.
		Thread connectThread = new Thread(()->{
				try {
					attemptRegistration(progress, userName, accountID);
				}
				finally {
					progress.dismiss();
				}
			}, "server-register-thread");
	
		connectThread.start();
	}
	
	private boolean validateUserName(String value) {
		
		// Checks run in this order and stop at the first failure, so each name gets one message.
		// "ab cd" fails on the space, "abcd" on the 5-character minimum and a 25-character name on
		// the 24 maximum. "user-1" fails on the pattern, which allows only letters, digits and
		// underscores.
		if (value == null || value.isEmpty()) {
			showError(R.string.dialog_server_register_enter_username);
			return false;
		}
		
		if (value.contains(" ")) {
			showError(R.string.dialog_server_register_username_no_space);
			return false;
		}
		
		if (value.length() < 5) {
			showError(R.string.dialog_server_register_username_min_5_chars);
			return false;
		}
		
		if (value.length() > 24) {
			showError(R.string.dialog_server_register_username_max_24_chars);
			return false;
		}
		
		if (!value.matches("^(\\w+)$")) {
			showError(R.string.dialog_server_register_username_bad_chars);
			return false;
		}
		
		return true;
	}
	
	private void cancelRegistration() {
		dismiss();
		// The dialog is dismissed first, then onCancelled is posted.
		notifyCancelled();
	}
	
	private void attemptRegistration(ProgressDialog progress, String userName, Account accountID) {
		
		// The && skips registration when no connection could be made. Any false result posts
		// onFailed, including the already-exists case, so a listener may get onFailed and later
		// onRegistered if the user accepts the takeover alert.
		if (checkConnected() && registerAccount(progress, userName, accountID)) {
			notifyRegistered(userName, accountID, false);
		}
		else {
			notifyFailed();
		}
	}
	
	private boolean checkConnected() {
		// Proceeds when already connected, or when connecting now succeeds.
		if (!this.serverConnection.isConnected() && !this.serverConnection.connect()) {
			showToast(R.string.dialog_server_register_unable_to_connect, this.serverConnection);
			return false;
		}
		return true;
	}

	/**
	 * Runs on the worker thread. Only a successful register returns true and closes the dialog.
	 * Every handled error shows a message and returns false.
	 */
	private boolean registerAccount(ProgressDialog progress, String userName, Account accountID) {
		
		updateProgressMessage(progress, R.string.dialog_server_register_registering, this.serverConnection);
		try {
			if (this.serverConnection.register(this.getOwnerActivity(), accountID, userName)) {
				showToast(R.string.dialog_server_register_registered, this.serverConnection);
				dismiss();
				return true;
			}
			else {
				showToast(R.string.dialog_server_register_unable_to_register, this.serverConnection);
			}
		}
		catch (ServerException e) {
			// Only these two error codes get their own handling; any other server error is shown
			// as it is.
			if (e.getError() == ErrorCode.PLAYER_ALREADY_EXISTS) {
				showAlreadyExistsDialog(accountID);
			}
			else if (e.getError() == ErrorCode.PLAYER_NICKNAME_INVALID) {
				showError(R.string.dialog_server_register_username_invalid);
			}
			else {
				showError(e);
			}
		}
		catch (ChessException e) {
			showError(e);
		}
		catch (Exception e) {
			showToast(R.string.dialog_server_register_unexpected_error_registering, this.serverConnection, e.getMessage());
    		AnalyticsTracker.logError(LOG_TAG, "Unexpected error registering with server", e);
		}
		
		return false;
		
	}
	
	private void showAlreadyExistsDialog(final Account accountID) {

		try {
			// Runs on the worker thread; only building and showing the alert is posted to the
			// handler.
			final PlayerProfile player = this.serverConnection.getCurrentPlayer();
			if (player != null) {
				this.handler.post(()->{
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					// The alert is not cancelable, so the user must answer. No only cancels the
					// alert, which leaves onFailed as the listener's final outcome.
					builder.setTitle(getContext().getString(R.string.app_name))
						.setIcon(R.drawable.ic_action_error)
						.setMessage(String.format(getContext().getString(R.string.dialog_server_register_user_already_exists), player.getName()))
						.setCancelable(false)
						.setPositiveButton(R.string.inline_yes, (d, i)->onYesRegisterExisting(d, i, player, accountID))
						.setNegativeButton(R.string.inline_no, (d, i)->d.cancel());
					AlertDialog dlg = builder.create();
					dlg.show();
				});
				return;
			}
		}
		catch (Exception e) {
			AnalyticsTracker.logError(LOG_TAG, "Unable to get current player", e);
		}
		
		// Reached when the current player is null or cannot be read; a plain error message then
		// replaces the alert.
		showError(getContext().getString(R.string.server_error_player_already_exists));
		
	}
	
	private void onYesRegisterExisting(DialogInterface dialog, int which, PlayerProfile player, Account accountID) {
		// The listener receives the existing player's name rather than the typed one, with
		// overwrite set to true, and the register dialog then closes.
		dialog.dismiss();
		RegisterServerDialog.this.notifyRegistered(player.getName(), accountID, true);
		RegisterServerDialog.this.dismiss();
	}
	
}
