package com.calvelix.chess.activities;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.calvelix.chess.R;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerException;
import com.calvelix.chess.model.ServerResponseHandler;

/**
 * Server callback of an activity: the response goes to handleResult; an error, or the notice that
 * the server must connect first, is shown as a toast.
 */
public abstract class AndroidServerCallback<T> extends ServerResponseHandler<T> {

    final Activity activity;

    public AndroidServerCallback(Activity activity, Handler handler, long timeout) {
        super(handler, timeout);

        this.activity = activity;
    }

    public abstract void handleResult(T value);

    @Override
    protected void onProgress(ChessServer server) {
        Toast.makeText(activity, String.format(activity.getString(R.string.message_server_not_connected), server.getName()), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResponse(ChessServer server, T response) {
        handleResult(response);
    }

    @Override
    protected void onError(ChessServer server, Exception error) {
        String message = error instanceof ServerException ? ((ServerException) error).localizeError(activity) : error.getMessage();
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
