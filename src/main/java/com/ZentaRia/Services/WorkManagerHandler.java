/*
 * Background work that re-arms reminder alarms from stored records. doWork loads the reminder
 * records from MasterDao and turns each into one or more TaskItem objects. QuickNote records are
 * expanded from their JSON data, and every other type is converted through NoteUtils.toGroupItem.
 * Each item then goes through scheduleNotification. That method sets an alarm if the reminder time
 * is still ahead, or switches the record's reminder flag off and saves it if the time has passed.
 */
package com.ZentaRia.Services;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.NoteUtils;
import app.db.MasterDao;
import app.json.JsonModelParser;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.NoteRecord;
import app.model.TaskItem;

public class WorkManagerHandler extends Worker {

    /**
     * Application context from the constructor, used both to open MasterDao and to set alarms.
     */
    Context context;

    public WorkManagerHandler(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /**
     * Reads date, time, alarm id and reminder flag from the payload that matches the item type. An
     * unrecognised type leaves date and time empty, so nothing is scheduled.
     */
    public void scheduleNotification(TaskItem item) {
        String date = "";
        String time = "";
        int id = 0;
        int reminderFlag = 0;

        if (item.getType().equalsIgnoreCase("Note")) {
            date = item.getNote().getReminderDate();
            time = item.getNote().getReminderTime();
            id = item.getNote().getAlarmId();
            reminderFlag = item.getNote().getReminderFlag();
        } else if (item.getType().equalsIgnoreCase("List")) {
            date = item.getList().getReminderDate();
            time = item.getList().getReminderTime();
            id = item.getList().getAlarmId();
            reminderFlag = item.getList().getReminderFlag();
        } else if (item.getType().equalsIgnoreCase("Image")) {
            date = item.getImage().getReminderDate();
            time = item.getImage().getReminderTime();
            id = item.getImage().getAlarmId();
            reminderFlag = item.getImage().getReminderFlag();
        } else if (item.getType().equalsIgnoreCase("Map")) {
            date = item.getMap().getReminderDate();
            time = item.getMap().getReminderTime();
            id = item.getMap().getAlarmId();
            reminderFlag = item.getMap().getReminderFlag();
        }

        // A reminder needs both a non-empty date and time and a flag of exactly 1; anything else,
        // including an unrecognised type, returns without action.
        if (!date.equalsIgnoreCase("") && !time.equalsIgnoreCase("")) {
            if (reminderFlag == 1) {
                Calendar calendar = NoteUtils.parseDateTime(date, time);
                // A reminder that is already due is not fired late; its record is stored with the
                // flag set to 0 instead.
                if (calendar.before(Calendar.getInstance())) {
                    MasterDao dao = new MasterDao(context);
                    item.getRecord().setReminderFlag(0);
                    dao.updateReminder(item.getRecord());
                    dao.reset();
                } else {
                    // The alarm id read from the payload is passed on together with the item type,
                    // so each item's alarm is set under its own stored id.
                    NoteUtils.scheduleAlarm(context, item, id, calendar, item.getType());
                }
            }
        }
    }


    @Override
    public ListenableWorker.Result doWork() {
        Log.e("WorkManagerHandler", "doWork");

        MasterDao mDb = new MasterDao(context);
        ArrayList<NoteRecord> list = mDb.getReminderTasks();

        // A null result means there is nothing to reschedule, and it still counts as a successful
        // run.
        if (list == null) {
            return ListenableWorker.Result.success();
        }
        for (NoteRecord item : list) {
            // A QuickNote record bundles several items in its JSON data, and an empty or null data
            // string is skipped. Each parsed item is linked back to the parent record so an
            // expired reminder clears the flag on that record.
            if (item.getType().equalsIgnoreCase("QuickNote")) {
                if (item.getData() != null && !item.getData().equalsIgnoreCase("")) {
                    try {
                        JSONObject json = new JSONObject(item.getData());

                        for (TaskItem task : JsonModelParser.parseQuickNote(json).getItems()) {
                            task.setRecord(item);
                            scheduleNotification(task);
                        }

                    } catch (JSONException e) {
                        // Bad JSON only skips this record; the loop goes on with the rest.
                        e.printStackTrace();
                    }
                }
            } else {
                TaskItem taskItem = NoteUtils.toGroupItem(context, item);
                scheduleNotification(taskItem);
            }
        }

        // Success is returned even when single records failed, so WorkManager does not re-run the
        // work because of them.
        return ListenableWorker.Result.success();
    }
}
