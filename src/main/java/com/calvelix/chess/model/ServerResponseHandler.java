/*
 * Tracks one server request from sending to a single outcome. Each event goes to a callback that
 * can be overridden. If a Handler is given, the callback is posted to it; otherwise it runs on the
 * caller's thread while the lock is held. A watchdog thread started in the constructor sleeps for
 * the timeout. If send has run by then and neither complete nor the exception form of fail has, it
 * reports a timeout error through that same fail path. The completed flag lets only the first of
 * those two deliver onResponse or onError, while progress and status failures are forwarded each
 * time.
 */
package com.calvelix.chess.model;

import android.os.Handler;
import android.util.Log;

import com.calvelix.chess.ChessError;
import com.calvelix.chess.ChessException;

public abstract class ServerResponseHandler<TResponse>
{
    private static final String LOG_TAG = "ChessServerResponseHandler";

    private Handler handler;
    private ChessServer request;
    private long timeoutMillis = 0;
    private Thread timeoutThread;
    private boolean requestSent = false;
    private boolean completed = false;
    /**
     * Guards request, requestSent and completed so the watchdog thread and the reporting methods
     * see a consistent state.
     */
    private Object lock = new Object();

    public ServerResponseHandler(Handler handler, long timeoutMillis)
    {
        this.handler = handler;
        this.timeoutMillis = timeoutMillis;
        // The timeout clock starts here at construction, not at send, so time spent before send
        // counts toward the timeout.
        startTimeout();
    }

    private void startTimeout()
    {
        // A zero or negative timeout creates no watchdog, so no timeout error is ever reported.
        if (timeoutMillis > 0)
        {
            final ServerResponseHandler<TResponse> self = this;

            this.timeoutThread = new Thread(() ->
            {
                try
                {
                    try
                    {
                        Thread.sleep(self.timeoutMillis);
                    }
                    catch (InterruptedException e)
                    {
                        // Interrupted once a response or error has arrived.
                    }

                    // This runs after waking, whether early by interrupt or at the deadline. If
                    // completed is already set, nothing happens. If send never ran, no timeout is
                    // reported either.
                    synchronized (self.lock)
                    {
                        if (self.requestSent && !self.completed)
                        {
                            // The throw exits the synchronized block, so the catch below calls
                            // fail without holding the lock. fail then takes the lock again and
                            // rechecks completed before reporting.
                            throw new ChessException(ChessError.SERVER_REQUEST_TIMEOUT);
                        }
                    }
                }
                catch (Exception e)
                {
                    self.fail(self.request, e);
                }
            }, "chess-server-timeout-thread");
            this.timeoutThread.start();
        }
    }

    protected void onSent(ChessServer chessServer)
    {
    }

    protected void onProgress(ChessServer chessServer)
    {
    }

    protected void onFailure(ChessServer chessServer, int status)
    {
    }

    protected void onError(ChessServer chessServer, Exception e)
    {
    }

    protected abstract void onResponse(ChessServer chessServer, TResponse response);

    /**
     * Whether this handler accepts the given server; false unless overridden.
     */
    protected boolean shouldAccept(ChessServer chessServer)
    {
        return false;
    }

    public void send(ChessServer chessServer)
    {
        synchronized (this.lock)
        {
            this.request = chessServer;
            // Setting this arms the watchdog's timeout check.
            this.requestSent = true;

            if (this.handler != null)
            {
                final ServerResponseHandler<TResponse> self = this;
                this.handler.post(() -> self.onSent(chessServer));
            }
            else
            {
                this.onSent(chessServer);
            }
        }
    }

    public void notifyProgress(ChessServer chessServer)
    {
        synchronized (this.lock)
        {
            if (this.handler != null)
            {
                final ServerResponseHandler<TResponse> self = this;
                this.handler.post(() -> self.onProgress(chessServer));
            }
            else
            {
                this.onProgress(chessServer);
            }
        }
    }

    public boolean accepts(ChessServer chessServer)
    {
        return this.shouldAccept(chessServer);
    }

    /**
     * Has no completed check, so status failures are delivered even after a response or error.
     */
    public void fail(ChessServer chessServer, int status)
    {
        synchronized (this.lock)
        {
            if (this.handler != null)
            {
                final ServerResponseHandler<TResponse> self = this;
                this.handler.post(() -> self.onFailure(chessServer, status));
            }
            else
            {
                this.onFailure(chessServer, status);
            }
        }
    }

    public void complete(ChessServer chessServer, TResponse response)
    {
        synchronized (this.lock)
        {
            // Only the first outcome is delivered. For example, a response arriving after a
            // timeout has called fail produces no onResponse.
            if (!this.completed)
            {
                this.completed = true;

                if (this.timeoutThread != null)
                {
                    // Wakes the watchdog from its sleep so the thread ends now instead of sleeping
                    // out the full timeout.
                    this.timeoutThread.interrupt();
                }

                if (this.handler != null)
                {
                    final ServerResponseHandler<TResponse> self = this;
                    this.handler.post(() -> self.onResponse(chessServer, response));
                }
                else
                {
                    this.onResponse(chessServer, response);
                }
            }
        }
    }

    public void fail(ChessServer chessServer, Exception e)
    {
        synchronized (this.lock)
        {
            if (!this.completed)
            {
                this.completed = true;

                // Logged on the calling thread before onError is posted or run, including for
                // timeout errors raised by the watchdog.
                Log.e(LOG_TAG, "Chess Server error", e);

                if (this.timeoutThread != null)
                {
                    this.timeoutThread.interrupt();
                }

                if (this.handler != null)
                {
                    final ServerResponseHandler<TResponse> self = this;
                    this.handler.post(() -> self.onError(chessServer, e));
                }
                else
                {
                    this.onError(chessServer, e);
                }
            }
        }
    }
}
