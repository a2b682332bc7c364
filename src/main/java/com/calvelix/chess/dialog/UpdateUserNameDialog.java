/*
 * Changes the player's user name on one server. The dialog shows the server name and the current
 * user name and takes a new name. On update it runs the change on a worker thread behind a
 * progress dialog. Success shows a message and closes the dialog; failure shows a message and
 * leaves the dialog open for another try.
 */
package com.calvelix.chess.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.GameController;
import com.calvelix.chess.R;
import com.calvelix.chess.model.ChessServer;

public class UpdateUserNameDialog extends BaseChessDialog {

	public static final String LOG_TAG = "ServerUpdateUserNameDialog";
	
	private EditText serverNameView;
	private EditText userNameView;
	private EditText newUserNameField;
	private Button updateButton;
	private Button cancelButton;
	private ChessServer serverConnection;
	
	public UpdateUserNameDialog(Activity context, GameController controller, ChessServer connection) {
		super(context, controller);
		this.setOwnerActivity(context);
		this.serverConnection = connection;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.server_update_username_dialog);
		this.setTitle(R.string.dialog_server_update_username_title);

		serverNameView = (EditText) this.findViewById(R.id.server_update_username_dialog_server_name);
		userNameView = (EditText) this.findViewById(R.id.server_update_username_dialog_user_name);
		newUserNameField = (EditText) this.findViewById(R.id.server_update_username_dialog_new_user_name);
		updateButton = (Button) findViewById(R.id.server_update_username_dialog_update_button);
		cancelButton = (Button) findViewById(R.id.server_update_username_dialog_cancel_button);
		
		updateButton.setOnClickListener((v)->submitUpdate());
		cancelButton.setOnClickListener((v)->cancelUpdate());
		
		if (this.serverConnection != null) {
			serverNameView.setText(this.serverConnection.getName());
			userNameView.setText(this.serverConnection.getUserName());
			newUserNameField.setText("");
		}
		
	}
	
	private String getNewUserName() {
		return newUserNameField.getText().toString();
	}
	
	private void submitUpdate() {
		final String newUserName = getNewUserName();
		
		// Only an empty field is rejected. The name is not trimmed or checked further here, so a
		// name made only of spaces is sent to the server.
		if (newUserName == null || newUserName.equals("")) {
			showToast(R.string.dialog_server_update_username_enter_username);
			return;
		}
		
		final ProgressDialog progress = showProgress(R.string.dialog_server_update_username_updating, this.serverConnection);
		
		// The finally block dismisses the progress dialog whether the update succeeds, fails or
		// throws.
		Thread updateUserNameThread = new Thread(()->{
			
				try {
					updateUserName(newUserName);
				}
				finally {
					progress.dismiss();
				}
			}, "server-update-username-thread");
		
		updateUserNameThread.start();

	}
	
	private void cancelUpdate() {
		dismiss();
	}

	private void updateUserName(String newUserName) {
		
		try {
			// A false result keeps the dialog open so the user can try another name.
			if (this.serverConnection.changeUsername(newUserName)) {
				showToast(R.string.dialog_server_update_username_updated, this.serverConnection);
				dismiss();
			}
			else {
				showToast(R.string.dialog_server_update_username_unable_to_update, this.serverConnection);
			}
		}
		catch (ChessException e) {
			// A ChessException is shown from its own content. Any other exception gets a generic
			// message with e.getMessage and is logged under LOG_TAG.
			showToast(e);
		}
		catch (Exception e) {
			showToast(R.string.dialog_server_update_username_unexpected_error_updating, this.serverConnection, e.getMessage());
    		AnalyticsTracker.logError(LOG_TAG, "Unexpected error updating username", e);
		}

	}
	
}
