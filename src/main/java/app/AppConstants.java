/*
 * Holds app-wide settings and shared state as public static fields: the app name, service
 * endpoints, date and time pattern strings, key strings, image quality numbers, sync flags, and
 * references such as the current activity and a progress dialog. Every field except alwaysTrue is
 * non-final, so any code can reassign it and every reader sees the change. Fields built from
 * others are computed once, in declaration order, when the class initializes. These include
 * appTitle, the /api endpoints, the PDF paths, imagesFolderName and defaultSyncFlag, and they do
 * not follow later changes to their sources.
 */
package app;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;

import app.model.ImageItem;

public class AppConstants
{
    /**
     * The only final field here; defaultSyncFlag copies it at class load, so that flag starts
     * true.
     */
    public static final Boolean alwaysTrue              = true;

    public static String appName                        = "List&Notes";
    /**
     * Must stay below appName, because Java rejects a static initializer that names a field
     * declared after it; the value is copied once, so renaming appName later leaves appTitle
     * unchanged.
     */
    public static String appTitle                       = appName;

    /**
     * Prefix for every /api endpoint below; those strings are concatenated at class load, so
     * reassigning this field afterwards leaves them on the old base.
     */
    public static String apiBaseUrl                     = "https://api.sample.example";
    public static String alarmIssueFaqUrl               = "https://files.example/alarm_issue_faq.json";
    public static int defaultMode                           = 1;
    public static String defaultId                          = "0";
    public static int retryCount                            = 0;
    public static int initialCount                          = 0;
    public static int maxWidth                              = 450;
    public static Activity currentActivity                  = null;
    /**
     * These patterns use date-format letters: yyyy year, MM month number, dd day, HH 24-hour, hh
     * 12-hour with a as the AM/PM marker, mm minutes, ss seconds, SSS milliseconds, and EEE and
     * MMM for abbreviated day and month names.
     */
    public static String isoDateFormat                      = "yyyy-MM-dd";
    public static String dateFormatDmy                      = "dd-MM-yyyy";
    public static String dayPattern                         = "dd";
    public static String monthPattern                       = "MM";
    public static String yearPattern                        = "yyyy";
    public static String hourPattern                        = "HH";
    public static String minutePattern                      = "mm";
    public static String timePattern                        = "HH:mm";

    public static String fullDateFormat                     = "EEE,MMM dd, yyyy";
    public static String shortDateFormat                    = "MMM dd, yyyy";
    public static String dateTimeFormat12                   = "MMM dd, yyyy hh:mm a";
    public static String dateFormatMonthName                = "dd-MMM-yyyy";
    /**
     * T and Z are quoted, so they are literal text; Z marks the string as UTC but the pattern
     * itself converts no time zone.
     */
    public static String utcTimestampFormat                 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static String dateTimeFormat24                   = "MMM dd, yyyy HH:mm:ss";
    /**
     * Yields 8 digits, an underscore, then 9 digits of time down to milliseconds;
     * compactStampFormat is the same 17 digits without the underscore.
     */
    public static String fileStampFormat                    = "yyyyMMdd_HHmmssSSS";
    public static String compactStampFormat                 = "yyyyMMddHHmmssSSS";
    /**
     * Differs from dateTimeFormat24 only by the spaces around the comma.
     */
    public static String spacedDateTimeFormat               = "MMM dd , yyyy HH:mm:ss";

    public static String newAlarmIdKey                      = "ALARM_ID_NEW";
    public static String forgotAction                       = "FORGOT";
    public static String forgetPasswordTag                  = "ForgetPassword";
    /** PIN-recovery mailer (RecoveryEmailActivity) and push-token register (FirebaseMessagingService). */
    public static String feedbackUrl                        = "https://feedback.example/SubmitFeedback.php";
    public static String pushRegisterUrl                    = "https://api.sample-host.example/register.php";

    /**
     * imageUrl and imageUploadUrl end up as the same string, so the two can only be told apart by
     * how callers use them.
     */
    public static String forgotPasswordUrl                  = apiBaseUrl + "/api/accounts/forgotpassword";
    public static String syncUrl                            = apiBaseUrl + "/api/sync";
    public static String imageUrl                           = apiBaseUrl + "/api/image";
    public static String imageDeleteUrl                     = apiBaseUrl + "/api/image/delete";
    public static String imageUploadUrl                     = apiBaseUrl + "/api/image";
    public static String profileUrl                         = apiBaseUrl + "/api/accounts/me";
    public static String deleteDataUrl                      = apiBaseUrl + "/api/gdpr/deletemydata";
    public static String deleteAccountUrl                   = apiBaseUrl + "/api/accounts/deleteme";
    /** The More Apps list (JSON array of name, packageName, description) the drawer hands to MoreAppInfoFragment. */
    public static String moreAppsUrl                        = "https://files.example/more_apps.json";

    /**
     * Same string as PrefKeys.newPositionIdKeyPref, so either constant reaches the same entry.
     */
    public static String newPositionIdKey                   = "NEW_POSITION_ID";
    public static String imagesDeleteKey                    = "IMAGES_DELETE_ARRAY";
    public static String loginSyncKey                       = "LOGIN_SYNC";
    /**
     * 70 out of the 100 held in maxQuality.
     */
    public static int compressQuality                       = 70;
    public static int maxQuality                            = 100;
    public static Boolean syncInProgress                    = false;
    public static Boolean syncEnabled                       = false;
    /**
     * Set while SyncManager.sync sends a change, so a second call in that time does nothing.
     */
    public static Boolean syncLock                          = false;

    public static int pendingCount                          = 0;

    public static int selectedPosition                      = 0;
    public static Boolean isDirty                           = false;
    public static ArrayList<ImageItem> dataItems = new ArrayList<>();
    /**
     * Starts null, unlike dataItems, so it must be assigned before any element is read or added.
     */
    public static ArrayList<Integer> pendingIds;
    public static AlertDialog progressDialog                = null;

    public static String groupDataBeanKey                   = "GROUP_DATA_BEAN";

    /**
     * Written into the time column of a new group row and of a new list row.
     */
    public static String DEFAULT_CATEGORY                   = "";
    public static String APP_VERSION                        = "0";

    public static String lockEnableKey                      = "LOCK_ENABLE";
    public static String lockDisableKey                     = "LOCK_DISABLE";
    public static String recoveryEmailKey                   = "RECOVERY_EMAIL";

    public static Boolean isLocked                          = false;
    public static String providerSuffix                     = ".provider";
    /**
     * Both are built from appName and differ only by the trailing slash.
     */
    public static String pdfDirectoryPath                   = "/data/" + appName + "/PDF/";
    public static String pdfRootPath                        = "/data/" + appName + "/PDF";

    public static String imagesFolder                       = "images";
    public static String imagesFolderName                   = imagesFolder;

    public static String pendingText                        = "";

    public static Boolean defaultSyncFlag                   = alwaysTrue;
}
