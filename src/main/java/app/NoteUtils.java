package app;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.TextViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ZentaRia.Main.MainFragmentActivity;
import com.ZentaRia.Services.KeepReminderAliveService;
import com.ZentaRia.Services.WorkManagerHandler;
import com.ZentaRia.gen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.db.MasterDao;
import app.json.JsonModelParser;
import app.json.JsonSerializer;
import app.json.SyncManager;
import app.listener.NavigationListener;
import app.model.ImageItem;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;
import app.prefs.AppPreferences;
import listeners.ColorListener;
import listeners.PreviewCallback;
import listeners.TaskActionListener;

/**
 * App-wide helpers: loading records, reminders (alarms and notifications), sharing, the checklist
 * PDF, the confirm and progress dialogs, permissions, locale and night mode, small preferences,
 * files and date formats.
 */
public class NoteUtils {

    private static final String TAG = "NoteUtils";
    private static final String LOCAL_DATE_TIME = AppConstants.dateTimeFormat24;
    private static final String REMINDER_DATE_TIME = "d-M-yyyy HH:mm";
    /** Receiver of the reminder alarms (named, as it is built apart from these helpers). */
    private static final String REMINDER_RECEIVER = "com.ZentaRia.Services.ReminderNotificationReciever";

    // ---------------------------------------------------------------- records

    /**
     * Records of the signed-in user (or of no user) with the given status ("1" active, "0"
     * completed): the free rows newest first, then the pinned (dragable) rows.
     */
    public static ArrayList<NoteRecord> loadItemsForGroup(Context context, int status) {
        MasterDao dao = new MasterDao(context);
        ArrayList<NoteRecord> records = new ArrayList<>(dao.getVisibleTasksByStatus(status, AppConstants.defaultId));
        records.addAll(dao.getDraggableTasksByStatus(status, AppConstants.defaultId));
        dao.reset();
        return records;
    }

    /**
     * The QuickNote groups among the records, as items (the move targets of a row).
     */
    public static ArrayList<TaskItem> loadQuickNotes(ArrayList<NoteRecord> records, Context context) {
        ArrayList<TaskItem> groups = new ArrayList<>();
        for (NoteRecord record : records) {
            if ("QuickNote".equalsIgnoreCase(record.getType()))
                groups.add(toGroupItem(context, record));
        }
        return groups;
    }

    /**
     * Builds the item of a record: its type and, for Note/List/Map/Image, the payload parsed from
     * the record's JSON ({"Note":[{...}]}, ...). A QuickNote keeps its children in the record.
     */
    public static TaskItem toGroupItem(Context context, NoteRecord record) {
        TaskItem item = new TaskItem();
        item.setRecord(record);
        item.setType(record.getType());
        String data = record.getData();
        if (data == null || data.length() == 0 || record.getType() == null)
            return item;
        try {
            JSONObject object = new JSONObject(data);
            String type = record.getType();
            if (type.equalsIgnoreCase("Note")) {
                JSONArray array = object.getJSONArray("Note");
                for (int i = 0; i < array.length(); i++)
                    item.setNote(JsonModelParser.parseNote(array.getJSONObject(i)));
            } else if (type.equalsIgnoreCase("List")) {
                JSONArray array = object.getJSONArray("List");
                for (int i = 0; i < array.length(); i++)
                    item.setList(JsonModelParser.parseList(array.getJSONObject(i)));
            } else if (type.equalsIgnoreCase("Map")) {
                JSONArray array = object.getJSONArray("Map");
                for (int i = 0; i < array.length(); i++)
                    item.setMap(JsonModelParser.parseMap(array.getJSONObject(i)));
            } else if (type.equalsIgnoreCase("Image")) {
                JSONArray array = object.getJSONArray("Image");
                for (int i = 0; i < array.length(); i++)
                    item.setImage(JsonModelParser.parseImage(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "record " + record.getPositionId() + ": " + e);
        }
        return item;
    }

    /** The children of a QuickNote record, empty for any other record. */
    private static ArrayList<TaskItem> groupChildren(NoteRecord record) {
        if (record == null || !"QuickNote".equalsIgnoreCase(record.getType()))
            return new ArrayList<>();
        String data = record.getData();
        if (data == null || data.length() == 0)
            return new ArrayList<>();
        try {
            QuickNoteData group = JsonModelParser.parseQuickNote(new JSONObject(data));
            if (group != null && group.getItems() != null)
                return group.getItems();
        } catch (JSONException e) {
            Log.e(TAG, "group " + record.getPositionId() + ": " + e);
        }
        return new ArrayList<>();
    }

    /** The image notes of a record: its own image, or the image children of a QuickNote. */
    public static ArrayList<ImageItem> getImagesOf(NoteRecord record) {
        ArrayList<ImageItem> images = new ArrayList<>();
        if (record == null)
            return images;
        if ("Image".equalsIgnoreCase(record.getType())) {
            TaskItem item = toGroupItem(null, record);
            if (item.getImage() != null)
                images.add(item.getImage());
            return images;
        }
        for (TaskItem child : groupChildren(record)) {
            if ("Image".equalsIgnoreCase(child.getType()) && child.getImage() != null)
                images.add(child.getImage());
        }
        return images;
    }

    /** An independent copy of a note (through its JSON form). */
    public static NoteItem toNoteItem(NoteItem note) throws JSONException {
        return JsonModelParser.parseNote(JsonSerializer.noteToJson(note).getJSONObject(0));
    }

    /** An independent copy of a checklist (through its JSON form). */
    public static ListItem toListItem(ListItem list) throws JSONException {
        return JsonModelParser.parseList(JsonSerializer.listToJson(list).getJSONObject(0));
    }

    /** An independent copy of an image note (through its JSON form). */
    public static ImageItem toImageItem(ImageItem image) throws JSONException {
        return JsonModelParser.parseImage(JsonSerializer.imageToJson(image).getJSONObject(0));
    }

    /**
     * Sets the group record's reminder flag from its children: 1 when any child has a reminder on.
     * Returns that flag.
     */
    public static int markItemsReminder(ArrayList<TaskItem> items, NoteRecord record) {
        int state = 0;
        for (TaskItem item : items) {
            if (reminderOf(item) == 1) {
                state = 1;
                break;
            }
        }
        record.setReminderFlag(state);
        return state;
    }

    /**
     * Takes a row out of the main list: a row never sent to the server ("0") is deleted, any other
     * is kept as deleted (status 2, action 13) for the next sync.
     */
    public static void deleteNote(Context context, String serverRowId, int position) {
        MasterDao dao = new MasterDao(context);
        if (serverRowId == null || serverRowId.equalsIgnoreCase("0")) {
            dao.deleteByPosition(position);
        } else {
            NoteRecord record = new NoteRecord();
            record.setPositionId(position);
            record.setLastUpdatedUTCDate(utcTimestamp());
            record.setSyncStatus("false");
            record.setActionType("13");
            record.setStatus("2");
            record.setReminderFlag(0);
            dao.updateSyncState(record);
        }
        dao.reset();
    }

    /** Starts a sync round (sends the changed rows to the server when sync is on). */
    public static void startSync(Context context) {
        new SyncManager().sync(context, false);
    }

    /** An item moved out of a group now stands in the main list: the main list and widget reload. */
    public static void refreshGroup(Context context, TaskItem movedTo) {
        broadcastTaskUpdate(context);
        updateWidgets(context);
    }

    // ---------------------------------------------------------------- reminders

    /** Payload fields of an item's reminder, by the item's type. */
    public static int alarmIdOf(TaskItem item) {
        String type = item.getType();
        if ("Note".equalsIgnoreCase(type) && item.getNote() != null) return item.getNote().getAlarmId();
        if ("List".equalsIgnoreCase(type) && item.getList() != null) return item.getList().getAlarmId();
        if ("Image".equalsIgnoreCase(type) && item.getImage() != null) return item.getImage().getAlarmId();
        if ("Map".equalsIgnoreCase(type) && item.getMap() != null) return item.getMap().getAlarmId();
        return 0;
    }

    private static int reminderOf(TaskItem item) {
        String type = item.getType();
        if ("Note".equalsIgnoreCase(type) && item.getNote() != null) return item.getNote().getReminderFlag();
        if ("List".equalsIgnoreCase(type) && item.getList() != null) return item.getList().getReminderFlag();
        if ("Image".equalsIgnoreCase(type) && item.getImage() != null) return item.getImage().getReminderFlag();
        if ("Map".equalsIgnoreCase(type) && item.getMap() != null) return item.getMap().getReminderFlag();
        return 0;
    }

    private static String[] reminderDateTimeOf(TaskItem item) {
        String type = item.getType();
        if ("Note".equalsIgnoreCase(type) && item.getNote() != null)
            return new String[]{item.getNote().getReminderDate(), item.getNote().getReminderTime()};
        if ("List".equalsIgnoreCase(type) && item.getList() != null)
            return new String[]{item.getList().getReminderDate(), item.getList().getReminderTime()};
        if ("Image".equalsIgnoreCase(type) && item.getImage() != null)
            return new String[]{item.getImage().getReminderDate(), item.getImage().getReminderTime()};
        if ("Map".equalsIgnoreCase(type) && item.getMap() != null)
            return new String[]{item.getMap().getReminderDate(), item.getMap().getReminderTime()};
        return new String[]{"", ""};
    }

    private static int payloadIdOf(TaskItem item, String type) {
        if ("Note".equalsIgnoreCase(type) && item.getNote() != null) return item.getNote().getId();
        if ("List".equalsIgnoreCase(type) && item.getList() != null) return item.getList().getId();
        if ("Image".equalsIgnoreCase(type) && item.getImage() != null) return item.getImage().getId();
        if ("Map".equalsIgnoreCase(type) && item.getMap() != null) return item.getMap().getId();
        return 0;
    }

    /** The broadcast an alarm sends: explicit to ReminderNotificationReciever, one per alarm id. */
    private static PendingIntent reminderIntent(Context context, Intent intent, int alarmId, int flags) {
        if (Build.VERSION.SDK_INT >= 23)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, alarmId, intent, flags);
    }

    /**
     * Sets an exact alarm at the calendar's time for the item. The broadcast carries the row
     * position (NEW_POSITION_ID) and, for an item inside a QuickNote group, the id of the group's
     * child of the given type (GROUP_POSITION_ID); the alarm id tells one alarm from another.
     */
    public static void scheduleAlarm(Context context, TaskItem item, int alarmId, Calendar calendar, String type) {
        Intent intent = new Intent().setClassName(context, REMINDER_RECEIVER);
        NoteRecord record = item.getRecord();
        intent.putExtra(PrefKeys.newPositionIdKeyPref, "" + record.getPositionId());
        if ("QuickNote".equalsIgnoreCase(record.getType()))
            intent.putExtra(PrefKeys.groupPositionIdKey, "" + payloadIdOf(item, type));
        PendingIntent pendingIntent = reminderIntent(context, intent, alarmId, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        setExactAlarmWhileIdle(alarmManager, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Exact alarm that also fires in Doze. Where exact alarms are not allowed (Android 12+ without
     * the permission) the alarm is set inexact instead of being lost.
     */
    public static void setExactAlarmWhileIdle(AlarmManager alarmManager, long triggerAtMillis, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    /** Schedules the item's own reminder (its stored date and time) when it is on and ahead. */
    public static void scheduleItemReminder(Context context, TaskItem item) {
        if (reminderOf(item) != 1)
            return;
        String[] dateTime = reminderDateTimeOf(item);
        if (dateTime[0] == null || dateTime[1] == null || dateTime[0].length() == 0 || dateTime[1].length() == 0)
            return;
        Calendar calendar = parseDateTime(dateTime[0], dateTime[1]);
        if (calendar.after(Calendar.getInstance()))
            scheduleAlarm(context, item, alarmIdOf(item), calendar, item.getType());
    }

    /** Cancels the alarm with that id. */
    public static void cancelReminderAlarm(Context context, int alarmId) {
        Intent intent = new Intent().setClassName(context, REMINDER_RECEIVER);
        PendingIntent pendingIntent = reminderIntent(context, intent, alarmId, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /** Removes the shown notification with that id. */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    /**
     * Cancels the alarm and the notification of an item (of each child for a QuickNote group);
     * the notification id is the alarm id.
     */
    public static void cancelItemNotification(Context context, TaskItem item) {
        ArrayList<TaskItem> items = new ArrayList<>();
        if ("QuickNote".equalsIgnoreCase(item.getType()))
            items.addAll(groupChildren(item.getRecord()));
        else
            items.add(item);
        for (TaskItem one : items) {
            int alarmId = alarmIdOf(one);
            if (alarmId == 0)
                continue;
            cancelReminderAlarm(context, alarmId);
            cancelNotification(context, alarmId);
        }
    }

    /**
     * Sets every stored reminder again: starts KeepReminderAliveService, or, where a background
     * app may not start a service, queues WorkManagerHandler, which does the same work.
     */
    public static void startReminderService(Context context) {
        try {
            context.startService(new Intent(context, KeepReminderAliveService.class));
        } catch (IllegalStateException inBackground) {
            workManager(context).enqueueUniqueWork("ReminderWork", ExistingWorkPolicy.REPLACE,
                    OneTimeWorkRequest.from(WorkManagerHandler.class));
        }
    }

    /**
     * WorkManager, initialised here when no start-up provider has done it (the app's manifest
     * merges none). The default process is named so that schedules are not taken for a secondary
     * process.
     */
    private static WorkManager workManager(Context context) {
        try {
            return WorkManager.getInstance(context);
        } catch (IllegalStateException notInitialised) {
            WorkManager.initialize(context.getApplicationContext(), new androidx.work.Configuration.Builder()
                    .setDefaultProcessName(context.getPackageName()).build());
            return WorkManager.getInstance(context);
        }
    }

    /** Default notification sound. */
    public static Uri defaultRingtoneUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /** Puts the date ("d-M-yyyy") and time ("HH:mm") minutes from now into the bundle (DATE, TIME). */
    public static void putReminderTime(Context context, Bundle bundle, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        bundle.putString("DATE", new SimpleDateFormat("d-M-yyyy", Locale.ENGLISH).format(calendar.getTime()));
        bundle.putString("TIME", new SimpleDateFormat(AppConstants.timePattern, Locale.ENGLISH).format(calendar.getTime()));
    }

    // ---------------------------------------------------------------- broadcasts and widget

    /** Tells the main list (local broadcast "TASKLIST_UPDATE") that items changed. */
    public static void broadcastTaskUpdate(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("TASKLIST_UPDATE"));
    }

    /** Redraws the home-screen widgets and reloads their list. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, "com.ZentaRia.widget.MyWidgetProvider");
        int[] ids = manager.getAppWidgetIds(provider);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(provider);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
        manager.notifyAppWidgetViewDataChanged(ids, R.id.uListLiew);
    }

    // ---------------------------------------------------------------- sharing and printing

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Shares an image file through the app's FileProvider (files outside filesDir are copied in first). */
    public static void shareImage(Activity activity, String title, String path) {
        File file = new File(path);
        String authority = activity.getPackageName() + AppConstants.providerSuffix;
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, authority, file);
        } catch (IllegalArgumentException outsideFilesDir) {
            File copy = new File(new File(activity.getFilesDir(), "share"), file.getName());
            try {
                copyFile(file, copy);
            } catch (IOException e) {
                Log.e(TAG, "image not shared: " + e);
                return;
            }
            uri = FileProvider.getUriForFile(activity, authority, copy);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Writes the checklist as a PDF (title, then one line per entry, "[x]" when checked) into
     * filesDir/PDF, emptied first, and hands it to the print service through PdfPrintAdapter.
     */
    public static void createPdf(Activity activity, ListItem list, String title) {
        File folder = new File(activity.getFilesDir(), "PDF");
        deleteRecursively(folder);
        folder.mkdirs();
        String name = title == null || title.trim().length() == 0 ? "List" : title.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
        File pdfFile = new File(folder, name + ".pdf");
        ArrayList<String> lines = new ArrayList<>();
        if (list.getEntries() != null)
            for (ListEntry entry : list.getEntries())
                lines.add(("0".equals(entry.getStatus()) ? "[x] " : "[ ] ") + entry.getText());
        try (OutputStream out = new FileOutputStream(pdfFile)) {
            out.write(checklistPdf(title == null ? "" : title, lines));
        } catch (IOException e) {
            Log.e(TAG, "PDF not written: " + e);
            return;
        }
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        printManager.print(name, new PdfPrintAdapter(activity, pdfFile.getAbsolutePath()), null);
    }

    /**
     * A text-only PDF 1.4 document on A4 pages in Helvetica: the title, then the lines, wrapped
     * at the page width and continued on new pages. Text is written in Latin-1 (other characters
     * print as "?").
     */
    private static byte[] checklistPdf(String title, ArrayList<String> lines) throws IOException {
        final int width = 595, height = 842, margin = 50, leading = 18, maxChars = 80;
        ArrayList<String> wrapped = new ArrayList<>();
        for (String line : lines) {
            String rest = line == null ? "" : line;
            while (rest.length() > maxChars) {
                int cut = rest.lastIndexOf(' ', maxChars);
                if (cut <= 0)
                    cut = maxChars;
                wrapped.add(rest.substring(0, cut));
                rest = rest.substring(cut).trim();
            }
            wrapped.add(rest);
        }
        int perPage = (height - 2 * margin - 2 * leading) / leading;
        ArrayList<String> pageStreams = new ArrayList<>();
        int index = 0;
        do {
            StringBuilder content = new StringBuilder("BT\n");
            int y = height - margin;
            if (index == 0) {
                content.append("/F1 18 Tf ").append(margin).append(' ').append(y).append(" Td (").append(pdfText(title)).append(") Tj\n");
                content.append("/F1 12 Tf 0 ").append(-2 * leading).append(" Td\n");
            } else {
                content.append("/F1 12 Tf ").append(margin).append(' ').append(y).append(" Td\n");
            }
            for (int n = 0; n < perPage && index < wrapped.size(); n++, index++)
                content.append('(').append(pdfText(wrapped.get(index))).append(") Tj 0 ").append(-leading).append(" Td\n");
            content.append("ET\n");
            pageStreams.add(content.toString());
        } while (index < wrapped.size());

        int pageCount = pageStreams.size();
        ArrayList<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageCount; i++)
            kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pageCount + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pageCount; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            String stream = pageStreams.get(i);
            objects.add("<< /Length " + stream.getBytes("ISO-8859-1").length + " >>\nstream\n" + stream + "endstream");
        }
        java.io.ByteArrayOutputStream pdf = new java.io.ByteArrayOutputStream();
        pdf.write("%PDF-1.4\n".getBytes("ISO-8859-1"));
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.size();
            pdf.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes("ISO-8859-1"));
        }
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets)
            tail.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", offset));
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        pdf.write(tail.toString().getBytes("ISO-8859-1"));
        return pdf.toByteArray();
    }

    /** Text for a PDF string: backslash and brackets escaped, characters outside Latin-1 as "?". */
    private static String pdfText(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : (text == null ? "" : text).toCharArray()) {
            if (c == '\\' || c == '(' || c == ')')
                out.append('\\').append(c);
            else if (c < 32 || c > 255)
                out.append('?');
            else
                out.append(c);
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- dialogs

    /**
     * Yes/no dialog from a Bundle (MESSAGE, POSITIVE_BTN_TEXT, NEGTIVE_BTN_TEXT, TYPE, BEAN_OBJ, ...).
     * On yes, by TYPE: COMPLETE moves the item to history, MasterItemDelete deletes it, Copy adds a
     * copy, DELETE removes the child at "Postionid" from the group at NEW_POSITION_ID,
     * SAVE_(GROUP_)NOTE/LIST/IMAGE saves the open editor, DELETE_All_COMPLETE_ITEMS clears the
     * checked entries. On no, the save questions close the editor unsaved.
     */
    public static void showConfirmDialog(final Bundle bundle, final Activity activity) {
        final String type = bundle.getString("TYPE", "");
        AlertDialog.Builder builder = dialogBuilder(activity);
        builder.setMessage(bundle.getString("MESSAGE"));
        builder.setCancelable(false);
        builder.setPositiveButton(bundle.getString("POSITIVE_BTN_TEXT"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onConfirm(activity, type, bundle);
            }
        });
        builder.setNegativeButton(bundle.getString("NEGTIVE_BTN_TEXT"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (type.startsWith("SAVE_"))
                    activity.finish();
            }
        });
        builder.show();
    }

    /** Tablets take the default dialog look, phones the app's AlertDialogStyle (as the screens do). */
    private static AlertDialog.Builder dialogBuilder(Activity activity) {
        return AppConfig.showTimes ? new AlertDialog.Builder(activity)
                : new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
    }

    private static void onConfirm(Activity activity, String type, Bundle bundle) {
        TaskItem item = (TaskItem) bundle.getSerializable(PrefKeys.beanObjKey);
        if (type.equalsIgnoreCase("COMPLETE")) {
            NoteRecord record = item.getRecord();
            record.setStatus("0");
            record.setActionType("12");
            record.setSyncStatus("false");
            record.setReminderFlag(0);
            new MasterDao(activity).updateStatusAndAction(record);
            cancelItemNotification(activity, item);
            refreshLists(activity);
        } else if (type.equalsIgnoreCase("MasterItemDelete")) {
            deleteNote(activity, item.getRecord().getServerRowId(), item.getRecord().getPositionId());
            cancelItemNotification(activity, item);
            refreshLists(activity);
        } else if (type.equalsIgnoreCase("Copy")) {
            copyRecord(activity, item.getRecord());
            refreshLists(activity);
        } else if (type.equalsIgnoreCase("DELETE")) {
            ArrayList<TaskItem> children = deleteGroupChild(activity, bundle.getInt("NEW_POSITION_ID"), bundle.getInt("Postionid"));
            if (item != null)
                cancelItemNotification(activity, item);
            broadcastTaskUpdate(activity);
            updateWidgets(activity);
            if (activity instanceof NavigationListener)
                ((NavigationListener) activity).onItemsChanged(children);
            if (activity instanceof MainFragmentActivity)
                ((MainFragmentActivity) activity).refreshCurrentFragment();
        } else if (type.equalsIgnoreCase("SAVE_NOTE") || type.equalsIgnoreCase("SAVE_GROUP_NOTE")) {
            ((ColorListener) activity).saveNote();
        } else if (type.equalsIgnoreCase("SAVE_LIST") || type.equalsIgnoreCase("SAVE_GROUP_LIST")) {
            ((TaskActionListener) activity).saveChanges();
        } else if (type.equalsIgnoreCase("SAVE_IMAGE") || type.equalsIgnoreCase("SAVE_GROUP_IMAGE")) {
            ((PreviewCallback) activity).saveImage();
        } else if (type.equalsIgnoreCase("DELETE_All_COMPLETE_ITEMS")) {
            ((TaskActionListener) activity).clearCheckedItems();
        }
    }

    /**
     * The main list (local broadcast) and the widget reload; the history screen, when it is the
     * one on show, reloads in place (destination 9).
     */
    private static void refreshLists(Activity activity) {
        broadcastTaskUpdate(activity);
        updateWidgets(activity);
        if (activity instanceof NavigationListener && (AppConstants.defaultMode == 5 || AppConstants.defaultMode == 9))
            ((NavigationListener) activity).navigateTo(9, null);
    }

    /** Adds a copy of a row to the main list (a new row at its own position, to be sent as new). */
    private static void copyRecord(Context context, NoteRecord source) {
        MasterDao dao = new MasterDao(context);
        NoteRecord copy = new NoteRecord();
        copy.setTitle(source.getTitle());
        copy.setColor(source.getColor());
        copy.setType(source.getType());
        copy.setDate(source.getDate());
        copy.setTime(source.getTime());
        copy.setDragableStatus("0");
        copy.setStatus("1");
        copy.setServerRowId("0");
        copy.setUserID(AppConstants.defaultId);
        copy.setRevisionId("0");
        copy.setLastUpdatedUTCDate(utcTimestamp());
        copy.setActionType("11");
        copy.setSyncStatus("false");
        copy.setData(source.getData());
        copy.setReminderFlag(0);
        int id = (int) dao.insertTask(copy);
        copy.setId(id);
        copy.setPositionId(id);
        dao.updateSyncAndPosition(copy);
        dao.reset();
    }

    /**
     * Removes one child from a QuickNote group (row and the group screen's saved copy) and
     * returns the children left.
     */
    private static ArrayList<TaskItem> deleteGroupChild(Activity activity, int groupPosition, int childIndex) {
        MasterDao dao = new MasterDao(activity);
        NoteRecord record = dao.findTaskByPosition(groupPosition);
        ArrayList<TaskItem> children = new ArrayList<>();
        if (record != null) {
            children = groupChildren(record);
            if (childIndex >= 0 && childIndex < children.size()) {
                children.remove(childIndex);
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).setPosition(i);
                    children.get(i).setRecord(record); // the group as parent, as the group screen builds them
                }
                try {
                    QuickNoteData group = new QuickNoteData();
                    group.setItems(children);
                    JSONObject object = new JSONObject();
                    object.put("QuickNote", JsonSerializer.notesToJson(group));
                    record.setData(object.toString());
                    record.setLastUpdatedUTCDate(utcTimestamp());
                    markItemsReminder(children, record);
                    dao.updateDetailByPosition(record);
                    saveGroupData(activity, children);
                } catch (JSONException e) {
                    Log.e(TAG, "group not saved: " + e);
                }
            }
        }
        dao.reset();
        return children;
    }

    /** Saves the open group's items for the group screen ("pref" mGroupDataArray). */
    public static void saveGroupData(Context context, ArrayList<TaskItem> items) {
        try {
            context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                    .putString("mGroupDataArray", HexSerializer.serializeToHex(items)).apply();
        } catch (IOException e) {
            Log.e(TAG, "group items not saved: " + e);
        }
    }

    /** Shows a modal "please wait" dialog with the message (one at a time). */
    public static void showProgressDialog(Activity activity, String message) {
        dismissProgressDialog();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) dpToPx(20, activity);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        AppConstants.progressDialog = dialogBuilder(activity).setView(layout).setCancelable(false).create();
        AppConstants.progressDialog.show();
    }

    /** Runs the task on a thread of its own, which ends once the task is done. */
    public static void runInBackground(Runnable task) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
        executor.shutdown();
    }

    public static void dismissProgressDialog() {
        try {
            if (AppConstants.progressDialog != null && AppConstants.progressDialog.isShowing())
                AppConstants.progressDialog.dismiss();
        } catch (IllegalArgumentException windowGone) {
            Log.w(TAG, "progress dialog already gone: " + windowGone);
        }
        AppConstants.progressDialog = null;
    }

    // ---------------------------------------------------------------- permissions, network

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static String[] storagePermissions() {
        return Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasStoragePermission(Context context) {
        return granted(context, storagePermissions()[0]);
    }

    public static boolean hasLocationPermissions(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public static void requestLocationPermission(int requestCode, Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    public static void requestStoragePermission(int requestCode, Activity activity) {
        ActivityCompat.requestPermissions(activity, storagePermissions(), requestCode);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.getConnectionType(context) != NetworkUtils.TYPE_NONE;
    }

    // ---------------------------------------------------------------- look and locale

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawableCompat(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static void setTextAppearanceCompat(TextView textView, Context context, int styleRes) {
        TextViewCompat.setTextAppearance(textView, styleRes);
    }

    public static float dpToPx(int dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Keeps the screen width in pixels (AppConstants.initialCount), which sizes the list images. */
    public static void loadScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        AppConstants.initialCount = metrics.widthPixels;
    }

    /** Switches the app's language (a code such as AppConfig.germanCode). */
    public static void setAppLocale(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Dark or light theme as chosen in the settings (default pref THEME "Dark"|"Light"). */
    public static void applyNightMode(Context context) {
        String theme = AppPreferences.getTheme(context);
        AppCompatDelegate.setDefaultNightMode("Dark".equalsIgnoreCase(theme)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    // ---------------------------------------------------------------- preferences

    /** Stores an item's PIN as the app PIN (default pref PIN_CODE). */
    public static void savePinCode(Context context, String pinCode) {
        if (pinCode != null && pinCode.length() > 0)
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PIN_CODE", pinCode).apply();
    }

    /** Stores an item's recovery e-mail as the app's ("pref" RECOVERY_EMAIL). */
    public static void saveOnItemSelect(Context context, String recoveryEmail) {
        if (recoveryEmail != null && recoveryEmail.length() > 0)
            context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                    .putString(PrefKeys.recoveryEmailKeyPref, recoveryEmail).apply();
    }

    public static void saveStringList(Context context, String key, ArrayList<String> values) {
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putString(key, new JSONArray(values).toString()).apply();
    }

    public static ArrayList<String> loadStringList(Context context, String key) {
        ArrayList<String> values = new ArrayList<>();
        String stored = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key, null);
        if (stored == null)
            return values;
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++)
                values.add(array.getString(i));
        } catch (JSONException e) {
            Log.e(TAG, key + ": " + e);
        }
        return values;
    }

    public static void removePref(Context context, String key) {
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    // ---------------------------------------------------------------- files

    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null)
            parent.mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        }
    }

    /**
     * Copies a file or a whole folder into the target folder, under its own name (images ->
     * target/images/...).
     */
    public static void copyFileOrDirectory(String sourcePath, String targetFolderPath) {
        File source = new File(sourcePath);
        File target = new File(targetFolderPath, source.getName());
        try {
            if (source.isDirectory()) {
                target.mkdirs();
                File[] children = source.listFiles();
                if (children != null)
                    for (File child : children)
                        copyFileOrDirectory(child.getAbsolutePath(), target.getAbsolutePath());
            } else if (source.exists()) {
                copyFile(source, target);
            }
        } catch (IOException e) {
            Log.e(TAG, "copy of " + sourcePath + " failed: " + e);
        }
    }

    /** Copies an image note's file into the app's image folder and points the item at the copy. */
    public static TaskItem copyImageToAppFolder(Context context, TaskItem item) {
        ImageItem image = item.getImage();
        if (image == null || image.getImagePath() == null)
            return item;
        File source = new File(image.getImagePath());
        File folder = new File(context.getFilesDir(), AppConstants.imagesFolder);
        File target = new File(folder, new SimpleDateFormat(AppConstants.fileStampFormat, Locale.ENGLISH).format(new Date())
                + "_" + source.getName());
        try {
            copyFile(source, target);
            image.setImagePath(target.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "image not copied: " + e);
        }
        return item;
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        file.delete();
    }

    /** Empties the backup work folder (filesDir/tempfolder). */
    public static void cleanBackupTemp(Context context) {
        deleteRecursively(new File(context.getFilesDir(), "tempfolder"));
    }

    /** Removes the trial unzip of a backup (filesDir/temps). */
    public static void cleanRestoreTemp(Context context) {
        deleteRecursively(new File(context.getFilesDir(), "temps"));
    }

    /**
     * Before a backup is unzipped into filesDir: removes database copies left there by an earlier
     * restore, so the restore picks the archive's database.
     */
    public static void prepareForRestore(Context context) {
        File[] files = context.getFilesDir().listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isFile() && file.getName().contains(AppConstants.appTitle) && file.getName().contains(".db"))
                file.delete();
        }
    }

    // ---------------------------------------------------------------- dates and small values

    /** Local date and time, as stored in the items ("MMM dd, yyyy HH:mm:ss"). */
    public static String currentDateTimeString() {
        return new SimpleDateFormat(LOCAL_DATE_TIME, Locale.ENGLISH).format(new Date());
    }

    /** Today's date ("yyyy-MM-dd"). */
    public static String currentTimestamp() {
        return new SimpleDateFormat(AppConstants.isoDateFormat, Locale.ENGLISH).format(new Date());
    }

    /** UTC time stamp as the server takes it ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"). */
    public static String utcTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat(AppConstants.utcTimestampFormat, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Today's year, month (0-based) and day: CurrentYear, CurrentMonth, CurrentDay. */
    public static Bundle currentDateParts() {
        Calendar calendar = Calendar.getInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("CurrentYear", calendar.get(Calendar.YEAR));
        bundle.putInt("CurrentMonth", calendar.get(Calendar.MONTH));
        bundle.putInt("CurrentDay", calendar.get(Calendar.DAY_OF_MONTH));
        return bundle;
    }

    /**
     * The calendar of a reminder's date ("d-M-yyyy") and time ("HH:mm"). A value that cannot be
     * read gives the start of 1970, a time that is always past.
     */
    public static Calendar parseDateTime(String date, String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(REMINDER_DATE_TIME, Locale.ENGLISH).parse(date + " " + time));
        } catch (ParseException | NullPointerException e) {
            Log.e(TAG, "reminder time '" + date + " " + time + "': " + e);
            calendar.setTimeInMillis(0);
        }
        return calendar;
    }

    /** "HH:mm" as "hh:mm a" (e.g. 18:05 -> 06:05 PM); other text comes back unchanged. */
    public static String formatTime12(String time) {
        return reformatDateEnglish(time, AppConstants.timePattern, "hh:mm a");
    }

    /**
     * A stored date-time (local "MMM dd, yyyy HH:mm:ss", or the server's UTC stamp) in the given
     * pattern; text in neither form comes back unchanged.
     */
    public static String parseAndFormatTime(String dateTime, String pattern) {
        if (dateTime == null)
            return "";
        String[] inputs = {LOCAL_DATE_TIME, AppConstants.spacedDateTimeFormat, AppConstants.utcTimestampFormat};
        for (String input : inputs) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(input, Locale.ENGLISH);
                if (input.equals(AppConstants.utcTimestampFormat))
                    parser.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = parser.parse(dateTime);
                return new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
            } catch (ParseException ignored) {
            }
        }
        return dateTime;
    }

    /** Text from one pattern to another, shown in the user's language. */
    public static String reformatDate(String value, String fromPattern, String toPattern) {
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return value;
        }
    }

    /** Text from one pattern to another with English names and digits (for values read back as numbers). */
    public static String reformatDateEnglish(String value, String fromPattern, String toPattern) {
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return value;
        }
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /** Owner recorded on a new row: the signed-in user, "0" when none. */
    public static String getDeviceId() {
        return AppConstants.defaultId;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The app's version name, sent with the server requests. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }
}
