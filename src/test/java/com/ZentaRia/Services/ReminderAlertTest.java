/*
 * Tests that a note's reminder rings either as a notification with Snooze and Dismiss actions or
 * as the full alarm screen, and that snoozing or dismissing updates alarms, notifications and the
 * stored note. ring() schedules the alarm through the app's own code, takes it back from
 * Robolectric's AlarmManager and hands its intent straight to the receiver, so no time has to
 * pass. A snooze is checked against AlarmManager, the database row and the note JSON, and then
 * again after ReminderBootTest.reboot re-creates alarms. The static AppConstants.isLocked flag,
 * set while the alarm screen is up, is cleared before and after each test so one test's alarm
 * screen does not turn another's alarm into a notification.
 */
package com.ZentaRia.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.ZentaRia.Main.AlarmActivity;
import com.ZentaRia.Main.NotificationSnoozeDismiss;
import com.ZentaRia.gen.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;
import app.db.DatabaseHelper;
import app.db.MasterDao;
import app.json.JsonModelParser;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.TaskItem;

/** A reminder rings (notification or alarm screen) and is snoozed or dismissed. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ReminderAlertTest.SilentRingtones.class)
public class ReminderAlertTest {

    /** Robolectric plays no sound and its RingtoneManager hands out none: a silent ringtone stands in. */
    @Implements(RingtoneManager.class)
    public static class SilentRingtones {
        /**
         * Replaces RingtoneManager.getRingtone so every ringtone request gets a Ringtone built by
         * reflection from its Context and boolean constructor instead of the one Robolectric
         * provides.
         */
        @Implementation
        protected static Ringtone getRingtone(Context context, Uri uri) {
            return ReflectionHelpers.callConstructor(Ringtone.class,
                    ReflectionHelpers.ClassParameter.from(Context.class, context),
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
    }

    /**
     * Shared across the helpers of one test; all are rebuilt in setUp.
     */
    private Context context;
    private MasterDao dao;
    /**
     * Robolectric's view of AlarmManager, used both to take the alarm that ring() sets and to
     * check what a snooze schedules.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        dao = new MasterDao(context);
        DatabaseHelper.database.delete("MasterTable", null, null); // the open database outlives a test
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Cleared so an alarm screen left open by an earlier test does not make this test's alarm
        // arrive as a notification.
        AppConstants.isLocked = false;
    }

    @After
    public void tearDown() {
        AppConstants.isLocked = false;
    }

    /** Sets the note's alarm as the app does and delivers the broadcast the alarm sends. */
    private void ring(NoteRecord record) {
        // Scheduling goes through the same utility the app uses, with the note's AlarmId and its
        // parsed reminder date and time.
        TaskItem item = NoteUtils.toGroupItem(context, record);
        NoteUtils.scheduleAlarm(context, item, item.getNote().getAlarmId(),
                NoteUtils.parseDateTime(item.getNote().getReminderDate(), item.getNote().getReminderTime()), "Note");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm(); // gone once it rang
        // The PendingIntent's saved intent is delivered straight to the receiver as if the alarm
        // had gone off.
        new ReminderNotificationReciever().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
    }

    private Intent actionIntent(Notification notification, int index) {
        // Action 0 is Snooze and action 1 is Dismiss, as the first test checks.
        return shadowOf(notification.actions[index].actionIntent).getSavedIntent();
    }

    /**
     * The one alarm now set for the record, under its AlarmId, and the note stored for it, checked
     * to be 15 minutes on; after a reboot with the alarms cleared it is set again at that time.
     */
    private void assertSnoozedFifteenMinutes(NoteRecord record, int alarmId, long before, long after) throws Exception {
        // Exactly one alarm must remain, since ring() already took the original one off the
        // schedule.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        long at = scheduled.get(0).triggerAtTime;
        // The trigger must lie 900000 ms after a time within the snooze window; with before =
        // 1000000 and after = 1000500 it must fall in 1900000 to 1900500.
        assertTrue(at >= before + 15 * 60000L && at <= after + 15 * 60000L);
        // The PendingIntent's request code is the note's AlarmId, so the snoozed alarm replaces
        // rather than adds to the note's alarm.
        assertEquals(alarmId, shadowOf(scheduled.get(0).operation).getRequestCode());
        assertEquals("" + record.getPositionId(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra(PrefKeys.newPositionIdKeyPref));
        NoteRecord stored = dao.getRecordById(record.getId());
        assertEquals(1, stored.getReminderFlag());
        NoteItem note = JsonModelParser.parseNote(new JSONObject(stored.getData()).getJSONArray("Note").getJSONObject(0));
        // The stored date and time, "d-M-yyyy HH:mm", must match the trigger formatted the same
        // way, for example 7-3-2025 09:45.
        assertEquals(new SimpleDateFormat("d-M-yyyy HH:mm", Locale.ENGLISH).format(at),
                note.getReminderDate() + " " + note.getReminderTime());
        assertEquals(1, note.getReminderFlag());
        assertEquals(alarmId, note.getAlarmId());

        // Reboot re-creates alarms from the database, so only what was stored survives this step.
        ReminderBootTest.reboot(context);
        scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(alarmId, shadowOf(scheduled.get(0).operation).getRequestCode());
        // Compared in whole minutes because the stored time has no seconds: a trigger at 09:45:42
        // comes back at 09:45:00, and both divide by 60000 to the same minute count.
        assertEquals(at / 60000, scheduled.get(0).triggerAtTime / 60000);
    }

    @Test
    public void notificationAlertShowsTitleWithSnoozeAndDismissAndDismissClearsIt() throws Exception {
        // The notification id checked below is the same number as the note's alarm id.
        NoteRecord record = ReminderBootTest.storeNote(dao, "Water the plants", 5150, 0);

        ring(record);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(5150);
        assertNotNull(notification);
        assertEquals("Water the plants", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, notification.actions.length);
        assertEquals(context.getString(R.string.snooze), notification.actions[0].title.toString());
        assertEquals(context.getString(R.string.dismiss), notification.actions[1].title.toString());
        // Ringing clears the row's reminder flag to 0; a snooze sets it back to 1.
        assertEquals(0, dao.getRecordById(record.getId()).getReminderFlag());

        Intent dismiss = actionIntent(notification, 1);
        assertEquals(NotificationSnoozeDismiss.class.getName(), dismiss.getComponent().getClassName());
        NotificationSnoozeDismiss activity = Robolectric.buildActivity(NotificationSnoozeDismiss.class, dismiss).setup().get();

        // A dismiss finishes the activity at once, with no dialog.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(manager).getNotification(5150));
        assertEquals(0, dao.getRecordById(record.getId()).getReminderFlag());
        // Dismiss schedules nothing new, so no alarm is left after the one ring() took.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** Two reminders ringing one after the other each keep their own Dismiss, which clears only its own notification. */
    @Test
    public void dismissOfAnEarlierNotificationStillDismissesThatReminderAfterAnotherRings() throws Exception {
        ring(ReminderBootTest.storeNote(dao, "Water the plants", 5100, 0));
        ring(ReminderBootTest.storeNote(dao, "Feed the cat", 5150, 0));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent dismiss = actionIntent(shadowOf(manager).getNotification(5100), 1);
        // Each notification's Dismiss intent names its own alarm id, so the later notification
        // does not overwrite the earlier one's target.
        assertEquals("DISMISS", dismiss.getStringExtra(PrefKeys.notificationActionTypeKey));
        assertEquals(5100, dismiss.getIntExtra(PrefKeys.alarmIdKey, -1));
        Robolectric.buildActivity(NotificationSnoozeDismiss.class, dismiss).setup();

        assertNull(shadowOf(manager).getNotification(5100));
        // The other reminder's notification must remain untouched.
        assertNotNull(shadowOf(manager).getNotification(5150));
    }

    @Test
    public void snoozeFifteenMinutesFromTheNotificationSetsTheAlarmAgainAndStoresTheTime() throws Exception {
        NoteRecord record = ReminderBootTest.storeNote(dao, "Take the pills", 6200, 0);
        ring(record);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent snooze = actionIntent(shadowOf(manager).getNotification(6200), 0);

        // Wall-clock times around the snooze bound the expected trigger time.
        long before = System.currentTimeMillis();
        NotificationSnoozeDismiss activity = Robolectric.buildActivity(NotificationSnoozeDismiss.class, snooze).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The picker is the first child of the dialog's layout; 0 hours and 15 minutes set a
        // fifteen-minute snooze.
        TimePicker picker = (TimePicker) ((LinearLayout) dialog.findViewById(R.id.uLinerLayout)).getChildAt(0);
        picker.setHour(0);
        picker.setMinute(15);
        dialog.findViewById(R.id.uDone).performClick();
        long after = System.currentTimeMillis();

        assertSnoozedFifteenMinutes(record, 6200, before, after);
        assertNull(shadowOf(manager).getNotification(6200));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmAlertOpensTheAlarmScreenWhereSnoozeFifteenSetsTheAlarmAgain() throws Exception {
        // ALERT_TYPE set to the alarm string makes the receiver open the alarm screen instead of
        // posting a notification.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ALERT_TYPE", context.getString(R.string.alarm)).commit();
        NoteRecord record = ReminderBootTest.storeNote(dao, "Leave for the station", 7300, 0);

        ring(record);

        Intent started = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
        // The flag set while the alarm screen is up, which routes the next ring below to a
        // notification.
        assertTrue(AppConstants.isLocked);
        // A second alarm while the alarm screen is up comes as a notification instead.
        ring(ReminderBootTest.storeNote(dao, "Lock the garage", 7400, 0));
        // No second alarm screen is started while one is showing.
        assertNull(shadowOf((Application) context).getNextStartedActivity());
        assertNotNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7400));
        long before = System.currentTimeMillis();
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Leave for the station", ((android.widget.TextView) dialog.findViewById(R.id.uTitleTextview)).getText().toString());
        NoteItem note = NoteUtils.toGroupItem(context, record).getNote();
        // The dialog shows the reminder time in the app's 12-hour format with US locale.
        assertEquals(new SimpleDateFormat(AppConstants.dateTimeFormat12, Locale.US).format(
                        NoteUtils.parseDateTime(note.getReminderDate(), note.getReminderTime()).getTime()),
                ((android.widget.TextView) dialog.findViewById(R.id.uAlarmTime)).getText().toString());
        dialog.findViewById(R.id.uSnoozeLayout).performClick();
        // Snooze opens the choice of durations; the fifteen-minute option sets the alarm again.
        dialog.findViewById(R.id.uFifteenLyt).performClick();
        long after = System.currentTimeMillis();

        assertSnoozedFifteenMinutes(record, 7300, before, after);
        assertTrue(activity.isFinishing());
    }
}
