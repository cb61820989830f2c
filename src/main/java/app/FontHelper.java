package app;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of the platform's default typefaces (Typeface.DEFAULT, MONOSPACE, ...) with a font
 * shipped in assets, so every view that uses that default shows the app's font.
 */
public class FontHelper {

    /** The app's font, under src/main/assets. */
    public static final String regularFont = "fonts/DejaVuSans.ttf";

    /**
     * @param staticTypefaceFieldName name of the static Typeface field to replace, e.g. "DEFAULT"
     * @param fontAssetName           path of the font under assets
     */
    public static void applyFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Log.e("FontHelper", "font " + fontAssetName + " not applied to " + staticTypefaceFieldName + ": " + e);
        }
    }
}
