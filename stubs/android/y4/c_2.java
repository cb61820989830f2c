/*
 * Stand-in for the consent SDK's consent information (behind the obfuscated name y4.c_2, not to be
 * had here). It answers as for a user outside the consent region: once updated, consent is not
 * required, ads may be requested and privacy options are not required. Written from ConsentManager.
 */
package y4;

import android.app.Activity;

public class c_2 {

    /**
     * Whether the privacy options form must be offered to the user.
     */
    public enum c_3 {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    public interface UpdateSuccessListener {
        void onSuccess();
    }

    public interface UpdateFailureListener {
        void onFailure(ConsentFormError formError);
    }

    private boolean updated;

    c_2() {
    }

    /**
     * Whether ads may be requested: true once the consent information is known, since consent is
     * not required outside the consent region.
     */
    public boolean b() {
        return updated;
    }

    /**
     * Brings the consent information up to date for the user's region (outside the consent region
     * here) and tells the success listener.
     */
    public void c(Activity activity, d_2 parameters, UpdateSuccessListener onSuccess,
                  UpdateFailureListener onFailure) {
        updated = true;
        onSuccess.onSuccess();
    }

    /**
     * Privacy options are not required outside the consent region; UNKNOWN before the first update.
     */
    public c_3 a() {
        return updated ? c_3.NOT_REQUIRED : c_3.UNKNOWN;
    }
}
