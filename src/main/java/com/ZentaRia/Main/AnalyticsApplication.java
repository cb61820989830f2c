/*
 * Keeps one process-wide Google Analytics tracker and runs app-level startup hooks. getTracker
 * builds the tracker lazily into static fields the first time a caller passes a Context. onCreate
 * calls it, so the tracker exists before screens use trackEvent or trackScreen. attachBaseContext
 * hands the application to AppInitializer before onCreate runs. A configuration change sends a
 * widget update broadcast for every widget of one provider.
 */
package com.ZentaRia.Main;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import startup.AppInitializer;

public class AnalyticsApplication extends Application {

	 private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	 /**
	  * Assigned in onCreate, so getInstance returns null before that point.
	  */
	 private static AnalyticsApplication instance;
	 private static GoogleAnalytics analytics;
	  private static Tracker tracker;

	  /**
	   * Builds an event hit from category, action and label and hands it to the shared tracker.
	   * Any Exception on the way is printed and does not reach the caller.
	   */
	  public static void trackEvent(Context context, String category, String action, String label) {
	      try{
	    Tracker tracker = getTracker(context);
	    tracker.B(new HitBuilders.EventBuilder().d(category).c(action).e(label).a());
	      }catch(Exception e){
	          e.printStackTrace();
	      }
	  }
	  
	  /**
	   * The same exception handling as trackEvent applies: tracker failures are printed and
	   * swallowed.
	   */
	  public static void trackScreen(Context context, String category) {
	      try{
	    Tracker tracker = getTracker(context);
	        tracker.I(category);
	    tracker.B(new HitBuilders.ScreenViewBuilder().a());
	      }catch(Exception e){
	          e.printStackTrace();
	      }
	  }

	  public static AnalyticsApplication getInstance() {
	    return instance;
	  }

	  /** The activity's screen ends: later hits carry no screen name. */
	  public void stopTracking(Activity activity) {
	    getTracker(activity).I(null);
	  }

	  public static GoogleAnalytics getAnalytics() {
	    return analytics;
	  }

	  public static Tracker getTracker(Context context) {
	    // Creation runs only while tracker is null. Later calls ignore their Context and return
	    // the same object, and the three flag calls run once, at creation.
	    if (tracker == null) {
	      analytics = GoogleAnalytics.k(context);
	      tracker = analytics.m(PROPERTY_ID);
	        tracker.x(true);
	        tracker.n(true);
	        tracker.w(true);
	    }
	    return tracker;
	  }
	  
	  @Override
	  protected void attachBaseContext(Context base) {
	      super.attachBaseContext(base);
	      // Install runs right after the base context is attached, before onCreate. Its exceptions
	      // are printed so application startup continues.
	      try{
	          AppInitializer.install(this);
	      }catch(RuntimeException re){
	          re.printStackTrace();
	      }catch(Exception e){
	          e.printStackTrace();
	      }
	  }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		 // The provider is named by its class name (as NoteUtils.updateWidgets does), so the
		 // application class does not pull every screen into its compile.
		 ComponentName provider = new ComponentName(this, "com.ZentaRia.widget.MyWidgetProvider");
		 // The explicit component limits the broadcast to this one provider. The id array below
		 // names every widget it has placed, so each of them receives the update for the new
		 // configuration.
		 Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		 intent.setComponent(provider);
			    // Refresh every placed widget of this provider
			    int[] ids = AppWidgetManager.getInstance(this)
			        .getAppWidgetIds(provider);
			    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			    sendBroadcast(intent);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	  // Builds the shared tracker at startup rather than on the first tracked hit.
	  getTracker(this);

	}

}
