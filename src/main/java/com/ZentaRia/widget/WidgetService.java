/*
 * Supplies the widget list's item views through ListWidgetFactory and asks NoteUtils to refresh
 * all widgets when the device orientation changes.
 */
package com.ZentaRia.widget;

import app.widget.ListWidgetFactory;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.RemoteViewsService;

import app.NoteUtils;

public class WidgetService extends RemoteViewsService {
	
	@Override
	public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
		// Each bound intent, carrying the widget id set by MyWidgetProvider, gets a new factory.
		return (new ListWidgetFactory(this.getApplicationContext(), intent));
	}
	

	private int lastOrientation;

	@Override
	public void onCreate() {
		super.onCreate();
		// Baseline orientation, so configuration changes that keep the orientation trigger no
		// refresh.
		lastOrientation = getResources().getConfiguration().orientation;
	}

	/** 
	 * Refresh the widgets only if the orientation changed
	*/
	@Override
  	public void onConfigurationChanged(Configuration newCfg){
		final int orientation = lastOrientation;
		if (newCfg.orientation != orientation) {			
			lastOrientation = newCfg.orientation;
			NoteUtils.updateWidgets(getApplicationContext());
		}
	}
}
