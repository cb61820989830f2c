/*
 * Stand-in for the consent SDK's entry point (behind the obfuscated name y4.f_2, not to be had
 * here): hands out the consent information and shows no form, as consent is not required for a
 * user outside the consent region. Written from ConsentManager.
 */
package y4;

import android.app.Activity;
import android.content.Context;

public class f_2 {

    private static c_2 consentInformation;

    private f_2() {
    }

    /**
     * The app's one consent information.
     */
    public static synchronized c_2 a(Context context) {
        if (consentInformation == null) {
            consentInformation = new c_2();
        }
        return consentInformation;
    }

    /**
     * Shows the consent form if one is required. None is, so the listener is told at once, with no
     * error.
     */
    public static void b(Activity activity, b_2.a_2 onDismissed) {
        onDismissed.a(null);
    }

    /**
     * Shows the privacy options form. None is required, so the listener is told at once, with no
     * error.
     */
    public static void c(Activity activity, b_2.a_2 onDismissed) {
        onDismissed.a(null);
    }
}
