/*
 * A logger that discards every message and reports no level as loggable. It returns itself for any
 * class, so one instance serves all callers.
 */
package app.log;

public final class NoOpLogger implements Logger {
    @Override
    public void log(String message) {
        // intentional no-op
    }

    @Override
    public Logger forClass(final Class<?> key) {
        return this;
    }

    @Override
    public boolean isLoggable(final LogLevel debug) {
        return false;
    }

    @Override
    public void logError(final String message, final Exception e) {
        // intentional no-op
    }
}
