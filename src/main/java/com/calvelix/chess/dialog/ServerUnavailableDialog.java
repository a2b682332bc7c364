/*
 * Tells the user a server cannot be reached and offers to switch to the free chess server section
 * or to a fallback section. The handled flag ties the two buttons to onStop, which falls back
 * whenever neither button was used.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.activities.options.NavigationItem;

public class ServerUnavailableDialog extends BaseChessDialog {

	private Button connectButton;
	private Button cancelButton;
	private MainActivity selector;
	private TextView messageView;
	private NavigationItem fallbackServer;
	/**
	 * Set by both navigation helpers, so a button click followed by dismiss does not navigate a
	 * second time in onStop.
	 */
	private boolean handled = false;
	
	private View.OnClickListener connectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Navigation and the handled flag happen before dismiss, so onStop sees the flag set.
			connectToFreeChess();
			ServerUnavailableDialog.this.dismiss();
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectFallbackServer();
			ServerUnavailableDialog.this.dismiss();
		}
	};

	public ServerUnavailableDialog(Context context, GameController controller, MainActivity selector, NavigationItem fallbackServer) {
		super(context, controller);
		this.selector = selector;
		this.fallbackServer = fallbackServer;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.server_not_available_dialog);
		setTitle(R.string.dialog_server_not_available_title);
		
		messageView = (TextView) findViewById(R.id.dialog_server_not_available_message);
		connectButton = (Button) findViewById(R.id.dialog_server_not_available_connect_free_chess_button);
		cancelButton = (Button) findViewById(R.id.dialog_server_not_available_cancel_button);

		messageView.setText(Html.fromHtml(getContext().getString(R.string.dialog_server_not_available_message)));

		connectButton.setOnClickListener(connectListener);
		cancelButton.setOnClickListener(cancelListener);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closed without using either button
		if (!handled)
			selectFallbackServer();
	}
	
	private void connectToFreeChess() {
		this.selector.showSection(NavigationItem.FREE_CHESS_SERVER);
		this.handled = true;
	}
	
	/**
	 * A null fallback still marks the dialog as handled, so no navigation happens at all.
	 */
	private void selectFallbackServer() {
		if (this.fallbackServer != null)
			this.selector.showSection(fallbackServer);
		this.handled = true;
	}

}
