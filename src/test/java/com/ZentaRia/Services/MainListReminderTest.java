package com.ZentaRia.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ZentaRia.gen.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.NoteUtils;
import app.adapter.MainListAdapter;
import app.db.DatabaseHelper;
import app.db.MasterDao;
import app.json.JsonModelParser;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.TaskItem;

/** A reminder set from the main list's item menu is stored with the item and set again after a reboot (issue 6). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainListReminderTest {

    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString())))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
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
        DatabaseHelper.database.delete("MasterTable", null, null);
        NoteRecord record = ReminderBootTest.storeNote(dao, "Book the hall", 900, -60);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        ArrayList<TaskItem> items = new ArrayList<>(Arrays.asList(NoteUtils.toGroupItem(context, record)));
        list.setAdapter(new MainListAdapter(activity, list, Arrays.asList(record.getPositionId()), items, false));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        list.getChildAt(0).findViewById(R.id.uOptionMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.uAddReminder));
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        ((DatePicker) find(content, DatePicker.class, null)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) find(content, TimePicker.class, null)).setHour(at.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) find(content, TimePicker.class, null)).setMinute(at.get(Calendar.MINUTE));
        find(content, Button.class, activity.getString(android.R.string.ok)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            alarmManager.cancel(alarm.operation); // a reboot clears every alarm

        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Robolectric.buildService(KeepReminderAliveService.class,
                shadowOf((Application) context).getNextStartedService()).create().startCommand(0, 1);

        NoteItem stored = JsonModelParser.parseNote(new JSONObject(dao.getRecordById(record.getId()).getData()).getJSONArray("Note").getJSONObject(0));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(at.getTimeInMillis(), scheduled.get(0).triggerAtTime);
        assertEquals(stored.getAlarmId(), shadowOf(scheduled.get(0).operation).getRequestCode());
        assertEquals(1, dao.getRecordById(record.getId()).getReminderFlag());
    }
}
