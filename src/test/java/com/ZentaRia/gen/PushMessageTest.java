/*
 * Robolectric tests that hand RemoteMessage objects directly to the app's FirebaseMessagingService
 * and follow the effects. An XML payload under "price" becomes a scheduled alarm whose intent is
 * delivered to NotificationReciever, and tapping the notification opens MainFragmentActivity with
 * the message in a dialog. A policy event stores a version in default preferences, and a payload
 * without a data element schedules nothing. A new token is saved and posted to a local ApiServer,
 * which the After method stops after every test, including tests that never start it.
 */
package com.ZentaRia.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ZentaRia.Main.MainFragmentActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.ServerPolicyPrefs;
import launch.LaunchApp;
import stubserver.ApiServer;

/** A push message from its arrival to the app's dialog; the push token's registration. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * The Robolectric application shared by every test here; its shadow records started activities
     * and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void pushMessageIsScheduledNotifiedAndShownByTheApp() {
        // The message text in this XML is what the notification and the dialog are both expected
        // to show.
        String xml = "<push><data><message>Version 2 is out</message><notificationUse>true</notificationUse>"
                + "<versionCheck>false</versionCheck><redirectButtonName>Update</redirectButtonName>"
                + "<redirectUrl>https://elsewhere.example</redirectUrl><urlType>web</urlType><noActionMesage>Later</noActionMesage></data></push>";
        // Two data fields are set: an empty "message" and the XML under "price", which the service
        // parses.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm").addData("message", "").addData("price", xml).build());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The alarm must fall at 14:09 local time, compared as minutes since midnight (14 * 60 + 9
        // = 849) regardless of the day.
        assertEquals(14 * 60 + 9, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        // The alarm is not fired by the test; its saved intent is checked for its target and
        // delivered to the receiver by hand.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationReciever.class.getName(), fired.getComponent().getClassName());
        new NotificationReciever().onReceive(app, fired);
        // Reading index 0 expects the receiver to have posted at least one notification.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Version 2 is out", shadowOf(shown).getContentText());

        // The notification's content intent serves as the tap. Idling the main looper afterwards
        // runs posted work such as showing the dialog.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainFragmentActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Several dialogs may be shown, so the one whose android.R.id.message text equals the push
        // message is picked.
        Dialog dialog = null;
        for (Dialog shownDialog : ShadowDialog.getShownDialogs()) {
            TextView message = shownDialog.findViewById(android.R.id.message);
            if (message != null && "Version 2 is out".contentEquals(message.getText())) dialog = shownDialog;
        }
        assertNotNull(dialog);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler start its activity. The expected store link
        // names the app's own package, not the redirect URL in the payload.
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.ZentaRia.gen", update.getDataString());
    }

    /** A server event without a "price" field stores the policy version it brings. */
    @Test
    public void policyEventWithoutPriceStoresThePolicyVersion() {
        // No "price" field, only an event type and a policy version.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("NotificationEventType", "100").addData("policy_version", "7").build());

        // A null default makes a missing write fail the comparison rather than match an empty
        // string.
        assertEquals("7", PreferenceManager.getDefaultSharedPreferences(app).getString(ServerPolicyPrefs.serverPolicyVersion, null));
    }

    /** A push message whose XML has no data element is dropped without scheduling a notification. */
    @Test
    public void pushMessageWithoutDataIsIgnored() {
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm").addData("message", "").addData("price", "<push/>").build());

        // An empty alarm list shows nothing was scheduled, so there is no notification to follow.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void newTokenIsKeptAndRegisteredWithTheServer() throws Exception {
        // ApiServer.start(0) binds any free port and returns it. pointServerAt rewrites the app's
        // server URLs to that local address before the token arrives.
        LaunchApp.pointServerAt("http://127.0.0.1:" + ApiServer.start(0));
        Robolectric.setupService(FirebaseMessagingService.class).onNewToken("token-1");

        // The token is checked in three places: GCM_KEY in GCM_PREF, the regId of the first
        // registration the server received, and the sentTokenToServer flag. All three are read
        // right after onNewToken returns.
        assertEquals("token-1", app.getSharedPreferences("GCM_PREF", 0).getString("GCM_KEY", ""));
        assertEquals("token-1", ApiServer.registrations().get(0).get("regId"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
    }
}
