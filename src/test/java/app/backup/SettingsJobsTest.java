/*
 * Drives the settings screen of a real MainFragmentActivity under Robolectric and checks what each
 * control stores in preferences and shows on screen. setUp clears static leftovers through Host,
 * points LaunchApp at a local ApiServer and opens settings with navigateTo(10), so each test
 * begins on a fresh SettingsFragment whose network calls are answered locally. Dialog choices go
 * through choose, which clicks a radio button in the latest dialog and then accepts it. Theme and
 * language changes start a new activity, which restarted builds from the started Intent. tearDown
 * stops the server and resets night mode and locale, which are process-wide and would otherwise
 * carry into the next test.
 */
package app.backup;

import static app.backup.Host.idle;
import static app.backup.Host.start;
import static app.backup.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.ZentaRia.Main.MainFragmentActivity;
import com.ZentaRia.gen.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.AppConfig;
import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;
import launch.LaunchApp;
import stubserver.ApiServer;

/** The settings, reminder help from the FAQ and the settings' ways into sharing, privacy, more apps and bug reports, through navigateTo(10). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Set anew in setUp before each test; settings is whatever fragment openSettings finds in the
     * container after navigating to screen 10.
     */
    Application app;
    MainFragmentActivity activity;
    SettingsFragment settings;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity starts, so the database helper and FileProvider cache built
        // with an earlier test's application are not reused with this test's context.
        Host.forgetEarlierTests();
        app = ApplicationProvider.getApplicationContext();
        // The server is up before start(), so anything the activity fetches from launch on reaches
        // it; the value ApiServer.start returns becomes the port in the address.
        LaunchApp.pointServerAt("http://127.0.0.1:" + ApiServer.start(0));
        activity = start();
        settings = openSettings(activity);
    }

    @After
    public void tearDown() throws Exception {
        // Stopping here lets the next setUp start its own server.
        ApiServer.stop();
        // the light mode every start applies without a stored theme, so no later start recreates screens
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // The German test switches the app's locale; resetting it keeps later tests reading
        // English strings.
        NoteUtils.setAppLocale(app, AppConfig.englishCode);
    }

    @Test
    public void darkSwitchStoresTheThemeAndRestartsInNightMode() throws Exception {
        ((Switch) settings.rootView.findViewById(R.id.uNightModeSwitch)).setChecked(true);
        // THEME is written to the default shared preferences, not to the "pref" file that pref()
        // reads.
        assertEquals("Dark", PreferenceManager.getDefaultSharedPreferences(app).getString("THEME", ""));
        // Turning dark mode on restarts the screen: the next started activity is a new
        // MainFragmentActivity and the current one is finishing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // a new process starts in the system's mode; the restarted screen applies the stored one
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // create() alone is enough to apply the stored THEME, as the next assertion shows by
        // reading the global default back.
        Robolectric.buildActivity(MainFragmentActivity.class, next).create();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void germanFromTheLanguageSheetRestartsInGerman() throws Exception {
        // The click shows the language sheet as a fragment; idle lets that transaction commit
        // before the fragments are searched.
        settings.rootView.findViewById(R.id.uChooseLanguage).performClick();
        idle();
        // The sheet is found by type among the activity's fragments, since it is not in the main
        // container.
        LanguageDialogFragment sheet = null;
        for (Object f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof LanguageDialogFragment) sheet = (LanguageDialogFragment) f;
        sheet.rootView.findViewById(R.id.uGerman).performClick();
        // The choice is stored under "USER_LANGAUGE" in the default preferences before the restart
        // happens.
        assertEquals(AppConfig.germanCode, PreferenceManager.getDefaultSharedPreferences(app).getString("USER_LANGAUGE", ""));
        // restarted picks up the activity the German choice started; settings is reopened on it so
        // its labels come from the new locale.
        SettingsFragment german = openSettings(restarted(activity));
        assertEquals("Deutsch", ((TextView) german.rootView.findViewById(R.id.uChooseLanguage)).getText().toString());
        // The fragment resolves strings through the restarted activity's resources, so a German
        // value shows the locale reached resources, not just the language label.
        assertEquals("Einstellungen", german.getString(R.string.setting));
    }

    @Test
    public void dateAndTimeFormatsAreStoredAndShown() throws Exception {
        // Each layout click opens a dialog; choose picks the first date format there and the
        // 24-hour option in the next one.
        settings.rootView.findViewById(R.id.uTaskDateFormatLayout).performClick();
        choose(R.id.uDF1RadioBtn);
        settings.rootView.findViewById(R.id.uTimeFormatLayout).performClick();
        choose(R.id.u24hrRadioBtn);
        // Both formats go to the "pref" file, unlike THEME and the language, which go to the
        // default preferences.
        assertEquals("dd-MMM-yyyy", pref().getString("DATE_FORMAT", ""));
        assertEquals("HH:mm", pref().getString("TIME_FORMAT", ""));
        // A second activity reads the stored formats when settings opens; the expected texts
        // format the current time with the same patterns, and Locale.US is given because the month
        // abbreviation in dd-MMM-yyyy depends on the locale.
        SettingsFragment again = openSettings(start());
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date()), text(again, R.id.uDateFormatTxt));
        assertEquals(new SimpleDateFormat("HH:mm", Locale.US).format(new Date()), text(again, R.id.uTimeFormatTxt));
    }

    @Test
    public void alertTypeAlarmShowsTheSoundRowAndAPickedRingtoneIsStored() throws Exception {
        // The permission is granted and Tones registered under MediaStore's authority before the
        // sound row is used, so the ringtone list is filled from Tones.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.setupContentProvider(Tones.class, MediaStore.AUTHORITY);
        // The expected stored value is the internal audio URI with the row's _id 7 appended,
        // matching the single row Tones returns.
        Uri chime = Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/7");
        // ShadowMediaPlayer needs media info registered for a data source before a player can
        // prepare it; here 1000 ms duration and 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, chime), new ShadowMediaPlayer.MediaInfo(1000, 0));

        // The first alert option stores Alarm and shows the sound row; the second option, chosen
        // below, stores Notification and hides it again.
        settings.rootView.findViewById(R.id.uAlertRalative).performClick();
        choose(R.id.uAlert1RadioBtn);
        assertEquals("Alarm", PreferenceManager.getDefaultSharedPreferences(app).getString("ALERT_TYPE", ""));
        assertEquals(View.VISIBLE, settings.rootView.findViewById(R.id.uSoundRelative).getVisibility());

        settings.rootView.findViewById(R.id.uSoundRelative).performClick();
        // The ringtone picker is a plain Dialog, so it is read with getLatestDialog rather than
        // the alert dialog helper.
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.uRingToneListview);
        // The adapter builds the first row's view directly; clicking its parent layout selects
        // Chime, and Save then stores it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.uParentLayout).performClick();
        picker.findViewById(R.id.uSave).performClick();
        // RINGTONE_URI also lives in the default preferences, and the settings label shows the
        // title column from Tones.
        assertEquals(chime.toString(), PreferenceManager.getDefaultSharedPreferences(app).getString("RINGTONE_URI", ""));
        assertEquals("Chime", text(settings, R.id.uSelectedRingtone));

        settings.rootView.findViewById(R.id.uAlertRalative).performClick();
        choose(R.id.uAlert2RadioBtn);
        assertEquals("Notification", PreferenceManager.getDefaultSharedPreferences(app).getString("ALERT_TYPE", ""));
        assertEquals(View.GONE, settings.rootView.findViewById(R.id.uSoundRelative).getVisibility());
    }

    @Test
    public void syncSwitchWithoutStorageAsksFirstAndTurnsSyncOnOnceAllowed() throws Exception {
        // An access token is stored first, so the switch proceeds to the storage-permission check.
        pref().edit().putString(PrefKeys.accessTokenKey, "token").commit();
        ((Switch) settings.rootView.findViewById(R.id.uSyncSwitchBtn)).setChecked(true);
        // Without the media permission the switch flips back off, no sync status is stored, and an
        // alert dialog asks first.
        assertFalse(((Switch) settings.rootView.findViewById(R.id.uSyncSwitchBtn)).isChecked());
        assertFalse(pref().getBoolean(PrefKeys.syncStatusKey, false));
        // Accepting that dialog makes the activity request the permission with request code 51.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(51, shadowOf(activity).getLastRequestedPermission().requestCode);
        // the user allows: Android hands the answer to the activity
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Robolectric does not deliver a permission answer by itself, so the test grants it and
        // calls onRequestPermissionsResult with the same code 51.
        activity.onRequestPermissionsResult(51, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Advances the main looper's clock by 600 ms so posts delayed within that span run before
        // sync status is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(pref().getBoolean(PrefKeys.syncStatusKey, false));
        assertTrue(AppConstants.syncInProgress);
    }

    @Test
    public void reminderHelpFetchesTheFaqAndShowsTheBrandsHelpOrTheEmptyFallback() throws Exception {
        // The device brand selects which entry of the FAQ the help dialog shows.
        ShadowBuild.setBrand("samsung");
        settings.rootView.findViewById(R.id.uReminderNotWorking).performClick();
        // waitFor idles the looper for up to 500 rounds with a 20 ms sleep each, roughly ten
        // seconds, until the FAQ download from ApiServer fills the dialog with the brand's text.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Sleeping apps"));
        assertEquals(app.getString(R.string.alarmIssueMsgTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // With the server stopped and a brand that has no entry, the dialog still opens at once,
        // with the same title and an empty message.
        ApiServer.stop();
        ShadowBuild.setBrand("unknownbrand");
        settings.rootView.findViewById(R.id.uReminderNotWorking).performClick();
        AlertDialog fallback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alarmIssueMsgTitle), shadowOf(fallback).getTitle().toString());
        assertEquals("", String.valueOf(shadowOf(fallback).getMessage()));
    }

    /** Settings left while the FAQ download runs: the list is still cached when it comes. */
    @Test
    public void reminderHelpFetchedAfterSettingsWereLeftIsCached() throws Exception {
        // Built with a controller rather than start(), so the activity can be paused, stopped and
        // destroyed right after the click while the download is pending.
        ActivityController<MainFragmentActivity> screen = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        openSettings(screen.get()).rootView.findViewById(R.id.uReminderNotWorking).performClick();
        screen.pause().stop().destroy();
        // waitFor fails the test if the key never appears within its roughly ten-second limit.
        waitFor(() -> app.getSharedPreferences("pref", 0).contains("AlarmIssueFAQList"));
    }

    @Test
    public void recommendSharesTheInviteTexts() throws Exception {
        // The recommend screen replaces settings in uFragment_container; idle lets that commit
        // before its view is read.
        settings.rootView.findViewById(R.id.uRecommandApp).performClick();
        idle();
        View recommend = activity.getSupportFragmentManager().findFragmentById(R.id.uFragment_container).getView();
        // Earlier starts are cleared so the next started activity is the share.
        shadowOf(app).clearNextStartedActivities();
        recommend.findViewById(R.id.uRecommendShare).performClick();
        // The share is wrapped in a chooser, so the ACTION_SEND intent is the chooser's
        // EXTRA_INTENT; shadowOf(app) records starts made through the application.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the invite message, a newline, then the store address for the app's
        // package.
        assertEquals(app.getString(R.string.tellFriendMsg) + "\nhttps://play.google.com/store/apps/details?id=com.ZentaRia.gen",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyFromSettingsAndMoreAppsAndReportBugFromTheDrawer() throws Exception {
        settings.rootView.findViewById(R.id.uPrivacyPolicy).performClick();
        idle();
        View privacy = activity.getSupportFragmentManager().findFragmentById(R.id.uFragment_container).getView();
        // The privacy screen shows the privacy_policy_text string as is.
        assertEquals(app.getString(R.string.privacy_policy_text), ((TextView) privacy.findViewById(R.id.uPrivacyText)).getText().toString());

        ListView drawer = activity.findViewById(R.id.uDrawerList);
        // Drawer row 4 opens the more-apps screen; performItemClick takes the row view, its
        // position and its id, here all 4.
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        // Polls until the more-apps screen is shown and its list adapter holds three entries; the
        // view and adapter can still be null while it loads.
        waitFor(() -> {
            View more = activity.getSupportFragmentManager().findFragmentById(R.id.uFragment_container).getView();
            ListView apps = more == null ? null : more.findViewById(R.id.uAppListInfo);
            return apps != null && apps.getAdapter() != null && apps.getAdapter().getCount() == 3;
        });
        ListView apps = activity.getSupportFragmentManager().findFragmentById(R.id.uFragment_container).getView().findViewById(R.id.uAppListInfo);
        assertEquals("Quick Dial", ((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.uAppName)).getText().toString());

        // Drawer row 6 opens the bug report screen, whose report button starts the mail.
        drawer.performItemClick(drawer.getChildAt(6), 6, 6);
        idle();
        shadowOf(app).clearNextStartedActivities();
        activity.getSupportFragmentManager().findFragmentById(R.id.uFragment_container).getView().findViewById(R.id.uReportBtn).performClick();
        // The mail is also wrapped in a chooser; message/rfc822 is the email MIME type, and the
        // first recipient is the address the app reports to.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** The device's media store, holding one internal tone. */
    public static class Tones extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets a cursor with _id, title, uri and title_key; only the internal audio
         * URI gets the one row with _id 7 and title Chime, and any other URI, such as external
         * audio, gets an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor tones = new MatrixCursor(new String[]{"_id", "title", "uri", "title_key"});
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI))
                tones.addRow(new Object[]{7, "Chime", uri.toString(), "chime"});
            return tones;
        }
        /**
         * Type lookups and writes do nothing here, returning null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Works for any dialog whose layout has the given radio id and a uAcceptbtn; the radio is
     * clicked before accepting so that choice is what gets saved.
     */
    void choose(int radio) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(radio)).performClick();
        dialog.findViewById(R.id.uAcceptbtn).performClick();
    }

    /**
     * The app's own preference file, separate from the default preferences that THEME, the
     * language, ALERT_TYPE and RINGTONE_URI use.
     */
    android.content.SharedPreferences pref() {
        return app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    static String text(SettingsFragment fragment, int id) {
        return ((TextView) fragment.rootView.findViewById(id)).getText().toString();
    }

    /**
     * Screen number 10 is settings; idle lets the fragment transaction commit before the container
     * is read, and the cast fails if another fragment is shown.
     */
    static SettingsFragment openSettings(MainFragmentActivity activity) throws Exception {
        activity.navigateTo(10, null);
        idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.uFragment_container);
    }

    /** The activity the screen started in its place, started as Android would. */
    static MainFragmentActivity restarted(MainFragmentActivity old) throws Exception {
        // The old screen must have started a MainFragmentActivity and be finishing; the new one is
        // built from that Intent and fully set up, then idled like start().
        Intent next = shadowOf(old).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(old.isFinishing());
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        idle();
        return activity;
    }
}
