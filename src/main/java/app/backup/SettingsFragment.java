/*
 * Runs a settings screen: onCreateView inflates the layout, registers listeners and fills each row
 * from the SharedPreferences file "pref", the default preferences and AppPreferences. Taps reach
 * onClick, which opens dialogs that write the chosen date format, time format, alert type,
 * ringtone or lock-screen flag back to preferences and then refresh the matching label. Permission
 * checks gate the ringtone picker and the sync switch, and the permission dialogs pass distinct
 * request codes to ActivityCompat.requestPermissions. Network calls run in the inner Runnable
 * tasks on single-thread executors and post their results back to the main looper. Closing an
 * account chains two requests before stored credentials are removed, and the FAQ help flow caches
 * a downloaded list and calls showReminderHelp again once the list is stored.
 */
package app.backup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.ZentaRia.Main.AnalyticsApplication;
import com.ZentaRia.Main.MainFragmentActivity;
import com.ZentaRia.Main.SecurityPinScreensActivity;
import com.ZentaRia.gen.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.share.HelpDialog;

import app.info.AppInfo;
import h2.ShareKeys;

import app.adapter.RingtoneListAdapter;

import app.model.FaqItem;
import app.model.RingtoneItem;

import app.listener.NavigationListener;

import app.AppConfig;
import app.ApiClient;
import app.AppConstants;
import app.ConsentManager;
import app.HexSerializer;
import app.JsonParser;
import app.NetworkChecker;
import app.NoteUtils;
import app.PrefKeys;

import y4.ConsentFormError;

import app.prefs.AppPreferences;

/**
 * Implements View.OnClickListener so that many rows can register this fragment as their listener,
 * and onClick tells them apart by view id. The hosting activity must implement NavigationListener,
 * because onCreateView casts it and would throw ClassCastException otherwise.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    ListView ringtoneList;
    List<RingtoneItem> ringtones;
    RingtoneListAdapter ringtoneAdapter;
    /**
     * The tone currently previewing in the picker. selectRingtone stops it before starting a new
     * one, and the picker's Save and Cancel buttons stop it, so a new preview always replaces the
     * old one.
     */
    Ringtone playingRingtone = null;
    /**
     * Set by selectRingtone and read by the picker's Save button; while it is null, Save shows a
     * prompt instead of storing a URI. It keeps its value after the picker closes.
     */
    RingtoneItem selectedTone = null;
    RelativeLayout lockScreenLayout, alertLayout, soundLayout;
    TextView closeMyAccount, feedBackText, reportBugText, versionText, dateFormatText, timeFormatText, recommendText, emailText, logoutText, checkUpdateText, privacyPolicyText, privacySettingsText, lockScreenTitle;
    /**
     * Public and static, so it can be reached without a fragment reference; every onCreateView
     * call replaces it with the newly inflated view.
     */
    public static TextView languageValueText;
    TextView alertTypeText, ringtoneText, permission_icon, changePasswordText;
    RelativeLayout accountLayout, dateFormatLayout, timeFormatLayout, permissionLayout, reminderHelpLayout;
    TextView themeText;
    View soundDivider, logoutDivider;
    CheckBox passwordCheckBox;
    SharedPreferences passcodePrefs;
    String passcode;
    View rootView;
    Switch syncSwitch, nightModeSwitch;
    SharedPreferences prefs, userPrefs;
    /**
     * Hold the radio-button id chosen in the date and time dialogs. Each is set from the stored
     * format when its dialog opens, updated by the group's change listener, read by Save and reset
     * to 0 by Cancel.
     */
    public int dateFormatId, timeFormatId;
    /**
     * The hosting activity, cast in onCreateView, used for navigation by numeric target and for
     * the language dialog.
     */
    NavigationListener navigationHost;
    Bundle shareBundle;
    PackageInfo packageInfo;
    String token;
    /**
     * Filled as a side effect of getAppVersionName; it stays null if that lookup fails.
     */
    PackageInfo versionInfo = null;
    TextView lockScreenText;

    private ConsentManager consentManager;
    /**
     * Callback handed to ConsentManager.showPrivacyOptions; a null error means there is nothing to
     * report, so no toast is shown.
     */
    private void showToast(ConsentFormError error) {
        if (error != null) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the media, camera, fine and coarse location, notification and legacy storage
     * permissions together under request code 23. Because the request goes through the activity,
     * the outcome arrives in the activity's permission result callback and not in this fragment.
     */
    private void requestAllPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        ActivityCompat.requestPermissions(getActivity(), permissions, 23);
    }

    /**
     * Asks only for READ_MEDIA_IMAGES under request code 900; showMediaPermissionDialog uses it
     * before the ringtone list can be read.
     */
    private void requestMediaPermission() {
        String[] permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        ActivityCompat.requestPermissions(getActivity(), permissions, 900);
    }

    /**
     * The parameter is used as the request code, not as a permission. For example, the sync switch
     * passes 51 through showStoragePermissionDialog, so the result comes back under 51.
     */
    private void requestStoragePermissions(int permission) {
        String[] permissions = new String[]{
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        ActivityCompat.requestPermissions(getActivity(), permissions, permission);
    }


    /**
     * Looks up this app's own package and returns its versionName, keeping the PackageInfo in
     * versionInfo. If the lookup throws NameNotFoundException, the trace is printed and an empty
     * string is returned.
     */
    private String getAppVersionName() {
        String versionName = "";
        try {
            PackageManager manager = getActivity().getPackageManager();
            versionInfo = manager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = versionInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Maps a date radio-button id to one of three AppConstants patterns, stores it under
     * DATE_FORMAT and returns today's date in that pattern for the label. An id that matches none
     * of the buttons, such as 0 after Cancel, stores an empty pattern.
     */
    private String saveDateFormat(int id) {
        String dateFormat = "";
        SharedPreferences.Editor editor = prefs.edit();
        switch (id) {
            case R.id.uDF1RadioBtn:
                dateFormat = AppConstants.dateFormatMonthName;
                break;
            case R.id.uDF2RadioBtn:
                dateFormat = AppConstants.shortDateFormat;
                break;
            case R.id.uDF3RadioBtn:
                dateFormat = AppConstants.dateFormatDmy;
                break;
        }
        editor.putString("DATE_FORMAT", dateFormat);
        // apply() writes the preference in the background, but the in-memory value changes at
        // once, so showDateFormatDialog reads the new pattern straight away.
        editor.apply();
        return formatDate(dateFormat);
    }

    /**
     * Stores "hh:mm a" (12-hour with marker) or "HH:mm" (24-hour) under TIME_FORMAT and returns
     * the current time in it; at 14:05 this gives "02:05 PM" or "14:05". An unmatched id stores an
     * empty pattern.
     */
    private String saveTimeFormat(int id) {
        String timeFormat = "";
        SharedPreferences.Editor editor = prefs.edit();
        switch (id) {
            case R.id.u12hrRadioBtn:
                timeFormat = "hh:mm a";
                break;
            case R.id.u24hrRadioBtn:
                timeFormat = "HH:mm";
                break;
        }
        editor.putString("TIME_FORMAT", timeFormat);
        editor.apply();
        return formatDate(timeFormat);
    }

    /**
     * Rebuilds the ringtones list from the device, which discards any earlier selection flags. It
     * then looks for the first tone whose URI string equals the stored one, ignoring case, marks
     * it selected and shows its title. When no URI is stored or nothing matches, the label shows
     * the default string.
     */
    public void refreshSelectedRingtone() {
        String uri = AppPreferences.getRingtoneUri(getActivity());
        Boolean selected = false;
        ringtones = loadRingtones();
        if (!uri.equalsIgnoreCase("")) {
            for (RingtoneItem n : ringtones) {
                // Concatenating with "" turns the Uri into its string form, so the comparison is
                // text against text; a null Uri becomes "null".
                if (uri.equalsIgnoreCase("" + n.getUri())) {
                    ringtoneText.setText(n.getTitle());
                    selected = true;
                    n.setSelected(selected);
                    break;
                }
            }
        }
        if (!selected) {
            ringtoneText.setText(getActivity().getString(R.string.defaults));
        }
    }

    /**
     * Fills the HelpDialog bundle with three button labels, a title, the given message and
     * Build.BRAND, shows the dialog and then records an AlarmDelay analytics event with brand,
     * model and SDK level. Any exception is printed and swallowed, so analytics or dialog failures
     * never reach the caller.
     */
    public void showAlarmIssueHelp(Activity activity, String message) {
        try {
            Bundle bd = new Bundle();
            bd.putString("POSITIVE_BUTTON", activity.getResources().getString(R.string.gotIt));
            bd.putString("NEUTRAL_BUTTON", activity.getResources().getString(R.string.needHelp));
            bd.putString("NEGTIVE_BUTTON", activity.getResources().getString(R.string.cancel));
            bd.putString("MESSAGE_TITLE", activity.getResources().getString(R.string.alarmIssueMsgTitle));
            bd.putString("MESSAGE", message);
            String brand = Build.BRAND;
            bd.putString("BRAND", brand);
            HelpDialog.show(activity, bd);
            String deviceName = brand + " " + Build.MODEL;
            String osVersion = "OS Version " + Build.VERSION.SDK_INT;
            AnalyticsApplication.trackEvent(activity, "AlarmDelay", deviceName, osVersion);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * With no stored access token, this sends the user to navigation target 12 and changes
     * nothing. Otherwise it stores syncStatusKey as true and sets the shared
     * AppConstants.syncInProgress flag, which the sync switch listener also sets.
     */
    public void onPermissionGranted() {
        token = prefs.getString(PrefKeys.accessTokenKey, "");
        if (token.equalsIgnoreCase("") || token == null) {
            navigationHost.navigateTo(12, null);
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PrefKeys.syncStatusKey, true);
        editor.apply();
        AppConstants.syncInProgress = true;
    }


    /**
     * Opens an untitled custom dialog that touches outside do not close. It preselects 24-hour
     * only when the stored pattern equals "HH:mm" ignoring case; the default "hh:mm a" and any
     * other value preselect 12-hour. timeFormatId is seeded to match, so Save works even if the
     * user changes nothing.
     */
    public void showTimeFormatDialog() {
        Dialog dialog;
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.task_time_format);
        dialog.setCanceledOnTouchOutside(false);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.uTimeFormatTypeRG);
        Button saveBtn = (Button) dialog.findViewById(R.id.uAcceptbtn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.uCancel);
        RadioButton rd12Button = (RadioButton) dialog.findViewById(R.id.u12hrRadioBtn);
        RadioButton rd24Button = (RadioButton) dialog.findViewById(R.id.u24hrRadioBtn);
        String timeFormat = prefs.getString("TIME_FORMAT", "hh:mm a");
        if (timeFormat.equalsIgnoreCase("HH:mm")) {
            rd24Button.setChecked(true);
            timeFormatId = R.id.u24hrRadioBtn;
        } else {
            rd12Button.setChecked(true);
            timeFormatId = R.id.u12hrRadioBtn;
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps the latest checked id, so Save does not need to query the group.
                timeFormatId = checkedId;
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeFormatText.setText(saveTimeFormat(timeFormatId));
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stores nothing. The 0 is overwritten the next time the dialog opens, so
                // saveTimeFormat never receives it from this dialog.
                timeFormatId = 0;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the error icon while any permission checked by hasAllPermissions is missing and the
     * arrow icon otherwise, then shows a toast with the all_permission_enabled string.
     */
    public void updatePermissionStatus() {
        if (!hasAllPermissions()) {
            permission_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_error, 0, 0, 0);
        } else {
            permission_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_arrow_grey, 0, 0, 0);
        }
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.all_permission_enabled), Toast.LENGTH_SHORT).show();
    }

    /**
     * Storage is judged by READ_EXTERNAL_STORAGE below API 33 and by READ_MEDIA_IMAGES from 33 on,
     * where granular media permissions take over from the legacy storage permission. Camera and
     * both location permissions must also be granted. Notifications are not part of this result.
     */
    public boolean hasAllPermissions() {
        int STORAGE;
        if (Build.VERSION.SDK_INT < 33) {
            STORAGE = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            STORAGE = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES);
        }
        int CAMERA = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        return (STORAGE == PackageManager.PERMISSION_GRANTED && CAMERA == PackageManager.PERMISSION_GRANTED && ACCESS_FINE_LOCATION == PackageManager.PERMISSION_GRANTED && ACCESS_COARSE_LOCATION == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Uses the same API 33 split as hasAllPermissions; the ringtone picker and the alarm alert
     * type require this permission before tones are loaded.
     */
    public boolean hasRingtonePermission() {
        int READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT < 33) {
            READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES);
        }
        return READ_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds one RingtoneItem for each row of RingtoneManager's cursor over all tone types, taking
     * the title from its column and the URI for that row's position.
     */
    public List<RingtoneItem> loadRingtones() {
        List<RingtoneItem> list = new ArrayList<RingtoneItem>();
        RingtoneManager manager = new RingtoneManager(getActivity());
        // get ringtones, notification and alarm tones
        manager.setType(RingtoneManager.TYPE_ALL);
        Cursor tones = manager.getCursor();
        // iterate through the tone list
        while (tones.moveToNext()) {
            String title = tones.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // The position comes from the manager's own cursor, so getRingtoneUri resolves the
            // same row that the title was read from.
            Uri uri = manager.getRingtoneUri(tones.getPosition());
            RingtoneItem item = new RingtoneItem();
            item.setTitle(title);
            item.setUri(uri);
            list.add(item);
        }
        return list;
    }


    /**
     * Preselects the alarm option only when the stored alert type equals the localized alarm
     * string ignoring case; an empty or any other value preselects the notification option.
     * Nothing is stored until Save.
     */
    public void showAlertTypeDialog() {
        Dialog dialog;
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_type);
        dialog.setCanceledOnTouchOutside(false);
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.uAlertTypeRG);
        TextView saveBtn = (TextView) dialog.findViewById(R.id.uAcceptbtn);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.uCancel);
        RadioButton alertBtn = (RadioButton) dialog.findViewById(R.id.uAlert1RadioBtn);
        RadioButton notificationBtn = (RadioButton) dialog.findViewById(R.id.uAlert2RadioBtn);
        String alertType = AppPreferences.getAlertType(getActivity());

        if (alertType.equalsIgnoreCase("") || !alertType.equalsIgnoreCase(getActivity().getString(R.string.alarm))) {
            notificationBtn.setChecked(true);
        } else {
            alertBtn.setChecked(true);
        }
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the checked button's visible text, so the saved alert type is a display
                // label. The alarm checks compare it with getString(R.string.alarm), so they match
                // only when that button's text equals that resource string.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) dialog.findViewById(selectedId);
                String alertType = radioButton.getText().toString();
                AppPreferences.setAlertType(getActivity(), alertType);
                alertTypeText.setText(alertType);
                dialog.dismiss();
                // Reads the value back through AppPreferences and, for alarm, shows the sound row,
                // lock-screen row and divider. It then asks for media permission first or, when
                // permission is already granted, refreshes the ringtone label; any other type
                // hides all three views.
                String storedAlertType = AppPreferences.getAlertType(getActivity());

                if (storedAlertType.equalsIgnoreCase(getActivity().getString(R.string.alarm))) {
                    soundLayout.setVisibility(View.VISIBLE);
                    lockScreenLayout.setVisibility(View.VISIBLE);
                    soundDivider.setVisibility(View.VISIBLE);
                    if (!hasRingtonePermission()) {
                        showMediaPermissionDialog();
                    } else {
                        refreshSelectedRingtone();
                    }
                } else {
                    soundDivider.setVisibility(View.GONE);
                    soundLayout.setVisibility(View.GONE);
                    lockScreenLayout.setVisibility(View.GONE);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * After the user confirms, this shows a progress dialog, builds the authorization value from
     * the stored token type and token, and runs DeleteAccountTask on a new single-thread executor.
     * The dialog theme depends on AppConfig.showTimes, as in the other dialogs here.
     */
    public void showCloseAccountDialog() {
        AlertDialog.Builder dialogBuider;
        if (AppConfig.showTimes) {
            dialogBuider = new AlertDialog.Builder(getActivity());
        } else {
            dialogBuider = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        }
        dialogBuider.setTitle("" + getResources().getString(R.string.logout)).setMessage("" + getResources().getString(R.string.confirm_close_my_account)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NoteUtils.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.pleaseWait));
                SharedPreferences sharedPrefs = getActivity().getSharedPreferences("pref", 0);
                String type = sharedPrefs.getString(PrefKeys.tokenTypeKey, "bearer"),
                        token = sharedPrefs.getString(PrefKeys.accessTokenKey, "");
                // The token type defaults to "bearer", so a stored token "abc" with no stored type
                // gives "bearer abc".
                String mToken = type + " " + token;
                String url = AppConstants.deleteDataUrl;
                Log.e("url", url);
                DeleteAccountTask task = new DeleteAccountTask(getActivity(), url, mToken);
                Executors.newSingleThreadExecutor().execute(task);
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Preselects from DATE_FORMAT, defaulting to shortDateFormat: the month-name pattern selects
     * the first button, the day-month-year pattern the third, and any other value the second.
     * dateFormatId is seeded to match, so saving without a change keeps the same pattern.
     */
    public void showDateFormatDialog() {
        Dialog dialog;
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.task_reminder_dateformat);
        dialog.setCanceledOnTouchOutside(false);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.uDateTypeRG);
        Button saveBtn = (Button) dialog.findViewById(R.id.uAcceptbtn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.uCancel);
        RadioButton fd1Button = (RadioButton) dialog.findViewById(R.id.uDF1RadioBtn);
        RadioButton fd2Button = (RadioButton) dialog.findViewById(R.id.uDF2RadioBtn);
        RadioButton fd3Button = (RadioButton) dialog.findViewById(R.id.uDF3RadioBtn);

        String dateFormat = prefs.getString("DATE_FORMAT", AppConstants.shortDateFormat);
        if (dateFormat.equalsIgnoreCase(AppConstants.dateFormatMonthName)) {
            fd1Button.setChecked(true);
            dateFormatId = R.id.uDF1RadioBtn;
        } else if (dateFormat.equalsIgnoreCase(AppConstants.dateFormatDmy)) {
            fd3Button.setChecked(true);
            dateFormatId = R.id.uDF3RadioBtn;
        } else {
            fd2Button.setChecked(true);
            dateFormatId = R.id.uDF2RadioBtn;
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dateFormatId = checkedId;
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFormatText.setText(saveDateFormat(dateFormatId));
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFormatId = 0;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dispatches by view id for every row that registered this fragment in onCreateView. An id
     * with no case does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent refresh = null;
        switch (v.getId()) {
            case R.id.uLogout:
                confirmLogout();
                break;
            case R.id.uRecommandApp:
                // Packs the store link and two localized messages under ShareKeys entries and
                // hands the bundle to navigation target 19.
                shareBundle = new Bundle();
                shareBundle.putString(ShareKeys.linkKey, "https://play.google.com/store/apps/details?id=com.ZentaRia.gen");
                shareBundle.putString(ShareKeys.textKey, getActivity().getResources().getString(R.string.tellFriendMsg));
                shareBundle.putString(ShareKeys.shareUrlKey, "https://play.google.com/store/apps/details?id=com.ZentaRia.gen");
                shareBundle.putString(ShareKeys.alternateUrlKey, "https://play.google.com/store/apps/details?id=com.ZentaRia.gen");
                shareBundle.putString(ShareKeys.plusTextKey, getActivity().getResources().getString(R.string.gPlusMsg));
                navigationHost.navigateTo(19, shareBundle);
                break;
            case R.id.uAlertRalative:
                showAlertTypeDialog();
                break;
            case R.id.uSoundRelative:
                showRingtonePicker();
                break;

            case R.id.uLockScreenOn:
                // Flips the stored lock-screen flag and restyles the label to match. On uses
                // title_settings with circle_on, and off uses colorPrimary with circle_off;
                // onCreateView applies the same pairs, so the two places must stay in step.
                if (AppPreferences.getLockScreenDialog(getActivity())) {
                    AppPreferences.setLockScreenDialog(getActivity(), false);
                    lockScreenText.setText(getActivity().getString(R.string.off));
                    lockScreenText.setTextColor(NoteUtils.getColorCompat(getActivity(), R.color.colorPrimary));
                    lockScreenText.setBackground(NoteUtils.getDrawableCompat(getActivity(), R.drawable.circle_off));
                } else {
                    lockScreenText.setText(getActivity().getString(R.string.on));
                    lockScreenText.setTextColor(NoteUtils.getColorCompat(getActivity(), R.color.title_settings));
                    lockScreenText.setBackground(NoteUtils.getDrawableCompat(getActivity(), R.drawable.circle_on));
                    AppPreferences.setLockScreenDialog(getActivity(), true);
                }
                break;
            case R.id.uCheckForUpdate:
                // The market: scheme opens an installed store app. When no activity can handle it,
                // ActivityNotFoundException triggers the fallback to the web page, which a browser
                // can open.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ZentaRia.gen"));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ZentaRia.gen"));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case R.id.uFeedback:
                sendFeedbackEmail();
                break;
            case R.id.uTaskDateFormatLayout:
                showDateFormatDialog();
                break;
            case R.id.uTimeFormatLayout:
                showTimeFormatDialog();
                break;
            case R.id.uReminderNotWorking:
                showReminderHelp();
                break;
            case R.id.uChooseLanguage:
                navigationHost.showLanguageDialog();
                break;
            case R.id.uChangePassword:
                // Writes FUNCTION_CALL as NOT_CALL to the default preferences before starting
                // SecurityPinScreensActivity with extras type 2 and RESULT_FOR "SETTINGS".
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor2 = preferences.edit();
                editor2.putString("FUNCTION_CALL", "NOT_CALL");
                editor2.apply();
                Intent i = new Intent(getActivity(), SecurityPinScreensActivity.class);
                i.putExtra("type", 2);
                i.putExtra("RESULT_FOR", "SETTINGS");
                startActivity(i);
                break;
            case R.id.uCloseAccount:
                showCloseAccountDialog();
                break;
            case R.id.uPrivacyPolicy:
                navigationHost.navigateTo(16, null);
                break;
            case R.id.uPrivacySettings:
                // Opens the consent provider's privacy options form; any error comes back through
                // showToast.
                consentManager.showPrivacyOptions(getActivity(), this::showToast);
                break;
            case R.id.uAlert1RadioBtn:
                // Stores the theme name, applies night mode app-wide through AppCompatDelegate,
                // then restarts MainFragmentActivity with CLEAR_TOP and finishes the current
                // activity. These are the same steps the night-mode switch takes.
                AppPreferences.setTheme(getActivity(), "Light");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                refresh = new Intent(getActivity(), MainFragmentActivity.class);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(refresh);
                getActivity().finish();
                break;
            case R.id.uAlert2RadioBtn:
                AppPreferences.setTheme(getActivity(), "Dark");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                refresh = new Intent(getActivity(), MainFragmentActivity.class);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(refresh);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment, container, false);
        prefs = getActivity().getSharedPreferences("pref", 0);
        navigationHost = (NavigationListener) getActivity();
        try {
            // A failed lookup is printed and leaves packageInfo null; the version label uses
            // getAppVersionName instead.
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        nightModeSwitch = (Switch) rootView.findViewById(R.id.uNightModeSwitch);
        accountLayout = (RelativeLayout) rootView.findViewById(R.id.uRelativeLayout);
        logoutText = (TextView) rootView.findViewById(R.id.uLogout);
        emailText = (TextView) rootView.findViewById(R.id.uTextviewEmail);
        changePasswordText = (TextView) rootView.findViewById(R.id.uChangePassword);
        checkUpdateText = (TextView) rootView.findViewById(R.id.uCheckForUpdate);
        versionText = (TextView) rootView.findViewById(R.id.uAppVersion);
        syncSwitch = (Switch) rootView.findViewById(R.id.uSyncSwitchBtn);
        dateFormatText = (TextView) rootView.findViewById(R.id.uDateFormatTxt);
        timeFormatText = (TextView) rootView.findViewById(R.id.uTimeFormatTxt);
        privacyPolicyText = (TextView) rootView.findViewById(R.id.uPrivacyPolicy);
        privacySettingsText = (TextView) rootView.findViewById(R.id.uPrivacySettings);
        closeMyAccount = (TextView) rootView.findViewById(R.id.uCloseAccount);
        dateFormatLayout = (RelativeLayout) rootView.findViewById(R.id.uTaskDateFormatLayout);
        timeFormatLayout = (RelativeLayout) rootView.findViewById(R.id.uTimeFormatLayout);
        logoutDivider = (View) rootView.findViewById(R.id.uViewLineLogout);
        passwordCheckBox = (CheckBox) rootView.findViewById(R.id.uPasswordEnable);
        lockScreenText = (TextView) rootView.findViewById(R.id.uLockScreenOn);
        lockScreenText.setOnClickListener(this);
        lockScreenLayout = (RelativeLayout) rootView.findViewById(R.id.uLockScreenLayout);
        soundLayout = (RelativeLayout) rootView.findViewById(R.id.uSoundRelative);
        soundLayout.setOnClickListener(this);
        alertTypeText = (TextView) rootView.findViewById(R.id.uSetAlertType);
        ringtoneText = (TextView) rootView.findViewById(R.id.uSelectedRingtone);
        soundDivider = (View) rootView.findViewById(R.id.uSoundDivider);
        lockScreenTitle = (TextView) rootView.findViewById(R.id.uLockScreenTitle);
        recommendText = (TextView) rootView.findViewById(R.id.uRecommandApp);
        recommendText.setOnClickListener(this);
        reportBugText = (TextView) rootView.findViewById(R.id.uReportBug);
        reportBugText.setOnClickListener(this);
        feedBackText = (TextView) rootView.findViewById(R.id.uFeedback);
        feedBackText.setOnClickListener(this);
        languageValueText = (TextView) rootView.findViewById(R.id.uChooseLanguage);
        languageValueText.setOnClickListener(this);
        themeText = (TextView) rootView.findViewById(R.id.uSelectTheme);
        themeText.setOnClickListener(this);
        passcodePrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        passcode = passcodePrefs.getString("PASSCODE", "");

        // With no stored PASSCODE, the lock-screen title and the change-password row are hidden.
        if (passcode.equalsIgnoreCase("")) {
            lockScreenTitle.setVisibility(View.GONE);
            changePasswordText.setVisibility(View.GONE);
        } else {
            lockScreenTitle.setVisibility(View.VISIBLE);
            changePasswordText.setVisibility(View.VISIBLE);
        }
        if (AppPreferences.getLockScreenDialog(getActivity())) {
            lockScreenText.setBackground(NoteUtils.getDrawableCompat(getActivity(), R.drawable.circle_on));
            lockScreenText.setTextColor(NoteUtils.getColorCompat(getActivity(), R.color.title_settings));
            lockScreenText.setText(getActivity().getString(R.string.on));
        } else {
            lockScreenText.setText(getActivity().getString(R.string.off));
            lockScreenText.setBackground(NoteUtils.getDrawableCompat(getActivity(), R.drawable.circle_off));
            lockScreenText.setTextColor(NoteUtils.getColorCompat(getActivity(), R.color.colorPrimary));
        }
        // Compares the stored language with the German and Spanish codes from AppConfig; any other
        // value, including an unset one, shows English.
        if (AppPreferences.getUserLanguage(getActivity()).equalsIgnoreCase(AppConfig.germanCode)) {
            languageValueText.setText(getActivity().getResources().getString(R.string.german));
        } else if (AppPreferences.getUserLanguage(getActivity()).equalsIgnoreCase(AppConfig.spanishCode)) {
            languageValueText.setText(getActivity().getResources().getString(R.string.spanish));
        } else {
            languageValueText.setText(getActivity().getResources().getString(R.string.english));
        }
        reminderHelpLayout = (RelativeLayout) rootView.findViewById(R.id.uReminderNotWorking);
        reminderHelpLayout.setOnClickListener(this);
        alertTypeText = (TextView) rootView.findViewById(R.id.uSetAlertType);
        ringtoneText = (TextView) rootView.findViewById(R.id.uSelectedRingtone);

        // A non-empty alert type replaces the label text. For alarm, the sound and lock-screen
        // rows appear and the ringtone label is refreshed, or media permission is requested first
        // if it is missing.
        String alertType = AppPreferences.getAlertType(getActivity());
        if (!alertType.equalsIgnoreCase("")) {
            alertTypeText.setText(alertType);
        }
        if (alertType.equalsIgnoreCase(getActivity().getString(R.string.alarm))) {
            if (!hasRingtonePermission()) {
                showMediaPermissionDialog();
            } else {
                refreshSelectedRingtone();
            }
            soundLayout.setVisibility(View.VISIBLE);
            lockScreenLayout.setVisibility(View.VISIBLE);
            soundDivider.setVisibility(View.VISIBLE);
        } else {
            soundLayout.setVisibility(View.GONE);
            lockScreenLayout.setVisibility(View.GONE);
            soundDivider.setVisibility(View.GONE);
        }
        logoutText.setOnClickListener(this);
        closeMyAccount.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        privacySettingsText.setOnClickListener(this);

        consentManager = ConsentManager.getInstance(getActivity().getApplicationContext());
        prefs = getActivity().getSharedPreferences("pref", 0);
        // Only an exact, case-sensitive "TRUE" makes the row depend on consentManager; with any
        // other value the row keeps the visibility set in the layout.
        String privacySettings = prefs.getString("PRIVACY_SETTINGS_REQUIRED", "FALSE");
        if ("TRUE".equals(privacySettings)) {
            if (consentManager.isPrivacyOptionsRequired()) {
                privacySettingsText.setVisibility(View.VISIBLE);
            } else {
                privacySettingsText.setVisibility(View.GONE);
            }
        }

        // An empty access token means signed out: the account block, logout row, its divider and
        // the close-account row are hidden.
        token = prefs.getString(PrefKeys.accessTokenKey, "");
        if (token.equalsIgnoreCase("") || token == null) {
            logoutText.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);
            logoutDivider.setVisibility(View.GONE);
            closeMyAccount.setVisibility(View.GONE);
        } else {
            accountLayout.setVisibility(View.VISIBLE);
            logoutText.setVisibility(View.VISIBLE);
            logoutDivider.setVisibility(View.VISIBLE);
            closeMyAccount.setVisibility(View.VISIBLE);
        }
        permission_icon = (TextView) rootView.findViewById(R.id.uCheckapp_permission_icon);
        permissionLayout = (RelativeLayout) rootView.findViewById(R.id.uCheckPermissionLayout);
        // The initial icon follows the same rule as updatePermissionStatus.
        if (!hasAllPermissions()) {
            permission_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_error, 0, 0, 0);
        } else {
            permission_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_arrow_grey, 0, 0, 0);
        }
        // Builds a bulleted list of each missing permission and counts the missing items in pos.
        // Despite its name, hasAllPermissions holds only the camera result. For example, with
        // camera and location missing, pos is 2, the message lists both entries and
        // showPermissionDialog uses the plural title.
        permissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean hasAllPermissions, hasStoragePermission, hasLocationPermission;
                int pos = 0;
                StringBuilder sb = new StringBuilder(100);
                hasAllPermissions = hasStoragePermission = hasLocationPermission = false;
                if (NoteUtils.hasCameraPermission(getActivity()))
                    hasAllPermissions = true;

                if (NoteUtils.hasStoragePermission(getActivity()))
                    hasStoragePermission = true;

                if (NoteUtils.hasLocationPermissions(getActivity()))
                    hasLocationPermission = true;

                if (!NoteUtils.hasCameraPermission(getActivity())) {
                    pos += 1;
                    sb.append("-");
                    sb.append(" " + getActivity().getResources().getString(R.string.camera_permissions) + "\n\n");
                }

                if (!NoteUtils.hasStoragePermission(getActivity())) {
                    pos += 1;
                    sb.append("-");
                    sb.append(" " + getActivity().getResources().getString(R.string.external_storage) + "\n\n");
                }

                if (!NoteUtils.hasLocationPermissions(getActivity())) {
                    pos += 1;
                    // Location is the last entry, so it has no leading space after the dash and no
                    // trailing blank lines.
                    sb.append("-" + getActivity().getResources().getString(R.string.location_permission));
                }

                if (!hasAllPermissions || !hasStoragePermission || !hasLocationPermission) {
                    showPermissionDialog("" + sb, pos);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.all_permission_enabled), Toast.LENGTH_SHORT).show();
                }
            }
        });

        changePasswordText.setOnClickListener(this);
        // The initial state is set before the listener is attached, so it does not trigger a theme
        // restart. Only "Dark", ignoring case, checks the switch; an empty or any other value
        // leaves it off.
        String alertTheme = AppPreferences.getTheme(getActivity());
        if (!alertTheme.equalsIgnoreCase("")) {
            if (alertTheme.equalsIgnoreCase("Dark")) {
                nightModeSwitch.setChecked(true);
            } else {
                nightModeSwitch.setChecked(false);
            }
        } else {
            nightModeSwitch.setChecked(false);
        }
        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                Intent refresh = null;
                if (isChecked) {
                    AppPreferences.setTheme(getActivity(), "Dark");
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    refresh = new Intent(getActivity(), MainFragmentActivity.class);
                    refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(refresh);
                    getActivity().finish();

                } else {
                    AppPreferences.setTheme(getActivity(), "Light");
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    refresh = new Intent(getActivity(), MainFragmentActivity.class);
                    refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(refresh);
                    getActivity().finish();
                }
            }
        });
        // When turned on without storage permission, the switch shows the storage dialog with
        // request code 51 and turns itself back off. That setChecked(false) re-enters this
        // listener's off branch, which stores false. With no token, it navigates to target 12 and
        // leaves the stored status unchanged.
        syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                Boolean status;
                if (isChecked) {
                    if (!NoteUtils.hasStoragePermission(getActivity())) {
                        int type = 0;
                        showStoragePermissionDialog(51, getActivity(), type);
                        syncSwitch.setChecked(false);
                        return;
                    }
                    token = prefs.getString(PrefKeys.accessTokenKey, "");
                    if (token.equalsIgnoreCase("")) {
                        navigationHost.navigateTo(12, null);
                        return;
                    }
                    if (token == null) {
                        navigationHost.navigateTo(12, null);
                        return;
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PrefKeys.syncStatusKey, true);
                    editor.apply();
                    status = true;
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PrefKeys.syncStatusKey, false);
                    editor.apply();
                    status = false;
                }
                // Keeps the shared in-memory flag in step with the stored sync status.
                AppConstants.syncInProgress = status;
            }
        });
        alertLayout = (RelativeLayout) rootView.findViewById(R.id.uAlertRalative);
        alertLayout.setOnClickListener(this);
        // The listener is already attached here, so restoring a stored true fires the on branch.
        // That branch checks storage permission and token again and may show the storage dialog or
        // navigate; a stored false on an unchecked switch fires nothing.
        syncSwitch.setSelected(prefs.getBoolean(PrefKeys.syncStatusKey, false));
        syncSwitch.setChecked(prefs.getBoolean(PrefKeys.syncStatusKey, false));
        checkUpdateText.setOnClickListener(this);
        dateFormatLayout.setOnClickListener(this);
        timeFormatLayout.setOnClickListener(this);

        userPrefs = getActivity().getSharedPreferences("pref", 0);
        // "0" marks a missing user name, and in that case the label keeps its layout text.
        String emailAddress = userPrefs.getString(PrefKeys.userNameKey, "0");
        if (!emailAddress.equalsIgnoreCase("0")) {
            emailText.setText(emailAddress);
        }
        versionText.setText(getResources().getString(R.string.App_Version) + "  " + getAppVersionName());
        // The labels show the current moment in the stored patterns. At 14:05 with the default
        // "hh:mm a", the time label reads "02:05 PM".
        dateFormatText.setText(formatDate(prefs.getString("DATE_FORMAT", AppConstants.shortDateFormat)));
        timeFormatText.setText(formatDate(prefs.getString("TIME_FORMAT", "hh:mm a")));
        return rootView;
    }

    /**
     * Home goes to navigation target 1. Returning true for every item marks all menu selections as
     * handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                navigationHost.navigateTo(1, null);
                break;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsApplication.trackScreen(getActivity(), "SettingActivity");
    }

    /**
     * Confirming removes the stored token, token type, user name, password, user id and revision
     * id, stores sync as off, hides the account views and sets AppConstants.defaultId to "0". No
     * server request is made.
     */
    public void confirmLogout() {
        AlertDialog.Builder dialogBuider;
        if (AppConfig.showTimes) {
            dialogBuider = new AlertDialog.Builder(getActivity());
        } else {
            dialogBuider = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        }

        dialogBuider.setTitle("" + getResources().getString(R.string.logout)).setMessage("" + getResources().getString(R.string.are_you_sure_Logout)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(PrefKeys.accessTokenKey);
                editor.remove(PrefKeys.tokenTypeKey);
                editor.remove(PrefKeys.userNameKey);
                editor.remove(PrefKeys.passwordKey);
                editor.remove(PrefKeys.userIdKey);
                editor.remove(PrefKeys.revisionIdKey);
                editor.putBoolean(PrefKeys.syncStatusKey, false);
                editor.apply();
                // If the switch was on, this fires its off branch, which stores false again and
                // clears syncInProgress.
                syncSwitch.setChecked(false);
                logoutText.setVisibility(View.GONE);
                accountLayout.setVisibility(View.GONE);
                logoutDivider.setVisibility(View.GONE);
                AppConstants.defaultId = "0";
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * When the stored update date differs from the current timestamp and the network is up, this
     * downloads a fresh FAQ list and returns. Otherwise it reads the cached list and shows the
     * help text for the device brand. With an empty cache it downloads only when online, and
     * offline it shows nothing.
     */
    public void showReminderHelp() {
        String brand = Build.BRAND;
        ArrayList<FaqItem> faqList;
        String alarmIssueUrl = AppConstants.alarmIssueFaqUrl;
        try {
            String currentDate = NoteUtils.currentTimestamp();
            // refresh the cached FAQ list once per day when online
            if (!currentDate.equalsIgnoreCase(AppPreferences.getAlarmFixListUpdateDate(getActivity())) && NetworkChecker.isNetworkAvailable(getActivity())) {
                // The date is stored before the download starts. A failed download is therefore
                // not retried by this branch until the timestamp changes, although the empty-cache
                // branch below still downloads.
                AppPreferences.setAlarmFixListUpdateDate(getActivity(), currentDate);
                NoteUtils.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.pleaseWait));
                FaqDownloadTask task = new FaqDownloadTask(getActivity(), alarmIssueUrl);
                Executors.newSingleThreadExecutor().execute(task);
                return;
            }
            // Unchecked cast: the stored string must be what FaqDownloadTask writes from an
            // ArrayList<FaqItem>.
            faqList = (ArrayList<FaqItem>) HexSerializer.deserialize(prefs.getString("AlarmIssueFAQList", null));
            if (faqList != null && faqList.size() > 0) {
                String pos = "";
                // The last matching item wins. Matching tests whether Build.BRAND contains the
                // item's brand, ignoring case, so "samsung" matches both "Samsung" and "sam", and
                // whichever comes later supplies the text. When nothing matches, pos stays empty.
                for (FaqItem item : faqList) {
                    if (brand.toLowerCase().contains(item.getBrand().toLowerCase())) {
                        pos = item.getHelp();
                    }
                }
                showAlarmIssueHelp(getActivity(), pos);
            } else {
                if (NetworkChecker.isNetworkAvailable(getActivity())) {
                    AppPreferences.setAlarmFixListUpdateDate(getActivity(), currentDate);
                    NoteUtils.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.pleaseWait));
                    FaqDownloadTask task = new FaqDownloadTask(getActivity(), alarmIssueUrl);
                    Executors.newSingleThreadExecutor().execute(task);
                }
            }
        } catch (IOException exp) {
            exp.printStackTrace();
        } catch (ClassNotFoundException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Formats the current moment. Locale.US keeps month names and AM/PM markers in English
     * whatever the device locale is, and an invalid pattern throws IllegalArgumentException.
     */
    public String formatDate(String format) {
        DateFormat df = new SimpleDateFormat(format, Locale.US);
        return df.format(new Date());
    }

    /**
     * The positive button requests the storage permissions under requestCode; the negative button
     * only closes the dialog.
     */
    public void showStoragePermissionDialog(final int requestCode, Context context, final int permission) {
        AlertDialog.Builder builder;
        if (AppConfig.showTimes) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        }
        builder.setTitle(getString(R.string.app_requried_permission));
        builder.setMessage(getString(R.string.external_storage));
        builder.setPositiveButton(getString(R.string.ask_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                requestStoragePermissions(requestCode);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showPermissionDialog(String msg, int pos) {
        AlertDialog.Builder builder;
        if (AppConfig.showTimes) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        }

        int title = R.string.app_requried_permission;
        // One missing permission keeps the singular title, and two or more switch to the plural
        // resource.
        if (pos > 1) {
            title = R.string.app_requried_permissions;
        }
        builder.setTitle(getString(title));
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.ask_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                requestAllPermissions();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The positive button requests READ_MEDIA_IMAGES under code 900. The ringtone label and list
     * are not refreshed here, so they update only when a later path reaches
     * refreshSelectedRingtone.
     */
    public void showMediaPermissionDialog() {
        AlertDialog.Builder builder;
        if (AppConfig.showTimes) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        }
        builder.setTitle(getString(R.string.app_requried_perm));
        builder.setMessage(getString(R.string.external_staorage));
        builder.setPositiveButton(getString(R.string.ask_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestMediaPermission();
                dialog.cancel();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Without media permission, this only shows the permission dialog. Otherwise it reloads the
     * tones so that the stored one is marked, then shows them in a dialog whose Cancel and Save
     * buttons both stop any preview first. Save stores selectedTone's URI string through
     * AppPreferences.
     */
    public void showRingtonePicker() {
        if (!hasRingtonePermission()) {
            showMediaPermissionDialog();
        } else {
            refreshSelectedRingtone();
            final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_select_sound);
            dialog.setCanceledOnTouchOutside(false);
            // Kept in a field because selectRingtone rebuilds this list's adapter.
            ringtoneList = (ListView) dialog.findViewById(R.id.uRingToneListview);
            TextView cancelTxt = (TextView) dialog.findViewById(R.id.uCancel);
            cancelTxt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (playingRingtone != null) {
                        playingRingtone.stop();
                    }
                    dialog.dismiss();
                }
            });

            TextView saveTxt = (TextView) dialog.findViewById(R.id.uSave);
            saveTxt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (playingRingtone != null) {
                        playingRingtone.stop();
                    }
                    if (selectedTone != null) {
                        ringtoneText.setText(selectedTone.getTitle());
                        AppPreferences.setRingtoneUri(getActivity(), "" + selectedTone.getUri());
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.plz_select_ringtone), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
            ringtoneAdapter = new RingtoneListAdapter(getActivity(), ringtones);
            ringtoneList.setAdapter(ringtoneAdapter);
            dialog.show();
        }
    }

    public void sendFeedbackEmail() {
        // The message/rfc822 type limits the chooser to email clients, and the subject is "c "
        // followed by AppInfo.getInfo. The chooser opens only when NoteUtils reports a connection;
        // otherwise a toast is shown.
        Intent intent = new Intent(Intent.ACTION_SEND);
        String sendLink = "feedback@mail.example";
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{sendLink});
        intent.putExtra(Intent.EXTRA_SUBJECT, "c " + AppInfo.getInfo(getActivity()));
        intent.setType("message/rfc822");
        if (NoteUtils.isNetworkConnected(getActivity())) {
            startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.choose_an_email_client)));
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Matches by reference, so tone must be an object from the current ringtones list.
     * refreshSelectedRingtone replaces that list, so an item from an older list matches nothing
     * and no preview plays. The matching item is marked selected and previewed after any earlier
     * preview stops, and every other item is cleared.
     */
    public void selectRingtone(final RingtoneItem tone) {
        selectedTone = tone;
        for (int i = 0; i < ringtones.size(); i++) {
            RingtoneItem n = ringtones.get(i);
            if (n == tone) {
                n.setSelected(true);
                if (playingRingtone != null) {
                    playingRingtone.stop();
                }
                playingRingtone = RingtoneManager.getRingtone(getActivity(), n.getUri());
                playingRingtone.play();
            } else {
                n.setSelected(false);
            }
        }
        // Runs only once the picker has created an adapter. Saving and restoring the ListView
        // state keeps the scroll position while a new adapter redraws the changed selection flags.
        if (ringtoneAdapter != null) {
            Parcelable st = ringtoneList.onSaveInstanceState();
            ringtoneAdapter = new RingtoneListAdapter(getActivity(), ringtones);
            ringtoneList.setAdapter(ringtoneAdapter);
            ringtoneList.onRestoreInstanceState(st);
        }
    }

    /**
     * Fetches the FAQ JSON on the executor thread; any exception leaves result null. The posted
     * main-thread step always dismisses the progress dialog. When result is not null and parses to
     * a non-empty list, it serializes the list into AlarmIssueFAQList and shows help again.
     */
    public class FaqDownloadTask implements Runnable {
        Context context;
        String url;
        String result;

        public FaqDownloadTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void run() {
            try {
                result = ApiClient.fetchJson(url, "");
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoteUtils.dismissProgressDialog();
                    if (result == null) {
                        return;
                    }
                    SharedPreferences prefs = context.getSharedPreferences("pref", 0);
                    ArrayList<FaqItem> faqList = JsonParser.parseBrands(result);
                    if (faqList != null && faqList.size() > 0) {
                        SharedPreferences.Editor editor = prefs.edit();
                        try {
                            // If serialization throws, apply still runs without the new value, so
                            // the previous cache stays in place.
                            String hexFaqList = HexSerializer.serializeToHex(faqList);
                            editor.putString("AlarmIssueFAQList", hexFaqList);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        editor.apply();
                        // The update date was stored before this download started, so this call
                        // finds today's date and reads the fresh cache instead of starting another
                        // download. A screen that has left its activity shows nothing.
                        if (getActivity() != null) {
                            showReminderHelp();
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts an empty JSON body with the authorization value. A null response shows the tryAgain
     * toast and keeps all credentials. Any other response removes the same keys as confirmLogout
     * and hides the same views, using this fragment's prefs field and views.
     */
    public class LogoutTask implements Runnable {

        Context context;
        String url;
        String response, token;

        LogoutTask(Context context, String url, String token) {
            this.context = context;
            this.url = url;
            this.token = token;
        }

        @Override
        public void run() {
            try {
                response = new ApiClient().postAuthorizedJson(url, new JSONObject(), token);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoteUtils.dismissProgressDialog();

                    if (response == null) {
                        Toast.makeText(context, context.getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.e("result=2=>", response.toString());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove(PrefKeys.accessTokenKey);
                    editor.remove(PrefKeys.tokenTypeKey);
                    editor.remove(PrefKeys.userNameKey);
                    editor.remove(PrefKeys.passwordKey);
                    editor.remove(PrefKeys.userIdKey);
                    editor.remove(PrefKeys.revisionIdKey);
                    editor.putBoolean(PrefKeys.syncStatusKey, false);
                    editor.apply();
                    syncSwitch.setChecked(false);
                    logoutText.setVisibility(View.GONE);
                    accountLayout.setVisibility(View.GONE);
                    logoutDivider.setVisibility(View.GONE);
                    AppConstants.defaultId = "0";
                }
            });
        }
    }

    /**
     * First step of closing an account: it posts to the URL passed by showCloseAccountDialog and,
     * on a non-null response, starts LogoutTask against deleteAccountUrl with the same token.
     * Credentials are removed only after both requests return a response. This task dismisses the
     * progress dialog, so the second request runs without one.
     */
    public class DeleteAccountTask implements Runnable {

        Context context;
        String url;
        String response, token;

        DeleteAccountTask(Context context, String url, String token) {
            this.context = context;
            this.url = url;
            this.token = token;
        }

        @Override
        public void run() {
            try {
                response = new ApiClient().postAuthorizedJson(url, new JSONObject(), token);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoteUtils.dismissProgressDialog();
                    if (response == null) {
                        Toast.makeText(context, context.getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.e("result=1=>", response.toString());
                    LogoutTask task = new LogoutTask(context, AppConstants.deleteAccountUrl, token);
                    Executors.newSingleThreadExecutor().execute(task);
                }
            });
        }
    }


}
