/*
 * Robolectric tests that store notes with one-time reminders through MasterDao and then simulate a
 * reboot. The reboot cancels every alarm in the shadow AlarmManager, delivers
 * ACTION_BOOT_COMPLETED to BootReceiver and runs the service it asked to start. The tests then
 * check which alarms exist and which reminder flags the database holds. storeNote and reboot are
 * public static so other tests can reuse them. A second test feeds several broadcasts to the
 * time-zone and exact-alarm receivers and checks when a start of KeepReminderAliveService is
 * requested.
 */
package com.ZentaRia.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.NoteUtils;
import app.PrefKeys;
import app.db.DatabaseHelper;
import app.db.MasterDao;
import app.json.JsonSerializer;
import app.model.NoteItem;
import app.model.NoteRecord;

/** After a reboot every reminder still ahead is set again and passed ones are switched off. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReminderBootTest {

    private Context context;
    private MasterDao dao;
    /**
     * Shadow of the application's AlarmManager; getScheduledAlarms reflects every alarm the code
     * under test sets or cancels.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // Built before the delete below, which reaches the table through the static
        // DatabaseHelper.database field.
        dao = new MasterDao(context);
        DatabaseHelper.database.delete("MasterTable", null, null); // the open database outlives a test
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** A note stored as the editors store it, its reminder at the given minute from now. */
    public static NoteRecord storeNote(MasterDao dao, String title, int alarmId, int minutesFromNow) throws Exception {
        // The reminder moment is now plus minutesFromNow, so a negative count such as -24 * 60
        // lands one day in the past.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        NoteItem note = new NoteItem();
        // The note id is derived from the alarm id, e.g. 8101 for alarm 8100.
        note.setId(alarmId + 1);
        note.setTitle(title);
        note.setDescription("");
        note.setLastModified(NoteUtils.currentDateTimeString());
        note.setStatus("1");
        note.setRepeatType("ONE_TIME_REPEAT");
        // Date and time are stored as separate strings: day-month-year without zero padding and
        // 24-hour time. Only minutes are kept, so the seconds of the moment are dropped.
        note.setReminderDate(new SimpleDateFormat("d-M-yyyy", Locale.ENGLISH).format(at.getTime()));
        note.setReminderTime(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(at.getTime()));
        note.setAlarmId(alarmId);
        note.setReminderFlag(1);
        NoteRecord record = new NoteRecord();
        record.setTitle(title);
        record.setType("Note");
        record.setStatus("1");
        record.setDragableStatus("0");
        record.setServerRowId("0");
        record.setUserID("0");
        record.setActionType("11");
        record.setSyncStatus("false");
        // The serialized note is nested under the key "Note" inside the record's data string.
        record.setData(new JSONObject().put("Note", JsonSerializer.noteToJson(note)).toString());
        record.setReminderFlag(1);
        // insertTask returns the new row id as a long. It is narrowed to int, used as both id and
        // position id, and written back with updateSyncAndPosition, so the stored position id
        // matches the extra the test later reads from the alarm.
        int id = (int) dao.insertTask(record);
        record.setId(id);
        record.setPositionId(id);
        dao.updateSyncAndPosition(record);
        return record;
    }

    /**
     * A reboot: every alarm is cleared, the boot broadcast arrives, and the host starts the
     * service the receiver asked for.
     */
    public static void reboot(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling every scheduled alarm mirrors a restart dropping them, so any alarm present
        // afterwards was set by the boot handling.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
            alarmManager.cancel(alarm.operation);
        // The receiver is called directly; the service start it requests is recorded by the shadow
        // application rather than run.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedService returns the recorded start request and removes it from the queue.
        Intent service = shadowOf((Application) context).getNextStartedService();
        // The service is built from that intent, and onCreate then onStartCommand (flags 0,
        // startId 1) run here, because the recorded start is not executed on its own.
        Robolectric.buildService(KeepReminderAliveService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void bootSetsEveryReminderStillAheadAgainAndSwitchesOffPassedOnes() throws Exception {
        // One reminder 30 minutes ahead under alarm id 8100, and one a full day behind under 8200.
        NoteRecord ahead = storeNote(dao, "Dentist", 8100, 30);
        NoteRecord passed = storeNote(dao, "Yesterday's call", 8200, -24 * 60);

        reboot(context);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Only the future reminder is rescheduled. The pending intent's request code is its alarm
        // id, and its saved intent carries the record's position id as a string.
        assertEquals(1, scheduled.size());
        assertEquals(8100, shadowOf(scheduled.get(0).operation).getRequestCode());
        assertEquals("" + ahead.getPositionId(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra(PrefKeys.newPositionIdKeyPref));
        // The future note keeps reminder flag 1; the passed one is switched to 0 in the database.
        assertEquals(1, dao.getRecordById(ahead.getId()).getReminderFlag());
        assertEquals(0, dao.getRecordById(passed.getId()).getReminderFlag());

        // Completing or deleting an item cancels its alarm through this.
        NoteUtils.cancelItemNotification(context, NoteUtils.toGroupItem(context, ahead));
        // The one scheduled alarm is found again from the group item built for the same record, so
        // the count drops from 1 to 0.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void timeZoneChangeAndExactAlarmGrantStartTheReminderServiceOtherBroadcastsDoNot() {
        Application app = (Application) context;
        Intent exactAlarms = new Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED);

        // A date change, and an exact-alarm state change while exact alarms are refused, must both
        // leave no start request; the single null check below covers both calls.
        new Boottzchangereciver().onReceive(context, new Intent(Intent.ACTION_DATE_CHANGED));
        // setCanScheduleExactAlarms sets static shadow state, so the receiver reads false here and
        // true once it is flipped further down.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        new AlarmPermissionChangeReceiver().onReceive(context, exactAlarms);
        assertNull(shadowOf(app).getNextStartedService());

        // Each getNextStartedService call consumes the intent it returns, so every assertion below
        // sees only the start caused by the receiver call just before it.
        new Boottzchangereciver().onReceive(context, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(KeepReminderAliveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        new AlarmPermissionChangeReceiver().onReceive(context, exactAlarms);
        assertEquals(KeepReminderAliveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
