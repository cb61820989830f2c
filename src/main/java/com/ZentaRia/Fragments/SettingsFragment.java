/*
 * Builds and runs the app's settings screen. onCreateView inflates the layout, reads the private
 * "pref" file, the default preferences and DeviceUtils, and sets every row's label, visibility and
 * listener to match the stored state. Taps go through onClick or inline listeners to dialogs,
 * permission requests, navigation callbacks or activity restarts, and each dialog writes its
 * choice back before refreshing its label. The preferences, callbacks and view fields are set in
 * onCreateView, so dialogs and helpers rely on the view having been created. The ringtone dialog
 * depends on loadSelectedRingtone having filled the ringtones list first, and FaqFetchTask
 * downloads the alarm-issue list, stores it serialized, then re-enters checkReminderIssue to show
 * help.
 */
package com.ZentaRia.Fragments;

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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.ZentaRia.Main.AnalyticsApplication;
import com.ZentaRia.Main.MainFragmentActivity;
import com.ZentaRia.Main.SecurityPinScreensActivity;
import com.ZentaRia.gen.R;
import com.ZentaRia.utils.AppConfig;
import com.ZentaRia.utils.AppConstants;
import com.ZentaRia.utils.AppSettings.DeviceUtils;
import com.ZentaRia.utils.AppUtils;
import com.ZentaRia.utils.FaqParser;
import com.ZentaRia.utils.GroupStorage;
import com.ZentaRia.utils.HttpUtils;
import com.ZentaRia.utils.NetworkUtils;
import com.ZentaRia.utils.PrefKeys;

import app.common.AlarmIssueHelper;
import app.common.support.AppInfo;
import app.common.support.ShareKeys;
import app.core.adapters.RingtoneAdapter;
import app.core.callbacks.NavigationCallback;
import app.core.models.FaqItem;
import app.core.models.RingtoneItem;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * fragment for settings section
 */
public class SettingsFragment extends Fragment implements OnClickListener {

    //region Properties

    public static TextView chooseLanguageText;
    /**
     * Radio id chosen in the date format dialog: set from the stored format when the dialog opens,
     * updated by the group's check listener, and read by the accept button.
     */
    public int dateFormatCheckedId;
    /**
     * Radio id chosen in the time format dialog, kept the same way as dateFormatCheckedId: set on
     * open, updated on check, read on accept.
     */
    public int timeFormatCheckedId;
    View rootView;
    RelativeLayout dateFormatLayout;
    RelativeLayout timeFormatLayout;
    /**
     * Reassigned to the same "pref" file as preferences, both in onCreateView and in the logout
     * dialog.
     */
    SharedPreferences syncPrefs;
    /**
     * Passcode read from the default preferences; when empty, the lock screen title and
     * change-password rows are hidden.
     */
    String passcode;
    /**
     * Hosting activity cast in onCreateView; navigate and chooseLanguage calls go through it, so
     * the activity must implement NavigationCallback or the cast throws.
     */
    NavigationCallback callbacks;
    CheckBox passwordCheckBox;
    /**
     * The "pref" file opened in onCreateView with mode 0 (private); any method reading it before
     * the view is created would hit a null field.
     */
    SharedPreferences preferences;
    RelativeLayout lockScreenLayout;
    RelativeLayout alertTypeLayout;
    /**
     * Built fresh on each recommend tap with the store links and share messages, then handed to
     * callbacks.navigate.
     */
    Bundle shareBundle;
    /**
     * Filled in onCreateView; stays null if the package lookup throws.
     */
    PackageInfo packageInfo;
    /**
     * Default shared preferences, used here only to read the passcode.
     */
    SharedPreferences defaultPrefs;
    RelativeLayout soundLayout;
    View soundDivider;
    /**
     * Login token last read from preferences; an empty value is treated as logged out.
     */
    String loginToken;
    TextView permissionIcon;
    TextView checkUpdateText;
    TextView feedbackText;
    TextView reportBugText;
    TextView themeText;
    TextView logoutText;
    TextView appVersionText;
    Switch syncSwitch;
    TextView dateFormatText;
    TextView timeFormatText;
    Switch nightModeSwitch;
    TextView changePasswordText;
    TextView emailText;
    RelativeLayout logoutLayout;
    View logoutDivider;
    RelativeLayout reminderNotWorkingLayout;
    RelativeLayout permissionLayout;
    TextView alertTypeText;
    TextView recommendText;
    TextView privacyPolicyText;
    TextView lockScreenToggleText;
    TextView selectedRingtoneText;
    TextView lockScreenTitleText;
    /**
     * version package info
     */
    PackageInfo versionPackageInfo = null;
    /**
     * List view of the currently open ringtone dialog, reassigned each time showRingtoneDialog
     * runs; selectRingtone redraws it.
     */
    ListView ringtoneList;
    /**
     * Device ringtones rebuilt by loadSelectedRingtone; each item's selected flag marks the
     * current choice for the adapter.
     */
    List<RingtoneItem> ringtones;
    /**
     * Adapter for ringtoneList; selectRingtone replaces it on each pick and skips the redraw while
     * it is still null.
     */
    RingtoneAdapter ringtoneAdapter;
    /**
     * Ringtone currently previewing; stopped before another one plays and when the dialog is
     * cancelled or saved.
     */
    Ringtone ringtone = null;
    /**
     * Last item passed to selectRingtone; the Save button stores its uri, and nothing is saved
     * while it is null.
     */
    RingtoneItem selectedRingtone = null;

    //endregion

    private String saveDateFormat(int selectedFormatId) {
        String dateFormat = "";
        SharedPreferences.Editor editor = preferences.edit();
        switch (selectedFormatId) {
            case R.id.uDF1RadioBtn:
                dateFormat = AppConstants.DATE_FORMAT_DF1;
                break;
            case R.id.uDF2RadioBtn:
                dateFormat = AppConstants.DATE_FORMAT_DF2;
                break;
            case R.id.uDF3RadioBtn:
                dateFormat = AppConstants.DATE_FORMAT_DF3;
                break;
            default:
                break;
        }

        editor.putString("DATE_FORMAT", dateFormat);
        // apply updates the in-memory preferences at once and writes to disk later, so the accept
        // listener's re-read of DATE_FORMAT right after this call sees the new value.
        editor.apply();

        // The accept listener ignores this return value and re-reads the preference instead, so
        // both paths format the same pattern.
        return formatCurrentDate(dateFormat);
    }

    /**
     * Maps the 12/24-hour radio id to a SimpleDateFormat pattern and stores it under TIME_FORMAT;
     * at 14:05, "hh:mm a" gives "02:05 PM" and "HH:mm" gives "14:05".
     */
    final String saveTimeFormat(int selectedFormatId) {
        String timeformat = "";
        SharedPreferences.Editor editor = preferences.edit();
        switch (selectedFormatId) {
            case R.id.u12hrRadioBtn:
                timeformat = "hh:mm a";
                break;
            case R.id.u24hrRadioBtn:
                timeformat = "HH:mm";
                break;
            default:
                break;
        }

        // An id other than the two radios stores an empty pattern under TIME_FORMAT.
        editor.putString("TIME_FORMAT", timeformat);
        editor.apply();

        return formatCurrentDate(timeformat);
    }

    /**
     * Asks for write-storage access through the host activity, so the result arrives in the
     * activity's onRequestPermissionsResult under the given request code.
     */
    final void requestWriteStorage(int REQUEST_CODE) {
        ActivityCompat.requestPermissions(getActivity(),
                new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    /**
     * Reads versionName from the installed package info and caches the info in versionPackageInfo;
     * returns "" if the package lookup fails.
     */
    private String getAppVersion() {
        String appversion = "";
        try {
            versionPackageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            appversion = versionPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appversion;
    }

    /**
     * Requests storage, camera and both location permissions in one system prompt with request
     * code 23; the permission row and the rationale dialog's positive button both call this.
     */
    final void requestAllPermissions() {
        ActivityCompat.requestPermissions(getActivity(), new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 23);
    }

    /**
     * Same storage request as requestWriteStorage(900), under the same request code 900 used by
     * the storage dialogs.
     */
    final void requestStoragePermission() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 900);
    }

    /**
     * this method use for show permission dialogs.
     */
    public void showPermissionDialog(final int callRequest, Context context, int requestId) {

        // Each AlertDialog built in this fragment picks the default theme or
        // R.style.AlertDialogStyle from AppConfig.useDefaultDialogTheme.
        AlertDialog.Builder alert = null;

        if (AppConfig.useDefaultDialogTheme) {
            alert = new AlertDialog.Builder(getActivity());
        } else {
            alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        }

        // set dialog message
        alert.setTitle(getString(R.string.app_requried_permission));
        alert.setMessage(getString(R.string.external_storage));

        alert.setPositiveButton(getString(R.string.ask_permission), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                try {
                    // Only callRequest 1 triggers the storage request (code 900); any other value
                    // does nothing beyond the button press.
                    switch (callRequest) {

                        case 1:
                            requestWriteStorage(900);
                            dialogInterface.dismiss();
                            break;

                    }
                } catch (Exception e) {
                }
            }
        });
        // Cancel dismisses the dialog without asking for anything.
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }
        });

        alert.show();

    }

    /**
     * show dialog that helps user deal with alarm delay issue
     */
    public void showAlarmIssueHelp(Activity activity, String message) {
        // Packs button labels, title, message and the device brand into a Bundle for
        // AlarmIssueHelper; message can be "" when no FAQ entry matched the brand, and any
        // exception is only printed.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("POSITIVE_BUTTON", activity.getResources().getString(R.string.gotIt));
            bundle.putString("NEUTRAL_BUTTON", activity.getResources().getString(R.string.needHelp));
            bundle.putString("NEGTIVE_BUTTON", activity.getResources().getString(R.string.cancel));
            bundle.putString("MESSAGE_TITLE", activity.getResources().getString(R.string.alarmIssueMsgTitle));
            bundle.putString("MESSAGE", message);
            // Build.BRAND is passed along with the message so the helper gets the brand that was
            // matched against the FAQ list.
            bundle.putString("BRAND",  Build.BRAND);


            // The analytics event after this call runs only if showDialog returns without
            // throwing.
            AlarmIssueHelper.showDialog(activity, bundle);

            // send analytics data
            AnalyticsApplication.trackEvent(activity, "AlarmDelay", Build.BRAND+" "+Build.MODEL, "OS Version " + android.os.Build.VERSION.SDK_INT);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Marks ring as the only selected item, stops the previous preview, starts playing ring, then
     * redraws the list. The match uses reference equality, so ring must be an object taken from
     * ringtones, as the adapter's items are.
     */
    public void selectRingtone(RingtoneItem ring) {
        selectedRingtone = ring;

        for (int i = 0; i < ringtones.size(); i++) {
            RingtoneItem r = ringtones.get(i);

            // Reference comparison: an equal item built elsewhere would leave every flag false,
            // while selectedRingtone would still point to it.
            if (r == ring) {
                r.setSelected(true);

                // stop currently playing ringtone
                if (ringtone != null) {
                    ringtone.stop();
                }

                // play the selected ringtone
                ringtone = RingtoneManager.getRingtone(getActivity(), r.getUri());
                // The new preview is kept in the ringtone field so the next pick or a dialog
                // button can stop it.
                ringtone.play();
            } else {
                r.setSelected(false);
            }
        }

        // update the ringtone list
        if (ringtoneAdapter != null) {
            // save current list position
            Parcelable currentListPostion = ringtoneList.onSaveInstanceState();

            // A new adapter is built over the same list so the changed selected flags redraw; the
            // saved scroll state is restored so the list does not jump back to the top.
            ringtoneAdapter = new RingtoneAdapter(getActivity(), ringtones);
            ringtoneList.setAdapter(ringtoneAdapter);
            // restore list position
            ringtoneList.onRestoreInstanceState(currentListPostion);
        }
    }

    /**
     * show permission rationale
     */
    public void showPermissionRationale(String permission, int count) {
        // Shows a rationale whose message is the given text; count > 1 switches to the plural
        // title, and the positive button requests all four permissions whatever the text says.
        AlertDialog.Builder alert = null;

        if (AppConfig.useDefaultDialogTheme) {
            alert = new AlertDialog.Builder(getActivity());
        } else {
            alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        }

        // set dialog message
        alert.setTitle(getString(count > 1 ? R.string.app_requried_permissions : R.string.app_requried_permission));
        // The permission argument is used as the message only; it does not change which
        // permissions are requested.
        alert.setMessage(permission);

        // The positive button asks for all four permissions via requestAllPermissions (code 23).
        alert.setPositiveButton(getString(R.string.ask_permission), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // ask for permission
                    requestAllPermissions();
                } catch (Exception e) {

                }

            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }
        });

        alert.show();
    }

    /**
     * show dialog for selecting alert type
     */
    public void showAlertTypeDialog() {
        // Custom dialog for choosing alarm or notification alerts; touching outside does not close
        // it, so only Accept or Cancel do.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_type);
        dialog.setCanceledOnTouchOutside(false);

        /********************** define all elements */

        final RadioGroup alertTypeRG = (RadioGroup) dialog.findViewById(R.id.uAlertTypeRG);
        TextView acceptBtn = (TextView) dialog.findViewById(R.id.uAcceptbtn);
        TextView uCancel = (TextView) dialog.findViewById(R.id.uCancel);
        RadioButton alert1 = (RadioButton) dialog.findViewById(R.id.uAlert1RadioBtn);
        RadioButton alert2 = (RadioButton) dialog.findViewById(R.id.uAlert2RadioBtn);

        // get current alert type
        String curentTheme = DeviceUtils.getAlertType(getActivity());

        // Any stored value other than the alarm string, empty included, preselects the
        // notification radio; for example, a stored notification string or an empty one both check
        // alert2.
        if (curentTheme.equalsIgnoreCase("") || !curentTheme.equalsIgnoreCase(getActivity().getString(R.string.alarm))) {
            alert2.setChecked(true);
        } else {
            alert1.setChecked(true);
        }

        acceptBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One radio is preselected when the dialog opens, so one of the two ids normally
                // comes back here; no checked radio would give -1 and save "".
                int selectedId = alertTypeRG.getCheckedRadioButtonId();

                String alertType = "";
                switch (selectedId) {
                    case R.id.uAlert1RadioBtn:
                        alertType = getActivity().getString(R.string.alarm);
                        break;
                    case R.id.uAlert2RadioBtn:
                        alertType = getActivity().getString(R.string.notification);

                        break;
                }

                // save selected alert type
                DeviceUtils.setAlertType(getActivity(), alertType);

                dialog.dismiss();

                // The chosen label is shown right away, without re-reading the stored value.
                alertTypeText.setText(alertType);

                // check if alarm type is selected then it means user want to play alarm and set music thats why show sound & lockscreen option
                if (alertType.equalsIgnoreCase(getActivity().getString(R.string.alarm))) {
                    soundLayout.setVisibility(View.VISIBLE);
                    lockScreenLayout.setVisibility(View.VISIBLE);
                    soundDivider.setVisibility(View.VISIBLE);
                } else {
                    soundLayout.setVisibility(View.GONE);
                    lockScreenLayout.setVisibility(View.GONE);
                    soundDivider.setVisibility(View.GONE);
                }
            }
        });
        uCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * show dialog to select date format
     */
    public void showDateFormatDialog() {
        // Custom dialog with three date format radios; the preselection and the accept handler
        // share dateFormatCheckedId.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.task_reminder_dateformat);
        dialog.setCanceledOnTouchOutside(false);

        /********************** define all elements */

        RadioGroup dateFormatRG = (RadioGroup) dialog.findViewById(R.id.uDateTypeRG);
        Button acceptBtn = (Button) dialog.findViewById(R.id.uAcceptbtn);
        Button uCancel = (Button) dialog.findViewById(R.id.uCancel);
        RadioButton df1 = (RadioButton) dialog.findViewById(R.id.uDF1RadioBtn);
        RadioButton df2 = (RadioButton) dialog.findViewById(R.id.uDF2RadioBtn);
        RadioButton df3 = (RadioButton) dialog.findViewById(R.id.uDF3RadioBtn);

        // DATE_FORMAT_DF2 is the fallback both here and wherever the date label is drawn.
        String currentDateFormat = preferences.getString("DATE_FORMAT", AppConstants.DATE_FORMAT_DF2);

        // Matches the stored pattern case-insensitively against DF1 and DF3; anything else,
        // including a missing value, preselects DF2.
        if (currentDateFormat.equalsIgnoreCase(AppConstants.DATE_FORMAT_DF1)) {
            df1.setChecked(true);
            dateFormatCheckedId = R.id.uDF1RadioBtn;
        } else if (currentDateFormat.equalsIgnoreCase(AppConstants.DATE_FORMAT_DF3)) {
            df3.setChecked(true);
            dateFormatCheckedId = R.id.uDF3RadioBtn;
        } else {
            df2.setChecked(true);
            dateFormatCheckedId = R.id.uDF2RadioBtn;
        }

        // set on check listener
        dateFormatRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Keeps the latest checked id so Accept saves what is on screen, even if the user
                // changed it several times.
                dateFormatCheckedId = checkedId;
            }
        });

        acceptBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves first, then the label is redrawn from the stored preference, so the label
                // shows today's date in the new format.
                saveDateFormat(dateFormatCheckedId);
                dialog.dismiss();
                dateFormatText.setText(formatCurrentDate(preferences.getString("DATE_FORMAT", AppConstants.DATE_FORMAT_DF2)));
            }
        });
        uCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirms logout. Yes clears the login token and email, turns sync off in the "pref" file,
     * and restarts the main activity. No only closes the dialog.
     */
    public void showLogoutDialog() {
        AlertDialog.Builder builder = null;

        // useDefaultDialogTheme is unboxed here; the other dialog builders rely on auto-unboxing
        // for the same check.
        if (AppConfig.useDefaultDialogTheme.booleanValue()) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        }

        builder.setTitle("" + getResources().getString(R.string.logout))
        .setMessage("" + getResources().getString(R.string.are_you_sure_Logout))
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // clear login data
                syncPrefs = getActivity().getSharedPreferences("pref", 0);
                // Writing an empty token is what later makes onCreateView and updatePasscodeState
                // treat the user as logged out.
                SharedPreferences.Editor editor = syncPrefs.edit();
                editor.putString(PrefKeys.LOGIN_TOKEN, "");
                editor.putString(PrefKeys.EMAIL, "");
                editor.putBoolean(PrefKeys.SYNC_ENABLED, Boolean.FALSE);
                editor.apply();

                // FLAG_ACTIVITY_CLEAR_TOP and finish() replace the current screen with a fresh
                // main activity that reads the cleared login data.
                Intent in = new Intent(getActivity(), MainFragmentActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                getActivity().finish();

            }
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // Choosing No leaves the stored sync and login values untouched.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
    }

    /**
     * show help about reminder delay issue for the device brand, fetching the issue list when needed
     */
    public void checkReminderIssue() {
        // Shows brand-specific alarm-delay help from a cached FAQ list, downloading the list first
        // when the app version changed since the last fetch or when no cached list exists.
        String userPhoneBrand = Build.BRAND;

        try {
            // fetch issue list again if app version changed
            String versionName = AppUtils.getVersionKey();
            // Version key recorded when the FAQ list was last requested; it is compared with the
            // current one to decide whether to fetch again.
            String fetchedVersion = DeviceUtils.getFaqFetchedVersion(getActivity());

            // When the version changed and the device is online, the new version is recorded
            // before the fetch starts. FaqFetchTask then calls this method again, which now skips
            // this branch and reads the stored list. The version stays recorded even if the
            // download fails.
            if (!versionName.equalsIgnoreCase(fetchedVersion) && NetworkUtils.isConnected(getActivity())) {
                DeviceUtils.setFaqFetchedVersion(getActivity(), versionName);
                // fetch issue list
                new FaqFetchTask(getActivity()).execute("https://faq.example/AlarmInSleepMode.json");
                return;
            }

            // if not then get stored issue list
            ArrayList<FaqItem> faqList = (ArrayList<FaqItem>) GroupStorage.deserialize(preferences.getString("AlarmIssueFAQList", null));


            // The loop does not stop at the first hit, so the last FAQ entry whose brand is
            // contained in the device brand wins; for example, BRAND "abc-lite" matches an entry
            // with brand "ABC" because both sides are lowercased.
            if (faqList != null && faqList.size() > 0) {
                String message = "";

                for (FaqItem faq : faqList) {
                    if (userPhoneBrand.toLowerCase().contains(faq.getBrand().toLowerCase())) {
                        message = faq.getMessage();
                    }
                }

                // The help dialog opens even when no brand matched, in which case message stays
                // "".
                showAlarmIssueHelp(getActivity(), message);
            } else {  // update the stored list
                // No cached list: fetch only when online; offline, the tap shows nothing.
                if (NetworkUtils.isConnected(getActivity())) {
                    DeviceUtils.setFaqFetchedVersion(getActivity(), versionName);
                    new FaqFetchTask(getActivity()).execute("https://faq.example/AlarmInSleepMode.json");
                }
            }
        } catch (IOException e) {
            // IOException and ClassNotFoundException can come from deserializing the stored list;
            // they are only printed and no dialog appears.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains why storage access is needed; its positive button requests it with code 900 and
     * Cancel just closes the dialog.
     */
    public void showStoragePermissionDialog() {

        AlertDialog.Builder alert = null;

        if (AppConfig.useDefaultDialogTheme) {
            alert = new AlertDialog.Builder(getActivity());
        } else {
            alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        }

        // set dialog message
        alert.setTitle(getString(R.string.app_requried_perm));
        alert.setMessage(getString(R.string.external_staorage));

        // The request runs in the host activity, so no follow-up happens inside this fragment when
        // the user answers.
        alert.setPositiveButton(getString(R.string.ask_permission), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // ask for permission
                    requestStoragePermission();
                } catch (Exception e) {

                }

            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }
        });

        alert.show();
    }

    /**
     * show dialog to select ringtone
     */
    public void showRingtoneDialog() {

        // check storage permission
        if (!hasStoragePermission()) {
            // Without storage access the ringtone dialog does not open; the user has to tap the
            // sound row again after granting access.
            showStoragePermissionDialog();
            return;
        }

        // fetch ringtones and selected ringtone
        loadSelectedRingtone();



        // This dialog always uses AlertDialogStyle, unlike the AlertDialog builders that check
        // AppConfig.useDefaultDialogTheme.
        final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_sound);
        dialog.setCanceledOnTouchOutside(false);

        // get ringtone list
        ringtoneList = (ListView) dialog.findViewById(R.id.uRingToneListview);
        // Cancel and Save are TextViews in this layout, while the format dialogs use Buttons.
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.uCancel);
        TextView saveBtn = (TextView) dialog.findViewById(R.id.uSave);

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel stops the preview without saving, but selectedRingtone and the items'
                // selected flags keep the last pick.
                try {
                    // stop currently playing ringtone
                    if (ringtone != null) {
                        ringtone.stop();
                    }

                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save stops the preview, stores the picked uri through DeviceUtils and updates
                // the sound row's label before closing.
                try {
                    // stop currently playing ringtone
                    if (ringtone != null) {
                        ringtone.stop();
                    }
                    // save selected ringtone
                    if (selectedRingtone != null) {

                        Context context = getActivity();
                        // The uri is stored as its string form; loadSelectedRingtone compares
                        // against the same "" + getUri() form, so a saved choice is found again.
                        DeviceUtils.setRingtoneUri(context, "" + selectedRingtone.getUri());


                        selectedRingtoneText.setText(selectedRingtone.getTitle());
                    }

                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // get sound list and update list
        ringtoneAdapter = new RingtoneAdapter(getActivity(), ringtones);
        // ringtones was just rebuilt by loadSelectedRingtone, so the adapter shows the saved
        // choice as selected; selectRingtone redraws later through ringtoneAdapter.
        ringtoneList.setAdapter(ringtoneAdapter);

        dialog.show();
    }

    /**
     * send feedback via email to developer
     */
    public void sendFeedbackEmail() {
        // Builds an ACTION_SEND email with a fixed recipient and a subject built from
        // AppInfo.getAppDetails; the type "message/rfc822" asks the system to offer email apps in
        // the chooser.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@app.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "c " + AppInfo.getAppDetails(getActivity()));
        emailIntent.setType("message/rfc822");

        // start chooser only if network connection is available
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // The chooser opens only when AppUtils reports a network; otherwise a toast explains
            // that there is no connection.
            startActivity(Intent.createChooser(emailIntent, getActivity().getResources().getString(R.string.choose_an_email_client)));
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds ringtones from the device and marks the stored ringtone as selected, updating the
     * sound row label. An empty stored uri, or one not on the device, shows the default label
     * instead.
     */
    public void loadSelectedRingtone() {
        // get selected ringtone
        String uri = DeviceUtils.getRingtoneUri(getActivity());

        // fetch list of ringtones
        ringtones = loadRingtones();

        // The fresh list starts with no item selected, so selection state from an earlier dialog
        // does not carry over.
        boolean selected = false;

        // check if selected ringtone is available in list
        if (!uri.equalsIgnoreCase("")) {
            for (RingtoneItem r : ringtones) {
                // Case-insensitive string comparison of the stored uri with each item's uri
                // string; the loop breaks on the first match.
                if (uri.equalsIgnoreCase("" + r.getUri())) {
                    selectedRingtoneText.setText(r.getTitle());
                    r.setSelected(true);
                    selected = true;
                    break;
                }
            }
        }

        // default ringtone
        if (!selected) {
            // Covers both an empty stored uri and a stored uri missing from the current device
            // list.
            selectedRingtoneText.setText(getActivity().getString(R.string.defaults));
        }
    }

    /**
     * Runs when the sync switch is turned on. Without a stored login token it navigates with code
     * 12; with one it enables sync in "pref" and in the static AppConstants.isSyncEnabled flag.
     */
    public void updatePasscodeState() {
        loginToken = preferences.getString(PrefKeys.LOGIN_TOKEN, "");

        // An empty token means logged out.
        if (loginToken.equalsIgnoreCase("") || loginToken == null) {
            callbacks.navigate(12, null);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PrefKeys.SYNC_ENABLED, true);
            editor.apply();
            AppConstants.isSyncEnabled = true;
        }
    }

    /**
     * show dialog to select time format
     */
    public void showTimeFormatDialog() {
        // Custom dialog with 12-hour and 24-hour radios; the preselection and the accept handler
        // share timeFormatCheckedId.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.task_time_format);
        dialog.setCanceledOnTouchOutside(false);

        /********************** define all elements */

        RadioGroup timeFormatRG = (RadioGroup) dialog.findViewById(R.id.uTimeFormatTypeRG);
        Button acceptBtn = (Button) dialog.findViewById(R.id.uAcceptbtn);
        Button uCancel = (Button) dialog.findViewById(R.id.uCancel);
        RadioButton tf1 = (RadioButton) dialog.findViewById(R.id.u12hrRadioBtn);
        RadioButton tf2 = (RadioButton) dialog.findViewById(R.id.u24hrRadioBtn);

        // get current format
        String currentTimeFormat = preferences.getString("TIME_FORMAT", "hh:mm a");

        // Only the stored "HH:mm" pattern preselects 24-hour; "hh:mm a", a missing value or
        // anything else preselects 12-hour.
        if (currentTimeFormat.equalsIgnoreCase("HH:mm")) {
            tf2.setChecked(true);
            timeFormatCheckedId = R.id.u24hrRadioBtn;
        } else {
            tf1.setChecked(true);
            timeFormatCheckedId = R.id.u12hrRadioBtn;
        }

        // set on check listener
        timeFormatRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Tracks the latest checked id for the Accept button.
                timeFormatCheckedId = checkedId;
            }
        });

        acceptBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves, then the label is redrawn from the stored preference, so it shows the
                // current time in the chosen pattern.
                saveTimeFormat(timeFormatCheckedId);
                dialog.dismiss();
                timeFormatText.setText(formatCurrentDate(preferences.getString("TIME_FORMAT", "hh:mm a")));
            }
        });
        uCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Used on API levels below 23, where this code does not request permissions at runtime. It
     * refreshes the row icon from hasAllPermissions and shows the "all enabled" toast whatever the
     * check returned.
     */
    public void showAllPermissionsEnabled() {
        if (!hasAllPermissions()) {
            permissionIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_error, 0, 0, 0);
        } else {
            permissionIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_arrow_grey, 0, 0, 0);
        }

        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.all_permission_enabled), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only delegates to the superclass; the change-password screen started with request code 11
     * gets no extra handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //region Callbacks

    @Override
    public void onClick(View v) {

        // Shared intent variable for the branches that start activities: the theme radios and the
        // password change.
        Intent in = null;
        switch (v.getId()) {
            // Flips the stored lock screen flag and restyles the toggle: "off" with primary colour
            // and circle_off, or "on" with title_settings colour and circle_on, matching the
            // initial styling in onCreateView.
            case R.id.uLockScreenOn:

                if (DeviceUtils.isLockScreenEnabled(getActivity())) {
                    DeviceUtils.setLockScreenEnabled(getActivity(), Boolean.FALSE);
                    lockScreenToggleText.setText(getActivity().getString(R.string.off));
                    lockScreenToggleText.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                    // View.setBackground exists from API 16; older devices fall back to the
                    // deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        lockScreenToggleText.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.circle_off));
                    } else {
                        lockScreenToggleText.setBackgroundDrawable(AppUtils.getDrawable(getActivity(), R.drawable.circle_off));
                    }
                } else {
                    lockScreenToggleText.setText(getActivity().getString(R.string.on));
                    lockScreenToggleText.setTextColor(getActivity().getResources().getColor(R.color.title_settings));
                    if (Build.VERSION.SDK_INT >= 16) {
                        lockScreenToggleText.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.circle_on));
                    } else {
                        lockScreenToggleText.setBackgroundDrawable(AppUtils.getDrawable(getActivity(), R.drawable.circle_on));
                    }

                    DeviceUtils.setLockScreenEnabled(getActivity(), Boolean.TRUE);
                }

                break;
            // The sound row opens the ringtone picker, which first checks storage access.
            case R.id.uSoundRelative:

                // show sound dialog
                showRingtoneDialog();
                break;
            // Navigation codes are passed to the host activity, which decides what each number
            // opens.
            case R.id.uPrivacyPolicy:
                callbacks.navigate(16, null);
                break;
            // The same store page link fills the app, link and store URL keys; the two messages
            // come from string resources, and the host receives the bundle with code 19.
            case R.id.uRecommandApp:

                shareBundle = new Bundle();
                shareBundle.putString(ShareKeys.APP_URL, "https://play.google.com/store/apps/details?id=com.ZentaRia.gen");
                shareBundle.putString(ShareKeys.SHARE_MESSAGE, getActivity().getResources().getString(R.string.tellFriendMsg));
                shareBundle.putString(ShareKeys.LINK_URL, "https://play.google.com/store/apps/details?id=com.ZentaRia.gen");
                shareBundle.putString(ShareKeys.STORE_URL, "https://play.google.com/store/apps/details?id=com.ZentaRia.gen");
                shareBundle.putString(ShareKeys.GPLUS_MESSAGE, getActivity().getResources().getString(R.string.gPlusMsg));

                callbacks.navigate(19, shareBundle);
                break;
            case R.id.uFeedback:
                sendFeedbackEmail();
                break;
            // Stores the "Light" theme, turns night mode off for the process, and restarts the
            // main activity so its views pick up the change.
            case R.id.uAlert1RadioBtn:
                DeviceUtils.setTheme(getActivity(), "Light");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

                in = new Intent(getActivity(), MainFragmentActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(in);
                getActivity().finish();

                break;
            // Dark counterpart: stores "Dark", forces night mode on, and restarts the main
            // activity the same way.
            case R.id.uAlert2RadioBtn:
                DeviceUtils.setTheme(getActivity(), "Dark");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                in = new Intent(getActivity(), MainFragmentActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(in);
                getActivity().finish();

                break;
            // Language choice is left to the host activity, which can update the static
            // chooseLanguageText afterwards.
            case R.id.uChooseLanguage:
                callbacks.chooseLanguage();
                break;
            case R.id.uReminderNotWorking:
                checkReminderIssue();
                break;
            case R.id.uAlertRalative:
                showAlertTypeDialog();
                break;
            case R.id.uTaskDateFormatLayout:
                showDateFormatDialog();
                break;
            case R.id.uTimeFormatLayout:
                showTimeFormatDialog();
                break;
            case R.id.uCheckForUpdate:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ZentaRia.gen")));
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.ZentaRia.gen")));
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                break;


            // Writes FUNCTION_CALL as "NOT_CALL" in the default preferences before opening the PIN
            // screen with type 2 and RESULT_FOR "SETTINGS", using request code 11.
            case R.id.uChangePassword:
                SharedPreferences.Editor edit1 = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                edit1.putString("FUNCTION_CALL", "NOT_CALL");
                edit1.apply();

                // change password code
                in = new Intent(getActivity(), SecurityPinScreensActivity.class);
                in.putExtra("type", 2);
                in.putExtra("RESULT_FOR", "SETTINGS");
                startActivityForResult(in, 11);

                break;
            case R.id.uLogout:
                showLogoutDialog();
                break;

        }
    }

    /**
     * setHasOptionsMenu(true) is needed for onOptionsItemSelected to receive the action bar's home
     * button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the screen and syncs every row with stored state. preferences and callbacks are
     * assigned first because the later steps and the click handlers use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment, container, false);
        // Mode 0 is Context.MODE_PRIVATE; FaqFetchTask and the logout dialog open the same "pref"
        // file.
        preferences = getActivity().getSharedPreferences("pref", 0);

        // set callbacks
        callbacks = (NavigationCallback) getActivity();

        try {
            // This lookup result is kept in packageInfo; the version label later calls
            // getAppVersion, which looks the package up again.
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        nightModeSwitch = (Switch) rootView.findViewById(R.id.uNightModeSwitch);
        logoutLayout = (RelativeLayout) rootView.findViewById(R.id.uRelativeLayout);
        logoutText = (TextView) rootView.findViewById(R.id.uLogout);
        emailText = (TextView) rootView.findViewById(R.id.uTextviewEmail);
        changePasswordText = (TextView) rootView.findViewById(R.id.uChangePassword);
        checkUpdateText = (TextView) rootView.findViewById(R.id.uCheckForUpdate);
        appVersionText = (TextView) rootView.findViewById(R.id.uAppVersion);
        syncSwitch = (Switch) rootView.findViewById(R.id.uSyncSwitchBtn);
        dateFormatText = (TextView) rootView.findViewById(R.id.uDateFormatTxt);
        timeFormatText = (TextView) rootView.findViewById(R.id.uTimeFormatTxt);
        privacyPolicyText = (TextView) rootView.findViewById(R.id.uPrivacyPolicy);
        dateFormatLayout = (RelativeLayout) rootView.findViewById(R.id.uTaskDateFormatLayout);
        timeFormatLayout = (RelativeLayout) rootView.findViewById(R.id.uTimeFormatLayout);
        logoutDivider = rootView.findViewById(R.id.uViewLineLogout);
        passwordCheckBox = (CheckBox) rootView.findViewById(R.id.uPasswordEnable);
        lockScreenToggleText = (TextView) rootView.findViewById(R.id.uLockScreenOn);
        // The lock screen toggle and sound row route through this fragment's onClick.
        lockScreenToggleText.setOnClickListener(this);
        lockScreenLayout = (RelativeLayout) rootView.findViewById(R.id.uLockScreenLayout);
        soundLayout = (RelativeLayout) rootView.findViewById(R.id.uSoundRelative);
        soundLayout.setOnClickListener(this);


        alertTypeText = (TextView) rootView.findViewById(R.id.uSetAlertType);
        selectedRingtoneText = (TextView) rootView.findViewById(R.id.uSelectedRingtone);
        soundDivider = rootView.findViewById(R.id.uSoundDivider);
        lockScreenTitleText = (TextView) rootView.findViewById(R.id.uLockScreenTitle);
        recommendText = (TextView) rootView.findViewById(R.id.uRecommandApp);
        recommendText.setOnClickListener(this);
        reportBugText = (TextView) rootView.findViewById(R.id.uReportBug);
        reportBugText.setOnClickListener(this);
        feedbackText = (TextView) rootView.findViewById(R.id.uFeedback);
        feedbackText.setOnClickListener(this);

        chooseLanguageText = (TextView) rootView.findViewById(R.id.uChooseLanguage);
        chooseLanguageText.setOnClickListener(this);
        themeText = (TextView) rootView.findViewById(R.id.uSelectTheme);
        themeText.setOnClickListener(this);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An empty passcode hides the lock screen title and password change rows just below.
        passcode = defaultPrefs.getString("PASSCODE", "");

        if (passcode.equalsIgnoreCase("")) {
            // code not present
            lockScreenTitleText.setVisibility(View.GONE);
            changePasswordText.setVisibility(View.GONE);
        } else {
            lockScreenTitleText.setVisibility(View.VISIBLE);
            changePasswordText.setVisibility(View.VISIBLE);
        }

        // Initial styling mirrors the onClick toggle: on uses circle_on with title_settings
        // colour, off uses circle_off with primary colour.
        if (DeviceUtils.isLockScreenEnabled(getActivity())) {
            if (Build.VERSION.SDK_INT >= 16) {
                lockScreenToggleText.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.circle_on));
            } else {
                lockScreenToggleText.setBackgroundDrawable(AppUtils.getDrawable(getActivity(), R.drawable.circle_on));
            }
            lockScreenToggleText.setTextColor(getActivity().getResources().getColor(R.color.title_settings));
            lockScreenToggleText.setText(getActivity().getString(R.string.on));
        } else {
            lockScreenToggleText.setText(getActivity().getString(R.string.off));

            if (Build.VERSION.SDK_INT >= 16) {
                lockScreenToggleText.setBackground(AppUtils.getDrawable(getActivity(), R.drawable.circle_off));
            } else {
                lockScreenToggleText.setBackgroundDrawable(AppUtils.getDrawable(getActivity(), R.drawable.circle_off));
            }
            lockScreenToggleText.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        }

        // set selected language
        if (DeviceUtils.getLanguage(getActivity()).equalsIgnoreCase(AppConfig.LANGUAGE_GERMAN)) {
            chooseLanguageText.setText(getActivity().getResources().getString(R.string.german));
        } else if (DeviceUtils.getLanguage(getActivity()).equalsIgnoreCase(AppConfig.LANGUAGE_SPANISH)) {
            chooseLanguageText.setText(getActivity().getResources().getString(R.string.spanish));
        } else  {
            chooseLanguageText.setText(getActivity().getResources().getString(R.string.english));
        }

        // alarm delay help
        reminderNotWorkingLayout = (RelativeLayout) rootView.findViewById(R.id.uReminderNotWorking);
        // The alarm-delay row opens checkReminderIssue through onClick.
        reminderNotWorkingLayout.setOnClickListener(this);

        // set alert type text view and sound ringtone text
        alertTypeText = (TextView) rootView.findViewById(R.id.uSetAlertType);
        // These two views were already looked up above; assigning them again points to the same
        // views.
        selectedRingtoneText = (TextView) rootView.findViewById(R.id.uSelectedRingtone);

        // check selected alert type
        String selectedAlertType = DeviceUtils.getAlertType(getActivity());

        // With no stored alert type, the label keeps the text from the layout.
        if (!selectedAlertType.equalsIgnoreCase("")) {
            // set alert type name
            alertTypeText.setText(selectedAlertType);
        }

        // check if alarm is selected for alert then show sound layout
        if (selectedAlertType.equalsIgnoreCase(getActivity().getString(R.string.alarm))) {

            // check permission for storage read
            if (!hasStoragePermission()) {
                // show permission dialog
                showStoragePermissionDialog();

            } else {
                // load the selected ringtone
                loadSelectedRingtone();
            }

            // The sound, lock screen and divider rows appear only for the alarm alert type. When
            // storage access is missing, the rationale dialog opens as soon as the screen is
            // created and the ringtone label stays as laid out.
            soundLayout.setVisibility(View.VISIBLE);
            lockScreenLayout.setVisibility(View.VISIBLE);
            soundDivider.setVisibility(View.VISIBLE);
        } else {
            soundLayout.setVisibility(View.GONE);
            lockScreenLayout.setVisibility(View.GONE);
            soundDivider.setVisibility(View.GONE);
        }

        // set listener to text views
        logoutText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);

        // show logout options only when logged in
        loginToken = preferences.getString(PrefKeys.LOGIN_TOKEN, "");

        // The logout row, text and divider are hidden when the stored token is empty.
        if (loginToken.equalsIgnoreCase("") || loginToken == null) {
            logoutLayout.setVisibility(View.GONE);
            logoutText.setVisibility(View.GONE);
            logoutDivider.setVisibility(View.GONE);
        } else {
            logoutLayout.setVisibility(View.VISIBLE);
            logoutText.setVisibility(View.VISIBLE);
            logoutDivider.setVisibility(View.VISIBLE);
        }

        permissionIcon = (TextView) rootView.findViewById(R.id.uCheckapp_permission_icon);
        permissionLayout = (RelativeLayout) rootView.findViewById(R.id.uCheckPermissionLayout);

        // An error icon flags that at least one of the four permissions is missing; otherwise a
        // plain arrow is shown.
        if (!hasAllPermissions()) {
            permissionIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_error, 0, 0, 0);
        } else {
            permissionIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_arrow_grey, 0, 0, 0);
        }

        permissionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Build.VERSION_CODES.M is API 23, the first level with runtime permission
                // prompts; older devices grant permissions at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// permission check for above version 6
                    requestAllPermissions();
                } else {// for old version
                    showAllPermissionsEnabled();
                }

            }
        });

        changePasswordText.setOnClickListener(this);

        // set checked according to theme
        String selectedTheme = DeviceUtils.getTheme(getActivity());

        // Only a stored "Dark" theme (any case) checks the switch; empty or any other value leaves
        // it off.
        if (!selectedTheme.equalsIgnoreCase("") && selectedTheme.equalsIgnoreCase("Dark")) {
            nightModeSwitch.setChecked(true);
        } else {
            nightModeSwitch.setChecked(false);
        }

        // This listener is attached after the initial setChecked above, so loading the screen does
        // not restart the activity.
        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                Intent in = null;

               // Either way, the new theme is stored and the current activity is recreated from
               // its own intent; overridePendingTransition(0, 0) around finish() suppresses the
               // switch animation.
               if (isChecked) {
                    DeviceUtils.setTheme(getActivity(), "Dark");

                    // restart activity
                    in = getActivity().getIntent();
                    getActivity().overridePendingTransition(0, 0);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                    startActivity(in);
                } else {
                    DeviceUtils.setTheme(getActivity(), "Light");

                    // restart activity
                    in = getActivity().getIntent();
                    getActivity().overridePendingTransition(0, 0);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                    startActivity(in);
                }
            }
        });


        // set checked changed listener
        syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning sync on goes through updatePasscodeState (login or enable); turning it
                // off asks for logout confirmation.
                if (isChecked) {
                    updatePasscodeState();
                } else {
                    showLogoutDialog();
                }

            }
        });

        alertTypeLayout = (RelativeLayout) rootView.findViewById(R.id.uAlertRalative);
        alertTypeLayout.setOnClickListener(this);

        // Both the selected and checked states follow SYNC_ENABLED. Because the listener is
        // already attached, a stored true fires it here, so updatePasscodeState runs while the
        // view is being created.
        syncSwitch.setSelected(preferences.getBoolean(PrefKeys.SYNC_ENABLED, false));
        syncSwitch.setChecked(preferences.getBoolean(PrefKeys.SYNC_ENABLED, false));

        // set on click listener for text views
        checkUpdateText.setOnClickListener(this);


        // set listener and update date and time format data
        dateFormatLayout.setOnClickListener(this);
        timeFormatLayout.setOnClickListener(this);

        syncPrefs = getActivity().getSharedPreferences("pref", 0);
        // "0" is the default that marks a missing email; in that case the email label keeps its
        // layout text.
        String email = syncPrefs.getString(PrefKeys.EMAIL, "0");

        if (!email.equalsIgnoreCase("0")) {
            emailText.setText(email);
        }

        // The version row shows a localized prefix, two spaces and versionName, or only the prefix
        // if the lookup failed.
        appVersionText.setText(getResources().getString(R.string.App_Version) + "  " + getAppVersion());
        // Both format rows show the current moment in the stored pattern, with the same defaults
        // as the dialogs: DF2 for dates and "hh:mm a" for times.
        dateFormatText.setText(formatCurrentDate(preferences.getString("DATE_FORMAT", AppConstants.DATE_FORMAT_DF2)));
        timeFormatText.setText(formatCurrentDate(preferences.getString("TIME_FORMAT", "hh:mm a")));

        return rootView;
    }

    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back through the host with navigation code 1.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                callbacks.navigate(1, null);
                break;
        }

        // Returns true for every item, so this fragment consumes all option menu events.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Screen tracking runs on every start, so returning to this screen logs it again.
        super.onStart();

        // track screen view
        AnalyticsApplication.trackScreen(getActivity(), "SettingActivity");
    }

    //region Helpers

    public String formatCurrentDate(String format) {

        // Locale.US keeps English AM/PM markers and month names whatever the device language; for
        // example "hh:mm a" at 21:07 yields "09:07 PM".
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        String formattedDate = sdf.format(new Date());

        return formattedDate;
    }

    /**
     * True only when write storage, camera, fine location and coarse location are all granted; the
     * permission row icon is chosen from this.
     */
    public boolean hasAllPermissions() {


        int a = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int b = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int c = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        int d = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION);

        if (a == PackageManager.PERMISSION_GRANTED &&
                b == PackageManager.PERMISSION_GRANTED &&
                c == PackageManager.PERMISSION_GRANTED &&
                d == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * use to check if system has storage permission
     */
    public boolean hasStoragePermission() {
        // Write-storage check used before opening the ringtone picker and when the screen loads
        // with the alarm alert type.
        return ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * load all the ringtones of the device
     */
    public List<RingtoneItem> loadRingtones() {
        // Lists every system sound of type TYPE_ALL (ringtones, notifications and alarms) as
        // title/uri items in cursor order.
        List<RingtoneItem> rList = new ArrayList<>();

        RingtoneManager manager = new RingtoneManager(getActivity());
        manager.setType(RingtoneManager.TYPE_ALL);
        Cursor cursor = manager.getCursor();

        while (cursor.moveToNext()) {
            // get ringtone
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // getRingtoneUri takes the cursor's current row position, so it has to be read while
            // the cursor is on that row.
            Uri uri = manager.getRingtoneUri(cursor.getPosition());

            // add item to list
            RingtoneItem rItem = new RingtoneItem();

            rItem.setTitle(title);
            rItem.setUri(uri);
            rList.add(rItem);
        }

        return rList;
    }

    /**
     * Downloads the alarm-issue FAQ off the main thread, stores the parsed list serialized under
     * AlarmIssueFAQList in "pref", then re-runs checkReminderIssue to show help.
     */
    private class FaqFetchTask extends AsyncTask<String, Void, String> {

        /**
         * Activity passed at creation, used in onPostExecute to open the "pref" file.
         */
        Context context;

        public FaqFetchTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                // The URL passed to execute() arrives here as params[0].
                response = HttpUtils.getResponse(params[0], "");
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // The "" returned on failure is not null, so it reaches FaqParser, which decides
            // whether it yields any items.
            if (response == null) {
                return;
            }
            // Same "pref" file that checkReminderIssue reads through the preferences field.
            SharedPreferences preference = context.getSharedPreferences("pref", 0);
            // parse faq
            ArrayList<FaqItem> faqList = FaqParser.parse(response);

            // An empty or null parse result stores nothing. The fetched version was already
            // recorded, so the next tap sees no list and, when online, fetches again.
            if (faqList != null && faqList.size() > 0) {
                SharedPreferences.Editor editor = preference.edit();
                try {
                    // If serializing fails, the exception is printed and apply() commits an editor
                    // with no changes.
                    editor.putString("AlarmIssueFAQList", GroupStorage.serialize(faqList));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                editor.apply();

                // check for alarm delay issues, unless the screen has left its activity
                if (getActivity() != null) {
                    checkReminderIssue();
                }
            }
        }
    }

    //endregion
}
