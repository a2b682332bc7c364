/*
 * Gives fragments shared UI helpers and lifecycle wiring. Toasts, error dialogs and a single
 * shared progress dialog are posted to a Handler, so subclasses can call them from a background
 * thread and the work still runs on the thread that created the fragment. onAttach supplies the
 * analytics tracker, and onCreate builds the Handler and takes the game controller from the host
 * MainActivity. onResume reports the subclass's screen name, and onDestroy releases the controller
 * and tracker and dismisses any open progress dialog. Each posted UI action checks again that the
 * fragment is usable when it runs, because the fragment can be detached after the post.
 */
package com.calvelix.chess.boardsetup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.R;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.GameController;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerException;

public abstract class BaseChessFragment extends Fragment {

    /**
     * Created in onCreate, so no show or hide helper may run before onCreate; posting through it
     * moves the UI work onto the thread that ran onCreate.
     */
    protected Handler handler;
    protected GameController gameController;
    protected AnalyticsTracker analytics;
    /**
     * Only one progress dialog exists at a time: showProgress reuses it and only swaps its text,
     * while hideProgress or onDestroy dismisses it and resets this to null so the next call builds
     * a new one.
     */
    protected ProgressDialog progressDialog;

    public BaseChessFragment() { }

    /**
     * The attachment check sits inside the posted block rather than before it, because the
     * fragment can be detached between posting and execution; the toast uses the application
     * context, not the activity.
     */
    protected void showToast(String message, final int duration) {
        handler.post(() -> {
            if (this.isAdded() && getActivity() != null && getActivity().getApplicationContext() != null) {
                Toast.makeText(getActivity().getApplicationContext(), message, duration).show();
            }
        });
    }

    /**
     * Builds a non-cancelable alert titled with the app name, so the user can only clear it with
     * the close button.
     */
    protected void showDialog(String message) {
        handler.post(() -> {
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.app_name))
                        .setIcon(R.drawable.ic_action_error)
                        .setMessage(message)
                        .setCancelable(false)
                        .setNeutralButton(R.string.inline_close, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create()
                        .show();
            }
        });
    }

    protected void showProgress(String message) {
        handler.post(() -> {
            if(this.isAdded()) {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(getActivity(), "", message, true);
                } else {
                    progressDialog.setMessage(message);
                }
            }
        });
    }

    protected void hideProgress() {
        handler.post(() -> {
            if(this.isAdded()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * The text is the generic unknown-error string, the exception's simple class name and its
     * message; for example, an IOException with message "x" gives the error string followed by "
     * IOException. x".
     */
    protected void showError(Exception ex) {
        if(this.isAdded()) {
            showDialog(String.format("%s %s. %s", getString(R.string.error_unknown), ex.getClass().getSimpleName(), ex.getMessage()));
        }
    }

    protected void showError(ChessException ex) {
        if(this.isAdded()) {
            showDialog(ex.formatMessage(getActivity()));
        }
    }

    protected void showError(ServerException serverException) {
        if(this.isAdded()) {
            showDialog(serverException.localizeError(getActivity()));
        }
    }

    protected void showError(int resourceId) {
        if(this.isAdded()) {
            showDialog(getActivity().getString(resourceId));
        }
    }

    /**
     * The string resource needs one format placeholder, which receives the server name; the next
     * overload's resource needs a second placeholder for the status.
     */
    protected void showError(int resourceId, ChessServer server) {
        if(this.isAdded()) {
            showDialog(String.format(getActivity().getString(resourceId), server.getName()));
        }
    }

    protected void showError(int resourceId, ChessServer server, String status) {
        if(this.isAdded()) {
            showDialog(String.format(getActivity().getString(resourceId), server.getName(), status));
        }
    }

    /**
     * Toasts sent through this overload always use the long duration.
     */
    protected void showToast(String message) {
        if(this.isAdded()) {
            showToast(message, Toast.LENGTH_LONG);
        }
    }

    protected void showToast(int resourceId) {
        if(this.isAdded()) {
            showToast(getString(resourceId));
        }
    }

    protected void showToast(int resourceId, ChessServer server) {
        if(this.isAdded()) {
            showToast(String.format(getString(resourceId), server.getName()));
        }
    }

    protected void showProgress(int resourceId, ChessServer server) {
        if(this.isAdded()) {
            showProgress(String.format(getString(resourceId), server.getName()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before any helper is called, and the host must be a MainActivity,
        // or the cast on the next statement fails.
        this.handler = new Handler();

        //Get the permission handler here
        this.gameController = ((MainActivity)getActivity()).getChessController();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the controller and tracker keeps the destroyed fragment from holding them; the
        // progress dialog is dismissed directly here, not through a posted hideProgress.
        this.gameController = null;

        //Close the progress dialog if it is open
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        this.analytics = null;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The tracker is set on attach, ahead of onResume, because trackScreen reads it there.
        analytics = AnalyticsTracker.getInstance(activity);
    }

    protected void trackScreen() {
        analytics.trackScreen(getScreenName());
    }

    protected abstract String getScreenName();

    @Override
    public void onResume() {
        super.onResume();

        trackScreen();

        //On devices older than Ice Cream Sandwich, refresh the options menu manually after resuming
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The delayed block checks the activity and attachment again, because the fragment may
            // be detached during the one-second wait.
            handler.postDelayed(() -> {
                FragmentActivity activity = getActivity();
                if (activity != null && isAdded()) {
                    activity.supportInvalidateOptionsMenu();
                }
            }, 1000);
        }
    }
}
