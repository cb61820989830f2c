/*
 * Drives the app's PIN lock end to end under Robolectric: item locking from the main list,
 * unlocking, lock removal, PIN change, recovery-address editing and the "Forgot PIN?" mail. Each
 * step is driven by clicks: a screen is started, its intent is taken with next() and built, and
 * the PIN pad is fed digit by digit through type(). Notes are read back from the database with
 * note(), and PIN and recovery address from shared preferences, so tests share that stored state
 * and clear or overwrite it themselves. Mail tests point the app at a local ApiServer started on a
 * free port and read what it recorded; stopServer() stops it after every test.
 */
package com.ZentaRia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ZentaRia.gen.R;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.AppConstants;
import app.PrefKeys;
import app.db.DatabaseHelper;
import app.db.MasterDao;
import launch.LaunchApp;
import stubserver.ApiServer;

/** PIN lock of an item, unlock, lock removal, PIN change and recovery of a forgotten PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    /**
     * Application context, used both to build intents and to read the preferences and database the
     * screens write.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();
    private MainFragmentActivity main;

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    /**
     * Ten rounds of 100 ms of main-looper time plus a short real sleep, about one second of looper
     * time, so work the screens hand to other threads can finish and post back before the next
     * assertion.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * returns null when none matches, so callers that click the result throw on a missing key.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types a PIN on the pad, key by key. */
    private static void type(Activity pad, String pin) {
        // Each character is clicked as the pad key showing that digit, so "1357" presses 1, 3, 5
        // and 7 in order.
        for (char digit : pin.toCharArray()) {
            withText(pad.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    /**
     * Takes the intent the given activity started, checks it targets the expected class and builds
     * that activity through setup(); with no started intent the getComponent() call throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Only the first attached row is used, which assumes the list holds the single note these
     * tests create.
     */
    private View row() {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        return list.getChildAt(0);
    }

    /**
     * Opens the row's option menu and calls the popup's click listener directly with the item of
     * the given id, as a tap on that entry would.
     */
    private void itemMenu(int option) {
        row().findViewById(R.id.uOptionMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(option));
    }

    /**
     * Reads the first stored task's data JSON and returns the first object of its "Note" array; it
     * depends on the table holding exactly one row.
     */
    private JSONObject note() throws Exception {
        return new JSONObject(new MasterDao(ctx).getAllTasks().get(0).getData()).getJSONArray("Note").getJSONObject(0);
    }

    /**
     * A fresh activity is built each time so the list is reloaded from the database after changes
     * made by other screens.
     */
    private void showMainList() throws Exception {
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        idle();
    }

    @Test
    public void lockOpenRemoveAndChangePinFromTheMainList() throws Exception {
        // The DAO is built before DatabaseHelper.database is used, and the table is emptied so the
        // note created below is the only row.
        new MasterDao(ctx);
        DatabaseHelper.database.delete("MasterTable", null, null);
        Intent add = new Intent(ctx, WriteNoteActivity.class).putExtra(PrefKeys.taskActionTypeKey, "ADD_MAIN_LIST_TASK");
        WriteNoteActivity editor = Robolectric.buildActivity(WriteNoteActivity.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.uTitleEditText)).setText("Secret");
        // The done menu item saves the new note titled "Secret" to the database.
        Shadows.shadowOf(editor).clickMenuItem(R.id.uDoneImageView);
        showMainList();

        // Lock with no PIN yet: a new PIN twice, then the recovery email; the note is locked.
        itemMenu(R.id.uLockMenuOption);
        // With no PIN stored yet, the lock option sends the user to the PIN pad to create one.
        SecurityPinScreensActivity pad = next(main, SecurityPinScreensActivity.class);
        // The same PIN twice, once to set and once to confirm, leads on to the recovery-address
        // screen.
        type(pad, "1357");
        type(pad, "1357");
        RecoveryEmailActivity recovery = next(pad, RecoveryEmailActivity.class);
        ((EditText) recovery.findViewById(R.id.uRecoveryEmail)).setText("me@mail.example");
        recovery.findViewById(R.id.uSendRecovery).performClick();
        // Sending the recovery address completes the lock, which is written into the note's JSON
        // as LockEnable.
        assertEquals(AppConstants.lockEnableKey, note().getString("LockEnable"));
        showMainList();
        assertEquals(View.VISIBLE, row().findViewById(R.id.uLockLayout).getVisibility());

        // Tapping it asks for the PIN: a wrong one keeps it shut, the right one opens the editor.
        row().findViewById(R.id.uLockLayout).performClick();
        // A tap on the lock badge starts the PIN pad instead of opening the note.
        pad = next(main, SecurityPinScreensActivity.class);
        type(pad, "2468");
        // A wrong PIN leaves the pad open; only the stored PIN makes it finish.
        assertFalse(pad.isFinishing());
        type(pad, "1357");
        assertTrue(pad.isFinishing());
        showMainList();
        // After the pad has finished, the next started activity expected is the note editor.
        assertEquals(WriteNoteActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Removing the lock asks for the PIN and unlocks the note.
        itemMenu(R.id.uLockMenuOption);
        pad = next(main, SecurityPinScreensActivity.class);
        type(pad, "1357");
        // The same menu option on a locked note asks for the PIN and, once it is entered, writes
        // the disabled key into LockEnable.
        assertEquals(AppConstants.lockDisableKey, note().getString("LockEnable"));

        // With a PIN set, locking again needs no PIN screen.
        showMainList();
        itemMenu(R.id.uLockMenuOption);
        // Now that a PIN is stored, locking writes the enabled key directly and copies the PIN
        // into the note's PinCode.
        assertEquals(AppConstants.lockEnableKey, note().getString("LockEnable"));
        assertEquals("1357", note().getString("PinCode"));

        // Changing the PIN in settings: the app keeps the new one.
        main.navigateTo(10, null);
        idle();
        // The change-password control starts the pad that first takes the current PIN, then the
        // new one twice.
        main.findViewById(R.id.uChangePassword).performClick();
        pad = next(main, SecurityPinScreensActivity.class);
        type(pad, "1357");
        type(pad, "8642");
        type(pad, "8642");
        assertTrue(pad.isFinishing());
        // The new PIN is kept in the default shared preferences under PIN_CODE, separate from the
        // "pref" file that holds the recovery address.
        assertEquals("8642", PreferenceManager.getDefaultSharedPreferences(ctx).getString("PIN_CODE", ""));
    }

    @Test
    public void forgotPinMailsThePinToTheRecoveryEmail() throws Exception {
        // Port 0 lets the system pick a free port; the port ApiServer.start returns becomes the
        // address the app sends to.
        LaunchApp.pointServerAt("http://127.0.0.1:" + ApiServer.start(0));
        List<Map<String, Object>> outbox = sendForgotPin("me@mail.example");
        assertEquals(1, outbox.size());
        assertEquals("me@mail.example", outbox.get(0).get("to"));
        // The body holds 2468 because forgotPinScreen stores that PIN before the mail is
        // requested.
        assertTrue(String.valueOf(outbox.get(0).get("body")).contains("2468"));
    }

    /** A recovery address with a plus sign reaches the mailer as written. */
    @Test
    public void forgotPinMailsAPlusAddressAsWritten() throws Exception {
        LaunchApp.pointServerAt("http://127.0.0.1:" + ApiServer.start(0));
        // The recorded recipient must match the typed address, plus sign included.
        assertEquals("me+pin@mail.example", sendForgotPin("me+pin@mail.example").get(0).get("to"));
    }

    /** Sends the forgotten PIN to the given recovery address and returns the mails the server recorded. */
    private List<Map<String, Object>> sendForgotPin(String recoveryEmail) throws Exception {
        // Stores the address and PIN 2468, then follows "Forgot PIN?" to the recovery screen.
        RecoveryEmailActivity screen = forgotPinScreen(recoveryEmail);
        screen.findViewById(R.id.uSendRecovery).performClick();
        List<Map<String, Object>> outbox = ApiServer.outbox();
        // Polls the server's outbox up to 50 times at 100 ms, about five seconds, because the mail
        // is sent off the main thread; the list may still be empty when the loop ends.
        for (int i = 0; i < 50 && outbox.isEmpty(); i++) {
            Thread.sleep(100);
            outbox = ApiServer.outbox();
        }
        // Runs whatever the send posted back to the main thread before the test finishes.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return outbox;
    }

    /** Changing the recovery address keeps the stored one until a valid address is saved. */
    @Test
    public void changingTheRecoveryEmailKeepsTheStoredOneUntilAValidOneIsSaved() throws Exception {
        // The currently stored recovery address, which the invalid entry below must not replace.
        ctx.getSharedPreferences("pref", 0).edit().putString(PrefKeys.recoveryEmailKeyPref, "me@mail.example").commit();
        Intent show = new Intent(ctx, SecurityPinScreensActivity.class).putExtra("type", 0).putExtra("RESULT_FOR", "SETTINGS_SHOW_RECOVERY");
        // The extras pick the pad mode that shows the recovery screen from settings; the PIN is
        // typed twice before it opens.
        SecurityPinScreensActivity pad = Robolectric.buildActivity(SecurityPinScreensActivity.class, show).setup().get();
        type(pad, "1357");
        type(pad, "1357");
        RecoveryEmailActivity screen = next(pad, RecoveryEmailActivity.class);
        ((EditText) screen.findViewById(R.id.uRecoveryEmail)).setText("not-an-email");
        screen.findViewById(R.id.uSendRecovery).performClick();
        // An address without a valid form is not saved; the stored one stays.
        assertEquals("me@mail.example", ctx.getSharedPreferences("pref", 0).getString(PrefKeys.recoveryEmailKeyPref, ""));
        // Leaving the screen by back also keeps the stored address.
        screen.onBackPressed();
        assertEquals("me@mail.example", ctx.getSharedPreferences("pref", 0).getString(PrefKeys.recoveryEmailKeyPref, ""));
    }

    /** With the mail server out of reach, a forgotten PIN is not reported as sent. */
    @Test
    public void forgotPinWithTheServerDownDoesNotSayThePinWasSent() throws Exception {
        int closedPort;
        // Opening a socket on port 0 yields a free port; closing it at the end of the try block
        // leaves nothing listening there, so the app's request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        LaunchApp.pointServerAt("http://127.0.0.1:" + closedPort);
        RecoveryEmailActivity screen = forgotPinScreen("me@mail.example");
        screen.findViewById(R.id.uSendRecovery).performClick();
        // Waits up to 20 idle() rounds for any toast to appear.
        for (int i = 0; i < 20 && ShadowToast.getLatestToast() == null; i++) idle();
        // The check passes for any toast other than the success message, and also when no toast
        // was shown at all.
        assertNotEquals(ctx.getString(R.string.password_sent_to_your_email), ShadowToast.getTextOfLatestToast());
    }

    /** The recovery screen that "Forgot PIN?" opens from the unlock pad, with PIN 2468 and the given recovery address stored. */
    private RecoveryEmailActivity forgotPinScreen(String recoveryEmail) {
        // The recovery address goes into the "pref" file while the PIN goes into the default
        // preferences, the two places the screens read them from.
        ctx.getSharedPreferences("pref", 0).edit().putString(PrefKeys.recoveryEmailKeyPref, recoveryEmail).commit();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("PIN_CODE", "2468").commit();
        // Extras select the unlock mode of the pad, the one that offers "Forgot PIN?".
        Intent unlock = new Intent(ctx, SecurityPinScreensActivity.class).putExtra("type", 4).putExtra("RESULT_FOR", "TASK_UNLOCK");
        SecurityPinScreensActivity pad = Robolectric.buildActivity(SecurityPinScreensActivity.class, unlock).setup().get();
        withText(pad.getWindow().getDecorView(), "Forgot PIN?").performClick();
        RecoveryEmailActivity screen = next(pad, RecoveryEmailActivity.class);
        return screen;
    }

    /** At start-up a locked note keeps the PIN as its PIN code and the recovery address as its recovery e-mail. */
    @Test
    public void startUpKeepsALockedNotesPinAndRecoveryEmail() throws Exception {
        // The table is emptied so note() reads back the one locked note stored here.
        new MasterDao(ctx);
        DatabaseHelper.database.delete("MasterTable", null, null);
        JSONArray secret = StartTest.note("Secret");
        // The note helper builds an unlocked note; the lock key is set on its JSON before it is
        // stored as never synced.
        secret.getJSONObject(0).put("LockEnable", AppConstants.lockEnableKey);
        StartTest.store("Note", secret, "0");
        ctx.getSharedPreferences("pref", 0).edit().putString(PrefKeys.recoveryEmailKeyPref, "me@mail.example").commit();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("PIN_CODE", "1234").commit();
        // Launching the splash screen is what triggers the start-up work that fills in the locked
        // note's fields.
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Polls up to 50 times at 100 ms for PinCode to be written, since the start-up work runs
        // off the test thread.
        for (int i = 0; i < 50 && note().optString("PinCode").isEmpty(); i++) Thread.sleep(100);
        assertEquals("1234", note().getString("PinCode"));
        // Both values come from preferences: PIN_CODE from the default file and the recovery
        // address from "pref".
        assertEquals("me@mail.example", note().getString(AppConstants.recoveryEmailKey));
    }
}
