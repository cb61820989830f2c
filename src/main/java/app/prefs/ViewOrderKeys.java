/*
 * Holds the two order values, list and grid; AppPreferences falls back to grid.
 */
package app.prefs;

public class ViewOrderKeys {
    public static String listOrder = "LIST_ORDER";
    public static String gridOrder = "GRID_ORDER";
}
