/*
 * Sets a reminder on one note through the item menu's date and time dialog, simulates a reboot,
 * and then checks that the alarm manager holds exactly one alarm for that note at the chosen
 * minute. The pickers and the OK button are found by walking the dialog's view tree with find,
 * matching by type and, for buttons, by text. The note's stored JSON supplies the alarm id that
 * the scheduled PendingIntent must carry as its request code.
 */
package com.ZentaRia.Main;

import static com.ZentaRia.Main.MainListActionsTest.itemMenu;
import static com.ZentaRia.Main.StartTest.launch;
import static com.ZentaRia.Main.StartTest.note;
import static com.ZentaRia.Main.StartTest.settle;
import static com.ZentaRia.Main.StartTest.store;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.test.core.app.ApplicationProvider;

import com.ZentaRia.Services.ReminderBootTest;
import com.ZentaRia.gen.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import app.db.DatabaseHelper;
import app.db.MasterDao;
import app.json.JsonModelParser;
import app.model.NoteItem;

/** A reminder set from the main list's item menu is stored with the item and set again after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class MainListReminderTest {

    /** The first view of that type (with that text, for a button) in the tree. */
    private static View find(View view, Class<?> type, String... text) {
        // Text is compared only when given, and the cast assumes that a match by text is always a
        // Button.
        if (type.isInstance(view) && (text.length == 0 || text[0].equals(((Button) view).getText().toString())))
            return view;
        // A depth-first walk in child order, so the first match wins; null comes back when no view
        // in the tree matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void reminderSetFromTheItemMenuIsSetAgainAfterBoot() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        MasterDao dao = new MasterDao(context);
        // This class has no @Before, so the table is cleared here to leave only the one note.
        DatabaseHelper.database.delete("MasterTable", null, null);
        int id = store("Note", note("Book the hall"), "0");
        MainFragmentActivity activity = launch();

        itemMenu(activity, "Book the hall", R.id.uAddReminder);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        // Seconds and milliseconds are zeroed because the pickers only set the minute, so the
        // expected trigger time equals what the dialog can express; the date is taken from at as
        // well, so a time that falls past midnight still lands on the next day.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((DatePicker) find(dialog, DatePicker.class)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) find(dialog, TimePicker.class)).setHour(at.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) find(dialog, TimePicker.class)).setMinute(at.get(Calendar.MINUTE));
        // OK is found by the platform's own ok string, so it matches in any locale.
        find(dialog, Button.class, activity.getString(android.R.string.ok)).performClick();
        settle();
        ReminderBootTest.reboot(context);
        // The alarms are read only after the reboot, so the checks below apply to what is
        // scheduled after boot.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // The note's alarm id is read back from the first entry of the "Note" array in the stored
        // record.
        NoteItem stored = JsonModelParser.parseNote(new JSONObject(dao.getRecordById(id).getData()).getJSONArray("Note").getJSONObject(0));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(at.getTimeInMillis(), scheduled.get(0).triggerAtTime);
        // The scheduled PendingIntent's request code is the note's alarm id, which ties this alarm
        // to the note.
        assertEquals(stored.getAlarmId(), shadowOf(scheduled.get(0).operation).getRequestCode());
        assertEquals(1, dao.getRecordById(id).getReminderFlag());
    }
}
