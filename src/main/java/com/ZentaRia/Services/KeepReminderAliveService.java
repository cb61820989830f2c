/*
 * Reloads every reminder-bearing record from the database and re-arms an alarm for each pending
 * reminder. onStartCommand turns each record into one or more TaskItems. A plain record becomes
 * one item, while a QuickNote record's JSON data is parsed into its sub-items, each linked back to
 * the parent record. scheduleTask then reads the reminder fields of the item's part. It clears the
 * stored flag when the time has already passed and otherwise hands the time to
 * NoteUtils.scheduleAlarm.
 */
package com.ZentaRia.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;

import app.json.JsonModelParser;

import app.db.MasterDao;

import app.NoteUtils;

/**
 * service that run in background of application that manage reminder of notes, Lists, Images and maps
 * scheduleTask manage reminder of notes, Lists, Images and maps
 */

public class KeepReminderAliveService extends Service {

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		MasterDao dao = new MasterDao(this);

		ArrayList<NoteRecord> records = dao.getReminderTasks();

        // With no record list to process, the service stops itself and asks the system not to
        // recreate it.
        if (records == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        for (NoteRecord rec : records) {

            // The comparison ignores case, so any casing of QuickNote takes the parsing branch;
            // every other type is converted by NoteUtils.toGroupItem.
            if (!rec.getType().equalsIgnoreCase("QuickNote")) {
                scheduleTask(NoteUtils.toGroupItem(this, rec));
            } else {

                // since this record is a QuickNote,
                // so first we get its data

                String data = rec.getData();

                // then parse it to model.

                if (data != null && !data.equalsIgnoreCase("")) {

                    // Since this record contains QuickNote,
                    // so we extract data from its [data] field.

                    try {
                        // Malformed data raises JSONException, which skips only this record; the
                        // loop goes on with the next one.
                        JSONObject object = new JSONObject(data);
                        QuickNoteData quickNoteDataModel = JsonModelParser.parseQuickNote(object);

                        ArrayList<TaskItem> list = quickNoteDataModel.getItems();
                        for (TaskItem i : list) {
                            // Each sub-item carries the parent record so that scheduleTask can
                            // clear and save the parent's flag when the reminder is overdue.
                            i.setRecord(rec);
                            scheduleTask(i);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


        }

        // START_STICKY lets the system restart the service after it is killed, which runs this
        // method again and re-arms the alarms.
        return START_STICKY;
    }

    /**
     * Only items whose reminder date and time are both non-empty and whose reminder flag is 1 are
     * acted on; a type other than Note, List, Image or Map keeps the empty defaults and is
     * skipped.
     */
    public void scheduleTask(TaskItem item) {

        Calendar eventTime = null;

        int alarmId = 0;
        int reminder = 0;
        String rDate = "";
        String rTime = "";

        if (item.getType().equalsIgnoreCase("Note")) {

            alarmId = item.getNote().getAlarmId();
            rDate = item.getNote().getReminderDate();
            rTime = item.getNote().getReminderTime();
            reminder = item.getNote().getReminderFlag();

        } else if (item.getType().equalsIgnoreCase("List")) {

            alarmId = item.getList().getAlarmId();
            rDate = item.getList().getReminderDate();
            rTime = item.getList().getReminderTime();
            reminder = item.getList().getReminderFlag();

        } else if (item.getType().equalsIgnoreCase("Image")) {

            alarmId = item.getImage().getAlarmId();
            rDate = item.getImage().getReminderDate();
            rTime = item.getImage().getReminderTime();
            reminder = item.getImage().getReminderFlag();

        } else if (item.getType().equalsIgnoreCase("Map")) {

            alarmId = item.getMap().getAlarmId();
            rDate = item.getMap().getReminderDate();
            rTime = item.getMap().getReminderTime();
            reminder = item.getMap().getReminderFlag();
        }

        if (!rDate.equalsIgnoreCase("") && !rTime.equalsIgnoreCase("")) {

            if (reminder == 1) {

                eventTime = NoteUtils.parseDateTime(rDate, rTime);

                // Example: a reminder parsed as yesterday 09:00 is before the current instant, so
                // no alarm is set and the parent record's flag becomes 0 and is saved; a time one
                // minute ahead is scheduled under the item's alarm id.
                if (eventTime.before(Calendar.getInstance())) {

                    MasterDao dao = new MasterDao(this);
                    item.getRecord().setReminderFlag(0);
                    dao.updateReminder(item.getRecord());
                    dao.reset();
                } else {

                    NoteUtils.scheduleAlarm(this, item, alarmId, eventTime, item.getType());
                }

            }
        }

    }

}
