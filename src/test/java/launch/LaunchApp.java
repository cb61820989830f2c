/*
 * Starts the app under Robolectric as a launcher would and records where it ends up. It resolves
 * the LAUNCHER activity, then repeatedly builds each activity and follows the next one it starts,
 * for at most five hops, printing each step. It then prints the last activity's view tree with
 * ids, text, visibility and bounds, and draws it to a PNG. pointServerAt is also used by other
 * tests to send the app's requests to a local server.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, which plays the host's part only (not a test: surefire's default
 * patterns skip it): starts the manifest's LAUNCHER activity, follows each activity it starts, prints
 * the last screen's view tree and writes target/screenshots/launch.png.
 *   mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false [-Dapi.base=http://127.0.0.1:PORT]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // api.base is optional; when it is set, the server URLs are redirected before the first
        // activity starts.
        String base = System.getProperty("api.base");
        if (base != null) pointServerAt(base);
        android.content.Context ctx = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        // The first matching activity is taken; an empty result makes get(0) throw.
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(ctx, found.get(0).activityInfo.name);
        Activity activity = null;
        // The five-hop limit stops activities that keep starting one another, and the loop also
        // ends when an activity starts nothing.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            System.out.println("start " + intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Twenty rounds of 100 ms virtual looper time (2 s in all) plus 20 ms real sleeps let
            // delayed work and background threads finish before the next started activity is read.
            for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(20); }
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent without a component, such as an implicit one, cannot be loaded as a class,
            // so it is reported and ends the walk.
            if (intent != null && intent.getComponent() == null) { System.out.println("leaves the app: " + intent); intent = null; }
        }
        View decor = activity.getWindow().getDecorView();
        dump(decor, "");
        capture(decor, "launch");
    }

    /** The setting: every server URL field of app.AppConstants keeps its path and gets the given base. */
    public static void pointServerAt(String base) throws Exception {
        // Only public fields are visited. Each static String starting with an http or https scheme
        // and a host has them replaced by base, e.g. a value with path /api/x becomes base
        // followed by /api/x.
        for (java.lang.reflect.Field f : Class.forName("app.AppConstants").getFields()) {
            if (f.getType() != String.class || !java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            String v = (String) f.get(null);
            // Null values and strings that are not URLs are skipped; the pattern needs at least
            // one host character after the scheme.
            if (v == null || !v.matches("https?://[^/]+.*")) continue;
            // replaceFirst removes only the leading scheme and host, so the path and query are
            // kept.
            f.set(null, base + v.replaceFirst("https?://[^/]+", ""));
        }
    }

    /**
     * Prints one line per view, indented two spaces per depth level, then recurses into ViewGroup
     * children in order.
     */
    static void dump(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws when the id has no resource entry, which sends
                // control to the hex fallback.
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = " #0x" + Integer.toHexString(v.getId()); // an id made in code, not a resource
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Visible views get no note; otherwise GONE and INVISIBLE are told apart.
        String shown = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + shown
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    /** Draws the view into a bitmap and writes target/screenshots/NAME.png. */
    public static File capture(View decor, String name) throws Exception {
        // Idling first lets pending layout and drawing work run before the snapshot.
        shadowOf(Looper.getMainLooper()).idle();
        // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero size when
        // the view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screenshot.dir property overrides the default directory, and mkdirs creates it when
        // missing.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png);
        return png;
    }
}
