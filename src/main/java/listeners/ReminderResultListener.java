package listeners;

import android.os.Bundle;

/**
 * Result of the reminder and snooze dialogs: the chosen date/time in a Bundle.
 */
public interface ReminderResultListener {
    void onResult(Bundle bundle);
}
