/*
 * Handles a fired reminder alarm. onReceive looks up the stored record by the position id carried
 * in the intent, and buildTask turns it into a TaskItem. It then either opens AlarmActivity or
 * calls showNotification, which posts a notification and clears and saves the fired reminder flag.
 * For QuickNote records, attachQuickNoteIds clears the matching sub-item's flag inside the
 * record's JSON, and the record flag is recomputed from the remaining sub-items. The alarm id of
 * the fired part doubles as the notification id and as the base request code for its three pending
 * intents.
 */
package com.ZentaRia.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ZentaRia.Main.AlarmActivity;
import com.ZentaRia.Main.MainFragmentActivity;
import com.ZentaRia.Main.NotificationSnoozeDismiss;
import com.ZentaRia.gen.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ImageItem;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;

import app.json.JsonModelParser;
import app.json.JsonSerializer;
import app.json.NoteSyncManager;

import app.AppConstants;
import app.NetworkUtils;
import app.NoteUtils;
import app.PrefKeys;
import app.db.MasterDao;
import app.prefs.AppPreferences;

/**
 * BroadcastReceiver that onReceive() method called by Android when app
 * register itself to system for capturing notifications of alarms (daily/weekly/monthly)
 * <p>
 * attachQuickNoteIds() for updateing reminder for record that consist of multiple records
 * showNotification() create reminder notifications
 */

public class ReminderNotificationReciever extends BroadcastReceiver {

    /**
     * Marks the QuickNote sub-item matching dataModel as fired. The record's JSON is parsed, and
     * the sub-item with the same type and id as dataModel's note, list or image gets its flag set
     * to 0; its index is stored as dataModel's position. Map parts are never matched. The record
     * flag is set to 1 when any sub-item still has flag 1 but is otherwise left as it was, so
     * callers set it to 0 first. Empty data or unparseable JSON returns dataModel unchanged.
     */
    public static TaskItem attachQuickNoteIds(TaskItem dataModel) {
        try {
            NoteRecord record = dataModel.getRecord();

            if (record.getData() == null || record.getData().equalsIgnoreCase(""))
                return dataModel;

            QuickNoteData quickDataModel = JsonModelParser.parseQuickNote(new JSONObject(record.getData()));
            ArrayList<TaskItem> items = quickDataModel.getItems();
            String type = dataModel.getType();

            // Example: items [Note id 5 flag 1, List id 7 flag 1] with dataModel a Note of id 5
            // give position 0 and Note 5 flag 0; the List still has flag 1, so the record flag
            // below becomes 1.
            for (int i = 0; i < items.size(); i++) {
                TaskItem item = items.get(i);
                if (type.equalsIgnoreCase("Note")) {
                    if (item.getType().equalsIgnoreCase("Note")) {
                        NoteItem model = item.getNote();
                        if (dataModel.getNote().getId() == model.getId()) {
                            dataModel.setPosition(i);
                            // setNote puts the changed model back into the item, so the cleared
                            // flag is part of the items re-serialized below.
                            model.setReminderFlag(0);
                            item.setNote(model);
                        }
                    }
                } else if (type.equalsIgnoreCase("List")) {
                    if (item.getType().equalsIgnoreCase("List")) {
                        ListItem model = item.getList();
                        if (dataModel.getList().getId() == model.getId()) {
                            dataModel.setPosition(i);
                            model.setReminderFlag(0);
                            item.setList(model);
                        }
                    }
                } else if (type.equalsIgnoreCase("Image")) {
                    if (item.getType().equalsIgnoreCase("Image")) {
                        ImageItem model = item.getImage();
                        if (dataModel.getImage().getId() == model.getId()) {
                            dataModel.setPosition(i);
                            model.setReminderFlag(0);
                            item.setImage(model);
                        }
                    }
                }
            }

            // set record's reminder state to true if any reminder state in any
            // record is turn on

            for (TaskItem item : items) {
                if (item.getType().equalsIgnoreCase("Note")) {
                    if (item.getNote().getReminderFlag() == 1) {
                        record.setReminderFlag(1);
                        break;
                    }
                } else if (item.getType().equalsIgnoreCase("List")) {
                    if (item.getList().getReminderFlag() == 1) {
                        record.setReminderFlag(1);
                        break;
                    }
                } else if (item.getType().equalsIgnoreCase("Image")) {
                    if (item.getImage().getReminderFlag() == 1) {
                        record.setReminderFlag(1);
                        break;
                    }
                }
            }

            // Now again construct its data

            try {
                // The items are wrapped under the key QuickNote; a serialization failure here
                // leaves the record's previous data string in place.
                JSONObject object = new JSONObject();
                QuickNoteData quickNoteData = new QuickNoteData();
                quickNoteData.setItems(items);
                object.put("QuickNote", JsonSerializer.notesToJson(quickNoteData));

                dataModel.getRecord().setData(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataModel;
    }

    /**
     * Builds and posts the reminder notification for taskItem and saves the cleared reminder
     * state. The title and text come from the fired part, with the click_here_to_view_and_edit
     * string as the default text. The part's alarm id is held in type and is used both as the
     * notification id and as the request code of the open-task intent.
     */
    public static void showNotification(Context context, TaskItem taskItem,
                                        Intent intent) {

        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle bundle = new Bundle();

        String taskTitle = "";
        String tkDescription = context.getResources().getString(
                R.string.click_here_to_view_and_edit);
        int type = 0;

        // A null task returns here, before any notification is posted or any database change is
        // made.
        if (taskItem == null) {
            return;
        }

        // set taskTitle appropriately
        if (taskItem.getRecord().getType().equalsIgnoreCase("Note")) {
            // These branches are chosen by the record's type, so a QuickNote record skips all four
            // and gets its title and type from the block below.
            taskTitle = taskItem.getNote().getTitle();
            type = taskItem.getNote().getAlarmId();

            // A Note's description replaces the default text only when it is non-empty.
            if (!taskItem.getNote().getDescription()
                    .equalsIgnoreCase("")) {
                tkDescription = taskItem.getNote().getDescription();
            }
            // set reminder to 0
            taskItem.getNote().setReminderFlag(0);

        } else if (taskItem.getRecord().getType().equalsIgnoreCase("List")) {
            taskTitle = taskItem.getList().getTitle();
            type = taskItem.getList().getAlarmId();

            // set reminder to 0
            taskItem.getList().setReminderFlag(0);

        } else if (taskItem.getRecord().getType().equalsIgnoreCase("Image")) {
            taskTitle = taskItem.getImage().getTitle();
            type = taskItem.getImage().getAlarmId();

            // set reminder to 0
            taskItem.getImage().setReminderFlag(0);

        } else if (taskItem.getRecord().getType().equalsIgnoreCase("Map")) {

            taskTitle = taskItem.getMap().getTitle();
            // Example: a Map with a null or empty title and the description Near station shows
            // Near station as the title and keeps the default text; with a title, a non-empty
            // description becomes the text.
            if (taskItem.getMap().getTitle() != null && !taskItem.getMap().getTitle().equalsIgnoreCase("")) {
                if (!taskItem.getMap().getDescription()
                        .equalsIgnoreCase("")) {
                    tkDescription = taskItem.getMap().getDescription();
                }
            } else {
                taskTitle = taskItem.getMap().getDescription();
            }

            type = taskItem.getMap().getAlarmId();

            // set reminder to 0
            taskItem.getMap().setReminderFlag(0);

        }

        // For a QuickNote, the record is re-read from the database by its position id, and that
        // stored copy is rewritten and saved; when no record is found, nothing is saved and the
        // bundle lacks the two QuickNote extras.
        if (taskItem.getRecord().getType().equalsIgnoreCase("QuickNote")) {

            // set taskTitle appropriately
            taskTitle = taskItem.getRecord().getTitle();

            MasterDao dao = new MasterDao(context);
            NoteRecord record = dao.findTaskByPosition(taskItem.getRecord().getPositionId());

            if (record != null) {

                try {
                    QuickNoteData quickDataModel = JsonModelParser.parseQuickNote(new JSONObject(record.getData()));
                    if 	(quickDataModel.getItems() != null) {
                        // Each stored item picks which branch runs, but the match compares the
                        // intent's group position id with taskItem's own note, list or image id; a
                        // match sets the type, alarm id and title used for the notification.
                        for (TaskItem item : quickDataModel.getItems()) {


                            String grpPosition = intent.getStringExtra(PrefKeys.groupPositionIdKey);

                            if (item.getType().equalsIgnoreCase("Note")) {

                                if (taskItem.getNote() != null && grpPosition
                                        .equalsIgnoreCase("" + taskItem.getNote().getId())) {

                                    //////find type and Title on reminder notification
                                    type = taskItem.getNote().getAlarmId();
                                    taskItem.setType("Note");

                                    taskItem.getNote().setReminderFlag(0);
                                    taskTitle = taskItem.getNote().getTitle();

                                }

                            } else if (item.getType().equalsIgnoreCase("List")) {

                                if (taskItem.getList() != null && grpPosition
                                        .equalsIgnoreCase("" + taskItem.getList().getId())) {

                                    //////find type and Title on reminder notification
                                    type = taskItem.getList().getAlarmId();
                                    taskItem.setType("List");

                                    taskItem.getList().setReminderFlag(0);
                                    taskTitle = taskItem.getList().getTitle();

                                }

                            } else if (item.getType().equalsIgnoreCase("Image")) {

                                if (taskItem.getImage() != null && grpPosition
                                        .equalsIgnoreCase("" + taskItem.getImage().getId())) {

                                    //////find type and Title on reminder notification
                                    type = taskItem.getImage().getAlarmId();
                                    taskItem.setType("Image");

                                    taskItem.getImage().setReminderFlag(0);
                                    taskTitle = taskItem.getImage().getTitle();

                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // set reminder to 0
                record.setReminderFlag(0);
                // taskItem now holds the freshly read record with its flag at 0, which
                // attachQuickNoteIds relies on because it only ever raises that flag.
                taskItem.setRecord(record);
                taskItem = attachQuickNoteIds(taskItem);

                //set record's reminder state to false if all reminders state in all records are turn off
                //set record's reminder state to true if any reminder state in any record is turn on
                boolean recordReminderStatus = false;

                // The rewritten JSON is parsed again, and the flag becomes 1 when any Note, List
                // or Image sub-item still has a reminder pending, else 0; unlike
                // attachQuickNoteIds, this step can also lower it.
                try {

                    QuickNoteData quickDatamodel = JsonModelParser.parseQuickNote(new JSONObject(taskItem.getRecord().getData()));
                    if (quickDatamodel.getItems() != null) {
                        for (TaskItem ot : quickDatamodel.getItems()) {

                            //Note
                            if (ot.getType().equalsIgnoreCase("Note")) {
                                if (ot.getNote().getReminderFlag() == 1) {
                                    recordReminderStatus = true;
                                }
                            }
                            //List
                            else if (ot.getType().equalsIgnoreCase("List")) {
                                if (ot.getList().getReminderFlag() == 1) {
                                    recordReminderStatus = true;
                                }
                            }
                            //Image
                            else if (ot.getType().equalsIgnoreCase("Image")) {
                                if (ot.getImage().getReminderFlag() == 1) {
                                    recordReminderStatus = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (recordReminderStatus) {
                    taskItem.getRecord().setReminderFlag(1);
                } else {
                    taskItem.getRecord().setReminderFlag(0);
                }

                // Saving comes after both the data rewrite and the flag recomputation, so the
                // stored record reflects both.
                dao.updateReminderDetail(taskItem.getRecord());
                dao.reset();

                // Only QuickNote notifications carry these two extras, in addition to the common
                // ones added below.
                bundle.putString(PrefKeys.taskTypeKey, "QuickNote");
                bundle.putString(PrefKeys.groupTaskNotificationViewKey, taskItem.getRecord().getType());
            }
        } else {

            // A plain record holds a single part, so its flag goes to 0 outright without
            // inspecting anything else.
            taskItem.getRecord().setReminderFlag(0);

            MasterDao dao = new MasterDao(context);
            dao.updateReminder(taskItem.getRecord());
            dao.reset();
        }

        bundle.putString("TaskType", taskItem.getRecord().getType());
        bundle.putInt(PrefKeys.alarmIdKey, type);

		// Create Intent to open MainFragmentActivity.
		Intent detailIntent = new Intent(context,
				MainFragmentActivity.class);

		detailIntent
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The whole task, with its cleared flags, travels as a serializable extra; the same bundle
		// is given to the open, snooze and dismiss intents.
		bundle.putSerializable(PrefKeys.beanObjKey, taskItem);
		bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
		detailIntent.putExtras(bundle);
		// The three pending intents use request codes type, type+100 and type+150, e.g. 12, 112
		// and 162 for alarm id 12, so they do not replace each other. FLAG_UPDATE_CURRENT
		// refreshes the extras of an existing intent with the same code. An explicit mutability
		// flag is required on Android 12 and later.
		PendingIntent contentIntent = PendingIntent.getActivity(context, type,
				detailIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Intent snoozeIntent =  new Intent(context, NotificationSnoozeDismiss.class);
		snoozeIntent.putExtras(bundle);
		snoozeIntent.putExtra(PrefKeys.notificationActionTypeKey, "SNOOZE");
		// Distinct actions keep the snooze and dismiss intents distinct when the system compares
		// pending intents.
		snoozeIntent.setAction("SNOOZE");
		PendingIntent mIntent = PendingIntent.getActivity(context, type + 100, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Intent dismissIntent =  new Intent(context, NotificationSnoozeDismiss.class);
		dismissIntent.putExtras(bundle);
		dismissIntent.putExtra(PrefKeys.notificationActionTypeKey, "DISMISS");
		dismissIntent.setAction("DISMISS");
		PendingIntent nIntent = PendingIntent.getActivity(context, type + 150, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder notification = null;
		// Notification channels exist only from API 26; older versions build the notification
		// without a channel.
		if(Build.VERSION.SDK_INT>=26)
		{
			AudioAttributes att = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();
			String channelId = "ReminderNotification_Id";
			String channeldes = "ReminderNotification";
			int  importance = NotificationManager.IMPORTANCE_HIGH;
			// The channel id is fixed, so the sound, lights and importance set here take effect
			// only when the channel is first created; later calls reuse the existing channel.
			NotificationChannel notificationChannel = new NotificationChannel(channelId,channeldes, importance);
			notificationChannel.canBypassDnd();
			notificationChannel.enableLights(true);

			notificationChannel.setBypassDnd(true);
			notificationChannel.setSound(NoteUtils.defaultRingtoneUri(), att);
			notificationChannel.setImportance(importance);
			mNotificationManager.createNotificationChannel(notificationChannel);
			notification = new NotificationCompat.Builder(context,notificationChannel.getId());
		}
		else {
			notification = new NotificationCompat.Builder(context);
		}


		// setPriority(1) and setDefaults(1) are NotificationCompat.PRIORITY_HIGH and
		// DEFAULT_SOUND, which govern behaviour on versions without channels.
		notification.setContentTitle(taskTitle).setContentText(tkDescription)
				.setSound(NoteUtils.defaultRingtoneUri()).setContentIntent(contentIntent)
				.setPriority(1).addAction(R.drawable.snooze, context.getResources().getString(R.string.snooze), mIntent)
				.addAction(R.drawable.dismiss, context.getResources().getString(R.string.dismiss), nIntent);

		if (taskItem.getRecord().getType().equalsIgnoreCase("Image")) {

			String iPath = taskItem.getImage().getImagePath();
			// A missing image file leaves the notification without a picture; an OutOfMemoryError
			// while decoding is caught and the notification is still posted.
			File f = new File(iPath);
			Bitmap bmp = null;
			if (f.exists()) {
				try {
					bmp = BitmapFactory.decodeFile(iPath);

					notification.setLargeIcon(bmp).setStyle(new NotificationCompat.BigPictureStyle()
									.bigPicture(bmp));
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

		} else if (taskItem.getRecord().getType().equalsIgnoreCase("List")) {

			NotificationCompat.InboxStyle inboxStyle =  new NotificationCompat.InboxStyle();
			inboxStyle.setBigContentTitle(taskTitle);

			ArrayList<ListEntry> listEntries = taskItem.getList().getEntries();
			ListEntry listEntry;
			// Only entries with status 1 are listed, each prefixed with an asterisk; a null entry
			// list leaves the builder's default style.
			if (listEntries != null) {

				for (int i = 0; i < listEntries.size(); i++) {

					listEntry = listEntries.get(i);

					if (listEntry.getStatus().equalsIgnoreCase("" + 1)) {
						String line = "* " + listEntry.getText();
						inboxStyle.addLine(line);
					}
				}

				notification.setStyle(inboxStyle);

			}

		} else {
			notification.setStyle(new NotificationCompat.BigTextStyle().bigText(tkDescription));
		}

		notification.setColor(NoteUtils.getColorCompat(context, R.color.colorPrimary)).setSmallIcon(R.drawable.tick_icon);
		notification.setAutoCancel(true);
		notification.setDefaults(1);


		// Posting with the alarm id replaces any notification already shown under the same id.
		mNotificationManager.notify(type, notification.build());


	}

	/**
	 * Wraps record in a TaskItem whose type is the record type and whose part is parsed from the
	 * JSON array stored under that type's key. When the array has several elements, the last one
	 * parsed is kept. A parse failure is printed and leaves a task with only its record and type.
	 * For a QuickNote, the part is the first sub-item whose id matches the intent's group position
	 * id. Types other than Note, List, Image, Map and QuickNote return null.
	 */
	public TaskItem buildTask(Context context, NoteRecord record,
							   Intent intent) {

		TaskItem task = null;
		if (!record.getType().equalsIgnoreCase("QuickNote")) {
			if (record.getType().equalsIgnoreCase("Note")) {
				try {

					task = new TaskItem();

					task.setRecord(record);
					task.setType("Note");

					// Only the Note branch checks for empty data; in the List, Image and Map
					// branches an empty string fails in the JSONObject constructor, and the task
					// is returned without a part.
					if (record.getData() != null
							&& !record.getData().equalsIgnoreCase("")) {

						JSONObject object = new JSONObject(record.getData());
						JSONArray array = object.getJSONArray("Note");

						if (array != null && array.length() > 0) {

							for (int i = 0; i < array.length(); i++) {

								NoteItem model = JsonModelParser.parseNote(array.getJSONObject(i));
								task.setNote(model);
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (record.getType().equalsIgnoreCase("List")) {

				try {

					task = new TaskItem();
					task.setRecord((record));
					task.setType("List");

					JSONObject object = new JSONObject(record.getData());
					JSONArray array = object.getJSONArray("List");
					if (array != null && array.length() > 0) {

						ListItem model;
						for (int i = 0; i < array.length(); i++) {

							model = JsonModelParser.parseList(array.getJSONObject(i));


							// Entries are reordered with status 1 first, then status 0, and each
							// group keeps its order; entries with any other status are dropped.
							// Example: a 0, b 1, c 0, d 1 become b, d, a, c.
							ArrayList<ListEntry> checkedEntries = new ArrayList<>();
							ArrayList<ListEntry> entries = model.getEntries();

							if (entries != null) {
								for (int j = 0; j < entries.size(); j++) {
									ListEntry entry = entries.get(j);
									if (entry.getStatus().equalsIgnoreCase("1")) {
										checkedEntries.add(entry);
									}
								}

								for (int j = 0; j < entries.size(); j++) {
									ListEntry entry = entries.get(j);
									if (entry.getStatus().equalsIgnoreCase("0")) {
										checkedEntries.add(entry);
									}
								}

								//sorted list of entries according to their checked / unchecked status.
							}

							model.setEntries(checkedEntries);
							task.setList(model);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (record.getType().equalsIgnoreCase("Image")) {

				try {

					task = new TaskItem();
					task.setRecord((record));
					task.setType("Image");

					JSONObject object = new JSONObject(record.getData());
					JSONArray array = object.getJSONArray("Image");

					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							ImageItem model = JsonModelParser.parseImage(array.getJSONObject(i));
							task.setImage(model);

							// With a connection, an image of status 2 and a non-zero server id
							// starts NoteSyncManager.downloadPending for the whole record, using
							// the stored token type and access token.
							if (!NetworkUtils.getConnectionMessage(context).equalsIgnoreCase("NoInternet")) {

								if(model.getStatus().equalsIgnoreCase("2") && model.getServerId() != 0 ){

									SharedPreferences prefs = context.getSharedPreferences("pref", android.content.Context.MODE_PRIVATE);
									String accessToken = prefs.getString(PrefKeys.tokenTypeKey,
											"bearer")
											+ " " + prefs.getString(PrefKeys.accessTokenKey, "");
                                    Log.e("tag", "7777777777777");
									NoteSyncManager syncManager = new NoteSyncManager(context);
									syncManager.downloadPending(accessToken, record);
								}

							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (record.getType().equalsIgnoreCase("Map")){


                try {

                    task = new TaskItem();
                    task.setRecord(record);
                    task.setType("Map");

                    JSONObject object = new JSONObject(record.getData());
                    JSONArray array = object.getJSONArray("Map");
                    if (array != null && array.length() > 0) {

                        for (int i = 0; i < array.length(); i++) {

                            task.setMap(JsonModelParser.parseMap(array.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }
		else {
			task = new TaskItem();
			task.setRecord(record);
			task.setType("QuickNote");

			if (record.getData() != null
					&& !record.getData().equalsIgnoreCase("")) {

				try {

					JSONObject object = new JSONObject(record.getData());

					QuickNoteData quickDataModel = JsonModelParser.parseQuickNote(object);
					if 	(quickDataModel.getItems() != null) {

						for (TaskItem ot : quickDataModel.getItems()) {
							String grpPosition = intent
									.getStringExtra(PrefKeys.groupPositionIdKey);
							if (ot.getType().equalsIgnoreCase("Note")) {

								// The first sub-item whose id text equals the group position id
								// wins and ends the loop; with no match, the task holds only the
								// QuickNote record and type.
								if (grpPosition.equalsIgnoreCase(ot.getNote()
										.getId() + "")) {
									task.setHasNote(true);
									task.setNote(ot.getNote());

									break;
								}

							} else if (ot.getType().equalsIgnoreCase("List")) {
								if (grpPosition.equalsIgnoreCase(ot.getList()
										.getId() + "")) {
									task.setHasList(true);
									task.setList(ot.getList());
									break;
								}
							} else if (ot.getType().equalsIgnoreCase("Image")) {
								if (grpPosition.equalsIgnoreCase(ot.getImage()
										.getId() + "")) {
									task.setHasImage(true);
									task.setImage(ot.getImage());
									break;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return task;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		try {

			// Intents without extras are ignored.
			if (intent.getExtras() != null) {

				String positoinId = intent.getStringExtra(PrefKeys.newPositionIdKeyPref);

				// A position id that is missing or not a decimal integer throws, and the outer
				// catch swallows it, so nothing is shown.
				int pid = Integer.parseInt(positoinId);
				MasterDao dao = new MasterDao(context);

				NoteRecord record = dao.findTaskByPosition(pid);
				TaskItem taskItem = buildTask(context, record, intent);

				// AlarmActivity is used only when the alert-type preference equals the alarm
				// string, the audio mode is normal (no call or ringing in progress) and isLocked
				// is false; every other case posts a notification.
				if (AppPreferences.getAlertType(context).equalsIgnoreCase(context.getString(R.string.alarm))) {
					AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

					if (audioManager.getMode()==AudioManager.MODE_NORMAL) {

						if(!AppConstants.isLocked) {
							// isLocked is set before the activity starts, so another alarm
							// arriving while it stays true takes the notification path.
							AppConstants.isLocked=true;
							Intent intent2=new Intent(context,AlarmActivity.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

							intent2.putExtra(PrefKeys.newPositionIdKeyPref, positoinId);

							if (taskItem.getType().equalsIgnoreCase("QuickNote")) {
								String grpPosition = intent.getStringExtra(PrefKeys.groupPositionIdKey);
								intent2.putExtra(PrefKeys.groupPositionIdKey, grpPosition);
							}

							intent2.putExtra(AppConstants.groupDataBeanKey, taskItem);

							context.startActivity(intent2);
						}
						else {

							// The notification paths read the record and build the task again
							// before calling showNotification, which clears and saves the reminder
							// flag.
							record = dao.findTaskByPosition(pid);
							taskItem = buildTask(context, record, intent);
							showNotification(context, taskItem, intent);
						}

					}
					else{
						record = dao.findTaskByPosition(pid);
						taskItem = buildTask(context, record, intent);
						showNotification(context, taskItem, intent);
					}
				}
				else{
					record = dao.findTaskByPosition(pid);
					taskItem = buildTask(context, record, intent);
					showNotification(context, taskItem, intent);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
