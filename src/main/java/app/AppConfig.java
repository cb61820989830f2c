package app;

import android.location.Location;

/**
 * Runtime flags shared by the screens.
 */
public class AppConfig {

    /** Last known device location (LocationHelper), the start point of map directions. */
    public static Location lastLocation;

    /** True on a tablet (a device without a phone radio): plain dialogs, default text and icon sizes. */
    public static boolean showTimes;

    /** Icon size in pixels for grid rows on phones, worked out from the screen in MainFragmentActivity. */
    public static int retryCounter;

    /** Alpha (0-255) of the lock overlay drawn over a locked row. */
    public static int refreshDelay = 200;

    /** Set while the image picker hands a picked image on. */
    public static boolean debugMode;

    /** Main-list filter drawer: show only the checked kinds (none checked shows all). */
    public static boolean filterNote;
    public static boolean filterList;
    public static boolean filterQuickNote;
    public static boolean filterMap;
    public static boolean filterImage;

    /** Language codes stored under USER_LANGAUGE and applied by NoteUtils.setAppLocale. */
    public static String englishCode = "en";
    public static String germanCode = "de";
    public static String spanishCode = "es";
}
