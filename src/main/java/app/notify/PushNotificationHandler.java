package app.notify;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.ZentaRia.gen.R;

/**
 * Shows the push message that NotificationReciever's notification hands to MainFragmentActivity
 * (extras type=pushNotification and the NODE_* values FirebaseMessagingService read from the
 * message): the text, a button named NODE_RedirectBtnName that opens NODE_RedirectUrl when both
 * are given, and a close button labelled NODE_NoActionMsg (OK when empty).
 */
public class PushNotificationHandler {

    public static void handle(final Activity activity, Bundle extras) {
        String message = extras.getString("NODE_MSG", "");
        String buttonName = extras.getString("NODE_RedirectBtnName", "");
        final String redirectUrl = extras.getString("NODE_RedirectUrl", "");
        String closeText = extras.getString("NODE_NoActionMsg", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setNegativeButton(closeText == null || closeText.isEmpty() ? activity.getString(R.string.ok) : closeText, null);
        if (buttonName != null && !buttonName.isEmpty() && redirectUrl != null && !redirectUrl.isEmpty()) {
            builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        builder.show();
    }
}
