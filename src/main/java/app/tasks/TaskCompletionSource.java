/*
 * Producer side of a task: owns a TaskImpl and forwards completion to it. setResult throws if the
 * task is already complete, while the other two methods return false instead.
 */
package app.tasks;

public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> impl = new TaskImpl<>();

    public void setResult(TResult result) {
        this.impl.setResult(result);
    }

    public boolean setException(Exception e) {
        return this.impl.trySetException(e);
    }

    public boolean trySetResult(TResult result) {
        return this.impl.trySetResult(result);
    }
}
