/*
 * Logging contract: plain and error messages, a level check, and per-class derivation.
 */
package app.log;

public interface Logger {

    void log(String message);

    Logger forClass(Class<?> key);

    boolean isLoggable(LogLevel debug);

    void logError(String message, Exception e);
}
