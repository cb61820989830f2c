/*
 * Stand-in for the consent SDK's consent form (behind the obfuscated name y4.b_2, not to be had
 * here); only its dismissed-listener type is used. Written from ConsentManager.showPrivacyOptions.
 */
package y4;

public interface b_2 {

    /**
     * Told when a consent or privacy-options form is done; the error is null when nothing failed.
     */
    interface a_2 {
        void a(ConsentFormError formError);
    }
}
