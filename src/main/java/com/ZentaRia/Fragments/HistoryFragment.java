/*
 * Shows the stored backups as a scrollable list or two-column grid of cards, with a search field
 * in the action bar. Backups are fetched through AppUtils.getBackups and turned into DisplayItem
 * cards by the static buildDisplayItems. The cards are then handed to showItems, which builds a
 * fresh HistoryAdapter and layout manager on every call. onResume repeats this whole path with
 * type 0 each time the screen returns, and loadHistory and reloadHistory do the same for a
 * caller-chosen type. Building the cards also schedules reminders and alarms and may start image
 * uploads.
 */
package com.ZentaRia.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.adapter.HistoryAdapter;
import app.core.callback.NavigationCallback;
import app.core.data.ImageUploader;
import app.core.data.JsonParser;
import app.core.model.BackupItem;
import app.core.model.DisplayItem;
import app.core.model.ImageBlock;
import app.core.model.ListBlock;
import app.core.model.ListEntry;
import app.core.model.MapBlock;
import app.core.model.NoteBlock;

import com.ZentaRia.gen.R;
import com.ZentaRia.utils.AppUtils;
import com.ZentaRia.utils.NetworkUtils2;
import com.ZentaRia.utils.PrefKeys;
import com.ZentaRia.utils.settings.DeviceUtils;
import com.ZentaRia.utils.settings.ThemeConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {
	/**
	 * Filled by onResume, while loadHistory and reloadHistory write to loadedItems instead; the
	 * two lists are never merged.
	 */
	ArrayList<BackupItem> 							historyItems=new ArrayList<BackupItem>();
	ArrayList<BackupItem>							loadedItems = new ArrayList<BackupItem>();
	HistoryAdapter 									adapter;
	View 											rootView;
	RecyclerView 									recyclerView;
	ImageView		 								emptyImageView;
	TextView										emptyTextView;
	SharedPreferences 								prefs;
	AutoCompleteTextView 							searchEditText;
	NavigationCallback 								navigationCallback;

	/**
    Initialize required values and UI elements
     **/
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.history_fragments, container, false);
		// The host activity must implement NavigationCallback or this cast fails when the view is
		// created; the home button later routes through it.
		navigationCallback= (NavigationCallback) getActivity();
		prefs=getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);

		recyclerView= (RecyclerView) rootView.findViewById(R.id.recycler_view);
		emptyImageView=(ImageView)rootView.findViewById(R.id.uEmptyHistoryImgview);
		emptyTextView=(TextView)rootView.findViewById(R.id.uEmptyHistorytextview);
		return rootView;
}
	/**
    Converts the backed up items into display items
     **/
	public static ArrayList<DisplayItem> buildDisplayItems(ArrayList<BackupItem> rawItems,Context appContext){
		// Cards come out in the same order as rawItems. A null or empty input, or a backup whose
		// type is none of QuickNote, Note, List, Image or Map, adds nothing, so the result is
		// never null.
		final ArrayList<DisplayItem> displayItems=new ArrayList<DisplayItem>();

		if (rawItems!=null) {
			if (rawItems.size()!=0){
				for(BackupItem backupItem:rawItems){

					//QuickNote Case
					if(backupItem.getType().equalsIgnoreCase("QuickNote")){
						// A QuickNote holds a whole group of blocks folded into this one card. Its
						// note, list and image slots each keep the last child of that type, so two
						// Note children leave only the second in the note slot.
						DisplayItem item=new DisplayItem();
						item.setBackupItem(backupItem);
						item.setType("QuickNote");

						if(backupItem.getData()!=null && !backupItem.getData().equalsIgnoreCase("")){
							try {
								// Each child with a non-empty reminder or alarm string is
								// scheduled through AppUtils as it is read, so every call of this
								// method schedules them again.
								DisplayItem displayItem = JsonParser.parseGroup(new JSONObject(backupItem.getData()));
								ArrayList<DisplayItem> dispItems=displayItem.getItems();
								for (DisplayItem displayItem1 : dispItems) {
									if (displayItem1.getType().equalsIgnoreCase("Note")) {
										item.setHasNote(true);

										if(displayItem1.getNote().getReminder()!=null && !displayItem1.getNote().getReminder().equalsIgnoreCase("")){
											AppUtils.setReminder(appContext,displayItem1.getNote().getReminder());
										}


										if(displayItem1.getNote().getAlarm()!=null && !displayItem1.getNote().getAlarm().equalsIgnoreCase("")){
											AppUtils.setAlarm(appContext,displayItem1.getNote().getAlarm());
										}


										item.setNote(displayItem1.getNote());
									} else if (displayItem1.getType().equalsIgnoreCase("List")) {
										item.setHasList(true);

										if(displayItem1.getList().getReminder()!=null && !displayItem1.getList().getReminder().equalsIgnoreCase("")){
											AppUtils.setReminder(appContext,displayItem1.getList().getReminder());
										}


										if(displayItem1.getList().getAlarm()!=null && !displayItem1.getList().getAlarm().equalsIgnoreCase("")){
											AppUtils.setAlarm(appContext,displayItem1.getList().getAlarm());
										}

										item.setList(displayItem1.getList());


									} else if (displayItem1.getType().equalsIgnoreCase("Image")) {
										item.setHasImage(true);
										if(displayItem1.getImage().getReminder()!=null && !displayItem1.getImage().getReminder().equalsIgnoreCase("")){
											AppUtils.setReminder(appContext,displayItem1.getImage().getReminder());
										}


										if(displayItem1.getImage().getAlarm()!=null && !displayItem1.getImage().getAlarm().equalsIgnoreCase("")){
											AppUtils.setAlarm(appContext,displayItem1.getImage().getAlarm());
										}


										item.setImage(displayItem1.getImage());

										// An upload is tried only when some connection exists and
										// the image reports upload status "2" with a non-zero
										// server id; the whole backup item, not just the image, is
										// passed to the uploader.
										if(!NetworkUtils2.getConnectionType(appContext).equalsIgnoreCase("NoInternet")){
											if(displayItem1.getImage().getUploadStatus().equalsIgnoreCase("2") && displayItem1.getImage().getServerId()!=0){

												SharedPreferences appPrefs=appContext.getSharedPreferences("pref",Context.MODE_PRIVATE);
												String tokenType=appPrefs.getString(PrefKeys.TOKEN_TYPE,"bearer");
												String accessToken=appPrefs.getString(PrefKeys.ACCESS_TOKEN,"");
												// The header is the stored token type (default
												// "bearer"), a space, then the stored access token,
												// so type "bearer" and token T give "bearer T".
												String authHeader=tokenType+" "+accessToken;

												ImageUploader uploader=new ImageUploader(appContext);
												uploader.upload(authHeader,backupItem);
											}
										}
									}
								}
							} catch (JSONException eJson) {

								// A parse error stops reading further children, but the card is
								// still added below with whatever was set before the failure.
								eJson.printStackTrace();
							}
						}
						displayItems.add(item);


					}else{
						//Normal lists,notes and images
						if(backupItem.getType().equalsIgnoreCase("Note")){
							// A Note card is kept even when its data is null or empty, just with
							// no note set; only a JSON error drops it.
							try {
								DisplayItem item=new DisplayItem();
								item.setBackupItem(backupItem);
								item.setType("Note");
								if(backupItem.getData()!=null && !backupItem.getData().equalsIgnoreCase("")){

									JSONArray jsonObjArray=new JSONObject(backupItem.getData()).getJSONArray("Note");
									if (jsonObjArray!=null && jsonObjArray.length()>0) {

										for (int j = 0; j < jsonObjArray.length(); j++) {
											// Every entry of the "Note" array is parsed, but each
											// overwrites the last, so the card shows the final
											// one.
											NoteBlock note= JsonParser.parseNote(jsonObjArray.getJSONObject(j));
											item.setNote(note);
										}
									}
								}
								displayItems.add(item);
							} catch (JSONException eInfo) {

								eInfo.printStackTrace();
							}
						}else if(backupItem.getType().equalsIgnoreCase("List")){
							try {
								DisplayItem item=new DisplayItem();
								item.setBackupItem(backupItem);
								item.setType("List");

								// The card is added only when the "List" array has at least one
								// element; a JSON error or a missing "List" key drops this backup.
								JSONObject objInfo=new JSONObject(backupItem.getData());
								JSONArray jsonObjArray=objInfo.getJSONArray("List");
								ListBlock list;
								if (jsonObjArray!=null && jsonObjArray.length()>0) {

									for (int j = 0; j < jsonObjArray.length(); j++) {

										list = JsonParser.parseList(jsonObjArray.getJSONObject(j));
                                        ArrayList<ListEntry> listEntries=new ArrayList<ListEntry> ();

                                        // Entries marked "1" come first, then those marked "0"
                                        if(list.getEntries()!=null){
                                            // Each group keeps its original order, so flags
                                            // 0,1,0,1 on entries e1 to e4 give e2, e4, e1, e3.
                                            // Entries whose flag is neither "1" nor "0" are not
                                            // carried into the rebuilt list.
                                            ArrayList<ListEntry> entriesL=list.getEntries();
                                            for(int k=0;k<entriesL.size();k++){
                                                if(entriesL.get(k).getChecked().equalsIgnoreCase("1")){
                                                    listEntries.add(entriesL.get(k));
                                                }
                                            }
                                            for(int k=0;k<entriesL.size();k++){
                                                if(entriesL.get(k).getChecked().equalsIgnoreCase("0")){
                                                    listEntries.add(entriesL.get(k));
                                                }
                                            }
                                        }

										// As with notes, each parsed list replaces the previous
										// one on the card.
										list.setEntries(listEntries);
										item.setList(list);
									}
									displayItems.add(item);
								}
							} catch (JSONException lInfo) {
								lInfo.printStackTrace();
							}
						}else{
							if(backupItem.getType().equalsIgnoreCase("Image")){
								try {
									DisplayItem item=new DisplayItem();
									item.setBackupItem(backupItem);
									item.setType("Image");
									ImageBlock imageInfo;

									// The card is added once, and only when the "Image" array is
									// non-empty; it keeps the last image parsed. Each image goes
									// through the same connection and upload-status check as in
									// the QuickNote case.
									JSONArray jsonObjArray=new JSONObject(backupItem.getData()).getJSONArray("Image");
									if (jsonObjArray!=null && jsonObjArray.length()>0) {

										for (int j = 0; j < jsonObjArray.length(); j++) {
											JSONObject imageJson = jsonObjArray.getJSONObject(j);

											imageInfo= JsonParser.parseImage(imageJson);
											item.setImage(imageInfo);

											if (!NetworkUtils2.getConnectionType(appContext).equalsIgnoreCase("NoInternet")) {
												if(imageInfo.getUploadStatus().equalsIgnoreCase("2") && imageInfo.getServerId()!=0){

													SharedPreferences appPrefs=appContext.getSharedPreferences("pref",Context.MODE_PRIVATE);
													String tokenType=appPrefs.getString(PrefKeys.TOKEN_TYPE,"bearer");
													String accessToken=appPrefs.getString(PrefKeys.ACCESS_TOKEN,"");
													String authHeader=tokenType+" "+accessToken;

													ImageUploader uploader=new ImageUploader(appContext);
													uploader.upload(authHeader,backupItem);
												}
											}
										}
										// The item is added once, after all images are parsed.
										displayItems.add(item);
									}
								} catch (JSONException imgInfoExc) {
									imgInfoExc.printStackTrace();
								}
							}else if(backupItem.getType().equalsIgnoreCase("Map")){
								try {
									DisplayItem item=new DisplayItem();
									item.setBackupItem(backupItem);
									item.setType("Map");
									MapBlock mapInfo;

									// Map blocks get no reminder, alarm or upload handling; the
									// last parsed map is kept.
									JSONArray jsonObjArray=new JSONObject(backupItem.getData()).getJSONArray("Map");
									if (jsonObjArray!=null && jsonObjArray.length()>0) {

										for (int j = 0; j < jsonObjArray.length(); j++) {
											JSONObject mapJson = jsonObjArray.getJSONObject(j);
											mapInfo= JsonParser.parseMap(mapJson);
											item.setMap(mapInfo);
										}
										// As with Image, the item is added once, after the loop.
										displayItems.add(item);
									}
								} catch (JSONException eMapJson) {
									eMapJson.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		return displayItems;
	}
	
	 /**
    Reloads all the back items in the arraylist
     **/
	public void loadHistory(Activity appContext,int type){
		// Must run after onCreateView, since showItems uses the views found there; backups are
		// read with the given activity but cards are built with getActivity().
		loadedItems=AppUtils.getBackups(appContext,type);

		showItems(buildDisplayItems(loadedItems,getActivity()));
	}
	/**
    Creates the recyclerview and inflates with contents according to layout types...
     **/
	public void showItems(ArrayList<DisplayItem> historyItems){
		// When there are no cards, the placeholder image and text are shown and the recycler's own
		// visibility is left as it was.
		if(historyItems.size()>0){
			recyclerView.setVisibility(View.VISIBLE);
			emptyImageView.setVisibility(View.GONE);
			emptyTextView.setVisibility(View.GONE);
		}else{
			emptyImageView.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.VISIBLE);
		}

		// Positions are 1-based and the adapter also gets the ids 1 to size, so three cards get
		// positions 1, 2, 3 and the list [1, 2, 3].
		int j = 1;
		for(DisplayItem item:historyItems){
			item.setPosition(j);
       		j++;
		}
        int size = historyItems.size();
        List<Integer> list = new ArrayList<>(size);
        for (int i = 1; i < size+1; i++) {
            list.add(i);
        }

		// A new adapter is built on each call, so anything held by the previous one is dropped.
		adapter=new HistoryAdapter(getActivity(),recyclerView,list,historyItems,false);
		recyclerView.setAdapter(adapter);

		// use a linear layout manager since the cards are vertically scrollable
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// add a fading effect when CardItems are removed/added to/from the adapter
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		//Select the column count from the layout setting
		StaggeredGridLayoutManager layoutManager;
		// This manager replaces the LinearLayoutManager set above, so it decides the layout: 2
		// columns for the GRID setting, 1 otherwise.
		if(DeviceUtils.getLayoutType(getActivity()).equalsIgnoreCase(ThemeConfig.GRID)){
			layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
		}else{
			layoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
		}

		recyclerView.setLayoutManager(layoutManager);
	}
/**
    Reloads all the back items in the arraylist
     **/
	public void reloadHistory(Activity appContext,int type){
		// Same body as loadHistory; either refreshes the cards for the given backup type.
		loadedItems=AppUtils.getBackups(appContext,type);

		showItems(buildDisplayItems(loadedItems,getActivity()));
	}
	/**
    Initializes options menu
     **/
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// Without this, onCreateOptionsMenu below is not called for this fragment.
		setHasOptionsMenu(true); 
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        /**
         Include the search menu item
         **/
        LayoutInflater  mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The search field comes from a separately inflated layout and becomes the action view of
		// a menu item added at runtime. With SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW the item starts
		// as an icon and expands into the field.
		View view = mInflater.inflate(R.layout.collapsible_edittext, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		searchEditText=(AutoCompleteTextView)view.findViewById(R.id.uSearchEText);

		MenuItem searchItem=menu.add("Search").setIcon(R.drawable.search_icon);
		searchItem.setActionView(searchEditText);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		// Both helpers receive this fragment itself; searchEditText is assigned above before the
		// watcher is attached.
		searchItem.setOnActionExpandListener(new SearchExpandListener(this));

		searchEditText.addTextChangedListener(new SearchTextWatcher(this));
	}
	
	/**
    Back button action overridden
     **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        case android.R.id.home:
        	// Home goes to navigation target 1 through the host activity.
        	navigationCallback.navigate(1,null);
           break;
		    }
		// True is returned for every item, marking each selection as handled here.
		return true;
	}
	/**
    Check all the backed up items and reloads the arraylist
     **/
	@Override
	public void onResume() {
		super.onResume();
		//load all saved history items
		historyItems=AppUtils.getBackups(getActivity(),0);
		showItems(buildDisplayItems(historyItems,getActivity()));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
