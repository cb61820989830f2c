package account;

import android.app.Activity;
import android.widget.Toast;

import com.ZentaRia.gen.R;

/**
 * Asks for a valid recovery email when the recovery screen is left without one.
 */
public class AccountPrompt {

    public static void showPrompt(Activity activity) {
        Toast.makeText(activity, activity.getString(R.string.please_enter_valid_email_id), Toast.LENGTH_LONG).show();
    }
}
