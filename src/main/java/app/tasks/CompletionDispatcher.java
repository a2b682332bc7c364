/*
 * Delivers a task's completion to queued listeners by polling the queue one listener at a time
 * under the lock and calling each outside it. The dispatching flag lets only one caller drain at a
 * time; concurrent or reentrant calls return at once, and the active loop re-polls, so listeners
 * queued during a drain are still delivered.
 */
package app.tasks;

import java.util.Queue;

final class CompletionDispatcher<TResult> {
    private final Object lock = new Object();
    private Queue<OnCompleteListener<TResult>> listeners;
    private boolean dispatching;

    public final void dispatch(Task<TResult> task) {
        synchronized (lock) {
            // With no queue there is nothing to deliver, and if a drain is running, that loop will
            // pick up anything queued since.
            if ((listeners == null) || (dispatching)) {
                return;
            }
            dispatching = true;
        }
        while (true) {
            OnCompleteListener<TResult> listener;
            synchronized (lock) {
                listener = listeners.poll();
                if (listener == null) {
                    // Clearing the flag in the same locked block as the empty poll means a later
                    // dispatch call can start a fresh drain.
                    dispatching = false;
                    return;
                }
            }
            // Invoked without holding the lock, so a listener may block or call back into dispatch
            // without deadlocking.
            listener.onComplete(task);
        }
    }
}
