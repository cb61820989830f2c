package com.ZentaRia.Services;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.NoteUtils;

/**
 * the BroadcastReceiver that occurs on change setting Alarm
 * when any change in setting done of alarm than alarm will be reset according to new settings
 */

public class AlarmPermissionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int     currentApiVersion;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        currentApiVersion = Build.VERSION.SDK_INT;
        // canScheduleExactAlarms exists only from API 31 (S). On older devices this receiver does
        // nothing, so the guard also avoids calling a method they lack.
        if(currentApiVersion >= Build.VERSION_CODES.S) {

            // Reminders are rescheduled only when exact alarms are allowed. A revoked permission
            // leaves them as they are.
            if (alarmManager.canScheduleExactAlarms()) {
                NoteUtils.startReminderService(context);

            }
        }

    }
}
