/*
 * Shows a full-screen reminder dialog when a task's alarm fires, plays a ringtone, and lets the
 * user dismiss the reminder or snooze it; static helpers also post the fallback notification and
 * rewrite a task's reminder data. onCreate reads the TaskItem from the launching intent and calls
 * showAlarmDialog only when one is present. showAlarmDialog fills the dialog from the task, clears
 * the fired reminder flag in the database, starts the ringtone and arms a one-minute timer. If the
 * timer runs out, it stops the sound and passes the task to showReminderNotification. Snooze
 * choices go through scheduleReminder, which schedules a new alarm, stores the new date and time
 * in the task's JSON and saves the record through MasterDao.
 */
package com.ZentaRia.Main;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.ZentaRia.gen.R;

import app.db.MasterDao;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.json.JsonModelParser;
import app.json.JsonSerializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ImageItem;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.MapItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;

import app.prefs.AppPreferences;

import app.AppConstants;
import app.FontHelper;
import app.NoteUtils;
import app.PrefKeys;

public class AlarmActivity extends FragmentActivity {

    /**
     * Static flag shared by every instance: onStart sets it to true and onStop sets it back to
     * false.
     */
    static boolean started = false;
    LinearLayout timePickerLayout;
    Ringtone ringtone;
    LinearLayout customPickerLayout;
    View dividerLine;
    ImageView backImage;
    RelativeLayout mainLayout;
    LinearLayout snoozeLayout;
    /**
     * Extras of the launching intent. showAlarmDialog writes the group position, the quick note
     * type keys and the new alarm id into it, and the one-hour snooze passes it to
     * NoteUtils.putReminderTime.
     */
    Bundle extras = null;
    /**
     * Set by scheduleAutoDismiss. The snooze button and onDestroy clear its queued callbacks so
     * that the auto-dismiss runnable does not run after either of them.
     */
    Handler handler=null;
    /**
     * Target image width in pixels, set in onCreate to a quarter of AppConstants.initialCount.
     * imageHeight is derived from it in showAlarmDialog, or both are set to 150 when the stored
     * sizes fail to parse.
     */
    int imageWidth;
    int imageHeight;
    TimePicker timePicker;
    /**
     * Id passed to NoteUtils.cancelNotification on dismiss and on reschedule, and written into
     * extras. It is the record's position id for Note, List and Map tasks, and the item's position
     * for images and matched quick note items.
     */
    int taskId = 0;
    /**
     * Becomes true once the snooze options are opened. After that, the back image returns to the
     * main layout instead of closing the activity.
     */
    Boolean snoozed = false;
    LinearLayout thirtyMinLayout;
    LinearLayout oneHourLayout;
    LinearLayout fortyFiveMinLayout;
    LinearLayout fifteenMinLayout;
    LinearLayout customLayout;
    TextView titleText, descriptionText, locationText;
    ImageView image,soundImage;
    LinearLayout listItemLayout;
    /**
     * Snooze offset from now, paired with hour below. It defaults to 15 and 0, and every snooze
     * option overwrites both before it calls scheduleReminder.
     */
    int minute = 15;
    Dialog dialog;
    Intent intent;
    String sourceAction = "";
    SharedPreferences appPreferences;
    TextView alarmTimeText;
    SharedPreferences preferences;
    /**
     * The task whose alarm fired, deserialized from the intent. It is reassigned when
     * resetItemInQuickNote and the set...Reminder helpers return it, so the listeners always read
     * the latest version.
     */
    TaskItem taskItem = null;
    int hour = 0;

    /**
     * Parses the quick note JSON held in the task's record, finds every item that has the same
     * type and id as the task's own item, clears that item's reminder flag and records the item's
     * index through setPosition. It then serializes the whole item list back into the record's
     * data. A null or empty data string returns the task untouched. A JSONException during parsing
     * is printed, and the task is returned with whatever was updated before the failure.
     */
    public static TaskItem resetItemInQuickNote(TaskItem taskItem) {
        try {
            NoteRecord taskRecord = taskItem.getRecord();
            // Returning here skips parsing an empty string, which would only throw a JSONException
            // into the catch below.
            if (taskRecord.getData() == null || taskRecord.getData().equalsIgnoreCase("")) {
                return taskItem;
            }
            QuickNoteData quickNoteData = JsonModelParser.parseQuickNote(new JSONObject(taskRecord.getData()));
            ArrayList<TaskItem> allTask = quickNoteData.getItems();
            // Only items of the selected type are compared. A task whose type is "Map" or
            // "QuickNote" matches nothing, so the data is re-serialized with no flag changes.
            String selectedItem = taskItem.getType();
            for (int i = 0; i < allTask.size(); i++) {
                TaskItem taskFromAll = allTask.get(i);
                // Items are matched by id. If two items of the same type share an id, each one is
                // cleared and the position ends up as the later index.
                if (selectedItem.equalsIgnoreCase("Note")) {
                    if (taskFromAll.getType().equalsIgnoreCase("Note")) {
                        NoteItem noteItem = taskFromAll.getNote();
                        if (taskItem.getNote().getId() == noteItem.getId()) {
                            // Stores the item's index in the parsed list; for example, a match on
                            // the third item stores 2.
                            taskItem.setPosition(i);
                            noteItem.setReminderFlag(0);
                            taskFromAll.setNote(noteItem);
                        }
                    }
                } else if (selectedItem.equalsIgnoreCase("List")) {
                    if (taskFromAll.getType().equalsIgnoreCase("List")) {
                        ListItem listItem = taskFromAll.getList();
                        if (taskItem.getList().getId() == listItem.getId()) {
                            taskItem.setPosition(i);
                            listItem.setReminderFlag(0);
                            taskFromAll.setList(listItem);
                        }
                    }
                } else if (selectedItem.equalsIgnoreCase("Image")) {
                    if (taskFromAll.getType().equalsIgnoreCase("Image")) {
                        ImageItem imageItem = taskFromAll.getImage();
                        if (taskItem.getImage().getId() == imageItem.getId()) {
                            taskItem.setPosition(i);
                            imageItem.setReminderFlag(0);
                            taskFromAll.setImage(imageItem);
                        }
                    }
                }
            }

            // Sets the record flag to 1 as soon as any item still has its reminder on, then stops.
            // When no item is on, the record flag keeps its previous value;
            // showReminderNotification and showAlarmDialog recompute it afterwards.
            for (TaskItem taskFromAll : allTask) {
                if (taskFromAll.getType().equalsIgnoreCase("Note")) {
                    if (taskFromAll.getNote().getReminderFlag() == 1) {
                        taskRecord.setReminderFlag(1);
                        break;
                    }
                } else if (taskFromAll.getType().equalsIgnoreCase("List")) {
                    if (taskFromAll.getList().getReminderFlag() == 1) {
                        taskRecord.setReminderFlag(1);
                        break;
                    }
                } else if (taskFromAll.getType().equalsIgnoreCase("Image")) {
                    if (taskFromAll.getImage().getReminderFlag() == 1) {
                        taskRecord.setReminderFlag(1);
                        break;
                    }
                }
            }

            // Rebuilds the data as an object holding a "QuickNote" array. The items were changed
            // in place in allTask, so the cleared flags are what get serialized here.
            try {
                JSONObject jObj = new JSONObject();
                QuickNoteData quickNote = new QuickNoteData();
                quickNote.setItems(allTask);
                JSONArray jQuickNote = JsonSerializer.notesToJson(quickNote);
                jObj.put("QuickNote", jQuickNote);
                taskItem.getRecord().setData(jObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return taskItem;
    }

    /**
     * Builds and posts the notification for a fired reminder. For Note, List, Image and Map
     * records, it takes the title, description and notification id from the item and clears the
     * item's flag. For a QuickNote record, it reloads the stored record, uses whichever of the
     * task's own items still has its flag on, clears that flag in the JSON and recomputes the
     * record flag. It saves the cleared flags through MasterDao, then adds a tap intent to
     * MainFragmentActivity and snooze and dismiss actions aimed at NotificationSnoozeDismiss.
     */
    public static void showReminderNotification(Context context, TaskItem taskItem, Intent receiverIntent) {
        // Create notification
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        Bundle extraBundle = new Bundle();
        // A null task returns before any notification or database work is done.
        if(taskItem==null) {
            return;
        }

        // On Android 8.0 and later a notification must name a channel. Calling
        // createNotificationChannel with the same id on every call reuses the existing channel
        // instead of adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "ReminderNotificationReciever_Id";
            CharSequence name = "ReminderNotificationReciever";
            int important = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, important);
            manager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(context, mChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // Stays 0 when the record type matches no branch. It serves both as the notify id and as
        // the base for the PendingIntent request codes.
        int notificationId = 0;
        // The default description is replaced only when a Note or Map item has a non-empty
        // description. List and Image notifications always keep the default text.
        String title = "", description = "Click here to view and edit task";
        if (taskItem.getRecord().getType().equalsIgnoreCase("Note")) {
            title = taskItem.getNote().getTitle();
            notificationId = taskItem.getNote().getPosition();
            if (!taskItem.getNote().getDescription().equalsIgnoreCase("")) {
                description = taskItem.getNote().getDescription();
            }
            taskItem.getNote().setReminderFlag(0);

        } else if (taskItem.getRecord().getType().equalsIgnoreCase("List")) {
            title = taskItem.getList().getTitle();
            notificationId = taskItem.getList().getPosition();
            taskItem.getList().setReminderFlag(0);
        } else if (taskItem.getRecord().getType().equalsIgnoreCase("Image")) {
            title = taskItem.getImage().getTitle();
            notificationId = taskItem.getImage().getPosition();
            taskItem.getImage().setReminderFlag(0);
        } else if (taskItem.getRecord().getType().equalsIgnoreCase("Map")) {
            // A Map item with no title shows its description as the title and keeps the default
            // description line.
            if (taskItem.getMap().getTitle() == null || taskItem.getMap().getTitle().equalsIgnoreCase("")) {
                title = taskItem.getMap().getDescription();
            } else {
                title = taskItem.getMap().getTitle();
                if (!taskItem.getMap().getDescription().equalsIgnoreCase("")) {
                    description = taskItem.getMap().getDescription();
                }
            }
            notificationId = taskItem.getMap().getPosition();
            taskItem.getMap().setReminderFlag(0);
        }
        // check if task is a quick note
        if (taskItem.getRecord().getType().equalsIgnoreCase("QuickNote")) {
            title = taskItem.getRecord().getTitle();
            // get note from db
            MasterDao dao = new MasterDao(context);
            // Reloads the record by position id so that the JSON stored in the database is
            // updated, rather than the copy that came with the task.
            NoteRecord record = dao.findTaskByPosition(taskItem.getRecord().getPositionId());
            if(record!=null) {
                // check if any items alarm is on, set the item id and get the alarm title
                try {
                    QuickNoteData quickNoteData = JsonModelParser.parseQuickNote(new JSONObject(record.getData()));
                    if (quickNoteData.getItems() != null) {
                        for (TaskItem item : quickNoteData.getItems()) {
                            if (item.getType().equalsIgnoreCase("Note")) {
                                if (taskItem.getNote() != null) {
                                    if (taskItem.getNote().getReminderFlag() == 1) {
                                        notificationId = taskItem.getNote().getPosition();
                                        taskItem.setType("Note");
                                        taskItem.getNote().setReminderFlag(0);
                                        title = taskItem.getNote().getTitle();
                                        if(!taskItem.getNote().getDescription().equalsIgnoreCase("")) {
                                            description = taskItem.getNote().getDescription();
                                        }
                                    }
                                }
                            } else if (item.getType().equalsIgnoreCase("List")) {
                                if (taskItem.getList() != null) {
                                    if (taskItem.getList().getReminderFlag() == 1) {
                                        notificationId = taskItem.getList().getPosition();
                                        taskItem.setType("List");
                                        taskItem.getList().setReminderFlag(0);
                                        title = taskItem.getList().getTitle();
                                        // Only entries with status "1" become inbox lines; the
                                        // dialog draws those as unchecked. For example, entries
                                        // with statuses 1, 0 and 1 give two lines, each prefixed
                                        // with "* ".
                                        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                                        style.setBigContentTitle(title);
                                        ArrayList<ListEntry> alllist = taskItem.getList().getEntries();
                                        if (alllist != null) {
                                            for (int row = 0; row < alllist.size(); row++) {
                                                if (alllist.get(row).getStatus().equalsIgnoreCase("1")) {
                                                    style.addLine("* " + alllist.get(row).getText());
                                                }
                                            }
                                            builder.setStyle(style);

                                        }
                                    }
                                }
                            } else if (item.getType().equalsIgnoreCase("Image")) {
                                if (taskItem.getImage() != null) {
                                    if (taskItem.getImage().getReminderFlag() == 1) {
                                        notificationId = taskItem.getImage().getPosition();
                                        taskItem.setType("Image");
                                        taskItem.getImage().setReminderFlag(0);
                                        title = taskItem.getImage().getTitle();

                                        // image setting
                                        String imagePath = taskItem.getImage().getImagePath();
                                        // The bitmap is decoded only when the file exists. An
                                        // OutOfMemoryError from a large image is caught, and the
                                        // notification is then posted without the picture.
                                        File file = new File(imagePath);
                                        if (file.exists()) {
                                            try {
                                                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                                                builder.setLargeIcon(bitmap).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                                            } catch (OutOfMemoryError e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The record flag is cleared and the database copy is put into the task first.
                // resetItemInQuickNote then clears the matching item inside that record's JSON.
                record.setReminderFlag(0);
                taskItem.setRecord(record);
                taskItem = resetItemInQuickNote(taskItem);
                // check if quick note still has alarm on
                Boolean alarmOn = false;
                try {
                    QuickNoteData quickNoteData = JsonModelParser.parseQuickNote(new JSONObject(taskItem.getRecord().getData()));
                    if (quickNoteData.getItems() != null) {
                        for (TaskItem item : quickNoteData.getItems()) {
                            if (item.getType().equalsIgnoreCase("Note")) {
                                if (item.getNote().getReminderFlag() == 1) {
                                    alarmOn = true;
                                }
                            } else if (item.getType().equalsIgnoreCase("List")) {
                                if (item.getList().getReminderFlag() == 1) {
                                    alarmOn = true;
                                }
                            } else if (item.getType().equalsIgnoreCase("Image")) {
                                if (item.getImage().getReminderFlag() == 1) {
                                    alarmOn = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (alarmOn) {
                    taskItem.getRecord().setReminderFlag(1);
                } else {
                    taskItem.getRecord().setReminderFlag(0);
                }
                // Persists the record with the updated JSON and flag. The DAO is reset after each
                // use in this class.
                dao.updateReminderDetail(taskItem.getRecord());
                dao.reset();
                // Marks the extras as a quick note and stores the record type under the group view
                // key for MainFragmentActivity.
                extraBundle.putString(PrefKeys.taskTypeKey, "QuickNote");
                extraBundle.putString(PrefKeys.groupTaskNotificationViewKey, taskItem.getRecord().getType());
            }
        } else {
            // Single-item tasks need no JSON scan: the record flag is cleared and saved with
            // updateReminder.
            taskItem.getRecord().setReminderFlag(0);
            MasterDao dao = new MasterDao(context);
            dao.updateReminder(taskItem.getRecord());
            dao.reset();
        }
        // Both keys are added for every task type. Together with the serialized task they travel
        // in the tap, snooze and dismiss intents.
        extraBundle.putString("TaskType", taskItem.getRecord().getType());
        extraBundle.putInt(PrefKeys.alarmIdKey, notificationId);

        Intent notificationIntent = new Intent(context, MainFragmentActivity.class);
        // NEW_TASK together with CLEAR_TASK starts MainFragmentActivity in a fresh task, replacing
        // any existing stack.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        extraBundle.putSerializable(PrefKeys.beanObjKey, taskItem);
        extraBundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
        notificationIntent.putExtras(extraBundle);
        // Because notificationId is the request code and FLAG_UPDATE_CURRENT is set, two reminders
        // with the same position share one PendingIntent, and the later extras replace the earlier
        // ones. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Create Pending Intents.
        Intent snoozeIntent = new Intent(context, NotificationSnoozeDismiss.class);
        snoozeIntent.putExtras(extraBundle);
        snoozeIntent.putExtra(PrefKeys.notificationActionTypeKey, "SNOOZE");
        // Request codes differ per action (id*2 for snooze, id*2+1 for dismiss) because intents to the same
        // component that differ only in extras match each other, so with FLAG_UPDATE_CURRENT a
        // shared code would make snooze and dismiss carry the same extras.
        PendingIntent revPendingSnoozeIntent = PendingIntent.getActivity(context, notificationId * 2, snoozeIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent dismissIntent = new Intent(context, NotificationSnoozeDismiss.class);
        dismissIntent.putExtras(extraBundle);
        dismissIntent.putExtra(PrefKeys.notificationActionTypeKey, "DISMISS");
        PendingIntent revPendingDismissIntent = PendingIntent.getActivity(context, notificationId * 2 + 1, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // setPriority(1) is NotificationCompat.PRIORITY_HIGH. The sound comes from
        // NoteUtils.defaultRingtoneUri rather than the ringtone chosen for the lock screen dialog.
        builder.setContentTitle(title).setContentText(description).setSound(NoteUtils.defaultRingtoneUri()).setContentIntent(contentIntent).setPriority(1).addAction(R.drawable.snooze, context.getResources().getString(R.string.snooze), revPendingSnoozeIntent).addAction(R.drawable.dismiss, context.getResources().getString(R.string.dismiss), revPendingDismissIntent);

        // The expanded style is chosen by record type. An Image record gets the picture, a List
        // record gets the inbox of entries, and every other type except QuickNote gets the
        // description as big text. A QuickNote keeps any style set in the loop above.
        if (taskItem.getRecord().getType().equalsIgnoreCase("Image")) {
            // image setting
            String imagePath = taskItem.getImage().getImagePath();
            File file = new File(imagePath);
            if (file.exists()) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    builder.setLargeIcon(bitmap).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        } else if (taskItem.getRecord().getType().equalsIgnoreCase("List")) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            style.setBigContentTitle(title);
            ArrayList<ListEntry> alllist = taskItem.getList().getEntries();
            if (alllist != null) {
                for (int row = 0; row < alllist.size(); row++) {
                    if (alllist.get(row).getStatus().equalsIgnoreCase("1")) {
                        style.addLine("* " + alllist.get(row).getText());
                    }
                }
                builder.setStyle(style);
            }

        } else if (!taskItem.getRecord().getType().equalsIgnoreCase("QuickNote")) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(description);
            builder.setStyle(style);
        }


        builder.setColor(NoteUtils.getColorCompat(context, R.color.colorPrimary)).setSmallIcon(R.drawable.tick_icon);
        // Auto-cancel removes the notification when its content intent is tapped.
        builder.setAutoCancel(true); // autodismiss
        // setDefaults(1) is NotificationCompat.DEFAULT_SOUND.
        builder.setDefaults(1);
        Notification mynotification = builder.build();
        // Notifying again with the same id replaces the earlier notification instead of adding
        // another.
        manager.notify(notificationId, mynotification);
    }

    /**
     * Mirror of resetItemInQuickNote for scheduling. It matches items by position instead of id,
     * and gives each match the new date, time and flag 1 before serializing the list back under
     * "QuickNote". The record's own flag is not changed here; saveTask sets it afterwards. A null
     * or empty data string returns the task unchanged.
     */
    public static TaskItem setQuickNoteReminder(TaskItem taskItem, String date, String time) {
        try {
            NoteRecord taskRecord = taskItem.getRecord();
            if (taskRecord.getData() == null || taskRecord.getData().equalsIgnoreCase("")) {
                return taskItem;
            }
            QuickNoteData quickNoteData = JsonModelParser.parseQuickNote(new JSONObject(taskRecord.getData()));
            ArrayList<TaskItem> allTask = quickNoteData.getItems();
            String selectedItem = taskItem.getType();
            for (TaskItem taskFromAll : allTask) {
                if (selectedItem.equalsIgnoreCase("Note")) {
                    if (taskFromAll.getType().equalsIgnoreCase("Note")) {
                        NoteItem noteItem = taskFromAll.getNote();
                        // Position, not id, identifies the item here. If several items of one type
                        // share a position, all of them are rescheduled.
                        if (taskItem.getNote().getPosition() == noteItem.getPosition()) {
                            noteItem.setReminderFlag(1);
                            noteItem.setReminderDate(date);
                            noteItem.setReminderTime(time);
                            taskFromAll.setNote(noteItem);
                        }
                    }
                } else if (selectedItem.equalsIgnoreCase("List")) {
                    if (taskFromAll.getType().equalsIgnoreCase("List")) {
                        ListItem listItem = taskFromAll.getList();

                        if (taskItem.getList().getPosition() == listItem.getPosition()) {
                            listItem.setReminderDate(date);
                            listItem.setReminderTime(time);
                            listItem.setReminderFlag(1);
                            taskFromAll.setList(listItem);
                        }
                    }
                } else if (selectedItem.equalsIgnoreCase("Image")) {
                    if (taskFromAll.getType().equalsIgnoreCase("Image")) {
                        ImageItem imageItem = taskFromAll.getImage();
                        if (taskItem.getImage().getPosition() == imageItem.getPosition()) {
                            imageItem.setReminderFlag(1);
                            imageItem.setReminderDate(date);
                            imageItem.setReminderTime(time);
                            taskFromAll.setImage(imageItem);
                        }
                    }
                }
            }

            try {
                JSONObject jObj = new JSONObject();
                QuickNoteData quickNote = new QuickNoteData();
                quickNote.setItems(allTask);
                JSONArray jQuickNote = JsonSerializer.notesToJson(quickNote);
                jObj.put("QuickNote", jQuickNote);
                taskItem.getRecord().setData(jObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return taskItem;
    }

    /**
     * Sets the new date and time and flag 1 on the task's image item. The record data is replaced
     * with an object holding only an "Image" array built from that item, so anything else in the
     * previous data string is not kept. A JSONException is printed and leaves the data as it was.
     */
    public static TaskItem setImageReminder(TaskItem taskItem, String date, String time) {
        ImageItem imageItem = taskItem.getImage();
        imageItem.setReminderDate(date);
        imageItem.setReminderTime(time);
        imageItem.setReminderFlag(1);
        try {
            JSONObject jObject = new JSONObject();
            JSONArray jImage = JsonSerializer.imageToJson(imageItem);
            jObject.put("Image", jImage);
            taskItem.getRecord().setData(jObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return taskItem;
    }

    /**
     * Same steps as setImageReminder, but for the list item. The data becomes an object holding
     * only a "List" array, which includes the entries that listToJson writes.
     */
    public static TaskItem setListReminder(TaskItem taskItem, String date, String time) {
        ListItem listItem = taskItem.getList();
        listItem.setReminderDate(date);
        listItem.setReminderTime(time);
        listItem.setReminderFlag(1);
        try {
            JSONArray jList = JsonSerializer.listToJson(listItem);
            JSONObject jObject = new JSONObject();
            jObject.put("List", jList);
            taskItem.getRecord().setData(jObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return taskItem;
    }

    /**
     * Same steps for a map item. The data becomes an object with a single "Map" array.
     */
    public static TaskItem setMapReminder(TaskItem taskItem, String date, String time) {
        MapItem mapItem = taskItem.getMap();
        mapItem.setReminderDate(date);
        mapItem.setReminderTime(time);
        mapItem.setReminderFlag(1);
        try {
            JSONArray jList = JsonSerializer.mapToJson(mapItem);
            JSONObject jObject = new JSONObject();
            jObject.put("Map", jList);
            taskItem.getRecord().setData(jObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return taskItem;
    }

    /**
     * Same steps for a note item. The data becomes an object with a single "Note" array.
     */
    public static TaskItem setNoteReminder(TaskItem taskItem, String date, String time) {
        NoteItem noteItem = taskItem.getNote();
        noteItem.setReminderDate(date);
        noteItem.setReminderTime(time);
        noteItem.setReminderFlag(1);
        try {
            JSONArray jList = JsonSerializer.noteToJson(noteItem);
            JSONObject jObject = new JSONObject();
            jObject.put("Note", jList);
            taskItem.getRecord().setData(jObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return taskItem;
    }

    /**
     * Zero-pads hour and minute to two digits each; for example, 7 and 5 give "07:05", and 14 and
     * 30 give "14:30". buildDateTimeBundle stores the result as the reminder time string.
     */
    public String formatTime(int hour, int minute) {
        String time;
        String formattedMinute;

        if (minute < 10) {
            formattedMinute = "0" + minute;
        } else {
            formattedMinute = "" + minute;
        }
        if (hour < 10) {
            time = "0" + hour + ":" + formattedMinute;
        } else {
            time = "" + hour + ":" + formattedMinute;
        }
        return time;
    }


    /**
     * Posts a runnable that runs 60000 ms later on the thread that calls this method, which is the
     * main thread when showAlarmDialog calls it. The runnable stops the sound, posts the
     * notification for the current taskItem and closes the dialog and the activity. The snooze
     * button and onDestroy remove it.
     */
    public void scheduleAutoDismiss(){
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                stopRingtone();
                showReminderNotification(AlarmActivity.this, taskItem, intent);
                try {
                    // finish runs only when a dialog exists. An exception from dismissing, for
                    // example when the window is already gone, is printed instead of thrown.
                    if (dialog != null) {
                        dialog.dismiss();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 60000);//1 minute
    }

    /**
     * Plays the ringtone URI saved in preferences, or the system default alarm sound when the
     * saved string is empty. The Ringtone is kept in a field so that stopRingtone and every button
     * can silence it.
     */
    public void playRingtone(Context context){
        String lockScreenRingtone = AppPreferences.getRingtoneUri(context);
        Uri ringtoneUri;
        if (!lockScreenRingtone.equalsIgnoreCase("")) {
            ringtoneUri = Uri.parse(lockScreenRingtone);
        } else {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }
        ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        ringtone.play();
    }

    /**
     * Builds the alarm dialog and wires its buttons, fills it from the task's type, clears the
     * fired flag in the database, then starts the ringtone and the one-minute auto-dismiss and
     * shows the dialog. For a QuickNote task, the item whose id equals the intent's group position
     * extra decides what is shown. Snooze options call scheduleReminder with an offset from now.
     * Dismiss only cancels the notification and refreshes, because the flag has already been
     * cleared here.
     */
    public void showAlarmDialog() {
        dialog = new Dialog(AlarmActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alarm_bottom_sheet);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Back presses and outside touches do not close the dialog. Only its buttons or the
        // auto-dismiss timer can close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        fifteenMinLayout = (LinearLayout) dialog.findViewById(R.id.uFifteenLyt);
        thirtyMinLayout = (LinearLayout) dialog.findViewById(R.id.uThirty);
        fortyFiveMinLayout = (LinearLayout) dialog.findViewById(R.id.uFoutyFive);
        oneHourLayout = (LinearLayout) dialog.findViewById(R.id.uOneHour);
        customLayout = (LinearLayout) dialog.findViewById(R.id.uCustom);
        soundImage = (ImageView) dialog.findViewById(R.id.uSoundImageview);
        listItemLayout = (LinearLayout) dialog.findViewById(R.id.uListItemLayout);
        alarmTimeText = (TextView) dialog.findViewById(R.id.uAlarmTime);

        image = (ImageView) dialog.findViewById(R.id.uImageView);
        timePickerLayout = (LinearLayout) dialog.findViewById(R.id.uLinerLayoutTimePicker);
        // The themed picker built here is hidden and added to the layout. The field is then
        // pointed at the uTimePicker view from the dialog layout, and that is the picker the done
        // button reads.
        timePicker = new TimePicker(new ContextThemeWrapper(AlarmActivity.this, R.style.DateTimePickerHoloDayNightTheme));
        timePicker.setVisibility(View.GONE);
        timePickerLayout.addView(timePicker);
        timePicker = (TimePicker) dialog.findViewById(R.id.uTimePicker);
        // With 24-hour view set to 0:05, pressing done without changing the picker snoozes for
        // five minutes.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(0);
        timePicker.setCurrentMinute(5);
        LinearLayout done = (LinearLayout) dialog.findViewById(R.id.uDone);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRingtone();
                // The picker value is treated as an offset, not a clock time; for example, 1:20
                // schedules the alarm 1 hour 20 minutes from now.
                hour = timePicker.getCurrentHour();
                minute = timePicker.getCurrentMinute();
                scheduleReminder(hour, minute);
            }
        });
        LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.uCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRingtone();
                dialog.dismiss();
                finish();
            }
        });
        dividerLine = dialog.findViewById(R.id.uDividerLine);
        customPickerLayout = (LinearLayout) dialog.findViewById(R.id.uCustomTimePickerLayout);
        timePicker.getCurrentHour();
        timePicker.getCurrentMinute();
        // Each preset stores its offset in the hour and minute fields before scheduling; for
        // example, this one gives 0 and 15, which is now plus 15 minutes.
        fifteenMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRingtone();
                minute = 15;
                hour = 0;
                scheduleReminder(hour, minute);
            }
        });
        thirtyMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRingtone();
                minute = 30;
                hour = 0;
                scheduleReminder(hour, minute);
            }
        });
        fortyFiveMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRingtone();
                minute = 45;
                hour = 0;
                scheduleReminder(hour, minute);
            }
        });
        oneHourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRingtone();
                minute = 0;
                hour = 1;
                // Only the one-hour option calls NoteUtils.putReminderTime with the extras and 0.
                // It also dismisses the dialog and finishes before calling scheduleReminder.
                NoteUtils.putReminderTime(AlarmActivity.this, extras, 0);
                dialog.dismiss();
                finish();
                scheduleReminder(hour, minute);
            }
        });
        // Opens a second dialog that holds its own 24-hour picker, starting at 0:05. Its done
        // button passes that picker's values to scheduleReminder as an offset from now.
        customLayout.setOnClickListener(new View.OnClickListener() {// show custom time picker
            @Override
            public void onClick(View v) {

                final Dialog customDialog = new Dialog(AlarmActivity.this);
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.setContentView(R.layout.dialog_custom_timer);
                TextView cancel = (TextView) customDialog.findViewById(R.id.uCancel);
                TextView done = (TextView) customDialog.findViewById(R.id.uDone);
                preferences = PreferenceManager.getDefaultSharedPreferences(AlarmActivity.this);
                LinearLayout linerLayoutTimePicker = (LinearLayout) customDialog.findViewById(R.id.uLinerLayout);
                final TimePicker customTimePicker = new TimePicker(new ContextThemeWrapper(AlarmActivity.this, R.style.DateTimePickerHoloDayNightTheme));

                customTimePicker.setIs24HourView(true);
                customTimePicker.setCurrentHour(0);
                customTimePicker.setCurrentMinute(5);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                        hour = customTimePicker.getCurrentHour();
                        minute = customTimePicker.getCurrentMinute();
                        scheduleReminder(hour, minute);
                    }
                });
                customTimePicker.setAddStatesFromChildren(true);
                // Copies only the first change into the main timePicker, because wrap becomes true
                // after it. Later changes are not mirrored, and done reads customTimePicker
                // directly.
                customTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    boolean wrap = false;

                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        if (!wrap) {
                            wrap = true;
                            customTimePicker.setIs24HourView(true);
                            timePicker.setCurrentHour(hourOfDay);
                            timePicker.setCurrentMinute(minute);
                        }
                    }
                });
                linerLayoutTimePicker.addView(customTimePicker);
                customDialog.show();
                // Opening the custom picker silences the alarm and hides the inline picker layout
                // and divider behind it.
                stopRingtone();
                timePicker.setVisibility(View.GONE);
                customPickerLayout.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
            }
        });
        // Tapping the sound icon silences the ringtone and swaps the icon. The dialog stays open
        // and the auto-dismiss timer keeps running.
        soundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRingtone();
                soundImage.setImageDrawable(ContextCompat.getDrawable(AlarmActivity.this, R.drawable.reminder_icon));
            }
        });
        titleText = (TextView) dialog.findViewById(R.id.uTitleTextview);
        descriptionText = (TextView) dialog.findViewById(R.id.uDecription);
        locationText = (TextView) dialog.findViewById(R.id.uLocationTextView);
        backImage = (ImageView) dialog.findViewById(R.id.uImageviewback);
        final LinearLayout snoozeLayoutButton = (LinearLayout) dialog.findViewById(R.id.uSnoozeLayout);
        LinearLayout dismissLayoutButton = (LinearLayout) dialog.findViewById(R.id.uDismissLayout);
        snoozeLayout = (LinearLayout) dialog.findViewById(R.id.uSnoozeLayouts);
        mainLayout = (RelativeLayout) dialog.findViewById(R.id.uMainLayoutsnooze_dismiss);

        if(taskItem!=null) {
            // Branches on the item type. showReminderNotification branches on the record type
            // instead.
            if (taskItem.getType().equalsIgnoreCase("Note")) {
                taskId = taskItem.getRecord().getPositionId();
                titleText.setText(taskItem.getNote().getTitle());
                descriptionText.setText(taskItem.getNote().getDescription());
                // Clears the flag on the in-memory item only. The record flag is saved as cleared
                // further down, in the branch for tasks that are not quick notes.
                taskItem.getNote().setReminderFlag(0);
                String date = taskItem.getNote().getReminderDate();
                String time = taskItem.getNote().getReminderTime();
                displayAlarmTime(date, time);
            } else if (taskItem.getType().equalsIgnoreCase("List")) {
                taskId = taskItem.getRecord().getPositionId();
                titleText.setText(taskItem.getList().getTitle());
                String date = taskItem.getList().getReminderDate();
                String time = taskItem.getList().getReminderTime();
                displayAlarmTime(date, time);
                if (taskItem.getList().getEntries() != null) {
                    ArrayList<ListEntry> entries = taskItem.getList().getEntries();
                    // Orders entries with status "1" first and status "0" second, and drops any
                    // other status; for example, statuses 0,1,1,0 end up in index order 1,2,0,3.
                    ArrayList<ListEntry> collectItem = new ArrayList<>();
                    for (int i = 0; i < entries.size(); i++) {
                        if (entries.get(i).getStatus().equalsIgnoreCase("1")) {
                            collectItem.add(entries.get(i));

                        }
                    }
                    for (int i = 0; i < entries.size(); i++) {
                        if (entries.get(i).getStatus().equalsIgnoreCase("0")) {
                            collectItem.add(entries.get(i));
                        }
                    }
                    try {
                        listItemLayout.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Shows at most five rows. At index 5 a "....." line is added and the loop
                    // stops, so seven entries give five rows plus the ellipsis, and exactly five
                    // give no ellipsis.
                    for (int i = 0; i < collectItem.size(); i++) {
                        View view = getLayoutInflater().inflate(R.layout.sublist_items_checkbox, null);
                        ImageView check = view.findViewById(R.id.uCheckboxImg);
                        TextView textView = view.findViewById(R.id.uSubTaskText);
                        if (i >= 5) {
                            TextView textView1= new TextView(AlarmActivity.this);
                            textView1.setText("    .....");
                            listItemLayout.addView(textView1);
                            break;
                        } else {
                            // Status "0" rows are drawn as checked and struck through; status "1"
                            // rows get an empty box.
                            if (collectItem.get(i).getStatus().equalsIgnoreCase("0")) {
                                textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                check.setImageDrawable(NoteUtils.getDrawableCompat(AlarmActivity.this, R.drawable.checked_checkbox32));
                            } else {
                                check.setImageDrawable(NoteUtils.getDrawableCompat(AlarmActivity.this, R.drawable.check_box_icon32));
                            }
                            textView.setText(collectItem.get(i).getText().trim());
                            listItemLayout.addView(view);

                        }

                    }
                    listItemLayout.setVisibility(View.VISIBLE);
                    descriptionText.setVisibility(View.GONE);
                }
                taskItem.getList().setReminderFlag(0);
            } else if (taskItem.getType().equalsIgnoreCase("Map")) {
                taskId = taskItem.getRecord().getPositionId();
                if (taskItem.getMap().getTitle() == null || taskItem.getMap().getTitle().equalsIgnoreCase("")) {
                    titleText.setText(taskItem.getMap().getDescription());
                    descriptionText.setVisibility(View.GONE);
                } else {
                    titleText.setText(taskItem.getMap().getTitle());
                    descriptionText.setText(taskItem.getMap().getDescription());
                    descriptionText.setVisibility(View.VISIBLE);
                }
                taskItem.getMap().setReminderFlag(0);
                String date = taskItem.getMap().getReminderDate();
                String time = taskItem.getMap().getReminderTime();
                displayAlarmTime(date, time);
            } else if (taskItem.getType().equalsIgnoreCase("Image")) {
                // Images use the item's position as taskId, unlike the record position id used by
                // the other types.
                taskId = taskItem.getImage().getPosition();
                titleText.setText(taskItem.getImage().getTitle());
                descriptionText.setVisibility(View.GONE);
                String imageWidth_s = taskItem.getImage().getWidth();
                String imageHeight_s = taskItem.getImage().getHeight();
                try {
                    // The height is computed only when both stored sizes are non-empty. For
                    // example, width "300" and height "600" give a ratio of 0.5, and with
                    // this.imageWidth at 270 that makes imageHeight 135. A parse failure sets both
                    // fields to 150.
                    if (!imageWidth_s.equalsIgnoreCase("") && !imageHeight_s.equalsIgnoreCase("")) {
                        double imageWidth = Double.parseDouble(taskItem.getImage().getWidth());
                        double imageHeight = Double.parseDouble(taskItem.getImage().getHeight());
                        double ratio = imageWidth / imageHeight;
                        imageHeight = ratio * this.imageWidth;
                        this.imageHeight = (int) imageHeight;
                    }
                } catch (NumberFormatException e) {
                    this.imageWidth = 150;
                    this.imageHeight = 150;
                }

                String imagePath = taskItem.getImage().getImagePath();
                File file = new File(imagePath);
                if (file.exists()) {
                    // Picasso loads at full size when both stored sizes are empty, and otherwise
                    // resizes using the two fields computed above. A missing file shows the
                    // no_image_found drawable.
                    if (imageWidth_s.equalsIgnoreCase("") && imageHeight_s.equalsIgnoreCase("")) {
                        Picasso.with(this).load(file).into(image);
                    } else {
                        Picasso.with(this).load(file).resize(this.imageHeight, this.imageWidth).into(image);

                    }
                } else {
                    Picasso.with(this).load(R.drawable.no_image_found).into(image);
                }
                image.setVisibility(View.VISIBLE);
                taskItem.getImage().setReminderFlag(0);
                String date = taskItem.getImage().getReminderDate();
                String time = taskItem.getImage().getReminderTime();
                displayAlarmTime(date, time);
            }
            // check if task is a quick note
            if (taskItem.getType().equalsIgnoreCase("QuickNote")) {
                NoteRecord record = null;
                // get note from db
                MasterDao dao = new MasterDao(AlarmActivity.this);
                try {
                    record = dao.findTaskByPosition(taskItem.getRecord().getPositionId());

                    if (record != null) {

                        // check if any items alarm is on, set the item id and get the alarm title
                        try {
                            QuickNoteData quickNoteData = JsonModelParser.parseQuickNote(new JSONObject(record.getData()));
                            if (quickNoteData.getItems() != null) {
                                for (TaskItem item : quickNoteData.getItems()) {
                                    // Read on every pass through the loop, but it always comes
                                    // from the same launching intent.
                                    String position_s =  intent.getStringExtra(PrefKeys.groupPositionIdKey);
                                    if (item.getType().equalsIgnoreCase("Note")) {
                                        if (taskItem.getNote() != null) {
                                            if (position_s.equalsIgnoreCase(taskItem.getNote().getId()+"")) {
                                                taskItem.setType(item.getType());
                                                titleText.setText(taskItem.getNote().getTitle());
                                                descriptionText.setText(taskItem.getNote().getDescription());
                                                // A matched quick note item replaces the record
                                                // position id with its own position as taskId.
                                                taskId = taskItem.getNote().getPosition();
                                                String date = taskItem.getNote().getReminderDate();
                                                String time = taskItem.getNote().getReminderTime();
                                                displayAlarmTime(date, time);
                                            }
                                        }
                                    } else if (item.getType().equalsIgnoreCase("List")) {
                                        if (taskItem.getList() != null) {
                                            if (position_s.equalsIgnoreCase(taskItem.getList().getId()+"")) {
                                                if (item.getList().getReminderFlag() == 1) {
                                                    taskItem.setType(item.getType());
                                                    taskId = taskItem.getList().getPosition();
                                                    titleText.setText(taskItem.getList().getTitle());
                                                    if (taskItem.getList().getEntries() != null) {
                                                        String date = taskItem.getList().getReminderDate();
                                                        String time = taskItem.getList().getReminderTime();
                                                        displayAlarmTime(date, time);
                                                        ArrayList<ListEntry> entries = taskItem.getList().getEntries();
                                                        ArrayList<ListEntry> collectItem = new ArrayList<>();
                                                        for (int i = 0; i < entries.size(); i++) {
                                                            if (entries.get(i).getStatus().equalsIgnoreCase("1")) {
                                                                collectItem.add(entries.get(i));

                                                            }
                                                        }
                                                        for (int i = 0; i < entries.size(); i++) {
                                                            if (entries.get(i).getStatus().equalsIgnoreCase("0")) {
                                                                collectItem.add(entries.get(i));
                                                            }
                                                        }
                                                        try {
                                                            listItemLayout.removeAllViews();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        for (int i = 0; i < collectItem.size(); i++) {
                                                            View view = getLayoutInflater().inflate(R.layout.sublist_items_checkbox, null);
                                                            ImageView check = view.findViewById(R.id.uCheckboxImg);
                                                            TextView textView = view.findViewById(R.id.uSubTaskText);
                                                            if (i >= 5) {
                                                                TextView textView2= new TextView(AlarmActivity.this);
                                                                textView2.setText("    .....");
                                                                listItemLayout.addView(textView2);
                                                                break;
                                                            } else {
                                                                if (collectItem.get(i).getStatus().equalsIgnoreCase("0")) {
                                                                    textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                                                    check.setImageDrawable(NoteUtils.getDrawableCompat(AlarmActivity.this, R.drawable.checked_checkbox32));
                                                                } else {
                                                                    check.setImageDrawable(NoteUtils.getDrawableCompat(AlarmActivity.this, R.drawable.check_box_icon32));
                                                                }
                                                                textView.setText(collectItem.get(i).getText().trim());
                                                                listItemLayout.addView(view);
                                                            }

                                                        }
                                                        listItemLayout.setVisibility(View.VISIBLE);
                                                        descriptionText.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        }
                                    } else if (item.getType().equalsIgnoreCase("Image")) {
                                        if (taskItem.getImage() != null) {
                                            if (position_s.equalsIgnoreCase(taskItem.getImage().getId()+"")) {
                                                if (item.getImage().getReminderFlag() == 1) {
                                                    taskItem.setType(item.getType());
                                                    taskId = taskItem.getImage().getPosition();
                                                    titleText.setText(taskItem.getImage().getTitle());
                                                    descriptionText.setVisibility(View.GONE);
                                                    String date = taskItem.getImage().getReminderDate();
                                                    String time = taskItem.getImage().getReminderTime();
                                                    displayAlarmTime(date, time);
                                                    String imageWidth_s = taskItem.getImage().getWidth();
                                                    String imageHeight_s = taskItem.getImage().getHeight();
                                                    try {
                                                        if (!imageWidth_s.equalsIgnoreCase("") && !imageHeight_s.equalsIgnoreCase("")) {
                                                            double imageWidth = Double.parseDouble(taskItem.getImage().getWidth());
                                                            double imageHeight = Double.parseDouble(taskItem.getImage().getHeight());
                                                            double ratio = imageWidth / imageHeight;
                                                            imageHeight = ratio * this.imageWidth;
                                                            this.imageHeight = (int) imageHeight;
                                                        }
                                                    } catch (NumberFormatException e) {
                                                        this.imageWidth = 150;
                                                        this.imageHeight = 150;
                                                    }
                                                    String imagePath = taskItem.getImage().getImagePath();
                                                    File file = new File(imagePath);
                                                    if (file.exists()) {
                                                        if (imageWidth_s.equalsIgnoreCase("") && imageHeight_s.equalsIgnoreCase("")) {
                                                            Picasso.with(this).load(file).into(image);
                                                        } else {
                                                            Picasso.with(this).load(file).resize(this.imageHeight, this.imageWidth).into(image);

                                                        }
                                                    } else {
                                                        Picasso.with(this).load(R.drawable.no_image_found).into(image);
                                                    }
                                                    image.setVisibility(View.VISIBLE);
                                                }
                                            }

                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Overwrites the group position extra with the matched item's taskId, so it is
                // already in extras when the one-hour snooze passes extras to
                // NoteUtils.putReminderTime.
                extras.putString(PrefKeys.groupPositionIdKey,taskId+"");
                // When the database lookup fails, the record that came with the intent is kept and
                // reset instead.
                if (record != null) {
                    record.setReminderFlag(0);
                    taskItem.setRecord(record);
                }
                // Clears the matched item's flag inside the record JSON; see resetItemInQuickNote.
                taskItem = resetItemInQuickNote(taskItem);

                // check if quick note still has alarm on
                Boolean alarmOn = false;
                try {
                    QuickNoteData quickNoteData = JsonModelParser.parseQuickNote(new JSONObject(taskItem.getRecord().getData()));
                    if (quickNoteData.getItems() != null) {
                        for (TaskItem item : quickNoteData.getItems()) {
                            if (item.getType().equalsIgnoreCase("Note")) {
                                if (item.getNote().getReminderFlag() == 1) {
                                    alarmOn = true;
                                }
                            } else if (item.getType().equalsIgnoreCase("List")) {
                                if (item.getList().getReminderFlag() == 1) {
                                    alarmOn = true;
                                }
                            } else if (item.getType().equalsIgnoreCase("Image")) {
                                if (item.getImage().getReminderFlag() == 1) {
                                    alarmOn = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (alarmOn) {
                    taskItem.getRecord().setReminderFlag(1);
                } else {
                    taskItem.getRecord().setReminderFlag(0);
                }
                dao.updateReminderDetail(taskItem.getRecord());
                dao.reset();
                extras.putString(PrefKeys.taskTypeKey, "QuickNote");
                extras.putString(PrefKeys.groupTaskNotificationViewKey, taskItem.getRecord().getType());
            } else {
                // Single-item tasks clear and save the record flag directly.
                taskItem.getRecord().setReminderFlag(0);
                MasterDao dao = new MasterDao(AlarmActivity.this);
                dao.updateReminder(taskItem.getRecord());
                dao.reset();
            }
            // Stores taskId under the new alarm id key for every type, after any quick note match
            // has changed it.
            extras.putString(AppConstants.newAlarmIdKey,taskId+"");
        }

        // The ringtone and the one-minute timer start before the remaining listeners are attached
        // and before the dialog is shown.
        playRingtone(AlarmActivity.this);
        scheduleAutoDismiss();
        // Before snoozing, the back image closes the dialog and the activity. After snoozing, it
        // hides the picker and snooze options and shows the main layout again. The auto-dismiss
        // timer is not restarted.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRingtone();
                if (!snoozed) {
                    dialog.dismiss();
                    finish();
                } else{
                    dividerLine.setVisibility(View.GONE);
                    customPickerLayout.setVisibility(View.GONE);
                    timePicker.setVisibility(View.GONE);
                    backImage.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    snoozeLayout.setVisibility(View.GONE);
                }
            }
        });
        // Cancels the notification with taskId and broadcasts a task update. The reminder flag was
        // already cleared in the database when the dialog was built.
        dismissLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRingtone();
                dialog.dismiss();
                NoteUtils.cancelNotification(AlarmActivity.this, taskId);
                NoteUtils.broadcastTaskUpdate(AlarmActivity.this);
                finish();
            }
        });
        // Removing the handler callbacks stops the auto-dismiss, so the snooze options stay open
        // with no time limit. Calling stopRingtone twice has no further effect.
        snoozeLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRingtone();
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                stopRingtone();
                snoozed = true;
                backImage.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                snoozeLayout.setVisibility(View.VISIBLE);
            }
        });
        dialog.show();
    }
    /**
     * Turns the stored day-month-year date and the time string into numeric parts with
     * NoteUtils.reformatDateEnglish, sets them on a Calendar for now, and shows the result in the
     * 12-hour pattern with the US locale. A null or empty date or time, or any parse failure,
     * leaves alarmTimeText unchanged; failures are printed.
     */
    public void displayAlarmTime(String date, String time) {
        if (date != null && !date.equalsIgnoreCase("") && time != null && !time.equalsIgnoreCase("")) {
            try {
                Calendar calendar = Calendar.getInstance();
                String day = NoteUtils.reformatDateEnglish(date, AppConstants.dateFormatDmy, AppConstants.dayPattern);
                String month = NoteUtils.reformatDateEnglish(date, AppConstants.dateFormatDmy, AppConstants.monthPattern);
                String year = NoteUtils.reformatDateEnglish(date, AppConstants.dateFormatDmy, AppConstants.yearPattern);
                String hour = NoteUtils.reformatDateEnglish(time, AppConstants.timePattern, AppConstants.hourPattern);
                String minute = NoteUtils.reformatDateEnglish(time, AppConstants.timePattern, AppConstants.minutePattern);
                calendar.set(Calendar.YEAR, Integer.parseInt(year));
                // Calendar months count from zero, so a month string of "3" is stored as 2.
                calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
                SimpleDateFormat simpDate = new SimpleDateFormat(AppConstants.dateTimeFormat12, Locale.US);
                String timeAM_PM = simpDate.format(calendar.getTime());
                alarmTimeText.setText(timeAM_PM);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the offset to the current time; for example, at 10:50 an offset of 1 hour 20 minutes
     * gives 12:10. Zero parts are skipped. It then schedules the alarm through NoteUtils, converts
     * the result into date and time strings, writes them into the task's JSON for its record type,
     * saves with the flag on, cancels the old notification, broadcasts an update and closes the
     * dialog and the activity.
     */
    public void scheduleReminder(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        if (hour > 0) {
            calendar.add(Calendar.HOUR_OF_DAY, hour);
        }
        if (minute > 0) {
            calendar.add(Calendar.MINUTE, minute);
        }
        NoteUtils.scheduleAlarm(AlarmActivity.this, taskItem, NoteUtils.alarmIdOf(taskItem), calendar,taskItem.getType());
        Bundle bundle = buildDateTimeBundle(calendar);

        String date = bundle.getString("DATE");
        String time = bundle.getString("TIME");
        // A QuickNote record is reloaded from the database first, so that setQuickNoteReminder
        // edits the stored JSON rather than the copy from the intent. The other types rebuild
        // their data from the task's own item.
        if (taskItem.getRecord().getType().equalsIgnoreCase("QuickNote")) {
            // get note from db
            MasterDao dao = new MasterDao(AlarmActivity.this);
            NoteRecord record = dao.findTaskByPosition(taskItem.getRecord().getPositionId());
            taskItem.setRecord(record);
            taskItem = setQuickNoteReminder(taskItem, date, time);
        } else if (taskItem.getRecord().getType().equalsIgnoreCase("Note")) {
            taskItem = setNoteReminder(taskItem, date, time);
        } else if (taskItem.getRecord().getType().equalsIgnoreCase("List")) {
            taskItem = setListReminder(taskItem, date, time);
        } else if (taskItem.getRecord().getType().equalsIgnoreCase("Image")) {
            taskItem = setImageReminder(taskItem, date, time);
        }
        else if (taskItem.getRecord().getType().equalsIgnoreCase("Map")) {
            taskItem = setMapReminder(taskItem, date, time);
        }

        // Runs for every record type, including types that no branch above matched, so the record
        // is always saved with its flag on.
        saveTask(taskItem);
        NoteUtils.cancelNotification(AlarmActivity.this, taskId);
        NoteUtils.broadcastTaskUpdate(AlarmActivity.this);
        dialog.dismiss();
        finish();
    }
    public void stopRingtone(){
        if (ringtone != null) {
            ringtone.stop();
        }
    }
    /**
     * Sets the record's reminder flag to 1 and writes the whole record, data included, through
     * MasterDao.updateReminderDetail.
     */
    public void saveTask(TaskItem taskItem) {
        taskItem.getRecord().setReminderFlag(1);
        MasterDao dao = new MasterDao(AlarmActivity.this);
        dao.updateReminderDetail(taskItem.getRecord());
        dao.reset();
    }
    /**
     * Packs the calendar into the "DATE" and "TIME" strings that the set...Reminder helpers store
     * on the item.
     */
    public Bundle buildDateTimeBundle(Calendar calendar) {
        Bundle bundle = new Bundle();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Adds 1 because Calendar months count from zero. The day and month are not zero-padded,
        // while the time is padded; for example, day 5 and month index 2 give "5-3-" followed by
        // the year.
        String date = "" + day + "-" + (month + 1) + "-" + year;
        String time = formatTime(hour, minute);
        bundle.putString("DATE", date);
        bundle.putString("TIME", time);
        return bundle;
    }
    /**
     * Sets up the window and theme, loads screen metrics for the image width, and takes the task
     * and extras from the intent. The dialog is shown only when a task is present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock screen flags apply only when the preference is on. They let the window show
        // over the keyguard, turn the screen on and keep it on.
        if (AppPreferences.getLockScreenDialog(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        FontHelper.applyFont(this, "DEFAULT", FontHelper.regularFont);
        FontHelper.applyFont(this, "MONOSPACE", FontHelper.regularFont);
        // requestWindowFeature has to run before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NoteUtils.applyNightMode(this);
        AppPreferences.getTheme(this);
        setContentView(R.layout.activity_alarm);
        NoteUtils.loadScreenSize(this);
        // Set while this activity is alive and resumed. onResume sets it again and onDestroy
        // clears it.
        AppConstants.isLocked = true;
        imageWidth = AppConstants.initialCount / 4;

        appPreferences = PreferenceManager.getDefaultSharedPreferences(AlarmActivity.this);

        extras = new Bundle();
        // The new Bundle is replaced by the intent's own extras. With no extras, both this and the
        // task below are null, so showAlarmDialog is never called.
        extras = getIntent().getExtras();
        taskItem = (TaskItem) getIntent().getSerializableExtra(AppConstants.groupDataBeanKey);
        intent = getIntent();

        sourceAction = intent.getStringExtra(PrefKeys.taskActionTypeKey);
        if(taskItem!=null){
            // Puts the deserialized task back into extras under the same key before the dialog
            // starts writing the other keys.
            extras.putSerializable(AppConstants.groupDataBeanKey,taskItem);
            showAlarmDialog();
        }

    }

    /**
     * Besides clearing the lock flag and stopping the sound, this removes a pending auto-dismiss
     * so that its runnable cannot post a notification after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        AppConstants.isLocked = false;
        stopRingtone();
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConstants.isLocked = true;
    }

    /**
     * Together with onStop, keeps the static started flag true only while this activity is
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Leaving through the home button silences the ringtone. The dialog and the auto-dismiss timer
     * stay in place, so the notification is still posted when the minute is up.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        try {
            stopRingtone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
