/*
 * Holds one compile-time int constant, which is inlined into any class that reads it.
 */
package app.viewmodel;

public final class ResourceIds {
    public static final int viewId = 2131297081;
}
