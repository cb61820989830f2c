package app.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ZentaRia.gen.R;

/**
 * The app's two prompts. show(Activity) is the invite prompt: the fields below are set first; it
 * offers to share inviteText with appUrl, or to mail supportEmail with appInfo as the subject.
 * show(Activity, Bundle) is a message with its own title and buttons (the alarm-help dialog): the
 * neutral button mails the support address about the device's BRAND.
 */
public class HelpDialog {

    public static String appUrl;
    public static String supportEmail = "support@mail.example";
    public static String appName;
    public static String inviteText;
    public static String appInfo;

    public static void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage(inviteText)
                .setPositiveButton(R.string.share, (dialog, which) -> {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, appName);
                    share.putExtra(Intent.EXTRA_TEXT, inviteText + "\n" + appUrl);
                    activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share)));
                })
                .setNeutralButton(R.string.contact_support, (dialog, which) -> mailSupport(activity, supportEmail, appInfo))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static void show(final Activity activity, final Bundle bundle) {
        new AlertDialog.Builder(activity)
                .setTitle(bundle.getString("MESSAGE_TITLE"))
                .setMessage(bundle.getString("MESSAGE"))
                .setPositiveButton(bundle.getString("POSITIVE_BUTTON"), null)
                .setNeutralButton(bundle.getString("NEUTRAL_BUTTON"), (dialog, which) ->
                        mailSupport(activity, supportEmail, bundle.getString("MESSAGE_TITLE") + " (" + bundle.getString("BRAND") + ")"))
                .setNegativeButton(bundle.getString("NEGTIVE_BUTTON"), null)
                .show();
    }

    static void mailSupport(Activity activity, String email, String subject) {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        mail.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            activity.startActivity(mail);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
