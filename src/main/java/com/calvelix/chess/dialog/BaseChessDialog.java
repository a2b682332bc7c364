/*
 * Every showError and showToast overload first turns its input into one string and hands it to
 * showDialog or showToast. That string is either a resource formatted with the server's name (and
 * a status), or the exception's own localized text. Only those two methods post work to the UI
 * thread. showProgress is the exception: it creates and shows its dialog directly on the calling
 * thread. gameListener, controller and services are fixed in the constructor, and subclasses read
 * them from there.
 */
package com.calvelix.chess.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.GameController;
import com.calvelix.chess.R;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerException;

/**
 * Base of the app's dialogs: keeps the game controller, analytics and a UI-thread handler, and the
 * same message helpers as boardsetup.BaseChessFragment. Errors, toasts and progress updates are
 * posted through the handler, so worker threads may call them.
 */
public abstract class BaseChessDialog extends Dialog {

    /**
     * May be null (NewTournamentEngineDialog). controller is the same object.
     */
    public GameController gameListener;
    protected GameController controller;
    protected AnalyticsTracker services;
    protected Handler handler;

    public BaseChessDialog(Context context, GameController controller) {
        super(context);
        this.gameListener = controller;
        this.controller = controller;
        this.services = AnalyticsTracker.getInstance(context);
        // The handler is bound to the context's main looper, not to the looper of the constructing
        // thread. So posted work lands on the UI thread even if the dialog object is built
        // elsewhere.
        this.handler = new Handler(context.getMainLooper());
    }

    protected void showDialog(String message) {
        // The alert is built inside the posted runnable, so the builder runs on the UI thread too.
        // Because it is not cancelable, only its Close button removes it.
        handler.post(() -> new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.app_name))
                .setIcon(R.drawable.ic_action_error)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(R.string.inline_close, (dialog, which) -> dialog.dismiss())
                .create()
                .show());
    }

    public void showError(String message) {
        showDialog(message);
    }

    public void showError(int resourceId) {
        showDialog(getContext().getString(resourceId));
    }

    public void showError(int resourceId, ChessServer server) {
        // The resource needs one format placeholder, which receives the server's name; a resource
        // with a single %s yields the text with that name in its place.
        showDialog(String.format(getContext().getString(resourceId), server.getName()));
    }

    public void showError(int resourceId, ChessServer server, String status) {
        // This resource takes two placeholders, filled in order: the server's name first, then the
        // status.
        showDialog(String.format(getContext().getString(resourceId), server.getName(), status));
    }

    public void showError(ChessException ex) {
        showDialog(ex.formatMessage(getContext()));
    }

    public void showError(ServerException ex) {
        showDialog(ex.localizeError(getContext()));
    }

    /**
     * Long duration; the toast uses the application context, so it outlives the dialog.
     */
    protected void showToast(String message) {
        handler.post(() -> Toast.makeText(getContext().getApplicationContext(), message, Toast.LENGTH_LONG).show());
    }

    public void showToast(int resourceId) {
        showToast(getContext().getString(resourceId));
    }

    public void showToast(int resourceId, ChessServer server) {
        showToast(String.format(getContext().getString(resourceId), server.getName()));
    }

    public void showToast(int resourceId, ChessServer server, String status) {
        showToast(String.format(getContext().getString(resourceId), server.getName(), status));
    }

    public void showToast(ChessException ex) {
        showToast(ex.formatMessage(getContext()));
    }

    /**
     * Called on the UI thread; the caller dismisses the returned dialog.
     */
    public ProgressDialog showProgress(int resourceId, ChessServer server) {
        // The empty title and the final true give an untitled, indeterminate spinner with no
        // percentage.
        return ProgressDialog.show(getContext(), "", String.format(getContext().getString(resourceId), server.getName()), true);
    }

    public void updateProgressMessage(final ProgressDialog progress, int resourceId, ChessServer server) {
        // The message is formatted on the calling thread; only the setMessage call on the existing
        // dialog is posted.
        final String message = String.format(getContext().getString(resourceId), server.getName());
        handler.post(() -> progress.setMessage(message));
    }
}
