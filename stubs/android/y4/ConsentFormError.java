/*
 * Stand-in for the consent SDK's form error (the user-messaging consent SDK behind the obfuscated
 * package y4 is not to be had here). One home for the names y4.e_2, y4.ConsentFormError and
 * app.consent.ConsentFormError. Written from ConsentManager, MainFragmentActivity and SettingsFragment.
 */
package y4;

/**
 * Why a consent step failed: a code and a message.
 */
public class ConsentFormError {

    private final int errorCode;
    private final String message;

    public ConsentFormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
