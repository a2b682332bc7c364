/*
 * Shows a purchase prompt as HTML in a WebView with accept and decline buttons, each reporting to
 * an optional listener before closing the dialog. The message comes from a string resource, with
 * an optional extra text put in for a placeholder.
 */
package com.calvelix.chess.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;

public class PurchaseDialog extends BaseChessDialog {

	protected WebView messageView;
	protected Button acceptButton;
	protected Button declineButton;
	
	protected PurchaseDialogListener listener;
	
	private int messageResId;
	private String extraMessage;
	
	public PurchaseDialog(Activity activity, GameController controller, int messageResId, String extraMessage, PurchaseDialogListener listener) {
		super(activity, controller);
		setOwnerActivity(activity);
		this.listener = listener;
		this.messageResId = messageResId;
		this.extraMessage = extraMessage;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getContext().getString(R.string.dialog_purchase_title));
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView. The icon can only be set after the feature is
		// requested.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		setContentView(R.layout.purchase_dialog);
		this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_action_error);
		
		messageView = (WebView) findViewById(R.id.dialog_purchase_content);
		acceptButton = (Button) findViewById(R.id.dialog_purchase_accept_button);
		declineButton = (Button) findViewById(R.id.dialog_purchase_decline_button);
		
		messageView.setBackgroundColor(Color.rgb(40,40,40));
		messageView.loadData(buildMessageHtml(), "text/html", "utf-8");
		
		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener, both buttons still close the dialog.
				if (listener != null)
					listener.onAccept();
				PurchaseDialog.this.dismiss();
			}
		});
		
		declineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onDecline();
				PurchaseDialog.this.dismiss();
			}
		});
		
		// Stretches the dialog window to fill the screen in both directions.
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Replaces each "${MESSAGE}" in the resource string with the extra text and wraps the result
	 * in a light-grey div. When extraMessage is null, the placeholder is left as written.
	 */
	protected String buildMessageHtml() {
		String message = getContext().getString(this.messageResId);
		if (this.extraMessage != null)
			message = message.replace("${MESSAGE}", this.extraMessage);
		return String.format("<div style='color:#DDDDDD'>%s</div>", message);
	}
	
	public static interface PurchaseDialogListener {
		public void onAccept();
		public void onDecline();
	}

}
