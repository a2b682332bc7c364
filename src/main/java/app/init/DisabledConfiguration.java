/*
 * A ConfigHost.Configuration whose isEnabled always returns false.
 */
package app.init;

final class DisabledConfiguration implements ConfigHost.Configuration {
    @Override
    public final boolean isEnabled() {
        return false;
    }
}
