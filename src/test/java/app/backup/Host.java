package app.backup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.ZentaRia.Main.MainFragmentActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import app.AppConstants;
import app.db.DatabaseHelper;

/** Test helpers: start MainFragmentActivity as Android does, let its tasks finish, forget what earlier tests left in static fields. */
class Host {

    static MainFragmentActivity start() throws Exception {
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * What static fields keep from an earlier test's app: the database helper (its context and
     * file), FileProvider's files folder, the progress dialog of a closed window.
     */
    static void forgetEarlierTests() throws Exception {
        AppConstants.progressDialog = null;
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        if (DatabaseHelper.database != null) DatabaseHelper.database.close();
        DatabaseHelper.database = null;
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
