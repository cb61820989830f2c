package com.ZentaRia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.ZentaRia.gen.R;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.AppConstants;
import app.PrefKeys;
import launch.LaunchApp;
import stubserver.ApiServer;

/** J15: PIN lock of an item, unlock, lock removal, PIN change and recovery of a forgotten PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void forgotPinMailsThePinToTheRecoveryEmail() throws Exception {
        LaunchApp.pointServerAt("http://127.0.0.1:" + ApiServer.start(0));
        ctx.getSharedPreferences("pref", 0).edit().putString(PrefKeys.recoveryEmailKeyPref, "me@mail.example").commit();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("PIN_CODE", "2468").commit();
        Intent forgot = new Intent(ctx, RecoveryEmailActivity.class).putExtra(AppConstants.forgetPasswordTag, AppConstants.forgotAction);
        RecoveryEmailActivity screen = Robolectric.buildActivity(RecoveryEmailActivity.class, forgot).setup().get();
        screen.findViewById(R.id.uSendRecovery).performClick();
        List<Map<String, Object>> outbox = ApiServer.outbox();
        for (int i = 0; i < 50 && outbox.isEmpty(); i++) {
            Thread.sleep(100);
            outbox = ApiServer.outbox();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, outbox.size());
        assertEquals("me@mail.example", outbox.get(0).get("to"));
        assertTrue(String.valueOf(outbox.get(0).get("body")).contains("2468"));
    }
}
