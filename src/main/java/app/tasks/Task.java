package app.tasks;

/**
 * An operation that completes once, with a result or an exception.
 */
public abstract class Task<TResult> {
}
