package listeners;

import android.os.Bundle;

/**
 * Told by the sync layer (SyncManager2) when a sync round has finished, so the screen can reload.
 */
public interface SyncListener {
    void onSyncComplete(Bundle bundle);
}
