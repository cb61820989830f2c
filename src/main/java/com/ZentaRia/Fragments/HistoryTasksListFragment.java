/*
 * Shows the blocks inside one saved group as cards in a TaskAdapter; the group arrives in the
 * fragment arguments under PrefKeys.ITEM_DATA. onViewCreated starts LoadHistoryTask, which shows a
 * progress dialog and parses and sorts the group JSON off the main thread. The task then saves the
 * blocks to preferences and displays them through showItems on the main thread. The saved copy
 * under "GroupHistoryDataArray" lasts only as long as this screen, because the home button and
 * onDestroy both remove it.
 */
package com.ZentaRia.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.core.adapter.TaskAdapter;
import app.core.callback.NavigationCallback;
import app.core.data.JsonParser;
import app.core.model.DisplayItem;

import com.ZentaRia.Main.AnalyticsApplication;
import com.ZentaRia.gen.R;
import com.ZentaRia.utils.AppUtils;
import com.ZentaRia.utils.GroupStorage;
import com.ZentaRia.utils.PrefKeys;
import com.ZentaRia.utils.settings.DeviceUtils;
import com.ZentaRia.utils.settings.ThemeConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTasksListFragment extends Fragment {

	RecyclerView 									recyclerView;
	SharedPreferences 								prefs;
	View 											rootView;
	NavigationCallback 								navigationCallback;
	DisplayItem 									itemToView;
	/**
	 * The background task reads the group JSON from this field rather than from its execute
	 * parameters, so both launch paths in onViewCreated load the same data.
	 */
	String 											historyJson="";
	AsyncTask<String, Void, String> 				loadTask;

/**
Inits the UI elements and values
**/	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.listviewmain_fragment, container, false);
		navigationCallback=(NavigationCallback)getActivity();

		recyclerView= (RecyclerView) rootView.findViewById(R.id.recycler_view);
		prefs=getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

		return rootView;
	}

	/**
	Creates the recyclerview, inflates the contents based on layout type...
	**/
	public void showItems(ArrayList<DisplayItem> historyItems){
		// Renumbers from 1, overwriting the 0-based positions the task assigned; three blocks
		// become 1, 2, 3 and the adapter gets [1, 2, 3].
		int k = 1;
		for(DisplayItem item:historyItems){
			item.setPosition(k);		
       		k++;
		}
        int size = historyItems.size();
        List<Integer> list = new ArrayList<Integer>(size);
        for (int i = 1; i < size+1; i++) {
            list.add(i);
        }

		TaskAdapter adapter=new TaskAdapter(getActivity(),recyclerView,list,historyItems);
		recyclerView.setAdapter(adapter);

		// use a linear layout manager since the cards are vertically scrollable
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// add a fading effect when CardItems are removed/added to/from the adapter
		recyclerView.setItemAnimator(new DefaultItemAnimator());

        //Select the column count from the layout setting
		StaggeredGridLayoutManager layoutManager;
		// Replaces the LinearLayoutManager set above: two columns for the GRID setting, one
		// otherwise.
		if(DeviceUtils.getLayoutType(getActivity()).equalsIgnoreCase(ThemeConfig.GRID)){
			layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		}else{
			layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		}
		
		recyclerView.setLayoutManager(layoutManager);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(loadTask!=null){
			// cancel(false) does not interrupt a running doInBackground, but onCancelled then runs
			// instead of onPostExecute, so the dialog is hidden and nothing is saved after the
			// clear below.
			loadTask.cancel(false);
		}
		clearSavedHistory();
	}
	/**
    Save the history items from the arraylist
     **/
	public void saveHistory(ArrayList<DisplayItem> rawItems){
		SharedPreferences.Editor editor=prefs.edit();
		try {
			// If serialization throws, the editor is still applied and any earlier value under the
			// key is left untouched; apply writes asynchronously.
			editor.putString("GroupHistoryDataArray",GroupStorage.serialize(rawItems));
		} catch (IOException ePref) {

			ePref.printStackTrace();
		}
		editor.apply();
	}
	/**
    Deletes the saved history items from shared preferences
     **/
	public void clearSavedHistory(){

	 try{
	     // The key is removed only if present; any failure is printed and otherwise ignored.
	     if(prefs.contains("GroupHistoryDataArray")) {
	         SharedPreferences.Editor editor = prefs.edit();
		     editor.remove("GroupHistoryDataArray");
		     editor.apply();
	      }
	 }catch(Exception ePref){

		 ePref.printStackTrace();
	}
	 
}
	/**
    Initializes the options menu
     **/
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setHasOptionsMenu(true); 
	}

	/**
	Back button action overridden
	**/

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// The saved copy is cleared before leaving for navigation target 5.
			clearSavedHistory();
			navigationCallback.navigate(5,null);
		break;
		}

		return true;
	}

	/**
	Loads history items asynchronously and loads on the recycler
	**/
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Arguments must be set; without ITEM_DATA no task starts and the list stays empty.
		if(getArguments().containsKey(PrefKeys.ITEM_DATA)){
			itemToView=(DisplayItem)getArguments().getSerializable(PrefKeys.ITEM_DATA);
			historyJson=itemToView.getBackupItem().getData();
			AsyncTask<String, Void, String> task=loadTask=new LoadHistoryTask();
			// From Honeycomb on, the thread pool executor lets this task run in parallel with
			// other AsyncTasks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else {
				task.execute(historyJson);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		AnalyticsApplication.trackScreen(getActivity(), "HistoryFragment");

	}

	private class LoadHistoryTask extends AsyncTask<String, Void, String>{
		ArrayList<DisplayItem> historyItems;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog shown here is hidden in onPostExecute or onCancelled, whichever runs.
			AppUtils.showProgressDialog(getActivity(),getActivity().getResources().getString(R.string.pleaseWait));
		}
		@Override
		protected String doInBackground(String... historyStr){
			try {
				DisplayItem  rawItem=JsonParser.parseGroup(new JSONObject(historyJson));
				historyItems=rawItem.getItems();

				for(int k=0;historyItems!=null && k<historyItems.size();k++){
					DisplayItem item=historyItems.get(k);
					// These 0-based positions are replaced when showItems renumbers the list.
					item.setPosition(k);
					if(itemToView!=null){
						// Every block gets the same parent backup item with status "-1"; Note,
						// List and Image blocks are reset to state 0 and other types keep theirs.
						itemToView.getBackupItem().setStatus("-1");
						item.setBackupItem((itemToView.getBackupItem()));

						if(item.getType().equalsIgnoreCase("Note")){
							item.getNote().setState(0);
						}else if(item.getType().equalsIgnoreCase("List")){
							item.getList().setState(0);
						}else if(item.getType().equalsIgnoreCase("Image")){
							item.getImage().setState(0);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A parse failure or missing item list ends in an empty list, so onPostExecute always
			// has a list to save and show.
			if(historyItems==null){
				historyItems=new ArrayList<DisplayItem>();
			}

			// Sorting happens here, before saving, so the stored order matches the shown order.
			Collections.sort(historyItems, new DateComparator(this));

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result){
			saveHistory(historyItems);
			showItems(historyItems);
			AppUtils.hideProgressDialog();
        }

		@Override
		protected void onCancelled(){
			AppUtils.hideProgressDialog();
		}
	}
		

}
