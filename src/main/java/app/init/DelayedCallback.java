/*
 * Runnable that, when run, calls ConfigHost.applyDelayed with the stored host and 0.
 */
package app.init;

final class DelayedCallback implements Runnable {
    private final ConfigHost host;

    DelayedCallback(ConfigHost configHost) {
        this.host = configHost;
    }

    @Override
    public final void run() {
        ConfigHost.applyDelayed(this.host, 0);
    }
}
