/*
 * A home-screen widget provider. For each widget id it builds a RemoteViews whose list is filled
 * through WidgetService and whose buttons open app screens through PendingIntents, then pushes it
 * with updateAppWidget. onReceive also shows a toast for the custom toast action before normal
 * dispatch.
 */
package com.ZentaRia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ZentaRia.Main.ListActivity;
import com.ZentaRia.Main.MainFragmentActivity;
import com.ZentaRia.Main.MapActivity;
import com.ZentaRia.Main.WidgetGetImageDialogActivity;
import com.ZentaRia.Main.WriteNoteActivity;
import com.ZentaRia.gen.R;

import app.PrefKeys;

public class MyWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Returns null when NoClassDefFoundError is caught; onUpdate then skips that widget.
	 */
	public RemoteViews buildRemoteViews(Context context,
	        AppWidgetManager appWidgetManager, int appWidgetId){
							
		RemoteViews widget = null;
		try {
			widget = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			Intent svcIntent = new Intent(context, WidgetService.class);
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        // Intent equality ignores extras, so putting the intent's own URI in its data makes
	        // each widget id's intent distinct, and each widget gets its own adapter.
	        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));     
	        widget.setRemoteAdapter(R.id.uListLiew, svcIntent);   
	        // empty_view is shown while the adapter has no items.
	        widget.setEmptyView(R.id.uListLiew, R.id.empty_view);
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}       
	    return widget;
	 }
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    final String action = intent.getAction();
                    
        // Matches the action case-insensitively and shows the string extra as a long toast.
        if (action.equalsIgnoreCase("com.ZentaRia.widget.ACTION_TOAST")) {    	
        	final String toas = intent.getExtras().getString("com.ZentaRia.widget.EXTRA_STRING");
	        Toast.makeText(context, toas, Toast.LENGTH_LONG).show();
        }
                  
	 // The superclass dispatches the standard widget broadcasts, such as update, to onUpdate.
	 super.onReceive(context, intent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		Bundle bundle = new Bundle();
		// Tags the list, note and map launches with ADD_MAIN_LIST_TASK; the main and image intents
		// carry no bundle.
		bundle.putString(PrefKeys.taskActionTypeKey, "ADD_MAIN_LIST_TASK");

		/// open list
		Intent flistIntent = new Intent(context, MainFragmentActivity.class);
		// Request codes 1 to 5 keep the five PendingIntents separate. This one is mutable because
		// it also serves as the list item template that each item's fill-in intent completes.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				flistIntent, PendingIntent.FLAG_MUTABLE);
		
		/// open empty list
		Intent intent = new Intent(context, ListActivity.class);
		intent.putExtras(bundle);
		PendingIntent pendingIntentCreateList = PendingIntent.getActivity(context, 2, intent,
				PendingIntent.FLAG_IMMUTABLE);
		
		/// open note
		Intent intentNote = new Intent(context, WriteNoteActivity.class);
		intentNote.putExtras(bundle);
		PendingIntent pendingIntentNote = PendingIntent.getActivity(context, 3, intentNote,
				PendingIntent.FLAG_IMMUTABLE);
		
		Intent intentImage= new Intent(context, WidgetGetImageDialogActivity.class);
		PendingIntent pendingIntentImage = PendingIntent.getActivity(context, 4, intentImage,
				PendingIntent.FLAG_IMMUTABLE);
		
		Intent intentMap= new Intent(context, MapActivity.class);
		intentMap.putExtras(bundle);
		PendingIntent pendingIntentMap = PendingIntent.getActivity(context, 5, intentMap,
				PendingIntent.FLAG_IMMUTABLE);
		
		// The same PendingIntents are shared by every widget id.
		final int N = appWidgetIds.length;
		
		for (int i=0; i<N; i++) {
			int widId = appWidgetIds[i];
			System.out.println("onUpdate");
			
		    RemoteViews widget1 = buildRemoteViews(context, appWidgetManager, widId);
		    
		    if (widget1 != null) {
		    	widget1.setPendingIntentTemplate(R.id.uListLiew, pendingIntent);	// start by click one item list
		    	widget1.setOnClickPendingIntent(R.id.uCreateList, pendingIntentCreateList);
		    	widget1.setOnClickPendingIntent(R.id.uCreateNote, pendingIntentNote);
		    	widget1.setOnClickPendingIntent(R.id.uPicImage, pendingIntentImage);
		    	widget1.setOnClickPendingIntent(R.id.uMap_icon, pendingIntentMap);
		    	// Tapping the top bar opens the same MainFragmentActivity as tapping a list item.
		    	widget1.setOnClickPendingIntent(R.id.uLinerTop, pendingIntent);
		    	
		    	appWidgetManager.updateAppWidget(widId, widget1);
			}
		}
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
