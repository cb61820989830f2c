/*
 * Shows the child items stored in one group record's JSON data as a list or a two-column grid.
 * onCreateView must run first, because it sets recyclerView and prefs, which onViewCreated and the
 * background task later use. onViewCreated starts a LoadHistoryTask that parses the data and ties
 * each child to the parent record. The task then posts back to the main thread, which saves and
 * shows the list only while the fragment still has a view.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ZentaRia.Main.AnalyticsApplication;
import com.ZentaRia.gen.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.NoteListAdapter;
import app.HexSerializer;
import app.NoteUtils;
import app.PrefKeys;
import app.json.JsonModelParser;
import app.prefs.AppPreferences;
import app.prefs.ViewOrderKeys;

import app.model.TaskItem;

import app.listener.NavigationListener;

/**
 * Shows the child items of the group record passed under PrefKeys.beanObjKey. The parsed list
 * is kept in prefs under "GroupHistoryDataArray" and removed on home and on destroy.
 */
public class GroupHistoryFragment extends Fragment {

	RecyclerView recyclerView;
	View rootView;

	String itemKey = "";
	TaskItem currentItem;

	SharedPreferences prefs;
	NavigationListener navListener;

	public GroupHistoryFragment() {

	}

	/**
	 * Renumbers positions from 1 and builds a matching ids list, so three items get positions 1,
	 * 2, 3 and ids [1, 2, 3] for the adapter.
	 */
	public void showHistory(ArrayList<TaskItem> items) {
		int Id = 1;
		for (TaskItem item : items) {
			item.setPosition(Id);
			Id++;
		}

		final int size = items.size();

		final List<Integer> ids = new ArrayList<Integer>(size);

		for (int i = 1; i < size + 1; i++) {
			ids.add(i);
		}

		NoteListAdapter groupHistoryAdapter = new NoteListAdapter(
				getActivity(), recyclerView, ids, items);
		recyclerView.setAdapter(groupHistoryAdapter);
		// This linear manager is replaced a few lines below by a staggered grid manager chosen by
		// the stored view mode.
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		String viewMode = AppPreferences.getListView(
				getActivity());

		// Two columns in grid mode, one otherwise
		if (viewMode.equalsIgnoreCase(ViewOrderKeys.gridOrder)) {

			// StaggeredGridLayoutManager takes (spanCount, orientation), where orientation 1 is
			// vertical.
			recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));

		} else {

			recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 1));

		}

	}

	public void clearSavedHistory() {
		// remove the saved history from the shared prefs
		try {
			// If prefs is still null, for example when the view was never created, the resulting
			// exception is caught and printed.
			if (prefs.contains("GroupHistoryDataArray")) {
				SharedPreferences.Editor ed = prefs.edit();
				ed.remove("GroupHistoryDataArray");
				ed.apply();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void saveHistory(ArrayList<TaskItem> historyItems) {
		// save the shared prefs
		SharedPreferences.Editor ed = prefs.edit();
		try {

			// If serialization throws IOException nothing is put, and the following apply() leaves
			// the stored key unchanged.
			ed.putString("GroupHistoryDataArray",
					HexSerializer.serializeToHex(historyItems));

		} catch (IOException e) {
			e.printStackTrace();
		}
		ed.apply();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState) {
		// Generate the required layout from the xml

		rootView = inflater.inflate(R.layout.listviewmain_fragment, container,
                    false);
			navListener = (NavigationListener) getActivity();

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		// getArguments() must return a bundle; the load starts only when it holds the group item
		// under beanObjKey.
		if (bundle.containsKey(PrefKeys.beanObjKey)) {
			
			currentItem = (TaskItem) bundle
					.getSerializable(PrefKeys.beanObjKey);
			// itemKey holds the record's raw data string, which the task parses as a JSON object.
			itemKey = currentItem.getRecord().getData();
			
			NoteUtils
			.showProgressDialog(getActivity(), getActivity()
					.getResources().getString(R.string.pleaseWait));
			
			ExecutorService executor = Executors
					.newSingleThreadExecutor();
			LoadHistoryTask task = new LoadHistoryTask(itemKey);
			executor.execute(task);
			executor.shutdown();

		}

	}

	private class LoadHistoryTask implements Runnable {
		String jsonData;
		ArrayList<TaskItem> items;

		LoadHistoryTask(String jsonData) {
			this.jsonData = jsonData;
		}

		public void run() {

			JSONObject json;
			try {
				json = new JSONObject(jsonData);
				items = JsonModelParser.parseQuickNote(json).getItems();
				if (items == null) {
					items = new ArrayList<TaskItem>();
				}
				for (int i = 0; i < items.size(); i++) {
					TaskItem item = items.get(i);
					// Positions here are 0-based in parse order; showHistory later renumbers them
					// from 1.
					item.setPosition(i);

					if (currentItem != null) {
						// Every child gets the same parent record object, whose server row id is
						// set to "-1", and Note, List or Image children have their own id reset to
						// 0.
						currentItem.getRecord().setServerRowId("-1");
						item.setRecord(currentItem.getRecord());
						
						if (item.getType().equalsIgnoreCase(
								"Note")) {
							item.getNote().setId(0);
						} else if (item.getType().equalsIgnoreCase(
								"List")) {
							item.getList().setId(0);
						} else if (item.getType().equalsIgnoreCase(
								"Image")) {
							item.getImage().setId(0);
						}
					} 

				}

			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse failure the list becomes empty, so the main-thread step still runs,
				// saving and showing an empty list and dismissing the dialog.
				items = new ArrayList<TaskItem>();
			}

			// Sort
			Collections.sort(items, new Comparator<TaskItem>() {
				public int compare(TaskItem o1, TaskItem o2) {
					if (o1.getPosition() == o2.getPosition())
						return 0;
					return o1.getPosition() < o2.getPosition() ? -1 : 1;
				}
			});

			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				public void run() {
					
					// The fragment may be detached or its view destroyed while parsing runs;
					// saving and showing are skipped then, but the dialog is still dismissed.
					if (getFragment().isAdded() && getFragment().getView() != null) {
						getFragment().saveHistory(items);
						getFragment().showHistory(items);
					}

					NoteUtils.dismissProgressDialog();
				}
			});
		}

		private GroupHistoryFragment getFragment() {
			return GroupHistoryFragment.this;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ((item.getItemId()) == (android.R.id.home)) {
			// The saved list is removed before navigating to destination 5; every item is reported
			// as handled.
			clearSavedHistory();
			navListener.navigateTo(5, null);

		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The screen is reported under the name "HistoryFragment".
		AnalyticsApplication.trackScreen(getActivity(), "HistoryFragment");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Also clears the saved list when the fragment is destroyed without the home action.
		clearSavedHistory();

	}

}
