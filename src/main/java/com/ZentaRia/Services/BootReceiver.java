/*
 * Restarts the reminder service when the broadcast arrives; any exception thrown while starting it
 * is printed and swallowed, so the receiver always returns normally.
 */
package com.ZentaRia.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.NoteUtils;

/**
 * a BroadcastReceiver that onReceive(boot) starts the reminder service
 */

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			NoteUtils.startReminderService(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
