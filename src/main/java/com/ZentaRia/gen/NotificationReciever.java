/*
 * Broadcast receiver that the alarm set by FirebaseMessagingService triggers. It shows a
 * notification titled with the app name and using NODE_MSG as its text. Tapping it opens
 * MainFragmentActivity with the received extras, plus a "type" entry set to "pushNotification".
 */
package com.ZentaRia.gen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.NoteUtils;

import com.ZentaRia.Main.MainFragmentActivity;

public class NotificationReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context, intent.getExtras());
    }

    private static void showNotification(Context context, Bundle notificationBundle) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_TITLE = context.getString(R.string.app_name);
        String notificationMessage = notificationBundle.getString("NODE_MSG");
        Intent myIntent = new Intent(context, MainFragmentActivity.class);
        // The marker is added to the same Bundle before it is copied into the launch intent, so
        // the activity receives it with the other NODE_ fields.
        notificationBundle.putString("type", "pushNotification");
        NoteUtils.logDebug("type", "pushNotification");
        myIntent.putExtras(notificationBundle);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainFragmentActivity at the top of its
        // task instead of stacking a new copy.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest Bundle.
        PendingIntent pendingIntent =  PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder;

        // Channels exist only on API 26 and up; creating a channel again with the same id does not
        // create a duplicate.
        if(Build.VERSION.SDK_INT>=26){
            String channelID = "NotificationReciever_Id";
            String channelName = "TaskNotificationReciever";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelID, channelName, importance);
            mNotificationManager.createNotificationChannel(mChannel);
            mBuilder = new NotificationCompat.Builder(context, mChannel.getId());

        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        mBuilder.setContentTitle(NOTIFICATION_TITLE).setContentText(notificationMessage).setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent);

        mBuilder.setAutoCancel(true);
        // The priority applies below API 26, where the channel importance does not exist. The
        // fixed notification id 0 means each new notification replaces the one before it.
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Issue the notification
        mNotificationManager.notify(0, mBuilder.build());
    }

}
