/*
 * Base activity that the app's screens extend to get a window with no title bar, an optional
 * full-screen mode, and helpers for error dialogs, toasts and a single progress dialog. onCreate
 * creates the Handler that every helper posts through, so the helpers can be called off the UI
 * thread, but only after onCreate has run. Each posted runnable checks the destroyed flag that
 * onDestroy sets, because it may run after the activity has finished. At most one progress dialog
 * is held at a time: showProgress replaces it, updateProgress changes it, and hideProgress and
 * onDestroy dismiss it.
 */
package com.calvelix.chess.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.calvelix.chess.ChessException;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.model.ServerException;

abstract public class ChessBaseActivity extends AppCompatActivity {

    /**
     * Created without a Looper argument, so it is bound to the thread that runs onCreate, and
     * posted work runs on that thread.
     */
    private Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Set in onDestroy. Runnables posted earlier read it so they don't open windows on a finished
     * activity.
     */
    private boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and before any subclass calls setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        handler = new Handler();

        // Reads the full-screen preference. The method is protected, so a subclass can call it
        // again to apply a changed setting.
        applyFullScreenSetting();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        destroyed = true;

        // Dismissing here stops the dialog's window from outliving the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();
    }

    /**
     * Utility Methods
     */

    protected Handler getHandler() {
        return handler;
    }

    protected boolean isActivityDestroyed() {
        return destroyed;
    }

    /**
     * Threading
     */

    protected void post(Runnable runnable) {
        // Any helper called before onCreate fails here, because the handler is still null.
        handler.post(runnable);
    }

    /**
     * Messages
     */

    protected void showErrorDialog(String error) {
        post(() -> {

            // The runnable runs later than the call, so the activity may have been destroyed in
            // between.
            if (destroyed) {
                return;
            }

            new AlertDialog.Builder(ChessBaseActivity.this)
                    .setTitle(getString(R.string.app_name))
                    .setIcon(R.drawable.ic_action_error)
                    .setMessage(error)
                    .setCancelable(false)
                    .setNeutralButton(R.string.inline_close, (dialogInterface, i) -> dialogInterface.dismiss()).create().show();
        });
    }

    protected void showProblem(ChessException problem) {
        // The message is formatted on the handler's thread, and showErrorDialog then posts again,
        // so the dialog appears after two queued steps.
        post(() -> showErrorDialog(problem.formatMessage(ChessBaseActivity.this)));
    }

    protected void showToast(String message, int duration) {
        post(() -> {

            if (isActivityDestroyed()) {
                return;

            }
            Toast.makeText(getApplicationContext(), message, duration).show();
        });
    }

    protected void showProgress(String message, boolean indeterminate) {
        post(() -> {

            // The old dialog is dismissed before the destroyed check, so a dialog that is being
            // replaced is never left open, even when no new one is shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (destroyed) {
                return;
            }

            // Indeterminate mode shows a spinner with an empty title. The other mode shows a
            // horizontal bar from 0 to 100, which updateProgress fills.
            if (indeterminate) {
                progressDialog = ProgressDialog.show(ChessBaseActivity.this, "", message, true);

            } else {
                progressDialog = new ProgressDialog(ChessBaseActivity.this);
                progressDialog.setMessage(message);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.show();
            }
        });
    }

    protected void updateProgress(int progress) {
        post(() -> {

            // Does nothing once hideProgress has cleared the field.
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        });
    }

    protected void hideProgress() {
        post(() -> {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }

    protected void showException(Exception exc) {
        // ServerException is tested first, so it gets the problem-occurred wording with its
        // localized error. Other ChessExceptions and plain exceptions get the unexpected-problem
        // wording.
        if (exc instanceof ServerException) {
            ServerException se = (ServerException) exc;
            showErrorDialog(String.format(getString(R.string.message_problem_occurred),
                    se.localizeError(this)));

        } else if (exc instanceof ChessException) {
            ChessException ce = (ChessException) exc;
            showErrorDialog(String.format(getString(R.string.message_unexpected_problem_occurred),
                    ce.formatMessage(this)));

        } else {
            showErrorDialog(String.format(getString(R.string.message_unexpected_problem_occurred),
                    exc.getMessage()));
        }
    }

    protected void applyFullScreenSetting() {
        Window w = getWindow();

        // If getWindow returns null, the full-screen flag is left unchanged.
        if (w != null) {
            if (PrefsHelper.getBoolean2(this, R.string.pref_game_full_screen_mode,
                    false)) {
                w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                
            } else {
                w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}
