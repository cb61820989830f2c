/*
 * Lists the stored records as cards, with an empty-state image and text, and adds a collapsible
 * search action that filters the adapter. Each time the screen resumes, onResume reloads the
 * records with mode 0, turns them into TaskItems with buildHistoryItems and rebinds them with
 * displayItems. buildHistoryItems also has side effects while converting: it stores pin codes and
 * recovery emails through NoteUtils. When online, it also asks NoteSyncManager to download images
 * whose status is "2" and whose id is non-zero. The search watcher filters whichever adapter
 * displayItems created last.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ZentaRia.gen.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.TaskListAdapter;
import app.NetworkUtils;
import app.NoteUtils;
import app.PrefKeys;
import app.json.JsonModelParser;
import app.json.NoteSyncManager;
import app.prefs.AppPreferences;
import app.prefs.ViewOrderKeys;

import app.model.ImageItem;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.NoteRecord;
import app.model.TaskItem;

import app.listener.NavigationListener;

public class HistoryFragment extends Fragment {

	TaskListAdapter historyAdapter;

	RecyclerView recyclerView;
	View rootView;
	ImageView emptyImage;
	TextView emptyText;
	/**
	 * Filled by onResume, while loadHistory and refreshHistory write filteredList instead.
	 */
	ArrayList<NoteRecord> historyList = new ArrayList<NoteRecord>();
	ArrayList<NoteRecord> filteredList = new ArrayList<NoteRecord>();

	AutoCompleteTextView searchText;

	SharedPreferences prefs;
	NavigationListener navListener;

	/**
	 * Converts records by their type, compared without regard to case; records of any other type
	 * are left out of the result.
	 */
	public static ArrayList<TaskItem> buildHistoryItems(
			ArrayList<NoteRecord> nList, Context ctx) {

		ArrayList<TaskItem> historyItems = new ArrayList<TaskItem>();

		// A null or empty input gives a new empty list, not null.
		if (nList == null||nList.size()==0) {
			return historyItems;
		}

		for (NoteRecord NoteRecord : nList) {
			// A QuickNote item is always added, even when its data is empty or fails to parse,
			// because the add follows the try block.
			if (NoteRecord.getType().equalsIgnoreCase("QuickNote")) {
				TaskItem nItem = new TaskItem();
				nItem.setRecord(NoteRecord);
				nItem.setType("QuickNote");

				if (NoteRecord.getData() != null
						&& !NoteRecord.getData().equalsIgnoreCase("")) {
					JSONObject json;

					try {
						json = new JSONObject(NoteRecord.getData());

						ArrayList<TaskItem> jsonArray = JsonModelParser
								.parseQuickNote(json).getItems();
						if (jsonArray == null) {
							jsonArray = new ArrayList<TaskItem>();
						}

						// Children are merged into one item by type; if several children share a
						// type, the last one's note, list or image is kept, while the has-flags
						// only record that one was seen.
						for (TaskItem cItem : jsonArray) {
							if (cItem.getType()
									.equalsIgnoreCase("Note")) {
								nItem.setHasNote(Boolean.TRUE);
								// Each non-empty pin code and recovery email is passed to
								// NoteUtils as it is met, so several children cause several calls.
								if (cItem.getNote().getPinCode() != null&&!cItem.getNote().getPinCode().equalsIgnoreCase("")) {
									NoteUtils.savePinCode(ctx, cItem
											.getNote().getPinCode());
								}
								if (cItem.getNote().getRecoveryEmail() != null&&!cItem.getNote().getRecoveryEmail().equalsIgnoreCase("")) {
									NoteUtils.saveOnItemSelect(ctx, cItem
											.getNote().getRecoveryEmail());
								}
								nItem.setNote(cItem.getNote());
							} else if (cItem.getType()
									.equalsIgnoreCase("List")) {
								nItem.setHasList(Boolean.TRUE);
								if (cItem.getList().getPinCode() != null&&!cItem.getList().getPinCode().equalsIgnoreCase("")) {
									NoteUtils.savePinCode(ctx, cItem
											.getList().getPinCode());
								}
								if (cItem.getList().getRecoveryEmail() != null&&!cItem.getList().getRecoveryEmail().equalsIgnoreCase("")) {
									NoteUtils.saveOnItemSelect(ctx, cItem
											.getList().getRecoveryEmail());
								}
								nItem.setList(cItem.getList());
							} else if (cItem.getType()
									.equalsIgnoreCase("Image")) {
								nItem.setHasImage(Boolean.TRUE);
								if (cItem.getImage().getPinCode() != null&&!cItem.getImage().getPinCode().equalsIgnoreCase("")) {
									NoteUtils.savePinCode(ctx, cItem
											.getImage().getPinCode());
								}
								if (cItem.getImage().getRecoveryEmail() != null&&!cItem.getImage().getRecoveryEmail().equalsIgnoreCase("")) {
									NoteUtils.saveOnItemSelect(ctx, cItem
											.getImage().getRecoveryEmail());
								}
								nItem.setImage(cItem.getImage());

								String netCon = NetworkUtils.getConnectionMessage(ctx);

								// Sync the image now when online and it is in state "2" with an id
								if (!netCon.equalsIgnoreCase("NoInternet")) {

									if (cItem
											.getImage().getStatus().equalsIgnoreCase(
													"2")
											&& cItem.getImage().getId() != 0) {

										String accessToken = "";
										SharedPreferences prefs = ctx
												.getSharedPreferences("pref", Context.MODE_PRIVATE);

										// The authorization value is the token type, "bearer" by
										// default, then a space, then the access token, for
										// example "bearer abc".
										accessToken = prefs.getString(
												PrefKeys.tokenTypeKey,
												"bearer")
												+ " "
												+ prefs.getString(
														PrefKeys.accessTokenKey,
														"");

										new NoteSyncManager(ctx)
												.downloadPending(
														accessToken,
														NoteRecord);
									}
								}

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} 
				historyItems.add(nItem);
			} else if (NoteRecord.getType().equalsIgnoreCase(
					"Note")) {
				TaskItem nItem;
				JSONArray jsonArray;
				JSONObject json;

				try {

					nItem = new TaskItem();
					nItem.setRecord(NoteRecord);
					nItem.setType("Note");

					// Empty data still adds a Note item with no note, but a parse failure or a
					// missing "Note" array throws inside the try and drops the record.
					if (NoteRecord.getData() != null
							&& !NoteRecord.getData().equalsIgnoreCase("")) {

						json = new JSONObject(NoteRecord.getData());

						jsonArray = json.getJSONArray("Note");

						if (jsonArray != null && jsonArray.length() > 0) {
							for (int j = 0; j < jsonArray.length(); j++) {
								// Only the last element of the "Note" array stays on the item.
								nItem.setNote(JsonModelParser
										.parseNote(jsonArray.getJSONObject(j)));
							}
						}

					} 
					
					historyItems.add(nItem);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (NoteRecord.getType().equalsIgnoreCase(
					"List")) {
				TaskItem nItem;
				JSONArray jsonArray;
				JSONObject json;

				try {

					nItem = new TaskItem();
					nItem.setRecord(NoteRecord);
					nItem.setType("List");

					// Null data is parsed as "", which throws JSONException, so the record is
					// dropped.
					json = new JSONObject(NoteRecord.getData() == null ? "" : NoteRecord.getData());

					jsonArray = json.getJSONArray("List");

					if (jsonArray != null && jsonArray.length() > 0) {
						for (int j = 0; j < jsonArray.length(); j++) {
							ListItem cItem = JsonModelParser
									.parseList(jsonArray.getJSONObject(j));
							ArrayList<ListEntry> entryList = cItem
									.getEntries();
							// Entries are reordered: status "1" first, then status "0", each in
							// original order, and other statuses are left out. For example,
							// statuses 0, 1, 2, 1 give the entries at indexes 1 and 3, then 0.
							ArrayList<ListEntry> arr = new ArrayList<ListEntry>();

							// Entries with status "1" first, then those with "0"
							if(entryList!=null){
							for (int k = 0; k < entryList.size(); k++) {
								if (entryList.get(k).getStatus()
										.equalsIgnoreCase("1")) {
									arr.add(entryList.get(k));
								}
							}

							for (int k = 0; k < entryList.size(); k++) {
								if (entryList.get(k).getStatus()
										.equalsIgnoreCase("0")) {
									arr.add(entryList.get(k));
								}
							}
							}

							// A list whose entries are null ends up with an empty entry list.
							cItem.setEntries(arr);

							nItem.setList(cItem);

						}
						
						// The item is added only when the "List" array has at least one element.
						historyItems.add(nItem);
					} 

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			else if (NoteRecord.getType().equalsIgnoreCase(
					"Image")) {
				TaskItem nItem;
				JSONArray jsonArray;
				JSONObject json;

				try {

					nItem = new TaskItem();
					nItem.setRecord(NoteRecord);
					nItem.setType("Image");

					// As with lists, null data or a missing "Image" array throws and drops the
					// record.
					json = new JSONObject(NoteRecord.getData() == null ? "" : NoteRecord.getData());

					jsonArray = json.getJSONArray("Image");

					if (jsonArray != null && jsonArray.length() > 0) {
						for (int j = 0; j < jsonArray.length(); j++) {
							ImageItem cItem = JsonModelParser
									.parseImage(jsonArray.getJSONObject(j));

							nItem.setImage(cItem);

							// The nItem is added once, after all array elements are parsed.

							String netCon = NetworkUtils.getConnectionMessage(ctx);

							// Sync the image now when online and it is in state "2" with an id
							if (!netCon.equalsIgnoreCase("NoInternet")) {

								if (cItem.getStatus().equalsIgnoreCase("2")
										&& cItem.getId() != 0) {

									String accessToken = "";
									SharedPreferences prefs = ctx
											.getSharedPreferences("pref", Context.MODE_PRIVATE);

									accessToken = prefs.getString(PrefKeys.tokenTypeKey,
											"bearer")
											+ " "
											+ prefs.getString(PrefKeys.accessTokenKey, "");

									new NoteSyncManager(ctx)
											.downloadPending(accessToken,
													NoteRecord);
								}
							}

						}

						historyItems.add(nItem);
					} 

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			else if (NoteRecord.getType().equalsIgnoreCase(
					"Map")) {
				TaskItem nItem;
				JSONArray jsonArray;
				JSONObject json;

				try {

					nItem = new TaskItem();
					nItem.setRecord(NoteRecord);
					nItem.setType("Map");

					json = new JSONObject(NoteRecord.getData() == null ? "" : NoteRecord.getData());

					jsonArray = json.getJSONArray("Map");

					if (jsonArray != null && jsonArray.length() > 0) {
						for (int j = 0; j < jsonArray.length(); j++) {
							// Each element overwrites the map, so the last one is kept.
							nItem.setMap(JsonModelParser
									.parseMap(jsonArray.getJSONObject(j)));
						}

						// As with images, the nItem is added once, after the loop.
						historyItems.add(nItem);
					} 

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		return historyItems;
	}

	public void displayItems(ArrayList<TaskItem> notesList)

	{
		// The empty-state views are shown only for an empty list.
		if (notesList.size() > 0) {

			recyclerView.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);

		} else {

			emptyImage.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);

		}

		// Positions are renumbered from 1 and ids 1..n are built to match, so four items get ids
		// [1, 2, 3, 4].
		int Id = 1;
		for (TaskItem item : notesList) {
			item.setPosition(Id);
			Id++;
		}

		final int size = notesList.size();

		final List<Integer> ids = new ArrayList<Integer>(size);

		for (int i = 1; i < size + 1; i++) {
			ids.add(i);
		}

		// A new adapter replaces the old one each time, and the search watcher uses this latest
		// one.
		historyAdapter = new TaskListAdapter(getActivity(),
				recyclerView, ids, notesList, false);
		recyclerView.setAdapter(historyAdapter);
		// Replaced below by a staggered grid manager whose span count, 2 or 1, follows the stored
		// view mode.
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		String viewMode = AppPreferences.getListView(
				getActivity());

		// Two columns in grid mode, one otherwise
		if (viewMode.equalsIgnoreCase(ViewOrderKeys.gridOrder)) {

			recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));

		} else {

			recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 1));

		}

	}

	/**
	 * Same body as refreshHistory; mode is passed straight to NoteUtils.loadItemsForGroup.
	 */
	public void loadHistory(final Activity ctx, int mode) {
		filteredList = NoteUtils.loadItemsForGroup(ctx,
				mode);

		ArrayList<TaskItem> historyItems = buildHistoryItems(
				filteredList, getActivity());
		displayItems(historyItems);

	}

	/**
	 * Replaces filteredList with the records for the given mode, then rebuilds the list; ctx is
	 * used for loading and getActivity() for building.
	 */
	public void refreshHistory(final Activity ctx, int mode) {
		filteredList = NoteUtils.loadItemsForGroup(ctx,
				mode);

		ArrayList<TaskItem> historyItems = buildHistoryItems(
				filteredList, getActivity());
		displayItems(historyItems);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The search field comes from its own inflated layout and is set as the menu item's
		// collapsible action view.
		View newView = vi.inflate(R.layout.collapsible_edittext, null);
		newView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		searchText = (AutoCompleteTextView) newView
				.findViewById(R.id.uSearchEText);

		MenuItem item = menu.add("Search");
		item.setIcon(R.drawable.search_icon);
		item.setActionView(searchText);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionCollapse(MenuItem arg0) {

				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Collapsing hides the keyboard, then reloads with mode 0 to bring back the
				// unfiltered list.
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				loadHistory(getActivity(), 0);
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem arg0) {

				Handler handler = new Handler();
				// Posted so the focus and keyboard request runs after the expand callback returns;
				// the plain Handler uses the main thread's looper, since menu callbacks run there.
				handler.post(new Runnable() {

					@Override
					public void run() {

						searchText.requestFocus();

						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInputFromWindow(
								searchText.getApplicationWindowToken(),
								InputMethodManager.SHOW_FORCED, 0);

						// Clearing the text also fires afterTextChanged, which filters with "".
						searchText.setText("");
					}
				});
				return true;
			}
		});

		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Relies on historyAdapter having been set by displayItems; each edit filters with
				// the full current text.
				historyAdapter.getFilter().filter(s.toString());

			}
		});

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Generate the required layout from the xml
		rootView = inflater.inflate(R.layout.history_fragments, container,
				false);
		// The host activity must implement NavigationListener, or this cast throws
		// ClassCastException.
		navListener = (NavigationListener) getActivity();

		prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		emptyImage = (ImageView) rootView
				.findViewById(R.id.uEmptyHistoryImgview);
		emptyText = (TextView) rootView.findViewById(R.id.uEmptyHistorytextview);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ((item.getItemId()) == (android.R.id.home)) {

			// The home action navigates to destination 1; every item is reported as handled.
			navListener.navigateTo(1, null);

		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, so changes made on other screens show up when the user returns.
		historyList = NoteUtils.loadItemsForGroup(getActivity(), 0);

		ArrayList<TaskItem> historyItems = buildHistoryItems(historyList,
				getActivity());
		displayItems(historyItems);

	}

}
