package startup;

import android.app.Application;

/**
 * Start-up hook called from AnalyticsApplication.attachBaseContext, before any other code of the
 * app runs.
 */
public class AppInitializer {

    /**
     * The app ships as one dex file and its minimum SDK (21) runs on ART, which loads every dex
     * file of the APK itself, so no secondary dex has to be installed. WorkManager is set up where a
     * job first needs it (NoteUtils.startReminderService), since the application context is not
     * ready yet at this point.
     */
    public static void install(Application application) {
    }
}
