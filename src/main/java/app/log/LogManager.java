/*
 * Hands out per-class loggers from one static instance whose logger is a NoOpLogger, so every
 * logger returned discards its output.
 */
package app.log;

public class LogManager {

    private static LogManager INSTANCE = new LogManager();
    private Logger logger = new NoOpLogger();

    private LogManager() {
    }

    public static Logger getLogger(Class<?> tag) {
        return INSTANCE.logger.forClass(tag);
    }
}
