/*
 * Logging severities, ordered from ERROR to TRACE by declaration.
 */
package app.log;

public enum LogLevel {
    ERROR,
    WARN,
    INFO,
    DEBUG,
    TRACE
}
