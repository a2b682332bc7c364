package com.calvelix.chess;

public class TimedLatch
{
	private final Object lock = new Object();
	/**
	 * Volatile so that writes from reset outside the lock reach other threads.
	 */
	private volatile boolean signaled = false;

	public TimedLatch(boolean set)
	{
		signaled = set;
	}

	/**
	 * Waits for the latch to be signalled, for the specified amount of milliseconds or until the thread is interrupted
	 * @param waitTimeInMillis maximum time to wait, as passed to {@link Object#wait(long)}
	 * @return false if it timed out, otherwise true
	 * @throws InterruptedException if the thread is interrupted while waiting
	 */
	public boolean awaitSignal(long waitTimeInMillis) throws InterruptedException
	{
		synchronized (lock) {
			if (signaled)
				return true;

			// Waits only once, so after a timeout or spurious wakeup this returns the flag as it
			// stands. A wait time of 0 waits until notified.
			lock.wait(waitTimeInMillis);

			return signaled;
		}
	}

	public void signal()
	{
		synchronized (lock) {
			signaled = true;
			lock.notifyAll();
		}
	}

	/**
	 * Not thread safe, clients need to do this to ensure proper signalling behaviour if the latch is reused
	 */
	public void reset()
	{
		signaled = false;
	}
}
