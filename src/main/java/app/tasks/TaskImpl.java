/*
 * Task whose single completion, either a result or an exception, is recorded under a private lock
 * and then announced through the dispatcher. Exactly one of the three setters can succeed: the
 * complete flag is set once and never cleared, and the dispatcher is called only after the lock is
 * released.
 */
package app.tasks;

import com.google.android.gms.common.internal.Preconditions;

final class TaskImpl<TResult>
        extends Task<TResult> {
    private final Object lock = new Object();
    private final CompletionDispatcher<TResult> dispatcher = new CompletionDispatcher<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /**
     * Preconditions.checkState throws IllegalStateException with this message when the task was
     * already completed.
     */
    private final void checkNotComplete() {
        Preconditions.checkState(!complete, "Task is already complete");
    }

    /**
     * Strict variant: a second completion attempt throws rather than being ignored.
     */
    public final void setResult(TResult result) {
        synchronized (lock) {
            checkNotComplete();
            complete = true;
            this.result = result;
        }
        // Dispatch runs outside the lock so listeners that read the task's state cannot deadlock
        // on it.
        dispatcher.dispatch(this);
    }

    public final boolean trySetException(Exception e) {
        // A null exception is rejected with NullPointerException before any state changes, so the
        // task stays incomplete.
        Preconditions.checkNotNull(e, "Exception must not be null");
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            exception = e;
        }
        dispatcher.dispatch(this);
        return true;
    }

    /**
     * Lenient variant: returns false and leaves the first outcome in place when the task is
     * already complete; a null result is accepted.
     */
    public final boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
        }
        dispatcher.dispatch(this);
        return true;
    }
}
