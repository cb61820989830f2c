package app.backup;

import static app.backup.Host.idle;
import static app.backup.Host.start;
import static app.backup.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.MatrixCursor;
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
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import app.AppConfig;
import app.NoteUtils;
import launch.LaunchApp;
import stubserver.ApiServer;

/** J23 (settings), J26 (reminder help from the FAQ) and the settings' way into J29, through navigateTo(10). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    Application app;
    MainFragmentActivity activity;
    SettingsFragment settings;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        LaunchApp.pointServerAt("http://127.0.0.1:" + ApiServer.start(0));
        activity = start();
        settings = openSettings(activity);
    }

    @After
    public void tearDown() throws Exception {
        ApiServer.stop();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        NoteUtils.setAppLocale(app, AppConfig.englishCode);
        Host.forgetDatabase();
    }

    @Test
    public void darkSwitchStoresTheThemeAndRestartsInNightMode() throws Exception {
        ((Switch) settings.rootView.findViewById(R.id.uNightModeSwitch)).setChecked(true);
        assertEquals("Dark", PreferenceManager.getDefaultSharedPreferences(app).getString("THEME", ""));
        MainFragmentActivity again = restarted(activity);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, again.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void germanFromTheLanguageSheetRestartsInGerman() throws Exception {
        settings.rootView.findViewById(R.id.uChooseLanguage).performClick();
        idle();
        LanguageDialogFragment sheet = null;
        for (Object f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof LanguageDialogFragment) sheet = (LanguageDialogFragment) f;
        sheet.rootView.findViewById(R.id.uGerman).performClick();
        assertEquals(AppConfig.germanCode, PreferenceManager.getDefaultSharedPreferences(app).getString("USER_LANGAUGE", ""));
        SettingsFragment german = openSettings(restarted(activity));
        assertEquals("Deutsch", ((TextView) german.rootView.findViewById(R.id.uChooseLanguage)).getText().toString());
        assertEquals("Einstellungen", german.getString(R.string.setting));
    }

    @Test
    public void dateAndTimeFormatsAreStoredAndShown() throws Exception {
        settings.rootView.findViewById(R.id.uTaskDateFormatLayout).performClick();
        choose(R.id.uDF1RadioBtn);
        settings.rootView.findViewById(R.id.uTimeFormatLayout).performClick();
        choose(R.id.u24hrRadioBtn);
        assertEquals("dd-MMM-yyyy", pref().getString("DATE_FORMAT", ""));
        assertEquals("HH:mm", pref().getString("TIME_FORMAT", ""));
        SettingsFragment again = openSettings(start());
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date()), text(again, R.id.uDateFormatTxt));
        assertEquals(new SimpleDateFormat("HH:mm", Locale.US).format(new Date()), text(again, R.id.uTimeFormatTxt));
    }

    @Test
    public void alertTypeAlarmShowsTheSoundRowAndAPickedRingtoneIsStored() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MatrixCursor tones = new MatrixCursor(new String[]{"_id", "title", "uri", "title_key"});
        tones.addRow(new Object[]{7, "Chime", MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString(), "chime"});
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, tones);

        settings.rootView.findViewById(R.id.uAlertRalative).performClick();
        choose(R.id.uAlert1RadioBtn);
        assertEquals("Alarm", PreferenceManager.getDefaultSharedPreferences(app).getString("ALERT_TYPE", ""));
        assertEquals(View.VISIBLE, settings.rootView.findViewById(R.id.uSoundRelative).getVisibility());

        settings.rootView.findViewById(R.id.uSoundRelative).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.uRingToneListview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.uParentLayout).performClick();
        picker.findViewById(R.id.uSave).performClick();
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/7",
                PreferenceManager.getDefaultSharedPreferences(app).getString("RINGTONE_URI", ""));
        assertEquals("Chime", text(settings, R.id.uSelectedRingtone));

        settings.rootView.findViewById(R.id.uAlertRalative).performClick();
        choose(R.id.uAlert2RadioBtn);
        assertEquals("Notification", PreferenceManager.getDefaultSharedPreferences(app).getString("ALERT_TYPE", ""));
        assertEquals(View.GONE, settings.rootView.findViewById(R.id.uSoundRelative).getVisibility());
    }

    @Test
    public void reminderHelpFetchesTheFaqAndShowsTheBrandsHelpOrTheEmptyFallback() throws Exception {
        ShadowBuild.setBrand("samsung");
        settings.rootView.findViewById(R.id.uReminderNotWorking).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Sleeping apps"));
        assertEquals(app.getString(R.string.alarmIssueMsgTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ApiServer.stop();
        ShadowBuild.setBrand("unknownbrand");
        settings.rootView.findViewById(R.id.uReminderNotWorking).performClick();
        AlertDialog fallback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alarmIssueMsgTitle), shadowOf(fallback).getTitle().toString());
        assertEquals("", String.valueOf(shadowOf(fallback).getMessage()));
    }

    @Test
    public void recommendSharesTheInviteTexts() throws Exception {
        settings.rootView.findViewById(R.id.uRecommandApp).performClick();
        idle();
        View recommend = activity.getSupportFragmentManager().findFragmentById(R.id.uFragment_container).getView();
        recommend.findViewById(R.id.uRecommendShare).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.tellFriendMsg) + "\nhttps://play.google.com/store/apps/details?id=com.ZentaRia.gen",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    void choose(int radio) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(radio)).performClick();
        dialog.findViewById(R.id.uAcceptbtn).performClick();
    }

    android.content.SharedPreferences pref() {
        return app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    static String text(SettingsFragment fragment, int id) {
        return ((TextView) fragment.rootView.findViewById(id)).getText().toString();
    }

    static SettingsFragment openSettings(MainFragmentActivity activity) throws Exception {
        activity.navigateTo(10, null);
        idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("mSettingsFragment");
    }

    /** The activity the screen started in its place, started as Android would. */
    static MainFragmentActivity restarted(MainFragmentActivity old) throws Exception {
        Intent next = shadowOf(old).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(old.isFinishing());
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        idle();
        return activity;
    }
}
