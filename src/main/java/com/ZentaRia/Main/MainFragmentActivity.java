/*
 * Hosts every main screen of the app in one fragment container and switches between them through
 * integer destination codes passed to navigateTo. The current code is kept in the shared static
 * AppConstants.defaultMode, and back handling, the toolbar's up button, refreshes and item
 * callbacks all read it to decide which fragment to talk to. onCreate runs in a fixed order: night
 * mode, stored flags, an in-place rewrite of lock fields in saved records, fonts, locale, layout,
 * size tuning, the daily backup check, routing of notification extras, and finally the main list
 * plus three background tasks for the help dialog, billing and ad consent. Automatic backups run
 * on their own thread. They copy the database file and the images into a temp folder, zip that
 * folder under the AUTO backup folder, and prune older archives. Permission results are matched by
 * request code and their follow-up is posted 500 ms later.
 */
package com.ZentaRia.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.ZentaRia.Fragments.NavFragmentDrawer;
import com.ZentaRia.Fragments.NavFragmentDrawerRightSide;
import com.ZentaRia.Services.ReminderNotificationReciever;
import com.ZentaRia.gen.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.AppConstants;
import app.AppConfig;
import app.ConsentManager;
import app.FontHelper;
import app.LocationHelper;
import app.NetworkChecker;
import app.NoteUtils;
import app.PrefKeys;
import app.ZipHelper;
import app.billing.BillingManager;
import listeners.ColorSelectCallback;
import app.listener.NavigationListener;
import listeners.SyncListener;
import y4.ConsentFormError;
import app.db.DatabaseHelper;
import app.db.MasterDao;
import app.info.AppInfo;
import app.json.JsonModelParser;
import app.json.JsonSerializer;
import app.model.BackupFileItem;
import app.model.ImageItem;
import app.model.ListItem;
import app.model.MapItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.RingtoneItem;
import app.model.TaskItem;
import app.notify.PushNotificationHandler;
import app.backup.BackupFragment;
import app.backup.ColorPickerDialogFragment;
import app.backup.ForgotPasswordFragment;
import app.backup.GroupHistoryFragment;
import app.backup.HistoryFragment;
import app.backup.ImagePickerDialogFragment;
import app.backup.LanguageDialogFragment;
import app.backup.LoginFragment;
import app.backup.MainListFragment;
import app.backup.PrivacyFragment;
import app.backup.QuickNoteGroupFragment;
import app.backup.RegisterFragment;
import app.backup.SettingsFragment;
import app.prefs.AppPreferences;
import app.prefs.MovedFileStatus;
import app.share.HelpDialog;
import app.support.MoreAppInfoFragment;
import app.support.RecommendAppFragment;
import app.support.ReportBugFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hosted fragments call back into this activity through the three implemented interfaces. Each
 * fragment field holds only the instance most recently built by navigateTo or showMainList, so a
 * callback reaches the screen created last, or nothing when that field is still null.
 */
public class MainFragmentActivity extends AppCompatActivity implements NavigationListener, SyncListener, ColorSelectCallback {

    /**
     * Created by destination 15 and closed by dismissColorPicker; it stays null until the color
     * dialog has been opened once.
     */
    ColorPickerDialogFragment colorDialog;
    /**
     * Replaced on every visit to destination 1 and on every showMainList call. Most callbacks
     * check it for null, but refreshCurrentFragment relies on its try/catch instead.
     */
    MainListFragment mainListFragment;
    /**
     * Set by destination 5. Destination 9 and refreshCurrentFragment call it without a null check,
     * so a history screen must have been built first.
     */
    HistoryFragment historyFragment;
    GroupHistoryFragment historyTasksFragment;
    LoginFragment loginFragment;
    RegisterFragment registerFragment;
    ForgotPasswordFragment forgetPasswordFragment;
    SettingsFragment settingsFragment;
    /**
     * Set by destination 4. It is dismissed before a replacement is shown and is the target of the
     * camera and gallery permission follow-ups (codes 45 and 46).
     */
    ImagePickerDialogFragment imagePickerFragment;
    /**
     * Read to decide where back goes from the login screen, and passed to the main list in
     * showMainList and to the language dialog. When it is null, those branches fall back to the
     * main list or the settings screen.
     */
    Bundle arguments;
    /**
     * Points at the private "pref" file and is fetched again in onCreate, migrateSavedTasks,
     * onResume and the consent task. onBackPressed writes through it, so it must be assigned
     * before the first back press.
     */
    SharedPreferences prefs;
    RelativeLayout fragmentContainer;
    Toolbar toolbar;
    NavFragmentDrawer navDrawer;
    NavFragmentDrawerRightSide navDrawerEnd;
    ArrayList<TaskItem> taskItems;
    /**
     * Filled from the "pref" file in migrateSavedTasks and stamped onto every migrated item.
     */
    String recoveryEmail;
    /**
     * Static, so it is shared by every instance of this activity. It is replaced on each visit to
     * destination 2, and the mode-2 branches of onColorSelected, refreshCurrentFragment and
     * onBackPressed use it directly, assuming it is set whenever the mode is 2.
     */
    public static QuickNoteGroupFragment quickNoteFragment;
    /**
     * Only used by setMenuItemVisible; while it is null, visibility requests are ignored.
     */
    MenuItem menuItem;
    /**
     * Both values come from the default shared preferences in migrateSavedTasks. The pin is copied
     * onto migrated items, and both start as empty strings.
     */
    String lockScreen = "", pinCode = "";
    /**
     * onPause and onResume call into this view only when it is non-null.
     */
    AdView bannerView;
    /**
     * Flag for the double back press. A first press on the main list sets it, it is cleared 2000
     * ms later, and a press that moves to another screen clears it at once. A press while it is
     * true finishes the activity.
     */
    boolean backPressedOnce;
    /**
     * Static container for the banner. showAdmobAds empties it and adds one fresh AdView, and it
     * is hidden when ads are turned off or the fallback image is shown.
     */
    public static LinearLayout adsLayout;
    /**
     * Image shown in place of the banner; showFallbackAd makes it visible and gives it a store
     * link.
     */
    ImageView fallbackAd;
    /**
     * Rebuilt on every showAdmobAds call; the earlier instance is removed from adsLayout at the
     * same time.
     */
    public AdView adView;
    BackupFragment backupFragment;
    /**
     * Static slot holding the transaction most recently begun by navigateTo or showMainList. Each
     * navigation overwrites it before committing.
     */
    public static FragmentTransaction fragmentTransaction;

    /**
     * Assigned only inside AdsConsentTask, and only when the ad-free preference is "OFF".
     * handleError assumes it is already set.
     */
    private ConsentManager privacyConsent;
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    /**
     * Forwards the item to the quick note group screen. If that screen has never been built, the
     * request is dropped.
     */
    @Override
    public void openQuickNote(TaskItem taskItem) {
        if (null != quickNoteFragment) {
            quickNoteFragment.openItem(taskItem);
        }
    }

    /**
     * Assumes the settings screen (destination 10) was built; otherwise settingsFragment is null
     * here.
     */
    @Override
    public void onRingtoneSelected(RingtoneItem item) {
        settingsFragment.selectRingtone(item);
    }

    /**
     * Forwards the item to the main list fragment, and does nothing while no main list exists.
     */
    @Override
    public void openMainItem(TaskItem taskItem) {
        if (null != mainListFragment) {
            mainListFragment.openItem(taskItem);
        }
    }

    /**
     * Applies lock mode 1 to the end drawer view, the same value setupEndDrawer applies.
     * updateDrawerMenu is the method that switches it through 2 and then 0.
     */
    @Override
    public void openEndDrawer() {
        navDrawerEnd.drawerController.setDrawerLockMode(1, findViewById(R.id.fragment_navigation_drawer_end));
    }

    /**
     * Called by fragments after data changes; refreshList runs only when a main list exists.
     */
    @Override
    public void onMainListUpdate() {
        Log.e("UpdateMainList", "UpdateMainList");
        if (null != mainListFragment)
            mainListFragment.refreshList();
    }

    /**
     * Restores the plain app-name title and rebinds both drawers, without changing the fragment
     * shown.
     */
    @Override
    public void showHome() {
        showTitleOnly(getResources().getString(R.string.app_name));
        setupNavigationDrawer();
    }

    /**
     * Submitted from onCreate to its own executor. All of its work is posted back to the UI thread
     * because it shows or hides views and loads the consent form with the activity.
     */
    public class AdsConsentTask implements Runnable {
        Activity activity;

        public AdsConsentTask(
                Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The "GET_ADSFREE" key defaults to "OFF". Any other value, compared without
                    // case, counts as ad-free and hides both the banner container and the fallback
                    // image.
                    prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
                    if (prefs.getString("GET_ADSFREE", "OFF").equalsIgnoreCase("OFF")) {
                        privacyConsent = ConsentManager.getInstance(getApplicationContext());

                        // The form callback goes through handleError, which checks canRequestAds
                        // again. Ads can therefore be requested twice, once below if consent
                        // already allows it and once when the callback fires. Each showAdmobAds
                        // call replaces the layout's children, so the last AdView built is the one
                        // shown.
                        privacyConsent.loadConsentForm(activity, formError -> {
                            handleError(formError);
                        });
                        if (privacyConsent.canRequestAds()) {
                            showAdmobAds();
                        }
                    } else {
                        MainFragmentActivity.adsLayout.setVisibility(View.GONE);
                        MainFragmentActivity.this.fallbackAd.setVisibility(View.GONE);
                    }
                }

                // Logs the error code and message only when an error is present. In every case it
                // then requests ads if consent now allows them, and records
                // PRIVACY_SETTINGS_REQUIRED as "TRUE" in the "pref" file when privacy options are
                // required.
                private void handleError(ConsentFormError formError) {
                    if (formError != null) {
                        Log.w("ERROR MESSAGE", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                    }
                    if (privacyConsent.canRequestAds()) {
                        showAdmobAds();
                    }
                    if (privacyConsent.isPrivacyOptionsRequired()) {
                        // Writes into the same "pref" file the task read the ad-free flag from, so
                        // the marker sits beside the other ad settings.
                        SharedPreferences consentPrefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = consentPrefs.edit();
                        if (editor != null) {
                            editor.putString("PRIVACY_SETTINGS_REQUIRED", "TRUE");
                            editor.apply();
                        }
                    }
                }
            });
        }
    }

    /**
     * Colors reach the quick note group screen only while the mode is 2. navigateTo leaves the
     * mode untouched for the color dialog (destination 15), so a color picked from that dialog
     * still arrives here with mode 2.
     */
    @Override
    public void onColorSelected(int color) {
        if (AppConstants.defaultMode == 2) {

            quickNoteFragment.setTextColor(color);
        }
    }

    /**
     * Checks the network on the executor thread and does nothing when offline. When online, it
     * fills HelpDialog's static fields and shows the dialog on the UI thread.
     */
    public class ShareAppTask implements Runnable {
        Activity activity;

        public ShareAppTask(
                Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (NetworkChecker.isNetworkAvailable(activity)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All static fields, including app info built from this activity, are
                        // assigned before HelpDialog.show is called in the same runnable.
                        HelpDialog.appUrl = "https://play.google.com/store/apps/details?id=com.ZentaRia.gen";
                        HelpDialog.supportEmail = "support@mail.example";
                        HelpDialog.appName = "List & Notes";
                        HelpDialog.inviteText = getResources().getString(R.string.invitefriend);
                        HelpDialog.appInfo = AppInfo.getInfo(MainFragmentActivity.this);
                        HelpDialog.show(MainFragmentActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Builds a BillingManager with the value 102 only when a network is available, and prints any
     * exception. The instance is not kept here; onDestroy reaches the client through the static
     * BillingManager.billingClient.
     */
    private class BillingSetupTask implements Runnable {
        Activity activity;

        public BillingSetupTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (NetworkChecker.isNetworkAvailable(activity)) {
                try {
                    new BillingManager(activity, 102);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the banner only when Google Play services reports SUCCESS; any other status switches
     * to the fallback image. Exceptions and NoClassDefFoundError are both logged, so a missing ads
     * library leaves the layout as it was instead of crashing the activity.
     */
    public void showAdmobAds() {
        try {
            // The completion listener passed here has an empty body, so nothing below waits on it
            // before the AdView is built.
            MobileAds.a(MainFragmentActivity.this, new OnInitializationCompleteListener() {
                @Override
                public void a(InitializationStatus initializationStatus) {
                }
            });
            int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainFragmentActivity.this);
            if (isAvailable == ConnectionResult.SUCCESS) {
                MainFragmentActivity.this.fallbackAd.setVisibility(View.GONE);
                MainFragmentActivity.adsLayout.setVisibility(View.VISIBLE);
                // Each call creates a new AdView sized by getAdSize. removeAllViews before addView
                // keeps exactly one AdView in the container, even after repeated calls from the
                // consent task.
                adView = new AdView(this);
                AdSize adSize = getAdSize();
                adView.setAdSize(adSize);
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                MainFragmentActivity.adsLayout.removeAllViews();
                MainFragmentActivity.adsLayout.addView(adView);

                AdRequest adRequest = new AdRequest.Builder().c();
                adView.b(adRequest);

                // The listener is attached after the request call. Its m method logs the error
                // text and switches to the fallback image, and its s method hides the fallback
                // image.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void m(LoadAdError loadAdError) {
                        Log.e("Admob error", loadAdError.c());
                        showFallbackAd();
                    }

                    @Override
                    public void s() {
                        MainFragmentActivity.this.fallbackAd.setVisibility(View.GONE);
                    }
                });
            } else {
                showFallbackAd();
            }
        } catch (Exception e) {
            Log.e("Exception", "" + e.toString());
        } catch (NoClassDefFoundError e) {
            Log.e("Exception", "" + e.toString());
        }
    }

    /**
     * Lets takeAutoBackup run on a single-thread executor started by checkDailyBackup.
     */
    public class AutoBackupTask implements Runnable {
        @Override
        public void run() {
            takeAutoBackup();
        }
    }

    /**
     * Formats today with AppConstants.isoDateFormat and compares it, ignoring case, with the
     * stored backup date. A missing date or a different day stores today and then starts a backup
     * on a new executor. Because the date is saved before the backup runs, a second call on the
     * same day does nothing, even if the first backup failed. For example, a date stored yesterday
     * differs from today's string, so one backup starts; a later call today finds the strings
     * equal.
     */
    public void checkDailyBackup() {
        Calendar calendar = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat(AppConstants.isoDateFormat);
        String todayDate = df.format(calendar.getTime());
        String lastBackUpDate = AppPreferences.getBackUpDate(MainFragmentActivity.this);
        if (null != lastBackUpDate && !lastBackUpDate.equalsIgnoreCase(todayDate)) {
            AppPreferences.setBackUpDate(MainFragmentActivity.this, todayDate);
            Executors.newSingleThreadExecutor().execute(new AutoBackupTask());
        } else if (null == lastBackUpDate) {
            AppPreferences.setBackUpDate(MainFragmentActivity.this, todayDate);
            Executors.newSingleThreadExecutor().execute(new AutoBackupTask());
        }
    }

    /**
     * Prunes the AUTO folder first, printing and ignoring any error. It then copies the live
     * database file into the temp folder, zips that folder, and deletes the database copy. The
     * copy must be in the temp folder before createBackupArchive runs, because that method zips
     * the whole folder, so the archive holds both the database and the images. Pruning happens
     * before the new archive is added, so AUTO can hold up to eight archives after a run.
     */
    public void takeAutoBackup() {
        try {
            trimAutoBackups();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File parentFolder = this.getFilesDir();
            // The same "tempfolder" that createBackupArchive fills with images and then zips.
            File tempDir = new File(parentFolder, "tempfolder");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            if (parentFolder.canWrite()) {
                // The database copy gets a random suffix from 0 to 9999, for example
                // appTitle_4821.db. Its name only needs to last until it is deleted below.
                int idx = new Random().nextInt(10000);
                final String backupDBName = AppConstants.appTitle + "_" + idx + ".db";
                String currentDB;
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(MainFragmentActivity.this);
                // The database is opened only to learn its file path, and it is closed before the
                // raw file copy starts.
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                currentDB = db.getPath();
                db.close();

                File backupDB = new File(tempDir, backupDBName);

                if (currentDB != null) {
                    // Copies the database file byte for byte into the temp folder, from position 0
                    // up to the source's size.
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
                // Creates the "AUTO" archive from the temp folder, which now holds the database
                // copy together with the images.
                String path = createBackupArchive("AUTO", MainFragmentActivity.this);
                final File paths = new File(path);
                // Removes the database copy once it is archived. The images copied in by
                // createBackupArchive are left to that method's own cleanup.
                if (backupDB.isFile()) {
                    backupDB.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the fallback image, hides the banner container when it exists, and makes a tap on the
     * image open a store listing through an ACTION_VIEW market URI.
     */
    public void showFallbackAd() {
        MainFragmentActivity.this.fallbackAd.setVisibility(View.VISIBLE);
        if (MainFragmentActivity.adsLayout != null) {
            MainFragmentActivity.adsLayout.setVisibility(View.GONE);
        }
        MainFragmentActivity.this.fallbackAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.SpeedDial.OneTouch"));
                MainFragmentActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Requires setContentView and the toolbar field to be set first, because it looks up the
     * drawer fragment in the layout and binds it to the toolbar. It then rebinds the end drawer,
     * so every call refreshes both drawers.
     */
    public void setupNavigationDrawer() {
        navDrawer = (NavFragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        navDrawer.setup(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        setupEndDrawer(toolbar);
    }

    /**
     * Makes the toolbar the action bar again, binds the end drawer fragment to the shared drawer
     * layout, and applies lock mode 1 to it on every call.
     */
    public void setupEndDrawer(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        navDrawerEnd = (NavFragmentDrawerRightSide)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer_end);
        navDrawerEnd.setup(R.id.fragment_navigation_drawer_end, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        navDrawerEnd.drawerController.setDrawerLockMode(1, findViewById(R.id.fragment_navigation_drawer_end));
    }

    /* Zips a copy of the images folder into a new uniquely named archive and returns its path */
    public String createBackupArchive(String backUpType, Context context) {
        // Archives go under files/List_Note_backup/<backUpType>; takeAutoBackup uses "AUTO".
        final File backupRoot = new File(context.getFilesDir(), "List_Note_backup");
        final File backUpFolder = new File(backupRoot, backUpType);

        Random rand = new Random();
        // Draws ids from 0 to 999 and keeps drawing until the name does not exist yet. For
        // example, if ZentaRiaBackup_42.zip exists and 42 is drawn, another id is drawn. The loop
        // ends only once a free name is drawn.
        int id = rand.nextInt(1000);

        File outputFile = new File(backUpFolder, "/ZentaRiaBackup_" + id + ".zip");
        while (outputFile.exists()) {
            id = rand.nextInt(1000);
            outputFile = new File(backUpFolder, "/ZentaRiaBackup_" + id + ".zip");
        }
        File imagesTempFolder = new File(context.getFilesDir(), "tempfolder");
        File imagesBackupFolder = new File(context.getFilesDir(), AppConstants.imagesFolder);
        // Copies the images folder into the temp folder, beside any database copy already placed
        // there by takeAutoBackup, so both end up in the same zip.
        NoteUtils.copyFileOrDirectory(imagesBackupFolder.getAbsolutePath(), imagesTempFolder.getAbsolutePath());
        // Zips the whole temp folder into the backup folder under the chosen name, and returns the
        // path this method passes on.
        String backupPath = ZipHelper.zipDirectory(imagesTempFolder.getAbsolutePath(), backUpFolder.getAbsolutePath(),
                "ZentaRiaBackup_" + id + ".zip", true);
        NoteUtils.cleanBackupTemp(context);
        return backupPath;
    }

    /**
     * Keeps the seven AUTO archives whose sort keys rank highest and deletes the rest. With fewer
     * than seven files it returns before sorting; with exactly seven it sorts but deletes nothing.
     * For example, ten files sorted in descending order keep indices 0 to 6, and indices 7, 8 and
     * 9 are deleted.
     */
    public void trimAutoBackups() {
        final File backupRoot = new File(getFilesDir(), "List_Note_backup");
        File backUpFolder = new File(backupRoot, "AUTO");
        // Creates the AUTO folder on first use, so listFiles has a directory to read.
        if (!backUpFolder.exists()) {
            backUpFolder.mkdirs();
        }
        File[] backFiles = backUpFolder.listFiles();
        // listFiles returns null when the folder cannot be read; in that case nothing is pruned.
        if (backFiles == null) {
            return;
        }
        List<BackupFileItem> backupList = new ArrayList<>();
        for (File tempFile : backFiles) {
            String backupTitle = "";
            // Each entry's header is the parent folder name (AUTO) and its title is empty. Only
            // regular files become entries, so subfolders are never counted or deleted.
            String backupHeader = tempFile.getParentFile().getName();
            BackupFileItem files;
            if (!tempFile.isDirectory()) {
                files = new BackupFileItem(backupHeader, tempFile.getName(), backupTitle,
                        tempFile.getAbsolutePath(), "file", tempFile.lastModified());
                backupList.add(files);
            }
        }

        if (backupList.size() < 7) {
            return;
        }

        // Compares the second item's key with the first's, which sorts the list in descending
        // order by getSortKey.
        Collections.sort(backupList, new Comparator<BackupFileItem>() {
            public int compare(BackupFileItem completed, BackupFileItem completed2) {
                return completed2.getSortKey().compareTo(completed.getSortKey());
            }
        });

        if (backupList.size() > 7) {
            File f;
            for (int i = 7; i < backupList.size(); i++) {
                f = new File(backupList.get(i).getPath());
                try {
                    // Tries three ways in turn, stopping once the file is gone: a plain delete, a
                    // delete through the canonical path, and Context.deleteFile with the bare file
                    // name. Exceptions are printed per file, so one failure does not stop the rest
                    // of the loop.
                    f.delete();
                    if (f.exists()) {
                        f.getCanonicalFile().delete();
                        if (f.exists()) {
                            getApplicationContext().deleteFile(f.getName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs synchronously in onCreate before the layout is set. It rewrites the lock fields of
     * every saved record in groups 1 and 0, using the pin from the default preferences and the
     * recovery email from the "pref" file. Each record is wrapped in its own try/catch, so one
     * record with bad JSON is skipped without stopping the others.
     */
    public void migrateSavedTasks() {
        final SharedPreferences settingPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        lockScreen = settingPrefs.getString("LOCK_SCREEN", "");
        pinCode = settingPrefs.getString("PIN_CODE", "");
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        recoveryEmail = prefs.getString(PrefKeys.recoveryEmailKeyPref, "");
        MasterDao taskDao = new MasterDao(this);
        // Group 1 records are processed first, followed by group 0.
        ArrayList<NoteRecord> noteModals = NoteUtils.loadItemsForGroup(this, 1);
        noteModals.addAll(NoteUtils.loadItemsForGroup(this, 0));
        for (NoteRecord noteModal : noteModals) {
            try {
                // Records with null or empty data are skipped, because there is nothing to parse.
                if (noteModal.getData() != null && !noteModal.getData().equalsIgnoreCase("")) {
                    JSONObject taskJson = new JSONObject(noteModal.getData());
                    // Quick note records hold a list of mixed items. They are renumbered,
                    // normalised and written back as a whole, using the record's id.
                    if (noteModal.getType().equalsIgnoreCase("QuickNote")) {
                        MasterDao quickNoteDao = new MasterDao(this);

                        taskItems = JsonModelParser.parseQuickNote(taskJson).getItems();

                        // Positions become consecutive from zero in list order; three items get
                        // positions 0, 1 and 2, whatever they held before.
                        int itemPosition = 0;
                        for (int i = 0; i < taskItems.size(); i++) {
                            TaskItem taskItem = taskItems.get(i);
                            taskItem.setPosition(itemPosition);
                            ++itemPosition;
                            if (taskItem.getType().equalsIgnoreCase("Note")) {
                                // Only a lock state equal to AppConstants.lockEnableKey, ignoring
                                // case, counts as locked. Null, empty or any other value becomes
                                // unlocked, with lockDisableKey stored, so each item ends up in
                                // one of exactly two states.
                                if (taskItem.getNote().getLockState() != null && !taskItem.getNote().getLockState().equalsIgnoreCase("") && taskItem.getNote().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    taskItem.getNote().setLocked(true);
                                    taskItem.getNote().setLockState(AppConstants.lockEnableKey);
                                    taskItem.getNote().setPinCode(pinCode);
                                } else {
                                    taskItem.getNote().setLocked(false);
                                    taskItem.getNote().setLockState(AppConstants.lockDisableKey);
                                }
                                // The note branch sets the email and pin regardless of lock state.
                                // The list and image branches below do the same for their own
                                // types.
                                taskItem.getNote().setRecoveryEmail(recoveryEmail);
                                taskItem.getNote().setPinCode(pinCode);
                            } else if (taskItem.getType().equalsIgnoreCase("List")) {
                                if (taskItem.getList().getLockState() != null && !taskItem.getList().getLockState().equalsIgnoreCase("") && taskItem.getList().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    taskItem.getList().setLocked(true);
                                    taskItem.getList().setLockState(AppConstants.lockEnableKey);
                                } else {
                                    taskItem.getList().setLocked(false);
                                    taskItem.getList().setLockState(AppConstants.lockDisableKey);
                                }
                                taskItem.getList().setRecoveryEmail(recoveryEmail);
                                taskItem.getList().setPinCode(pinCode);
                            } else if (taskItem.getType().equalsIgnoreCase("Image")) {
                                if (taskItem.getImage().getLockState() != null && !taskItem.getImage().getLockState().equalsIgnoreCase("") && taskItem.getImage().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    taskItem.getImage().setLocked(true);
                                    taskItem.getImage().setLockState(AppConstants.lockEnableKey);
                                } else {
                                    taskItem.getImage().setLocked(false);
                                    taskItem.getImage().setLockState(AppConstants.lockDisableKey);
                                }
                                taskItem.getImage().setRecoveryEmail(recoveryEmail);
                                taskItem.getImage().setPinCode(pinCode);
                            }
                        }
                        // The new record carries only the original id and the re-serialised data;
                        // updateDetailByPosition writes it back.
                        NoteRecord detailModal = new NoteRecord();
                        detailModal.setId(noteModal.getId());
                        if (taskItems != null) {
                            try {
                                // The items are wrapped under the "QuickNote" key. If
                                // serialisation throws JSONException, the record is still passed
                                // to the update below with only its id set.
                                JSONObject subTaskNoteJson = new JSONObject();
                                QuickNoteData quickNoteData = new QuickNoteData();
                                quickNoteData.setItems(taskItems);
                                subTaskNoteJson.put("QuickNote", JsonSerializer.notesToJson(quickNoteData));
                                detailModal.setData(subTaskNoteJson.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        quickNoteDao.updateDetailByPosition(detailModal);
                    } else if (noteModal.getType().equalsIgnoreCase("Note")) {
                        // getJSONArray throws JSONException when the "Note" key is missing; the
                        // outer catch then skips the whole record.
                        JSONArray taskJsonArray = taskJson.getJSONArray("Note");
                        if (taskJsonArray != null && taskJsonArray.length() > 0) {
                            for (int j = 0; j < taskJsonArray.length(); j++) {
                                JSONObject noteJsonItem = taskJsonArray.getJSONObject(j);
                                NoteItem item = JsonModelParser.parseNote(noteJsonItem);
                                // Only locked entries are rewritten. Each locked entry replaces
                                // the whole record's data with a JSON object holding just that
                                // entry under the "Note" key, then saves the record. Unlocked
                                // entries leave the data as it was.
                                if (item.getLockState() != null && !item.getLockState().equalsIgnoreCase("") && item.getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    JSONObject subTaskNoteJson = new JSONObject();
                                    item.setLocked(true);
                                    item.setPinCode(pinCode);
                                    item.setRecoveryEmail(recoveryEmail);
                                    subTaskNoteJson.put("Note", JsonSerializer.noteToJsonLegacy(item));
                                    noteModal.setData(subTaskNoteJson.toString());
                                    taskDao.updateDetailByPosition(noteModal);
                                }
                            }
                        }
                    } else if (noteModal.getType().equalsIgnoreCase("List")) {
                        // Same handling as notes, keyed by "List": a missing key skips the record,
                        // and each locked entry is written back alone.
                        JSONArray taskJsonArray = taskJson.getJSONArray("List");
                        if (taskJsonArray != null && taskJsonArray.length() > 0) {
                            for (int k = 0; k < taskJsonArray.length(); k++) {
                                JSONObject listJsonItem = taskJsonArray.getJSONObject(k);
                                ListItem item = JsonModelParser.parseList(listJsonItem);
                                if (item.getLockState() != null && !item.getLockState().equalsIgnoreCase("") && item.getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    JSONObject subTaskListJson = new JSONObject();
                                    item.setLocked(true);
                                    item.setPinCode(pinCode);
                                    item.setRecoveryEmail(recoveryEmail);
                                    subTaskListJson.put("List", JsonSerializer.listToJsonLegacy(item));
                                    noteModal.setData(subTaskListJson.toString());
                                    taskDao.updateDetailByPosition(noteModal);
                                }
                            }
                        }
                    } else if (noteModal.getType().equalsIgnoreCase("Map")) {
                        // Same handling keyed by "Map", serialised with JsonSerializer.mapToJson.
                        JSONArray taskJsonArray = taskJson.getJSONArray("Map");
                        if (taskJsonArray != null && taskJsonArray.length() > 0) {
                            for (int k = 0; k < taskJsonArray.length(); k++) {
                                JSONObject mapJsonItem = taskJsonArray.getJSONObject(k);
                                MapItem item = JsonModelParser.parseMap(mapJsonItem);
                                if (item.getLockState() != null && !item.getLockState().equalsIgnoreCase("") && item.getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    JSONObject subTaskMapJson = new JSONObject();
                                    item.setLocked(true);
                                    item.setPinCode(pinCode);
                                    item.setRecoveryEmail(recoveryEmail);
                                    subTaskMapJson.put("Map", JsonSerializer.mapToJson(item));
                                    noteModal.setData(subTaskMapJson.toString());
                                    taskDao.updateDetailByPosition(noteModal);
                                }
                            }
                        }
                    } else if (noteModal.getType().equalsIgnoreCase("Image")) {
                        // Same handling keyed by "Image", serialised with
                        // JsonSerializer.imageToJson.
                        JSONArray taskJsonArray = taskJson.getJSONArray("Image");
                        if (taskJsonArray != null && taskJsonArray.length() > 0) {
                            for (int l = 0; l < taskJsonArray.length(); l++) {
                                JSONObject imgJsonItem = taskJsonArray.getJSONObject(l);
                                ImageItem item = JsonModelParser.parseImage(imgJsonItem);
                                if (item.getLockState() != null && !item.getLockState().equalsIgnoreCase("") && item.getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    JSONObject subTaskImgJson = new JSONObject();
                                    item.setLocked(true);
                                    item.setPinCode(pinCode);
                                    item.setRecoveryEmail(recoveryEmail);
                                    subTaskImgJson.put("Image", JsonSerializer.imageToJson(item));
                                    noteModal.setData(subTaskImgJson.toString());
                                    taskDao.updateDetailByPosition(noteModal);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        taskDao.reset();
    }

    /**
     * Sets mode 1 and rebuilds the title and drawers. It then clears the whole back stack, since
     * flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, before putting a new main list on top.
     * If the transaction throws, the activity restarts itself with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void showMainList() {
        AppConstants.defaultMode = 1;
        showTitleOnly(getResources().getString(R.string.app_name));
        setupNavigationDrawer();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mainListFragment = new MainListFragment();
        // The main list receives the activity-level arguments field, not a per-call bundle.
        mainListFragment.setArguments(arguments);

        try {
            getSupportFragmentManager().popBackStack(null, 1);
            fragmentTransaction.replace(R.id.uFragment_container, mainListFragment).addToBackStack("sMainListViewFragment").commit();
        } catch (Exception e) {
            e.printStackTrace();
            Intent in = new Intent(MainFragmentActivity.this, MainFragmentActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
    }

    /**
     * The dialog uses the default theme when AppConfig.showTimes is true, which onCreate sets on
     * devices with no phone radio, and AlertDialogStyle otherwise. Choosing "ask permission"
     * requests with code 278, whose result runs the backup check again. "Never ask again" stores a
     * flag that onCreate checks before showing this dialog.
     */
    public void showStoragePermissionDialog(int requestCode) {
        AlertDialog.Builder builder;
        if (AppConfig.showTimes) {
            builder = new AlertDialog.Builder(MainFragmentActivity.this);
        } else {
            builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        }
        builder.setTitle(getString(R.string.app_requried_permission));
        builder.setMessage(getString(R.string.external_storage_auto_backup_));
        builder.setPositiveButton(getString(R.string.ask_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                requestStoragePermissions(278);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setNeutralButton(getString(R.string.never_ask_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AppPreferences.setNeverAskAgain(MainFragmentActivity.this, true);
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Chooses the app locale from the stored user language. The German and Spanish codes are kept;
     * an empty value or any other code falls back to English. For example, a stored value matching
     * spanishCode in any letter case gives spanishCode, and an unrecognised code gives
     * englishCode.
     */
    public void applyThemeSetting() {
        String userLocale;
        if (!AppPreferences.getUserLanguage(this).equalsIgnoreCase("")) {
            if (AppPreferences.getUserLanguage(this).equalsIgnoreCase(AppConfig.germanCode)) {
                userLocale = AppConfig.germanCode;
            } else if (AppPreferences.getUserLanguage(this).equalsIgnoreCase(AppConfig.spanishCode)) {
                userLocale = AppConfig.spanishCode;
            } else {
                userLocale = AppConfig.englishCode;
            }
        } else {
            userLocale = AppConfig.englishCode;
        }
        NoteUtils.setAppLocale(this, userLocale);
    }

    /**
     * Shows the title with the back arrow. The toolbar's navigation click listener is not changed
     * here.
     */
    public void showTitleWithBackIcon(String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows the title with a back arrow and installs a toolbar click handler. The handler reads
     * AppConstants.defaultMode when it is clicked, not when it is installed. Mode 21 refreshes the
     * backup list and goes to 21 or 1. Modes 18, 19, 20 and 10 go to 1. Modes 12 and 16 go to 1
     * only when the arguments carry "Main" under loginSyncKey, and to 10 otherwise. Mode 13 goes
     * to 12. Any other mode ignores the click.
     */
    public void showTitleWithDrawerIcon(String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConstants.defaultMode == 21) {
                    backupFragment.refreshList();
                    // When the backup screen is showing its parent level, the up button rebuilds
                    // the backup screen instead of leaving it.
                    if (null != BackupFragment.navigationState && BackupFragment.navigationState.equalsIgnoreCase("parent")) {
                        navigateTo(21, null);
                    } else {
                        navigateTo(1, null);
                    }
                } else if (AppConstants.defaultMode == 18 || AppConstants.defaultMode == 20 || AppConstants.defaultMode == 19) {
                    navigateTo(1, null);
                } else if (AppConstants.defaultMode == 10) {
                    navigateTo(1, null);
                } else if (AppConstants.defaultMode == 12 || AppConstants.defaultMode == 16) {
                    if (arguments == null) {
                        navigateTo(10, null);
                    } else {
                        String type = arguments.getString(AppConstants.loginSyncKey);
                        if (type != null && type.equalsIgnoreCase("Main")) {
                            navigateTo(1, null);
                        } else {
                            navigateTo(10, null);
                        }
                    }
                } else if (AppConstants.defaultMode == 13) {
                    navigateTo(12, null);
                }
            }
        });
    }

    /**
     * Sets the title with the home icon display enabled. It installs no navigation listener, so
     * the drawer binding done by setupNavigationDrawer is what responds to the toolbar.
     */
    public void showTitleOnly(String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Checks READ_MEDIA_IMAGES from Android 13 (TIRAMISU) on, and READ_EXTERNAL_STORAGE on earlier
     * releases.
     */
    public boolean hasMediaPermission() {
        String readMediaFiles = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_EXTERNAL_STORAGE" : "android.permission.READ_MEDIA_IMAGES";
        int permissionState = ContextCompat.checkSelfPermission(this, readMediaFiles);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reloads the visible screen for mode 2, 1 or 5; other modes are left as they are. Any
     * exception, including a null fragment, is printed and swallowed.
     */
    public void refreshCurrentFragment() {
        try {
            if (AppConstants.defaultMode == 2) {
                quickNoteFragment.loadGroupsFromPrefs();
            } else if (AppConstants.defaultMode == 1) {
                mainListFragment.reloadList(this, 1, false);
            } else if (AppConstants.defaultMode == 5) {
                historyFragment.refreshHistory(this, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives the banner width in dp as the window width in pixels divided by the display density,
     * truncated to an int. From API 30 the current window bounds replace the display width, so
     * split-screen widths are used. For example, 1080 px at density 2.75 gives 392.7, truncated to
     * 392 dp, which is passed to AdSize.a with this context.
     */
    public AdSize getAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        float adWidthPixels = widthPixels;

        if (Build.VERSION.SDK_INT >= 30) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();

            adWidthPixels = bounds.width();
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.a(this, adWidth);
    }

    /**
     * Only records the moved flag as true through MovedFileStatus. onCreate calls it when that
     * flag is already set and media permission is granted.
     */
    public void createBackupFolder() {
        final File externalDirectory = new File(Environment.getExternalStorageDirectory(), "List_Note_backup");
        File localDirectory = getFilesDir();
        MovedFileStatus.setFileMoved(MainFragmentActivity.this, true);
    }

    /**
     * Requests three storage and media permissions in one dialog. The code-278 handler reads only
     * the first result, which belongs to READ_MEDIA_IMAGES in this array.
     */
    public void requestStoragePermissions(int code) {
        ActivityCompat.requestPermissions(MainFragmentActivity.this, new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, code);
    }

    /**
     * The bundle is ignored; after a sync the visible screen reloads according to the current
     * mode.
     */
    @Override
    public void onSyncComplete(Bundle args) {
        refreshCurrentFragment();
    }

    /**
     * Sends the changed item to whichever list screen matches the current mode: mode 1 goes to the
     * main list and mode 2 to the quick note group. In any other mode it is dropped.
     */
    @Override
    public void updateItem(TaskItem taskItem) {
        if (AppConstants.defaultMode == 1) {
            if (null != mainListFragment) {
                mainListFragment.updateAdapterItem(taskItem);
            }
        } else if (AppConstants.defaultMode == 2) {
            if (null != quickNoteFragment) {
                quickNoteFragment.refreshItem(taskItem);
            }
        }
    }

    /**
     * "Visible", compared without case, shows the item, and any other string hides it. Nothing
     * happens while menuItem is null.
     */
    @Override
    public void setMenuItemVisible(String type) {
        if (menuItem != null) {
            if (type.equalsIgnoreCase("Visible")) {
                menuItem.setVisible(true);
            } else {
                menuItem.setVisible(false);
            }
        }
    }

    @Override
    public void dismissImagePicker() {
        if (imagePickerFragment != null) {
            imagePickerFragment.dismiss();
        }
    }

    /**
     * Request 1 carries speech recognition results. The first result is stored with its first
     * letter upper-cased, so "buy milk" becomes "Buy milk". An empty list or empty string throws
     * inside the try and is printed. Requests 2 and 10 only reload the current screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data
                        .getStringArrayListExtra("android.speech.extra.RESULTS");
                try {
                    String temp = String.valueOf(result.get(0));
                    speechText = temp.substring(0, 1).toUpperCase() + temp.substring(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            refreshCurrentFragment();
        } else if (requestCode == 10) {
            refreshCurrentFragment();
        }
    }

    /**
     * A press while backPressedOnce is true finishes the activity. On the backup screen (mode 21),
     * back either rebuilds that screen or returns to the main list, and the flag is left alone.
     * Otherwise the title and drawers are reset, two selection markers are written to prefs, the
     * flag is set, and the current mode decides the target. For example, on the main list the
     * first press shows the toast and a second press within 2000 ms finishes. Any press from
     * another screen moves to its parent and clears the flag.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            finish();
            super.onBackPressed();
        } else {
            if (AppConstants.defaultMode == 21) {
                backupFragment.refreshList();
                if (null != BackupFragment.navigationState && BackupFragment.navigationState.equalsIgnoreCase("parent")) {
                    navigateTo(21, null);
                } else {
                    navigateTo(1, null);
                }
            } else {
                // These resets and preference writes happen before the mode-specific branch, so
                // every path below starts from the plain app-name toolbar.
                setupNavigationDrawer();
                showTitleOnly(getString(R.string.app_name));
                SharedPreferences.Editor editTask = prefs.edit();
                editTask.putString("OnItemSelect", "NotChangeAdapterItemBackground");
                editTask.putString("EditOnGridViewItemClick", "clearOnBackPress");
                editTask.apply();
                backPressedOnce = true;

                // Replays the last drawer selection through its static callback, but only when
                // both the callback and the selection exist.
                if (NavFragmentDrawer.selectionCallback != null && NavFragmentDrawer.selectedItem != null) {
                    NavFragmentDrawer.selectionCallback.handleItem(NavFragmentDrawer.selectedItem);
                }
                // On the quick note screen the flag is kept only when saveAndClose returns true. A
                // false result clears it, so the next press does not exit.
                if (AppConstants.defaultMode == 2) {
                    if (!quickNoteFragment.saveAndClose()) {
                        backPressedOnce = false;
                    }
                } else if (AppConstants.defaultMode == 5) {
                    navigateTo(1, null);
                    backPressedOnce = false;
                } else if (AppConstants.defaultMode == 6) {
                    navigateTo(5, null);
                    backPressedOnce = false;
                } else if (12 == AppConstants.defaultMode) {
                    if (arguments != null) {
                        String type = arguments.getString(AppConstants.loginSyncKey);
                        if (type != null && type.equalsIgnoreCase("Main")) {
                            navigateTo(1, null);
                        } else {
                            navigateTo(10, null);
                        }
                    } else {
                        navigateTo(1, null);
                    }
                    return;
                } else if (1 != AppConstants.defaultMode) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("OnItemSelect", "not_Selected");
                    editor.apply();
                    navigateTo(1, null);
                    backPressedOnce = false;
                }
                // The toast appears only when the flag survived the branches above, which happens
                // on the main list and on a quick note screen that saved successfully.
                if (backPressedOnce) {
                    Toast.makeText(this, getResources().getString(R.string.pressBack), Toast.LENGTH_LONG).show();
                }
                // After 2000 ms the first press is forgotten, so a later press starts the sequence
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Recomputes the screen size after rotation or resizing, and rebuilds the main list only when
     * it is the current screen, so it lays out for the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NoteUtils.loadScreenSize(this);
        if (AppConstants.defaultMode == 1) {
            showMainList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it configures is in place
        // before the layout is inflated.
        NoteUtils.applyNightMode(this);
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The user id falls back to "0", and the sync flag to false, when the "pref" file has no
        // value.
        AppConstants.defaultId = prefs.getString(PrefKeys.userIdKey, "0");
        AppConstants.syncInProgress = prefs.getBoolean(PrefKeys.syncStatusKey, false);

        // Migration finishes on the main thread before fonts, locale and layout are applied.
        migrateSavedTasks();

        FontHelper.applyFont(this, "DEFAULT", FontHelper.regularFont);
        FontHelper.applyFont(this, "MONOSPACE", FontHelper.regularFont);

        // The locale is applied before setContentView, so strings inflated from the layout follow
        // the chosen language.
        applyThemeSetting();

        setContentView(R.layout.activity_main_navigation);
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        // The integer division happens before doubling. For example, densityDpi 480 with an icon
        // dimension of 72 px gives 480 / 72 = 6, then 12.
        int density = outMetrics.densityDpi;
        int defaultIconSize = (int) getResources().getDimension(R.dimen.icons_size);
        int iconSizeDp = density / defaultIconSize * 2;
        float smallestScreenWidth;
        try {
            float screenSize = outMetrics.density;
            // Smallest screen width in dp is the smaller pixel side divided by density; for
            // example 1600 x 2560 at density 2 gives 800 dp. A device without a phone radio only
            // sets showTimes. Above 600 dp, retryCounter is twice the converted pixel value, and
            // otherwise it is the value once.
            smallestScreenWidth = Math.min(outMetrics.widthPixels / screenSize, outMetrics.heightPixels / screenSize);
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                AppConfig.showTimes = true;
            } else if (smallestScreenWidth > 600) {
                AppConfig.retryCounter = ((int) NoteUtils.dpToPx(iconSizeDp, this)) * 2;
            } else {
                AppConfig.retryCounter = (int) NoteUtils.dpToPx(iconSizeDp, this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Backups and the storage prompt only start once more than four tasks exist. With
        // permission, the daily check runs; without it, the dialog appears unless the user chose
        // "never ask again".
        MasterDao taskDB = new MasterDao(this);
        int totalTask = taskDB.getTaskCount();
        if (totalTask > 4) {
            if (!NoteUtils.hasStoragePermission(this)) {
                if (!AppPreferences.getNeverAskAgain(this)) {
                    showStoragePermissionDialog(1);
                }
            } else {
                checkDailyBackup();
            }
        }

        // Views are bound here, after the backup prompt and before showMainList, because the
        // drawer and title code below need the toolbar field.
        toolbar = findViewById(R.id.toolbar);
        fragmentContainer = findViewById(R.id.uFragment_container);
        adsLayout = findViewById(R.id.mAdsLinearLayout);
        fallbackAd = findViewById(R.id.uCustomAds);
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        AppConstants.defaultId = prefs.getString(PrefKeys.userIdKey, "0");
        AppConstants.syncInProgress = prefs.getBoolean(PrefKeys.syncStatusKey, false);
        NoteUtils.loadScreenSize(this);

        // The LocationHelper is created only when location permissions are already held. Code 47
        // creates it after the user grants them.
        if (NoteUtils.hasLocationPermissions(this)) {
            new LocationHelper(this);
        }

        // Extras from a notification decide the first screen. A push notification payload is
        // handed to PushNotificationHandler. A TaskType of QuickNote opens the quick note screen
        // here; Note, List, Map and Image start their own activities. All five return early,
        // skipping showMainList and the three background tasks.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                if (extras.getString("type") != null && extras.getString("type").equalsIgnoreCase("pushNotification")) {
                    PushNotificationHandler.handle(this, extras);
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            String notificationFrom = extras.getString("TaskType");
            if (notificationFrom != null) {
                if (notificationFrom.equalsIgnoreCase("QuickNote")) {
                    // The serialized item must be present. Its record is reloaded by position id
                    // so the screen gets the stored data, and quick note ids are attached before
                    // navigating to destination 2.
                    TaskItem item = (TaskItem) extras.getSerializable(PrefKeys.beanObjKey);
                    MasterDao taskDao = new MasterDao(this);
                    NoteRecord taskModal = taskDao.findTaskByPosition(item.getRecord().getPositionId());
                    item.setRecord(taskModal);
                    TaskItem taskItem = ReminderNotificationReciever.attachQuickNoteIds(item);
                    extras.putSerializable(PrefKeys.beanObjKey, taskItem);
                    navigateTo(2, extras);
                    return;
                } else if (notificationFrom.equalsIgnoreCase("Note")) {
                    Intent intent = new Intent(MainFragmentActivity.this, WriteNoteActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                    return;
                } else if (notificationFrom.equalsIgnoreCase("List")) {
                    Intent intent = new Intent(MainFragmentActivity.this, ListActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                    return;
                } else if (notificationFrom.equalsIgnoreCase("Map")) {
                    Intent intent = new Intent(MainFragmentActivity.this, MapActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                    return;
                } else if (notificationFrom.equalsIgnoreCase("Image")) {
                    Intent intent = new Intent(MainFragmentActivity.this, PreviewImageActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                    return;
                } else {
                    // An unrecognised TaskType is shown as a toast, and startup then continues to
                    // the main list.
                    Toast.makeText(this, notificationFrom, Toast.LENGTH_LONG).show();
                }
            }
        }
        // On a normal start the main list is shown first. The help dialog, billing and consent
        // tasks then each run on their own single-thread executor.
        showMainList();

        Executors.newSingleThreadExecutor().execute(new ShareAppTask(this));
        Executors.newSingleThreadExecutor().execute(new BillingSetupTask(MainFragmentActivity.this));
        Executors.newSingleThreadExecutor().execute(new AdsConsentTask(this));
        // createBackupFolder runs only when the moved flag is already set and media permission is
        // granted.
        if (MovedFileStatus.isFileMoved(this) && hasMediaPermission()) {
            createBackupFolder();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Closes the billing client reached through BillingManager's static field, printing
            // any exception so the rest of the teardown still runs.
            if (BillingManager.billingClient != null) {
                BillingManager.billingClient.endConnection();
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Stops analytics tracking for this activity and starts the reminder service before the
        // superclass teardown.
        AnalyticsApplication.getInstance().stopTracking(this);
        NoteUtils.startReminderService(this);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bannerView != null) {
            bannerView.c();
        }
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onPause();
    }

    /**
     * Matches the request code, returns on an empty result array, and on a grant posts the
     * follow-up to the main thread 500 ms later. Each follow-up targets the screen that asked: the
     * backup check (278), settings status (23), main list actions (32, 50, 234, 344, 47),
     * navigation (233, 55), the backup screen (239), the image picker (45, 46), quick notes (49)
     * or settings (51). A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 278) {
            // An empty result array arrives when the request was interrupted, so there is nothing
            // to read.
            if (grantResults.length <= 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        {
                            MasterDao taskDB = new MasterDao(MainFragmentActivity.this);
                            int totalTask = taskDB.getTaskCount();
                            // Repeats onCreate's threshold, so granting permission starts a backup
                            // only when more than four tasks exist.
                            if (totalTask > 4) {
                                checkDailyBackup();
                            }
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 23) {
            if (grantResults.length <= 0) {
                return;
            } else if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED) && (grantResults[2] == PackageManager.PERMISSION_GRANTED) && (grantResults[3] == PackageManager.PERMISSION_GRANTED)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        {
                            if (settingsFragment != null) {
                                settingsFragment.updatePermissionStatus();
                            }
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 32) {
            if (grantResults.length <= 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mainListFragment) {
                            mainListFragment.refreshAdapter();
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 50) {
            if (grantResults.length <= 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mainListFragment) {
                            mainListFragment.openMapEditor();
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 233) {
            if (grantResults.length <= 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        {
                            navigateTo(21, null);
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 239) {
            if (grantResults.length <= 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != backupFragment) {
                            backupFragment.onStoragePermissionGranted();
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 55) {
            if (grantResults.length <= 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateTo(12, null);
                    }
                }, 500);
            }
        } else if (requestCode == 234) {
            if (grantResults.length <= 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mainListFragment) {
                            mainListFragment.openPreviewImage();
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 344) {
            if (grantResults.length <= 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mainListFragment) {
                            mainListFragment.resetAdapterState();
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 47) {
            if (grantResults.length <= 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        {
                            // The LocationHelper is created first so the new map screen opens with
                            // location set up.
                            new LocationHelper(MainFragmentActivity.this);
                            if (null != mainListFragment) {
                                mainListFragment.openNewMap();
                            }
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 45) {
            if (grantResults.length <= 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        {
                            if (null != imagePickerFragment) {
                                imagePickerFragment.tryOpenCamera();
                            }
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 46) {
            if (grantResults.length <= 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != imagePickerFragment) {
                            imagePickerFragment.pickImage();
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 49) {
            if (grantResults.length <= 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != quickNoteFragment) {
                            quickNoteFragment.onPermissionGranted();
                        }
                    }
                }, 500);
            }
        } else if (requestCode == 51) {
            if (grantResults.length <= 0) {
                return;
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != settingsFragment) {
                            settingsFragment.onPermissionGranted();
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Registered in onResume for the local "registrationComplete" action. Each broadcast reads the
     * "sentTokenToServer" flag from the default preferences and logs the gcm_send_message string
     * under the tag sentToken.
     */
    private final BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPref.getBoolean("sentTokenToServer", false);
            String token = getResources().getString(R.string.gcm_send_message);
            NoteUtils.logDebug("sentToken", token);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.d();
        }
        // Reloads the sync flag on every resume, so a change made while this activity was paused
        // is seen.
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        AppConstants.syncInProgress = prefs.getBoolean(PrefKeys.syncStatusKey, false);
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter("registrationComplete"));
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsApplication.trackScreen(MainFragmentActivity.this, "MainTaskList");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the destination as the current mode before building the screen, except for 15, the
     * color dialog overlay, which keeps the underlying mode so color picks still reach the quick
     * note screen. Every other code becomes the mode, including the image picker (4), the history
     * refresh (9) and codes with no case, even though those leave the container unchanged. Cases
     * that call showTitleWithDrawerIcon get its back routing.
     */
    @Override
    public void navigateTo(int destination, Bundle args) {
        if (destination != 15) {
            AppConstants.defaultMode = destination;
        }
        switch (destination) {
            // The main list transaction names its back-stack entry with the string "null". If
            // committing throws, the activity restarts itself, as in showMainList.
            case 1:
                showTitleOnly(getResources().getString(R.string.app_name));
                setupNavigationDrawer();
                try {
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    mainListFragment = new MainListFragment();
                    mainListFragment.setArguments(args);
                    fragmentTransaction.replace(R.id.uFragment_container, mainListFragment).addToBackStack("null").commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent in = new Intent(MainFragmentActivity.this, MainFragmentActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                }
                AppConstants.defaultMode = destination;
                break;
            // The quick note group fragment is stored in the static field that the callbacks, back
            // handling and permission code 49 read.
            case 2:
                AppConstants.defaultMode = destination;
                showTitleWithBackIcon(getResources().getString(R.string.groupTask));
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);

                quickNoteFragment = new QuickNoteGroupFragment();
                quickNoteFragment.setArguments(args);
                try {
                    fragmentTransaction.replace(R.id.uFragment_container, quickNoteFragment).addToBackStack("mListViewFragment").commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (AppConstants.defaultMode == 6) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                            R.anim.slide_out_right,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right);
                }
                AppConstants.defaultMode = destination;
                showTitleWithBackIcon(getResources().getString(R.string.completed_tasks));
                historyFragment = new HistoryFragment();
                historyFragment.setArguments(args);
                fragmentTransaction.replace(R.id.uFragment_container, historyFragment).addToBackStack("mHistoryFragment").commit();
                break;
            case 6:
                AppConstants.defaultMode = destination;
                showTitleWithBackIcon("");
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
                historyTasksFragment = new GroupHistoryFragment();
                historyTasksFragment.setArguments(args);
                fragmentTransaction.replace(R.id.uFragment_container, historyTasksFragment).addToBackStack("mHistoryTasksListFragment").commit();
                break;
            // A failure building the login screen is printed, and the mode stays 12.
            case 12:
                try {
                    AppConstants.defaultMode = destination;
                    showTitleWithBackIcon("");
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                            R.anim.slide_out_right,
                            R.anim.slide_in_right,
                            R.anim.slide_out_left);

                    loginFragment = new LoginFragment();
                    loginFragment.setArguments(args);
                    fragmentTransaction.replace(R.id.uFragment_container, loginFragment).addToBackStack("mLoginFragment").commit();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                AppConstants.defaultMode = destination;
                showTitleWithBackIcon("");
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
                registerFragment = new RegisterFragment();
                fragmentTransaction.replace(R.id.uFragment_container, registerFragment).addToBackStack("mRegisterFragment").commit();
                break;
            case 14:
                AppConstants.defaultMode = destination;
                showTitleWithBackIcon("");
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
                forgetPasswordFragment = new ForgotPasswordFragment();
                fragmentTransaction.replace(R.id.uFragment_container, forgetPasswordFragment).addToBackStack("mForgetPasswordFragment").commit();
                break;
            // Dismisses any open picker before showing a new one, so at most one image picker
            // exists. It is shown as a dialog through a transaction instead of replacing the
            // container.
            case 4:
                if (imagePickerFragment != null) {
                    imagePickerFragment.dismiss();
                }
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left);
                imagePickerFragment = new ImagePickerDialogFragment();
                imagePickerFragment.setArguments(args);
                imagePickerFragment.show(fragmentTransaction, "PicImageDialogFragment");
                break;
            case 10:
                AppConstants.defaultMode = destination;
                showTitleWithBackIcon(getResources().getString(R.string.setting));
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                settingsFragment = new SettingsFragment();
                fragmentTransaction.replace(R.id.uFragment_container, settingsFragment).addToBackStack("mSettingsFragment").commit();
                break;
            // The color dialog is shown over the current screen without a tag. dismissColorPicker
            // closes it through colorDialog.
            case 15:
                colorDialog = new ColorPickerDialogFragment();
                colorDialog.show(getSupportFragmentManager(), null);
                break;
            case 21:
                AppConstants.defaultMode = destination;
                showTitleWithDrawerIcon(getResources().getString(R.string.take_backup));
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
                backupFragment = new BackupFragment();
                backupFragment.setArguments(args);
                fragmentTransaction.replace(R.id.uFragment_container, backupFragment).addToBackStack("BackupFragment").commit();
                break;

            // Reloads the existing history screen in place and assumes destination 5 already built
            // it.
            case 9:
                historyFragment.loadHistory(this, 0);
                break;
            // The three support screens (18, 19, 20) use the drawer-icon toolbar, whose up button
            // always returns to the main list.
            case 18:
                showTitleWithDrawerIcon(getResources().getString(R.string.moreApps));
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
                MoreAppInfoFragment moreAppInfoFragment = new MoreAppInfoFragment();
                moreAppInfoFragment.setArguments(args);
                fragmentTransaction.replace(R.id.uFragment_container, moreAppInfoFragment).addToBackStack("mMoreAppInfoFragments").commit();
                break;
            case 19:
                showTitleWithDrawerIcon(getResources().getString(R.string.recommend_app));
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
                RecommendAppFragment recommendAppFragment = new RecommendAppFragment();
                recommendAppFragment.setArguments(args);
                fragmentTransaction.replace(R.id.uFragment_container, recommendAppFragment).addToBackStack(null).commit();
                break;
            case 20:
                showTitleWithDrawerIcon(getResources().getString(R.string.reportBug));
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
                ReportBugFragment reportBugFragment = new ReportBugFragment();
                reportBugFragment.setArguments(args);
                fragmentTransaction.replace(R.id.uFragment_container, reportBugFragment).addToBackStack("mReportbugFragment").commit();
                break;
            // The privacy screen uses its own local transaction, so the static fragmentTransaction
            // still holds the previous one.
            case 16:
                AppConstants.defaultMode = destination;
                showTitleWithBackIcon(getResources().getString(R.string.privacy));
                PrivacyFragment privacyFragment = new PrivacyFragment();
                FragmentTransaction privacyTransaction = getSupportFragmentManager().beginTransaction();
                privacyTransaction.replace(R.id.uFragment_container, privacyFragment).addToBackStack(null).commit();
                break;
        }
    }

    /**
     * Shows the language bottom sheet with the activity-level arguments; it can be dismissed by
     * tapping outside, and it is added with an empty tag.
     */
    @Override
    public void showLanguageDialog() {
        LanguageDialogFragment languageBottomSheetFragment = LanguageDialogFragment.newInstance("Bottom sheet");
        languageBottomSheetFragment.setArguments(arguments);
        languageBottomSheetFragment.setCancelable(true);
        languageBottomSheetFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Counts the checked items into the title, for example two of five checked gives "2 Selected".
     * It swaps the up icon and makes it return to a freshly built main list, which ends the
     * selection. Nothing changes while no main list exists.
     */
    @Override
    public void onSelectionChanged(ArrayList<TaskItem> checkedList) {
        if (null != mainListFragment) {
            int count = 0;
            for (TaskItem taskItem : checkedList) {
                if (taskItem.isChecked()) {
                    ++count;
                }
            }
            getSupportActionBar().setTitle(count + " Selected");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.delete_image_icon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateTo(1, null);
                }
            });
            mainListFragment.addCheckedItems(checkedList);
        }
    }

    /**
     * Filter changes reload the main list through refreshList, the same path as onMainListUpdate.
     */
    @Override
    public void onFilterChanged() {
        Log.e("UpdateListByFilter", "UpdateListByFilter");
        if (null != mainListFragment) {
            mainListFragment.refreshList();
        }
    }

    /**
     * Hands the updated item list to the quick note group screen, if one exists.
     */
    @Override
    public void onItemsChanged(ArrayList<TaskItem> items) {
        if (null != quickNoteFragment) {
            quickNoteFragment.setItems(items);
        }
    }

    /**
     * Safe to call before the color dialog has ever been created, since the null check skips
     * dismiss.
     */
    @Override
    public void dismissColorPicker() {
        if (colorDialog != null) {
            colorDialog.dismiss();
        }
    }

    /**
     * Holds the capitalised speech result from request 1 in onActivityResult, and stays null until
     * a result arrives.
     */
    String speechText = null;

    /**
     * Applies lock mode 2 and then 0 to the end drawer. The final value, 0, is the mode that
     * remains.
     */
    @Override
    public void updateDrawerMenu() {
        navDrawerEnd.drawerController.setDrawerLockMode(2, findViewById(R.id.fragment_navigation_drawer_end));
        navDrawerEnd.drawerController.setDrawerLockMode(0, findViewById(R.id.fragment_navigation_drawer_end));
    }
}
