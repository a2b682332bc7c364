package app.init;

/**
 * Holds a configuration and applies it after a delay.
 */
abstract class ConfigHost {

    interface Configuration {
        boolean isEnabled();
    }

    /** Applies the configuration after the given delay. */
    abstract void applyDelayed(int delay);

    static void applyDelayed(ConfigHost host, int delay) {
        host.applyDelayed(delay);
    }
}
