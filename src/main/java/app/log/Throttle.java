package app.log;

/**
 * Interface common to all implementations of throttled objects.
 *
 */
public interface Throttle {

    /**
     * Implementations count calls to this method, and the argument need not affect the count.
     */
    public abstract void onTick(long totalMemory);

    public abstract Throttle forClass(Class<?> clazz);
}
