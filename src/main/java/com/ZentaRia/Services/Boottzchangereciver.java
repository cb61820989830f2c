package com.ZentaRia.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.NoteUtils;

/**
 * receiver that restarts the reminder service on change of Time Zone
 */

public class Boottzchangereciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// Only the time-zone broadcast reschedules reminders. Other actions delivered here are
			// ignored, and failures are only logged.
			if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())){

				NoteUtils.startReminderService(context);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

}
