/*
 * On each connectivity broadcast, reads a stored sync flag into the shared
 * AppConstants.syncInProgress field. When that flag is set and the device is online, it downloads
 * every image whose id was queued in preferences and then clears that queue.
 */
package com.ZentaRia.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;

import app.json.NoteSyncManager;

import app.AppConstants;
import app.NetworkUtils;
import app.NoteUtils;
import app.PrefKeys;

/**
 * A BroadcastReceiver for listening network change.
 * Whenever network changes, its onReceive() method is called by Android.
 */

public class NetworkChangeReceiver extends BroadcastReceiver {
	
	SharedPreferences prefs;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		NetworkUtils.getConnectionMessage(context);
		AppConstants.syncInProgress = context.getSharedPreferences("pref", android.content.Context.MODE_PRIVATE).getBoolean(PrefKeys.syncStatusKey, false);
		
		// A false or absent stored flag ends the work here.
		if (!AppConstants.syncInProgress)
            return;
		
		if (NoteUtils.isNetworkConnected(context)) {
			
		prefs = context.getSharedPreferences("pref", android.content.Context.MODE_PRIVATE);
		// The token string is the stored token type, defaulting to bearer, then a space and the
		// access token, which is empty when none is stored.
		String accessToken = prefs.getString(PrefKeys.tokenTypeKey,
				"bearer")
				+ " " + prefs.getString(PrefKeys.accessTokenKey, "");
		ArrayList<String> ids = NoteUtils.loadStringList(context, AppConstants.imagesDeleteKey);

		NoteSyncManager syncManager = new NoteSyncManager(context);

       if(ids != null && ids.size() > 0){

		 // Each queued id must be a decimal integer string because it is parsed with
		 // Integer.parseInt.
		 for (String id: ids) {
			 syncManager.downloadImage(context, accessToken, Integer.parseInt(id));
		 }
           NoteUtils.removePref(context, AppConstants.imagesDeleteKey);
       }
			
    }

	}
}
