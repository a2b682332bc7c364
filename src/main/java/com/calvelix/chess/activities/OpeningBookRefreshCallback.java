/*
 * Relays each stage of an opening-book refresh request to the UI of OpeningBookDownloadActivity;
 * the handler and timeout are passed unchanged to ServerResponseHandler.
 */
package com.calvelix.chess.activities;

import android.os.Handler;
import android.widget.Toast;

import com.calvelix.chess.R;
import com.calvelix.chess.game.library.OpeningBook;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerResponseHandler;

class OpeningBookRefreshCallback extends ServerResponseHandler<Iterable<OpeningBook>>
{
    final OpeningBookDownloadActivity activity;

    OpeningBookRefreshCallback(OpeningBookDownloadActivity activity, Handler handler, long timeout)
    {
        super(handler, timeout);
        this.activity = activity;
    }

    @Override
    protected void onSent(ChessServer chessServer)
    {
        // Sending shows the refreshing message as a progress indicator.
        activity.showProgress(activity.getString(R.string.message_opening_book_download_refreshing), true);
    }

    @Override
    protected void onProgress(ChessServer chessServer)
    {
        // Each progress callback shows a short toast that names the server.
        activity.showToast(String.format(activity.getString(R.string.message_opening_book_download_refreshing_must_connect), chessServer.getName()), Toast.LENGTH_SHORT);
    }

    @Override
    protected void onResponse(ChessServer chessServer, Iterable<OpeningBook> iterable)
    {
        // Hides the progress shown in onSent before handing the books to the activity.
        activity.hideProgress();
        activity.showBooks(iterable);
    }

    @Override
    protected void onError(ChessServer chessServer, Exception e)
    {
        activity.hideProgress();
        // Hides the progress, then shows a short toast that includes the exception's message.
        activity.showToast(String.format(activity.getString(R.string.message_opening_book_download_unable_to_refresh), e.getMessage()), Toast.LENGTH_SHORT);
    }
}
