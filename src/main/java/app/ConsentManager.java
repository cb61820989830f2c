/*
 * Keeps one shared consent-information object, obtained from y4.f_2.a with the context of the
 * first getInstance call, and offers queries on it plus two activity-bound flows. loadConsentForm
 * passes c a newly built y4.d_2 and two lambdas. The first lambda goes on to y4.f_2.b, and either
 * path ends by handing a y4.ConsentFormError to the caller's ResultCallback.
 */
package app;

import android.app.Activity;
import android.content.Context;

public class ConsentManager {
    private static ConsentManager instance;
    private final y4.c_2 consentInformation;

    // Interface to handle the result of the consent process
    public interface ResultCallback {
        void onResult(final y4.ConsentFormError formError);
    }

    private ConsentManager(Context context) {
        consentInformation = y4.f_2.a(context);
    }

    // Singleton pattern to ensure one instance of the manager
    public static ConsentManager getInstance(Context context) {
        // Only the first caller's Context is used; later calls get the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.b();
    }

    public void loadConsentForm(final Activity activity, final ResultCallback callback) {
        y4.d_2 consentRequestParameters = new y4.d_2.a_2().a();

        consentInformation.c(
                activity,
                consentRequestParameters,
                () -> y4.f_2.b(
                        activity,
                        formError -> dispatchResult(callback, formError)),
                formError -> dispatchError(callback, formError));
    }

    /**
     * dispatchResult and dispatchError have the same body, so the callback can tell which step
     * ended the flow only from the error object it receives.
     */
    private static void dispatchResult(ResultCallback callback, final y4.ConsentFormError error) {
        callback.onResult(error);
    }

    private static void dispatchError(ResultCallback callback, final y4.ConsentFormError error)
    {
        callback.onResult(error);
    }


    public boolean isPrivacyOptionsRequired() {
        return consentInformation.a() == y4.c_2.c_3.REQUIRED;
    }

    public void showPrivacyOptions(final Activity activity, final y4.b_2.a_2 onDismissedListener) {
        y4.f_2.c(activity, onDismissedListener);
    }
}
