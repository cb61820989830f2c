package app.resids.extra;

// Raw resource id.
public final class ExtraResourceIds {

    /**
     * This is a compile-time constant, so its value is copied into every class that reads it.
     */
    public static final int resourceId = 2131755090;
}
