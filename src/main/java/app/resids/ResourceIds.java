/*
 * Holds three fixed integer resource ids as constants for other code to reference.
 */
package app.resids;

// Raw resource ids.
public final class ResourceIds {

    public static final int idFirst = 2130968627;

    public static final int idSecond = 2130969154;

    public static final int idThird = 2130969359;
}
