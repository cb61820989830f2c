/*
 * Drives the main task list screen: it loads stored records for group 1, turns each record's JSON
 * payload into a TaskItem with convertToItems, and hands the result to showItems. showItems builds
 * a MainListAdapter and sets the empty state, toolbar items and column layout. onResume starts a
 * ListLoader on a worker thread, which first rewrites records through applyPinToRecords, then
 * converts them and posts the display back to the main thread. Text typed or spoken into the
 * quick-entry field becomes a Note record through createNote, while the floating buttons and list
 * taps open editors or ask the host to navigate. Toolbar actions cover search, multi-select
 * deletion through updateItemState, sync, and switching between one and two columns, with
 * displayedItems, columnMode and checkedItems shared among these paths.
 */
package app.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ZentaRia.Main.AnalyticsApplication;
import com.ZentaRia.Main.ListActivity;
import com.ZentaRia.Main.MapActivity;
import com.ZentaRia.Main.PreviewImageActivity;
import com.ZentaRia.Main.WriteNoteActivity;
import com.ZentaRia.gen.R;
import com.ZentaRia.utils.ActionEditText;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.AppConstants;
import app.AppConfig;
import app.LoginManager;
import app.NetworkUtils;
import app.NoteUtils;
import app.PrefKeys;
import app.adapter.MainListAdapter;
import app.db.MasterDao;
import app.json.JsonModelParser;
import app.json.JsonSerializer;
import app.json.NoteSyncManager;
import app.listener.NavigationListener;
import app.model.ImageItem;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.MapItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;
import app.prefs.AppPreferences;
import app.prefs.ViewOrderKeys;

/**
 * Listens for clicks on the quick-entry buttons and floating action buttons, and for AbsListView
 * scrolling. The activity it attaches to must implement NavigationListener, because onCreateView
 * casts it on the first view creation.
 */
public class MainListFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    View rootView=null;
    TextView emptyText,emptyDescription,emptyGridText;
    FloatingActionsMenu fabMenu;
    FloatingActionButton mapFab, listFab, cameraFab, noteFab,groupTaskFab;
    ImageView emptyImage,speechButton,doneButton;
    AutoCompleteTextView searchText;
    ActionEditText titleInput;
    public MenuItem searchMenuItem=null;
    NavigationListener host;
    /**
     * Items most recently converted for display. reloadList, refreshList, createNote and
     * ListLoader rebuild it, and onCreateOptionsMenu reads it to decide whether the column and
     * delete icons appear.
     */
    ArrayList<TaskItem> displayedItems;
    /**
     * Scratch list that applyPinToRecords reuses for each QuickNote record it rewrites. Afterwards
     * it still holds the last such record's sub-items.
     */
    ArrayList<TaskItem> quickNoteItems;
    RecyclerView recyclerView;
    MainListAdapter adapter =null;
    /**
     * Color given to notes made by createNote and buildNote. It is set once in onCreateView from
     * the unchange_white resource, so quick notes made before the view exists would get 0.
     */
    int titleColor=0;
    /**
     * Records behind the last reloadList call, after type filtering. refreshList and createNote
     * rebuild displayedItems without updating this list.
     */
    ArrayList<NoteRecord> currentEntities=new ArrayList<>();
    /**
     * Map or Image item last tapped in openItem. It is kept so that openMapEditor and
     * openPreviewImage can open it without another tap.
     */
    TaskItem selectedItem;
    /**
     * Sync guide dialog built by showSyncGuide. Its button handlers dismiss this field, not the
     * dialog passed to the callback.
     */
    Dialog dialog=null;
    FrameLayout fabOverlay;
    RelativeLayout titleLayout;
    String speechText;
    MenuItem historyMenu,syncMenu,deleteMenu,multiSelectMenu,singleColumnMenu,multiColumnMenu;
    /**
     * Static, so it can be reached without a fragment instance. Each run of onCreateOptionsMenu
     * reassigns it, so it always points at the item in the newest menu.
     */
    public static MenuItem multiSelectedText;
    /**
     * Layout mode captured at the end of every showItems call. The column toggle handlers compare
     * against this value, so they act on the mode of the last render, not on what is stored in
     * preferences at that moment.
     */
    String columnMode="";
    /**
     * Private "pref" preferences, opened in onCreateView. createNote reads the revision id from it
     * and showItems stores the sync guide flag in it, so both rely on the view having been created
     * first.
     */
    SharedPreferences prefs;
    /**
     * Items added through addCheckedItems. The multi-select delete action works only on entries
     * whose isChecked() returns true, so unchecked entries in this list are skipped.
     */
    ArrayList<TaskItem> checkedItems=new ArrayList<>();


    /**
     * Inflates the layout, binds the views and wires their listeners. host is taken here, so an
     * activity that is not a NavigationListener fails with a ClassCastException on the first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView=inflater.inflate(R.layout.main_layouts, container, false);
         host = (NavigationListener)getActivity();
         titleColor=NoteUtils.getColorCompat(getActivity(), R.color.unchange_white);
         emptyImage=(ImageView)rootView.findViewById(R.id.uEmptyNoteImgview);
         emptyText=(TextView) rootView.findViewById(R.id.uEmptytextview);
         emptyDescription=(TextView) rootView.findViewById(R.id.uEmptytext_descptin);
         fabMenu=(FloatingActionsMenu)rootView.findViewById(R.id.multiple_actions);
         fabOverlay=(FrameLayout)rootView.findViewById(R.id.uFabFrameLayout);

         mapFab=(FloatingActionButton)rootView.findViewById(R.id.uMapActionIcon);
         cameraFab=(FloatingActionButton)rootView.findViewById(R.id.uCameraActionIcon);
         listFab=(FloatingActionButton)rootView.findViewById(R.id.uListActionIcon);
         noteFab=(FloatingActionButton)rootView.findViewById(R.id.uNoteActionIcon);
         groupTaskFab=(FloatingActionButton)rootView.findViewById(R.id.uGroupTaskActionIcon);
         titleLayout=(RelativeLayout)rootView.findViewById(R.id.uRelativeMainTitle);
         speechButton=(ImageView)rootView.findViewById(R.id.uSpeech_to_text);
         doneButton=(ImageView)rootView.findViewById(R.id.uMainActionDone);
         titleInput=(ActionEditText)rootView.findViewById(R.id.uMainTitle);
         speechButton.setOnClickListener(this);
         doneButton.setOnClickListener(this);

         // The net effect is that the done button shows while the field holds text and hides when
         // it is empty. For example, typing "a" shows it, and deleting back to length 0 hides it
         // again.
         titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                                doneButton.setVisibility(View.VISIBLE);
                if(titleInput.getText().toString().length()>0&&doneButton.getVisibility()!=View.VISIBLE)
                {
                    doneButton.setVisibility(View.VISIBLE);
                }

                if(titleInput.getText().toString().length()==0)
                {
                    doneButton.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Returning false lets the touch continue to the text field, so focus and cursor placement
        // still work after fabMenu.collapse() runs.
        titleInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                fabMenu.collapse();
                return false;
            }
        });


        titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this fires for any Enter key event, and also for
                // the Done action when no key event is passed. Empty input returns early and
                // creates no note.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                 if (titleInput.getText().toString().equalsIgnoreCase("")){
                          return false;
                         }

                     // After the note is stored, the field is cleared and refocused so the next
                     // entry can be typed straight away. Returning false keeps the default IME
                     // handling.
                     createNote(titleInput.getText().toString());
                      titleInput.setText("");
                      titleInput.requestFocus();
                }
                return false;
            }
        });

         recyclerView=(RecyclerView)rootView.findViewById(R.id.recycler_view);
         emptyGridText=(TextView)rootView.findViewById(R.id.uEmpty_grid_textview);
         emptyDescription=(TextView)rootView.findViewById(R.id.uEmptytext_descptin);
         emptyImage=(ImageView)rootView.findViewById(R.id.uEmptyNoteImgview);
         // The same "pref" file name is used later for the token, revision id and sync-guide flag,
         // so all of these values share one store.
         prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);


         mapFab.setOnClickListener(this);
         cameraFab.setOnClickListener(this);
         listFab.setOnClickListener(this);
         noteFab.setOnClickListener(this);
         groupTaskFab.setOnClickListener(this);


         // Collapsing clears the overlay and stops it taking touches. Expanding dims it and makes it clickable,
         // so touches behind the menu land on the overlay instead of the list.
         fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                fabOverlay.setBackgroundColor(Color.TRANSPARENT);
                fabOverlay.setClickable(false);
                               }
            @Override
            public void onMenuExpanded() {
                fabOverlay.setBackgroundColor(
                        NoteUtils.getColorCompat(getActivity(), R.color.black_semi_transparent));
                fabOverlay.setClickable(true);
                          }
        });

        return rootView;
    }




    /**
     * Hides the soft keyboard for whichever view has focus; with nothing focused it does nothing.
     * Any exception, such as a null activity after the fragment detaches, is printed and ignored.
     */
    private void hideKeyboard() {
        try {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * fragment reaches STARTED, as the Activity Result API requires. Each result is routed to
     * handleSpeechResult.
     */
    ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result->{ handleSpeechResult(result);});

    /**
     * Puts the first recognition result into the title field with its first letter in upper case,
     * and shows the done button. Results with no data are ignored, and only RESULT_OK changes the
     * field.
     */
    private void handleSpeechResult(ActivityResult result) {
                         Log.e("-1==RESULT_CODE","==="+result.getResultCode());
        if (result.getData() != null)
        {
         switch(result.getResultCode()) {

            case Activity.RESULT_OK:
                if(result.getResultCode()==Activity.RESULT_OK)
                { if (result.getData() != null)
                {
                ArrayList<String> voiceInText = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                try
                {
                // For "buy milk" this produces "Buy milk". A null result list or an empty first
                // string throws inside the try, which leaves the field unchanged.
                String spokenText=String.valueOf(voiceInText.get(0));
                speechText= spokenText.substring(0, 1).toUpperCase() + spokenText.substring(1);
                titleInput.setText(speechText);
                doneButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                e.printStackTrace();
            }
                }
                }
                break;

            case 13:

                if(result.getResultCode()==Activity.RESULT_OK){
                    if(result.getData()!=null){
                        result.getData().getStringExtra("NewPostionID");
                    }
                }
                break;

        }

    }
    }



    /**
     * Builds one TaskItem per usable record, choosing the branch by the record's type string,
     * ignoring case; records of other types are dropped. Each non-empty pin code and recovery
     * email found while parsing is passed to NoteUtils, and images ready for download are queued.
     * A null or empty input returns an empty list.
     */
    public static ArrayList<TaskItem> convertToItems(ArrayList<NoteRecord> tasks, Context context) {

        ArrayList<TaskItem> convertedList = new ArrayList<>();
        if (tasks != null) {

            if(tasks.size()==0)
            {
                return convertedList;
            }

            // The static pending-id list is replaced only when at least one record arrives, so an
            // empty call keeps the previous ids. Positions of records whose image download starts
            // are appended below.
            AppConstants.pendingIds=new ArrayList<>();

            for (NoteRecord task : tasks) {
                // A QuickNote item is always added, even when its data is null, empty or malformed
                // JSON. Its sub-items set the hasNote, hasList and hasImage flags, and a later
                // sub-item of the same type replaces an earlier one on the item.
                if (task.getType().equalsIgnoreCase("QuickNote")) {
                    TaskItem item = new TaskItem();
                    QuickNoteData data = null;
                    item.setRecord(task);
                    item.setType("QuickNote");
                    if (task.getData() != null) {
                        if (!task.getData().equalsIgnoreCase("")) {
                            try {
                                JSONObject quickNoteJson = new JSONObject(task.getData());
                                data = JsonModelParser.parseQuickNote(quickNoteJson);
                                if (data.getItems() != null) {
                                    ArrayList<TaskItem> quickNoteTaskItems = data.getItems();
                                    for (TaskItem quicknoteTaskItem : quickNoteTaskItems) {
                                        if (quicknoteTaskItem.getType().equalsIgnoreCase("Note")) {
                                            item.setHasNote(true);
                                            if (quicknoteTaskItem.getNote().getPinCode() != null) {
                                                if (!quicknoteTaskItem.getNote().getPinCode().equalsIgnoreCase("")) {
                                                    NoteUtils.savePinCode(context,quicknoteTaskItem.getNote().getPinCode());
                                                }
                                            }



                                            if (quicknoteTaskItem.getNote().getRecoveryEmail() != null) {
                                                if (!quicknoteTaskItem.getNote().getRecoveryEmail().equalsIgnoreCase("")) {
                                                    NoteUtils.saveOnItemSelect(context,quicknoteTaskItem.getNote().getRecoveryEmail());
                                                }
                                            }

                                            item.setNote(quicknoteTaskItem.getNote());
                                        } else if (quicknoteTaskItem.getType().equalsIgnoreCase("List")) {

                                            item.setHasList(true);

                                            if (quicknoteTaskItem.getList().getPinCode() != null) {
                                                if (!quicknoteTaskItem.getList().getPinCode().equalsIgnoreCase("")) {
                                                    NoteUtils.savePinCode(context,quicknoteTaskItem.getList().getPinCode());

                                                }
                                            }

                                            if (quicknoteTaskItem.getList().getRecoveryEmail() != null) {
                                                if (!quicknoteTaskItem.getList().getRecoveryEmail().equalsIgnoreCase("")) {
                                                    NoteUtils.saveOnItemSelect(context,quicknoteTaskItem.getList().getRecoveryEmail());
                                                }
                                            }

                                            item.setList(quicknoteTaskItem.getList());
                                        } else if (quicknoteTaskItem.getType().equalsIgnoreCase("Image")) {
                                            item.setHasImage(true);

                                            if (quicknoteTaskItem.getImage().getPinCode() != null) {
                                                if (!quicknoteTaskItem.getImage().getPinCode().equalsIgnoreCase("")) {
                                                    NoteUtils.savePinCode(context,quicknoteTaskItem.getImage().getPinCode());

                                                }
                                            }

                                            if (quicknoteTaskItem.getImage().getRecoveryEmail() != null) {
                                                if (!quicknoteTaskItem.getImage().getRecoveryEmail().equalsIgnoreCase("")) {
                                                    NoteUtils.saveOnItemSelect(context,quicknoteTaskItem.getImage().getRecoveryEmail());
                                                }
                                            }

                                            item.setImage(quicknoteTaskItem.getImage());

                                            //Pending image download if available
                                            if(!NetworkUtils.getConnectionMessage(context).equalsIgnoreCase("NoInternet")) {

                                                if (quicknoteTaskItem.getImage().getStatus().equalsIgnoreCase("2")) {
                                                    if (quicknoteTaskItem.getImage().getServerId() != 0) {

                                                        if( quicknoteTaskItem.getImage().getServerId()!=0)
                                                        {
                                                            SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                                                            // The token is the stored token type, defaulting to
                                                            // "bearer", followed by a space and the stored
                                                            // access token. The same construction appears in the
                                                            // Image branch and in the delete confirmation.
                                                            String token = prefs.getString(PrefKeys.tokenTypeKey, "bearer") + " "
                                                                    + prefs.getString(PrefKeys.accessTokenKey, "");

                                                           AppConstants.pendingIds.add(task.getPositionId());
                                                            NoteSyncManager noteSyncManager=new NoteSyncManager(context);
                                                            noteSyncManager.downloadPending(token,task);
                                                        }
                                                    }
                                                }
                                            }


                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    convertedList.add(item);

                } else if (task.getType().equalsIgnoreCase("Note")) {
                    try {
                        NoteItem noteObj = null;
                        TaskItem item = new TaskItem();

                        item.setRecord(task);
                        item.setType("Note");
                        if (task.getData() != null) {
                            if (!task.getData().equalsIgnoreCase("")) {

                                JSONObject rootJson = new JSONObject(task.getData());
                                JSONArray json = rootJson.getJSONArray("Note");
                                if (json != null && json.length() > 0) {
                                    for (int i = 0; i < json.length(); i++) {
                                        noteObj = JsonModelParser.parseNote(json.getJSONObject(i));

                                        if (noteObj.getPinCode() != null) {
                                            if (!noteObj.getPinCode().equalsIgnoreCase("")) {
                                                NoteUtils.savePinCode(context,noteObj.getPinCode());

                                            }
                                        }

                                        if (noteObj.getRecoveryEmail() != null) {
                                            if (!noteObj.getRecoveryEmail().equalsIgnoreCase("")) {
                                                NoteUtils.saveOnItemSelect(context,noteObj.getRecoveryEmail());
                                            }
                                        }

                                        item.setNote(noteObj);
                                    }
                                }
                            }
                        }
                        convertedList.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (task.getType().equalsIgnoreCase("List")) {
                    try {
                        ListItem listObj = null;
                        TaskItem item = new TaskItem();
                        item.setRecord(task);
                        item.setType("List");
                        // Null data becomes an empty string, which the JSONObject constructor
                        // rejects, so a List record without data falls into the catch and is not
                        // added. The item is also added only when the "List" array is non-empty.
                        JSONObject rootJson = new JSONObject(task.getData() == null ? "" : task.getData());
                        JSONArray json = rootJson.getJSONArray("List");
                        if (json != null && json.length() > 0) {
                            for (int i = 0; i < json.length(); i++) {
                                listObj = JsonModelParser.parseList(json.getJSONObject(i));

                                if (listObj.getPinCode() != null) {
                                    if (!listObj.getPinCode().equalsIgnoreCase("")) {
                                        NoteUtils.savePinCode(context,listObj.getPinCode());

                                    }
                                }

                                if (listObj.getRecoveryEmail() != null) {
                                    if (!listObj.getRecoveryEmail().equalsIgnoreCase("")) {
                                        NoteUtils.saveOnItemSelect(context,listObj.getRecoveryEmail());
                                    }
                                }

                                //Entries flagged "1" first, then those flagged "0"
                                ArrayList<ListEntry> sortedEntries = new ArrayList<>();
                                ArrayList<ListEntry> entries = listObj.getEntries();

                                // For example, entries with statuses 0, 1, 0, 1 come out as the
                                // two "1" entries followed by the two "0" entries, each group
                                // keeping its original order. Entries with any other status are
                                // left out, and a null entry list becomes an empty one.
                                if (entries != null) {
                                    for (int index = 0; index < entries.size(); index++) {

                                        if (entries.get(index).getStatus().equalsIgnoreCase("1")) {
                                            sortedEntries.add(entries.get(index));
                                        }
                                    }

                                    for (int index = 0; index < entries.size(); index++) {

                                        if (entries.get(index).getStatus().equalsIgnoreCase("0")) {
                                            sortedEntries.add(entries.get(index));
                                        }
                                    }
                                }

                                listObj.setEntries(sortedEntries);
                                item.setList(listObj);
                            }
                            convertedList.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (task.getType().equalsIgnoreCase("Image")) {

                    try {
                        ImageItem imageObj = null;
                        TaskItem item = new TaskItem();
                        item.setRecord(task);
                        item.setType("Image");

                        // Same rules as the List branch: null data, a missing array or an empty
                        // "Image" array produces no item. With several array entries, only the
                        // last image stays on the item.
                        JSONObject rootJson = new JSONObject(task.getData() == null ? "" : task.getData());
                        JSONArray json = rootJson.getJSONArray("Image");
                        if (json != null && json.length() > 0) {
                            for (int i = 0; i < json.length(); i++) {
                                imageObj = JsonModelParser.parseImage(json.getJSONObject(i));


                                if (imageObj.getPinCode() != null) {
                                    if (!imageObj.getPinCode().equalsIgnoreCase("")) {
                                        NoteUtils.savePinCode(context,imageObj.getPinCode());

                                    }
                                }

                                if (imageObj.getRecoveryEmail() != null) {
                                    if (!imageObj.getRecoveryEmail().equalsIgnoreCase("")) {
                                        NoteUtils.saveOnItemSelect(context,imageObj.getRecoveryEmail());
                                    }
                                }

                                item.setImage(imageObj);

                                //Pending image download if available
                                if(!NetworkUtils.getConnectionMessage(context).equalsIgnoreCase("NoInternet")) {


                                    // Same download rule as for QuickNote images. Because this
                                    // check sits inside the loop, a download can start for each
                                    // qualifying array entry, and each one appends the record's
                                    // position to pendingIds.
                                    if (imageObj.getStatus().equalsIgnoreCase("2")) {
                                        if (imageObj.getServerId() != 0) {

                                            if( imageObj.getServerId()!=0)
                                            {
                                                SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                                                String token = prefs.getString(PrefKeys.tokenTypeKey, "bearer") + " "
                                                        + prefs.getString(PrefKeys.accessTokenKey, "");

                                                AppConstants.pendingIds.add(task.getPositionId());
                                                NoteSyncManager noteSyncManager=new NoteSyncManager(context);
                                                noteSyncManager.downloadPending(token,task);
                                          }
                                        }
                                    }
                                }

                            }
                            // The item joins the result once, whether or not a download starts.
                            convertedList.add(item);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (task.getType().equalsIgnoreCase("Map")) {
                    try {
                        MapItem mapObj = null;
                        TaskItem item = new TaskItem();
                        item.setRecord(task);
                        item.setType("Map");
                        // Map records follow the List and Image rules for null data and empty
                        // arrays, with no entry sorting and no download step.
                        JSONObject rootJson = new JSONObject(task.getData() == null ? "" : task.getData());
                        JSONArray json = rootJson.getJSONArray("Map");
                        if (json != null && json.length() > 0) {
                            for (int i = 0; i < json.length(); i++) {
                                mapObj = JsonModelParser.parseMap(json.getJSONObject(i));

                                if (mapObj.getPinCode() != null) {

                                    if (!mapObj.getPinCode().equalsIgnoreCase("")) {
                                        NoteUtils.savePinCode(context,mapObj.getPinCode());

                                    }
                                }


                                if (mapObj.getRecoveryEmail() != null) {
                                    if (!mapObj.getRecoveryEmail().equalsIgnoreCase("")) {
                                        NoteUtils.saveOnItemSelect(context,mapObj.getRecoveryEmail());
                                    }
                                }


                                item.setMap(mapObj);
                            }
                            convertedList.add(item);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return convertedList;
    }



    /**
     * Reopens selectedItem in MapActivity in edit mode, and does nothing when no item is stored.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MapActivity in the task forward and closes the
     * activities above it.
     */
    public void openMapEditor() {

        if (selectedItem != null){
            Intent mapIntent = new Intent(getActivity(), MapActivity.class);
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
            bundle.putSerializable(PrefKeys.beanObjKey, selectedItem);
            mapIntent.putExtras(bundle);
            getActivity().startActivity(mapIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }



    /**
     * Writes the saved pin code and recovery email into every stored record so each payload
     * carries both. It acts only when both stored values are non-empty. ListLoader calls it on its
     * worker thread before reading records for display, so convertToItems sees the rewritten
     * payloads.
     */
    public void applyPinToRecords(Context context)
    {
        // The pin comes from the default shared preferences and the email from the private "pref"
        // file, so the two values are read from different stores.
        final String pin= PreferenceManager.getDefaultSharedPreferences(context).getString("PIN_CODE", "");
        SharedPreferences preferences=context.getSharedPreferences("pref",Context.MODE_PRIVATE);
        final String emailId=preferences.getString(PrefKeys.recoveryEmailKeyPref,"");
        if(!pin.equalsIgnoreCase(""))
        {
            if(!emailId.equalsIgnoreCase(""))
            {
                MasterDao dao = new MasterDao(context);
                ArrayList<NoteRecord> records=dao.getAllTasks();

                // Each record is handled in its own try, so one malformed payload is printed and
                // skipped without stopping the loop. Records with null or empty data are left as
                // they are.
                for(NoteRecord record:records)
                {
                    try {
                        if (record.getData() != null) {
                            if (!record.getData().equalsIgnoreCase("")) {


                                JSONObject mainObj = new JSONObject(record.getData());

                                if (record.getType().equalsIgnoreCase("QuickNote")) {

                                    MasterDao localdao = new MasterDao(context);
                                    if (record.getData() != null) {
                                        if (!record.getData().equalsIgnoreCase("")) {


                                            QuickNoteData quickNoteData = null;
                                                quickNoteData = JsonModelParser.parseQuickNote(mainObj);
                                                quickNoteItems = quickNoteData.getItems();

                                                // Sub-items are renumbered from zero in list order,
                                                // so three sub-items get positions 0, 1 and 2
                                                // whatever their stored positions were. Only Note,
                                                // List and Image sub-items receive the pin and
                                                // email; any other sub-item is renumbered and
                                                // written back as it was.
                                                int count = 0;
                                                for (int i = 0; i < quickNoteItems.size(); i++) {
                                                    TaskItem item = quickNoteItems.get(i);
                                                    item.setPosition(count++);

                                                    if (item.getType().equalsIgnoreCase("Note")) {
                                                        item.getNote().setPinCode(pin);
                                                        item.getNote().setRecoveryEmail(emailId);
                                                    } else if (item.getType().equalsIgnoreCase("List")) {

                                                        item.getList().setRecoveryEmail(emailId);
                                                        item.getList().setPinCode(pin);
                                                    } else if (item.getType().equalsIgnoreCase("Image")) {

                                                        item.getImage().setPinCode(pin);
                                                        item.getImage().setRecoveryEmail(emailId);
                                                    }
                                                }


                                                // The update record carries only the position id and
                                                // the new data, so the row is matched by position
                                                // through a separate dao instance.
                                                NoteRecord noteRecord=new NoteRecord();
                                                noteRecord.setPositionId(record.getPositionId());

                                                if (quickNoteItems != null) {
                                                    try {

                                                        JSONObject param = new JSONObject();
                                                        QuickNoteData quickNote = new QuickNoteData();
                                                        quickNote.setItems(quickNoteItems);
                                                        JSONArray json1 = JsonSerializer.notesToJson(quickNote);
                                                        param.put("QuickNote", json1);
                                                        noteRecord.setData(param.toString());

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                localdao.updateDetailByPosition(noteRecord);
                                        }
                                    }


                                }
                             else if (record.getType().equalsIgnoreCase("Note")) {

                                // For single-type records the original record object is reused,
                                // with its data replaced by a payload built from one parsed entry.
                                // With several entries, each iteration writes and stores again, so
                                // the last entry is what remains.
                                JSONArray json = mainObj.getJSONArray("Note");
                                if (json != null && json.length() > 0) {
                                    for (int i = 0; i < json.length(); i++) {
                                        NoteItem noteItem = JsonModelParser.parseNote(json.getJSONObject(i));

                                        JSONObject json1 = new JSONObject();

                                        noteItem.setPinCode(pin);
                                        noteItem.setRecoveryEmail(emailId);
                                        json1.put("Note", JsonSerializer.noteToJsonLegacy(noteItem));

                                        record.setData(json1.toString());
                                        dao.updateDetailByPosition(record);
                                    }
                                }
                                } else if (record.getType().equalsIgnoreCase("List")) {
                                JSONArray json = mainObj.getJSONArray("List");
                                if (json != null && json.length() > 0) {
                                    for (int i = 0; i < json.length(); i++) {
                                        ListItem listItem = JsonModelParser.parseList(json.getJSONObject(i));
                                        JSONObject json1 = new JSONObject();
                                        listItem.setPinCode(pin);
                                        listItem.setRecoveryEmail(emailId);
                                        json1.put("List", JsonSerializer.listToJsonLegacy(listItem));
                                        record.setData(json1.toString());
                                        dao.updateDetailByPosition(record);
                                    }
                                }
                            } else if (record.getType().equalsIgnoreCase("Map")) {
                                JSONArray json = mainObj.getJSONArray("Map");
                                if (json != null && json.length() > 0) {
                                    for (int i = 0; i < json.length(); i++) {
                                        MapItem mapItem = JsonModelParser.parseMap(json.getJSONObject(i));
                                        JSONObject json1 = new JSONObject();
                                        mapItem.setPinCode(pin);
                                        mapItem.setRecoveryEmail(emailId);
                                        // Map and Image payloads are serialised with mapToJson and
                                        // imageToJson, while the Note and List branches use the
                                        // legacy serialisers.
                                        json1.put("Map", JsonSerializer.mapToJson(mapItem));
                                        record.setData(json1.toString());

                                        dao.updateDetailByPosition(record);

                                    }
                                }

                            } else if (record.getType().equalsIgnoreCase("Image")) {
                                JSONArray json = mainObj.getJSONArray("Image");
                                if (json != null && json.length() > 0) {
                                    for (int i = 0; i < json.length(); i++) {

                                        ImageItem imageItem = JsonModelParser.parseImage(json.getJSONObject(i));
                                        JSONObject json1 = new JSONObject();
                                         imageItem.setPinCode(pin);
                                         imageItem.setRecoveryEmail(emailId);
                                        json1.put("Image", JsonSerializer.imageToJson(imageItem));
                                        record.setData(json1.toString());

                                        dao.updateDetailByPosition(record);
                                    }
                                }
                            }

                        }
                    }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                dao.reset();
            }
        }
               }

    //Reloads the list when a task list update is broadcast
    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any broadcast matching the filter reloads group 1 in normal mode, even when
            // multi-select mode was showing.
            reloadList(getActivity(),1,false);
        }
    };



    /**
     * Loads the records of groupId and, when any filter flag is on, keeps only the enabled types.
     * It stores the result in currentEntities and shows it, and isDelete switches showItems into
     * multi-select mode. For example, with only the QuickNote and Map flags on, a group holding a
     * Note, a QuickNote and a Map shows the last two. Only the unfiltered path catches exceptions
     * from conversion and display.
     */
    public void reloadList(Activity activity,int groupId,Boolean isDelete)
    {
        Log.e("UpdateListview","UpdateListview");



        if(AppConfig.filterNote||AppConfig.filterList||AppConfig.filterQuickNote||AppConfig.filterMap||AppConfig.filterImage)
        {
            ArrayList<NoteRecord>  records=NoteUtils.loadItemsForGroup(activity,groupId);
            currentEntities= new ArrayList<NoteRecord>();

            // Each record has a single type, so the independent checks add it at most once, and
            // records keep their stored order.
            for(NoteRecord dbRecord:records)
            {

                if(AppConfig.filterQuickNote) {
                    if (dbRecord.getType().equalsIgnoreCase("QuickNote")) {
                       currentEntities.add(dbRecord);
                    }
                }

                if(AppConfig.filterNote) {
                    if (dbRecord.getType().equalsIgnoreCase("Note")) {
                       currentEntities.add(dbRecord);
                    }
                }

                if(AppConfig.filterList) {
                    if (dbRecord.getType().equalsIgnoreCase("List")) {
                        currentEntities.add(dbRecord);
                    }
                }

                if(AppConfig.filterImage) {
                    if (dbRecord.getType().equalsIgnoreCase("Image")) {
                        currentEntities.add(dbRecord);
                    }
                }

                if(AppConfig.filterMap) {
                    if (dbRecord.getType().equalsIgnoreCase("Map")) {
                        currentEntities.add(dbRecord);
                    }
                }
            }
            displayedItems=convertToItems(currentEntities,getActivity());
            showItems(displayedItems,isDelete);
         }
        else
        {
            ArrayList<NoteRecord>  records=NoteUtils.loadItemsForGroup(activity,groupId);
            currentEntities=records;

            try {
                displayedItems=convertToItems(records,getActivity());
                showItems(displayedItems,isDelete);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public void addCheckedItems(ArrayList<TaskItem> items)
    {
        checkedItems.addAll(items);
    }

    /**
     * Same filtering as reloadList, but always for group 1, always in normal mode, and without
     * updating currentEntities.
     */
    public void refreshList()
    {
        Log.e("UpdatelIst","UpdatelIst");

        if(AppConfig.filterNote||AppConfig.filterList||AppConfig.filterQuickNote||AppConfig.filterMap||AppConfig.filterImage)
        {
            ArrayList<NoteRecord>  records=NoteUtils.loadItemsForGroup(getActivity(),1);
            ArrayList<NoteRecord> filteredRecords= new ArrayList<NoteRecord>();

            for(NoteRecord dbRecord:records)
            {

                if(AppConfig.filterQuickNote) {
                    if (dbRecord.getType().equalsIgnoreCase("QuickNote")) {
                        filteredRecords.add(dbRecord);
                    }
                }

                if(AppConfig.filterNote) {
                    if (dbRecord.getType().equalsIgnoreCase("Note")) {
                        filteredRecords.add(dbRecord);
                    }
                }

                if(AppConfig.filterList) {
                    if (dbRecord.getType().equalsIgnoreCase("List")) {
                        filteredRecords.add(dbRecord);
                    }
                }

                if(AppConfig.filterImage) {
                    if (dbRecord.getType().equalsIgnoreCase("Image")) {
                        filteredRecords.add(dbRecord);
                    }
                }

                if(AppConfig.filterMap) {
                    if (dbRecord.getType().equalsIgnoreCase("Map")) {
                        filteredRecords.add(dbRecord);
                    }
                }
            }
            displayedItems=convertToItems(filteredRecords,getActivity());
        }
        else {
            displayedItems = convertToItems(NoteUtils.loadItemsForGroup(getActivity(), 1),getActivity());
        }

        showItems(displayedItems,false);

    }


    /**
     * Stores a new Note record whose payload holds the typed text as the note's description, then
     * reloads and shows group 1. The record starts at position 0, unsynced, with action type "11"
     * and the saved revision id, which defaults to "0".
     */
    public void createNote(String title)
    {
        MasterDao dao = new MasterDao(getActivity());
        NoteRecord record = new NoteRecord();
        record.setTitle("");

        record.setColor(titleColor);
        record.setStatus("1");
        record.setType("Note");
        record.setDate(NoteUtils.currentDateTimeString());
        record.setPositionId(0);
        record.setServerRowId("0");
        record.setDragableStatus("0");
        record.setUserID(AppConstants.defaultId);

        record.setRevisionId(prefs.getString(PrefKeys.revisionIdKey,"0"));
        record.setLastUpdatedUTCDate(NoteUtils.utcTimestamp());
        record.setActionType("11");
        record.setSyncStatus("false");
        try {
            JSONObject param = new JSONObject();
            NoteItem note = buildNote(title);
            JSONArray json = JsonSerializer.noteToJson(note);
            param.put("Note", json);
            record.setData(param.toString());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // The insert returns the new row id, cast to int. A second update sets both id and
        // position id to that value, so a row inserted as 42 ends at position 42. The insert must
        // come first, because the id is unknown until then.
        int id = (int)dao.insertTask(record);

        NoteRecord  record2=new NoteRecord();
        record2.setSyncStatus("false");
        record2.setId(id);
        record2.setPositionId(id);
        dao.updateSyncAndPosition(record2);

        dao.reset();

        displayedItems=convertToItems(NoteUtils.loadItemsForGroup(getActivity(),1),getActivity());

        showItems(displayedItems,false);
    }

    /**
     * A status of "0", ignoring case, deletes the row at that position outright. Any other value,
     * including null, keeps the row and updates it with status "2", action type "13", sync status
     * "false" and reminder flag 0.
     */
    public void updateItemState(String status,int position)
    {

        MasterDao dao = new MasterDao(getActivity());
        if(status!=null&&status.equalsIgnoreCase("0"))
        {
            dao.deleteByPosition(position);
        }
        else {
            NoteRecord  record = new NoteRecord();

            record.setPositionId(position);
            record.setLastUpdatedUTCDate(NoteUtils.utcTimestamp());
            record.setSyncStatus("false");
            record.setActionType("13");
            record.setStatus("2");
            record.setReminderFlag(0);

            dao.updateSyncState(record);
        }
        dao.reset();
    }

    /**
     * The trimmed text becomes the description and the title stays empty, so "  milk " is saved as
     * "milk". The id and position are 0, and the color is titleColor.
     */
    public NoteItem buildNote(String title) {
        NoteItem note = new NoteItem();
        note.setDescription(title.trim());
        note.setTitle("");
        note.setColor(titleColor);
        note.setStatus("1");

        note.setPosition(0);
        note.setLastModified(NoteUtils.currentDateTimeString());
        note.setId(0);

        return note;
    }



    /**
     * Chooses the action by view id: the done and speech buttons feed the quick-entry field, and
     * the floating buttons open a new map, note, list, image or group task.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.uMainActionDone:
                createNote(titleInput.getText().toString());
                titleInput.setText("");

                // createNote has already refreshed the list; this shows group 1 again after the
                // field is cleared, then returns focus to the field.
                showItems(convertToItems(NoteUtils.loadItemsForGroup(getActivity(),1),getActivity()),false);
                titleInput.requestFocus();

                break;

            case R.id.uSpeech_to_text:

                // Uses the free-form language model. If no installed app handles speech
                // recognition, launch throws ActivityNotFoundException and a toast reports it.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                try
                {
                    speechLauncher.launch(intent);
                } catch (ActivityNotFoundException a)
                {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.notsupport_text_to_speech), Toast.LENGTH_SHORT).show();
                }
                break;



                case R.id.uMapActionIcon:

                // Without location permission, a dialog asks for it with request code 47 and no
                // map opens now; with permission, the new map opens straight away.
                if (!NoteUtils.hasLocationPermissions(getActivity())) {
                       showLocationPermissionDialog(47,getActivity());
                } else {
                    openNewMap();
                }

                break;

                case R.id.uNoteActionIcon:

                // Starts WriteNoteActivity in add mode, then collapses the floating menu so it is
                // closed when the user returns.
                Intent writeIntent = new Intent(getActivity(), WriteNoteActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString(PrefKeys.taskActionTypeKey, "ADD_MAIN_LIST_TASK");
                writeIntent.putExtras(bundle1);
                startActivity(writeIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                fabMenu.collapse();




                break;

            case R.id.uListActionIcon:

                Intent listIntent = new Intent(getActivity(), ListActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString(PrefKeys.taskActionTypeKey, "ADD_MAIN_LIST_TASK");
                listIntent.putExtras(bundle2);
                startActivity(listIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                fabMenu.collapse();

                break;

            case R.id.uCameraActionIcon:

                Bundle bundle3 = new Bundle();
                bundle3.putString("NewPostionID", "");
                bundle3.putString("Status", "");
                bundle3.putString("OPERTATION_TYPE", "AddImageMain");
                bundle3.putString("DragableStatus", "");
                bundle3.putString("MainTitle", "");
                Bundle bundle4 = new Bundle();
                bundle4.putString(PrefKeys.taskActionTypeKey, "ADD_MAIN_LIST_TASK");
                // The host opens screen 4 with the add-mode action, and the floating menu
                // collapses.
                host.navigateTo(4, bundle4);
                fabMenu.collapse();
                break;



            case R.id.uGroupTaskActionIcon:


                // Builds a Note record in memory only, colored white for the "Dark" theme and
                // black otherwise. It is wrapped in a TaskItem and passed to host screen 2 in add
                // mode; nothing is inserted into the database here.
                NoteRecord record = new NoteRecord();
                record.setTitle("");
                record.setStatus("1");

                String themeColor= AppPreferences.getTheme(getActivity());
                if(themeColor!=null&&!themeColor.equalsIgnoreCase("")&&themeColor.equalsIgnoreCase("Dark")) {
                    record.setColor(NoteUtils.getColorCompat(getActivity(),R.color.unchange_white));
                }else
                {
                    record.setColor(NoteUtils.getColorCompat(getActivity(),R.color.unchange_black));
                }


                record.setType("Note");
                record.setDate(NoteUtils.currentDateTimeString());
                record.setPositionId(0);
                record.setServerRowId("0");
                record.setDragableStatus("0");
                record.setUserID(AppConstants.defaultId);

                record.setLastUpdatedUTCDate(NoteUtils.utcTimestamp());
                record.setActionType("11");
                record.setSyncStatus("false");

                TaskItem item = new TaskItem();
                item.setRecord(record);
                Bundle bundle = new Bundle();
                bundle.putSerializable(PrefKeys.beanObjKey, item);
                bundle.putString(PrefKeys.taskActionTypeKey, "ADD_MAIN_LIST_TASK");
                host.navigateTo(2, bundle);

                break;

        }
    }

    /**
     * setHasOptionsMenu makes the fragment receive onCreateOptionsMenu and onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
                 }

    /**
     * Keeps references to the toolbar items so showItems can switch between the normal and
     * multi-select sets. It then adds a search item whose action view is the search field from
     * collapsible_edittext.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.toolbar_main_menu, menu);


        historyMenu=menu.findItem(R.id.uHistoryIconTopbar);
        syncMenu=menu.findItem(R.id.uSyncIcon);
        deleteMenu=menu.findItem(R.id.uMultiDelete);
        multiSelectMenu=menu.findItem(R.id.uMultiSelected);
        multiSelectedText=menu.findItem(R.id.uMultiSelectedText);
        singleColumnMenu=menu.findItem(R.id.uSingleColoumnMenu);
        multiColumnMenu=menu.findItem(R.id.uMultiColoumnMenu);


        // With nothing listed, the column and delete icons are hidden. Otherwise the icon shown is
        // the one for switching away from the stored layout, so grid mode shows the single-column
        // icon.
        if(displayedItems==null||displayedItems.size()==0)
        {
            singleColumnMenu.setVisible(false);
            multiColumnMenu.setVisible(false);
            deleteMenu.setVisible(false);
                     }
        else
        {
        deleteMenu.setVisible(true);
        //Switch the column icon to match the view mode

        if(AppPreferences.getListView(getActivity()).equalsIgnoreCase(ViewOrderKeys.gridOrder))
        {
         multiColumnMenu.setVisible(false);
         singleColumnMenu.setVisible(true);
         }
         else
        {
         multiColumnMenu.setVisible(true);
         singleColumnMenu.setVisible(false);
        }
        }

        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflator.inflate(R.layout.collapsible_edittext, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        searchText=(AutoCompleteTextView) layoutView.findViewById(R.id.uSearchEText);
        layoutView.setLayoutParams(params);
        // The search item is added in code rather than from the menu resource. It uses a
        // collapsible action view, which is what triggers the expand and collapse listener below.
        MenuItem searchItem = menu.add("Search").setIcon(R.drawable.search_icon);
        searchMenuItem = searchItem.setActionView(searchText);
        syncMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        historyMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);


        searchItem.setOnActionExpandListener(
                new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing search hides the keyboard and restores the full group 1 list,
                        // replacing any search result on screen.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                        reloadList(getActivity(),1,false);
                        return true;
                    }
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                                                // Focus, keyboard and text clearing are posted, so
                                                // they run after this expand callback returns and
                                                // the action view is in place.
                                                final Handler handler=new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                     searchText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                                searchText.setText("");

                                }
                        });

                        return true;
                    }

                });

        // Picking a suggestion hides the keyboard and shows that single item on its own.
        searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

                TaskItem item = (TaskItem) parent.getItemAtPosition(position);
                ArrayList<TaskItem>    searchItems = new ArrayList<TaskItem>();
                searchItems.add(item);
                showItems(searchItems,false);

            }
        });


        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {

                // Looks for entries in the search field's adapter whose text equals the query,
                // ignoring case. Images, lists and maps match by title, notes by description, and
                // quick notes by record title. For example, "milk" matches a note "Milk" but not
                // one titled "Milk list".
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String searchText1=searchText.getText().toString();
                    String dbText="";
                    ArrayList<TaskItem>    searchItems = new ArrayList<TaskItem>();

                           try
                           {

                       for(int i=0;i<searchText.getAdapter().getCount();i++)
                       {

                           TaskItem item=(TaskItem)searchText.getAdapter().getItem(i);
                           String type=item.getType();

                           if(type.equalsIgnoreCase("Image"))
                           {
                               dbText=item.getImage().getTitle();
                           }
                          else if(type.equalsIgnoreCase("List"))
                           {
                               dbText=item.getList().getTitle();
                           }
                           else if(type.equalsIgnoreCase("Note"))
                           {
                               dbText=item.getNote().getDescription();
                           }
                           else if(type.equalsIgnoreCase("Map"))
                           {
                               dbText=item.getMap().getTitle();
                           }
                           else if(type.equalsIgnoreCase("QuickNote"))
                           {
                               dbText=item.getRecord().getTitle();
                           }


                           if(searchText1.equalsIgnoreCase(dbText))
                           {
                               searchItems.add(item);
                           }
                       }

                           } catch (Exception e) {
                               e.printStackTrace();
                           }

                    // When there are matches they replace the list; with none, the list stays as
                    // it was and a toast appears. Returning true consumes every editor action, not
                    // only search.
                    if (searchItems != null && searchItems.size() > 0)
                    {
                        showItems(searchItems,false);
                    }
                       else
                    {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noMatchFoundMsg), Toast.LENGTH_LONG).show();
                    }

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                }
                return true;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the adapter built by the last showItems call, so a render must
                // have happened before typing starts.
                adapter.getFilter().filter(s.toString());
            }

        });
    }

    /**
     * Handles filter, history, sync, delete mode, delete confirmation and the two column toggles.
     * Cases that break out of the switch, and ids that are not listed, reach the final return
     * true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        menuItem.getItemId();

        switch (menuItem.getItemId()) {

            case R.id.uFilter: {
                // Filtering is passed to the host, which updates its drawer menu.
                host.updateDrawerMenu();
            }
            break;

            case R.id.uHistoryIconTopbar:

                // Search is collapsed before leaving for screen 5, which also reloads the list
                // through the collapse listener.
                searchMenuItem.collapseActionView();

                host.navigateTo(5, null);

                break;

            case R.id.uSyncIcon:

                //Storage Permission
                if (!NoteUtils.hasStoragePermission(getActivity())) {
                    // Without storage permission, sync stops here after asking with request code
                    // 55, and false is returned.
                    showStoragePermissionDialog(55,getActivity());
                    return false;
                }
                else
                {
                    // When AppConstants.syncInProgress is true, a progress dialog appears and
                    // SyncRunnable runs on a single-thread executor; shutdown still lets that task
                    // finish. Otherwise the host opens screen 12 with "Main" under the login sync
                    // key.
                    if(AppConstants.syncInProgress) {

                        NoteUtils.showProgressDialog(getActivity(),getActivity().getResources().getString(R.string.syncingTask));
                        SyncRunnable syncRunnable = new SyncRunnable(getActivity(),false);
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(syncRunnable);
                        executor.shutdown();

                    }else
                    {
                        Bundle syncBundle = new Bundle();
                        syncBundle.putString(AppConstants.loginSyncKey, "Main");
                        host.navigateTo(12, syncBundle);
                    }
                    try {
                        // The analytics event carries the brand plus model and the SDK level. Any
                        // failure is printed and does not change the result.
                        String model = android.os.Build.BRAND + " " + android.os.Build.MODEL;
                        String version = "OS Version " + android.os.Build.VERSION.SDK_INT;
                        AnalyticsApplication.trackEvent(getActivity(), "SyncTask", model,version);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                        return true;

                }

            case R.id.uMultiDelete: {
                // Redraws the list in multi-select mode, which hides the quick-entry row and swaps
                // the toolbar to the selection items.
                reloadList(getActivity(),1,true);

            }
            return true;

            case R.id.uMultiSelected: {


                Boolean isItemSelected;
                isItemSelected = false;

    // Confirmation is offered only when checkedItems holds at least one entry flagged as checked.
    // Otherwise a toast asks for a selection and false is returned, whether the list is empty or
    // every entry is unchecked.
    if(checkedItems!=null&&checkedItems.size()!=0)
    {
              for(TaskItem taskItem:checkedItems )
              {

                            if(taskItem.isChecked())
                            {
                                isItemSelected = true;
                            }
                        }

                        if (!isItemSelected) {
                        Toast.makeText(getActivity(), getActivity().getResources()
                                            .getString(R.string.please_select_at_least_one), Toast.LENGTH_SHORT).show();

                         return false;
                        } else {

                            //Ask before deleting the selected tasks
                            AlertDialog.Builder builder1 = null;
                            // AppConfig.showTimes selects the default dialog theme; otherwise
                            // AlertDialogStyle is applied. The other dialogs in this file make the
                            // same choice.
                            if (AppConfig.showTimes) {
                                builder1 = new AlertDialog.Builder(getActivity());
                            } else {
                                builder1 = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                            }

                            builder1.setMessage(getActivity().getResources().getString(R.string.sure_to_delete));
                            builder1.setPositiveButton(getActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                     // Only checked entries are processed. Each one is first
                                     // updated in the database, then its notifications and local
                                     // image files are cleared.
                                     for(TaskItem taskItem:checkedItems )
                                        {
                                            if(!taskItem.isChecked())
                                            {
                                                continue;
                                            }

                                            int startIndex=taskItem.getRecord().getPositionId();
                                            String noteType=taskItem.getType();

                                            // The record's server row id is passed as the status.
                                            // A record still holding "0" never reached the server
                                            // and is deleted outright. Any other value keeps the
                                            // row and marks it for sync.
                                            updateItemState(taskItem.getRecord().getServerRowId(), startIndex);

                                            if(noteType.equalsIgnoreCase("QuickNote")) {

                                                if (taskItem.getRecord().getData() != null) {
                                                    if (!taskItem.getRecord().getData().equalsIgnoreCase("")) {
                                                        ArrayList<ImageItem> tasks = new ArrayList<>();
                                                        try {
                                                            JSONObject rootJson = new JSONObject(taskItem.getRecord().getData());
                                                            QuickNoteData tasklist = JsonModelParser.parseQuickNote(rootJson);
                                                            ArrayList<TaskItem> itemList = tasklist.getItems();

                                                            for (TaskItem item1 : itemList) {

                                                                // Reminder notifications of sub-items are cancelled
                                                                // only when the parent QuickNote record has reminder
                                                                // flag 1; other types cancel their notification
                                                                // unconditionally below.
                                                                if (taskItem.getRecord().getReminderFlag() == 1) {
                                                                    NoteUtils.cancelItemNotification(getActivity(), item1);
                                                                }

                                                                if (item1.getType().equalsIgnoreCase("Image")) {
                                                                    tasks.add(item1.getImage());


                                                                    //Delete on the server, or queue the id while offline
                                                                    if(item1.getImage().getServerId()!=0)
                                                                    {
                                                                        int imageId=item1.getImage().getServerId();
                                                                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                                                        String token = prefs.getString(PrefKeys.tokenTypeKey, "bearer") + " "
                                                                                + prefs.getString(PrefKeys.accessTokenKey, "");
                                                                        // Offline, the image id is appended to the saved
                                                                        // list under imagesDeleteKey, starting a new list
                                                                        // when none is stored or it is empty. Online, the id
                                                                        // and token go to NoteSyncManager.downloadImageAsync
                                                                        // at once.
                                                                        if( !NoteUtils.isNetworkConnected(getActivity())) {
                                                                            ArrayList<String> deleteIds = NoteUtils.loadStringList(getActivity(), AppConstants.imagesDeleteKey);
                                                                            if (deleteIds != null && deleteIds.size() > 0) {
                                                                                deleteIds.add("" + imageId);
                                                                            } else {
                                                                                deleteIds = new ArrayList<>();
                                                                                deleteIds.add("" + imageId);
                                                                            }
                                                                            NoteUtils.saveStringList(getActivity(), AppConstants.imagesDeleteKey, deleteIds);
                                                                        }else
                                                                        {
                                                                            NoteSyncManager noteSyncManager=new NoteSyncManager(getActivity());
                                                                            noteSyncManager.downloadImageAsync(getActivity(),token,imageId);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // Local files are removed only after all sub-items
                                                            // have been scanned, and paths that no longer exist
                                                            // are skipped.
                                                            for (ImageItem item2 : tasks) {
                                                                String pathImg = item2.getImagePath();
                                                                File imgFile = new File(pathImg);
                                                                if (imgFile.exists()) {
                                                                    imgFile.delete();
                                                                }
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }else
                                                {
                                                NoteUtils.cancelItemNotification(getActivity(), taskItem);
                                                if(noteType.equalsIgnoreCase("Image")) {
                                                    String path = taskItem.getImage().getImagePath();
                                                    File file = new File(path);
                                                    if (file.exists()) {
                                                        file.delete();
                                                    }
                                                }
                                                }
                                        }



                                    // Once every deletion is done, the list reloads in normal mode
                                    // and the host is told through onMainListUpdate, then the
                                    // dialog closes.
                                    reloadList(getActivity(),1,false);
                                    host.onMainListUpdate();

                                    dialog.dismiss();
                                }
                            });

                            builder1.setNegativeButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog alert11 = builder1.create();
                            alert11.show();

                            return true;
                        }



        }
                else
                {
                    Toast.makeText(getActivity(), getActivity().getResources()
                            .getString(R.string.please_select_at_least_one), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // Flips the stored layout relative to columnMode from the last render: grid becomes
            // list, and anything else becomes grid. It swaps the two column icons and reloads, so
            // showItems applies the matching layout manager.
            case R.id.uSingleColoumnMenu: {

                if(columnMode.equalsIgnoreCase(ViewOrderKeys.gridOrder))
                {
             AppPreferences.setListView(getActivity(), ViewOrderKeys.listOrder);
                    multiColumnMenu.setVisible(true);
                    singleColumnMenu.setVisible(false);
              } else
              {
              AppPreferences.setListView(getActivity(), ViewOrderKeys.gridOrder);
                 multiColumnMenu.setVisible(false);
                 singleColumnMenu.setVisible(true);
              }



                reloadList(getActivity(),1,false);
            }
            break;



            // Performs the same flip as the single-column case. Before that, this icon hides
            // itself whenever AppConstants.syncInProgress is false.
            case R.id.uMultiColoumnMenu: {

                if(!AppConstants.syncInProgress)
                {
                    menuItem.setVisible(false);
                }

                if(columnMode.equalsIgnoreCase(ViewOrderKeys.gridOrder))
                {
                    AppPreferences.setListView(getActivity(), ViewOrderKeys.listOrder);
                    multiColumnMenu.setVisible(true);
                    singleColumnMenu.setVisible(false);
                } else
                {
                    AppPreferences.setListView(getActivity(), ViewOrderKeys.gridOrder);
                    multiColumnMenu.setVisible(false);
                    singleColumnMenu.setVisible(true);
                }
                reloadList(getActivity(),1,false);
            }
            break;
        }
        return true;
    }


    /**
     * Background load started by onResume: it rewrites pins, re-registers the update receiver and
     * converts group 1, then posts the display work to the main thread. If the loading step
     * throws, the exception is printed and the previous displayedItems are shown instead.
     */
    private class ListLoader implements Runnable
    {
        @Override
        public void run()
        {
            try {

                applyPinToRecords(getActivity());
                // The receiver is registered on every resume and unregistered in onStop; a resume
                // after a pause alone first drops the earlier registration.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
                        new IntentFilter("TASKLIST_UPDATE"));

                displayedItems= MainListFragment.convertToItems(NoteUtils.loadItemsForGroup(getActivity(),1),getActivity());

             } catch (Exception e) {
                e.printStackTrace();
            }



            // Views may only be touched on the main thread, so showing items, opening a pending
            // item and closing the progress dialog are posted to the main looper. The dialog
            // closes 400 ms after the items are shown.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                                       try {
                        showItems(displayedItems,false);
                         openPendingItem();
                           new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NoteUtils.dismissProgressDialog();
                            }
                        }, 400);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        }}


    /**
     * On every resume the host shows its home state, a progress dialog appears, and the list
     * reloads from storage on a new single-thread executor. shutdown lets the one ListLoader
     * finish and then ends the thread.
     */
    @Override
    public void onResume() {
        super.onResume();
          host.showHome();

        NoteUtils.showProgressDialog(getActivity(),getActivity().getResources().getString(R.string.pleaseWait));

        ListLoader listLoader=new ListLoader();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(listLoader);
        executor.shutdown();

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

         }

    /**
     * A touch-driven scroll clears focus from the focused view. That case falls through into the
     * fling case, which only breaks, and the idle state does nothing.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //Clear focus when the user starts scrolling
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                View focusView = getActivity().getCurrentFocus();
                if (focusView != null)  {

                    focusView.clearFocus();
                }
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }


    /**
     * Reports this screen to analytics each time the fragment starts.
     */
    @Override
    public void onStart()
    {
       super.onStart();
       AnalyticsApplication.trackScreen(getActivity(), "MainListViewFragment");
    }

    /**
     * Unregisters the receiver that ListLoader registered, so broadcasts that arrive while stopped
     * do not reload the list.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
     }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
    }


   /**
    * Runs off the main thread. With a connection it starts LoginManager.login; without one it
    * posts a toast to the UI thread and closes the progress dialog opened by the sync action.
    */
   public class SyncRunnable implements Runnable
    {
        Activity activity;
        Boolean isLogin;

        public SyncRunnable(Activity activity, Boolean isLogin)
        {
            this.activity=activity;
            this.isLogin=isLogin;
         }

        @Override

        public void run() {

            if(!NetworkUtils.getConnectionMessage(activity).equalsIgnoreCase("NoInternet")) {

                LoginManager loginTask = new LoginManager(activity);
                loginTask.login();
            }else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity,  activity.getResources().getString(R.string.noInteretConnection), Toast.LENGTH_LONG).show();
                     }
                });

                NoteUtils.dismissProgressDialog();
            }


        }

    }



    /**
     * Builds and shows a dialog pointing to settings. The settings button opens host screen 10,
     * and both buttons dismiss the dialog stored in the field. Errors while building are printed,
     * and show is called outside the try.
     */
    public void showSyncGuide() {

        try {

            AlertDialog.Builder builder;
            if (AppConfig.showTimes) {
                builder = new AlertDialog.Builder(getActivity());
            } else {
                builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                   }

            builder.setMessage(getActivity().getResources().getString(R.string.enableSyncGuide))
                    .setCancelable(true)
                    .setPositiveButton(getActivity().getResources().getString(R.string.setting), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            //Open Setting here
                            host.navigateTo(10, null);
                            MainListFragment.this.dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {

                            MainListFragment.this.dialog.dismiss();
                        }
                    });
            dialog = builder.create();

                           } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.show();
    }

    /**
     * Main render step: it toggles the empty state and toolbar items, numbers the items, builds a
     * new MainListAdapter and applies a one- or two-column layout. It then refreshes widgets and
     * may show the sync guide once. isDeleteIconVisible chooses between the multi-select and
     * normal toolbar sets.
     */
    public void showItems(ArrayList<TaskItem>  items, final Boolean isDeleteIconVisible)
    {

        hideKeyboard();
        Log.e("Main list=>","MainAdaptorViewHandler");

        if (items != null&&items.size() > 0)
        {
            // emptyText is bound in onCreateView, so before that this block is skipped. The
            // toolbar items are touched only once onCreateOptionsMenu has set historyMenu.
            if (emptyText != null)
            {
                emptyText.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                emptyDescription.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // Multi-select mode hides the quick-entry row and every normal toolbar item,
                // leaving only the selection items visible.
                if(isDeleteIconVisible)
                {
                    titleLayout.setVisibility(View.GONE);//hide text title note while multiselect or edit
                    if(historyMenu!=null) {
                        historyMenu.setVisible(false);
                        syncMenu.setVisible(false);
                        deleteMenu.setVisible(false);
                        searchMenuItem.setVisible(false);
                        multiSelectMenu.setVisible(true);
                        multiSelectedText.setVisible(true);
                        singleColumnMenu.setVisible(false);
                        multiColumnMenu.setVisible(false);
                    }
                }
                else
                {
                    titleLayout.setVisibility(View.VISIBLE);//set visible text title note while not-multiselect or edit
                    if(historyMenu!=null)
                    {
                        historyMenu.setVisible(true);
                        syncMenu.setVisible(true);
                        deleteMenu.setVisible(true);
                              multiSelectMenu.setVisible(false);
                        multiSelectedText.setVisible(false);
                        searchMenuItem.setVisible(true);

                        //Switch the column icon to match the view mode
                        if(AppPreferences.getListView(getActivity()).equalsIgnoreCase(ViewOrderKeys.gridOrder))
                        {
                            multiColumnMenu.setVisible(false);
                            singleColumnMenu.setVisible(true);
                        }
                        else
                        {
                            multiColumnMenu.setVisible(true);
                            singleColumnMenu.setVisible(false);
                        }

                         }
                }
            }

              }else
        {
            //set to blank if list is blank
            if (emptyText != null)
            {
              emptyText.setVisibility(View.VISIBLE);
              emptyImage.setVisibility(View.VISIBLE);
              emptyDescription.setVisibility(View.VISIBLE);
              recyclerView.setVisibility(View.GONE);
              // An empty list also asks the host to update its menu item, passing an empty string.
              host.setMenuItemVisible("");
            }
        }

        // Positions are 1-based in display order, and the adapter receives a matching list of
        // numbers, so three items get positions 1, 2, 3 and the list [1, 2, 3].
        int counter=1;
        for(TaskItem item:items)
        {
            item.setPosition(counter);
            counter++;
         }

        int itemCount=items.size();
        List<Integer> arrayList = new ArrayList<Integer>(itemCount);

        for(int i = 1; i < itemCount+1; i++){
            arrayList.add(i);
        }


        adapter = new MainListAdapter(getActivity(), recyclerView, arrayList, items,isDeleteIconVisible);
        recyclerView.setAdapter(adapter);

        // The linear manager is replaced just below by a StaggeredGridLayoutManager. Its second
        // argument, 1, is the VERTICAL orientation; grid mode uses two spans and any other mode
        // uses one.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // columnMode is refreshed here, and the column toggle handlers rely on it.
        columnMode =AppPreferences.getListView(getActivity());
        if(columnMode.equalsIgnoreCase(ViewOrderKeys.gridOrder))
        {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
        }
        else
        {
           recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 1));
        }


        NoteUtils.updateWidgets(getActivity());

        //Show the sync guide once when more than three items are listed
        if(items.size()>3) {
            // The guide appears only while no sync is in progress. "SyncInfoView" is saved right
            // after showing it, so later renders skip it.
            if(!AppConstants.syncInProgress) {

                if (!prefs.getBoolean("SyncInfoView", false)) {
                    showSyncGuide();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("SyncInfoView", true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Passes the item to the adapter's moveToSelectedList; does nothing before the first showItems
     * call.
     */
    public void updateAdapterItem(TaskItem taskObject)
    {
      if(adapter!=null) {
          adapter.moveToSelectedList(taskObject);
      }
    }

    /**
     * Calls the adapter's openMapForSelected; does nothing before the first render.
     */
    public void refreshAdapter()
    {
        if(adapter!=null) {
            adapter.openMapForSelected();
        }
    }

    /**
     * Opens the editor that matches the item's type in edit mode, passing the item as a
     * Serializable extra. Map and Image items are stored in selectedItem before the permission
     * check, so openMapEditor or openPreviewImage can open them later. Without permission only the
     * dialog appears, with request code 50 for maps and 234 for images. QuickNote items go to host
     * screen 2, and other types do nothing.
     */
    public void openItem(final TaskItem item)
    {
        hideKeyboard();//To hide keyboard that is already opened
        if(item.getType().equalsIgnoreCase("Note"))
        {
            Intent writeIntent = new Intent(getActivity(), WriteNoteActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
            bundle.putSerializable(PrefKeys.beanObjKey, item);
            writeIntent.putExtras(bundle);
            getActivity().startActivity(writeIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if(item.getType().equalsIgnoreCase("Map"))
        {
            selectedItem=item;
            if(!NoteUtils.hasLocationPermissions(getActivity())) {

                showLocationPermissionDialog(50,getActivity());

            } else
                {
                Intent mapIntent = new Intent(getActivity(), MapActivity.class);
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
                bundle.putSerializable(PrefKeys.beanObjKey, item);
                mapIntent.putExtras(bundle);
                getActivity().startActivity(mapIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }else if(item.getType().equalsIgnoreCase("Image"))
        {
            selectedItem=item;

            if(!NoteUtils.hasStoragePermission(getActivity())) {

                showStoragePermissionDialog(234,getActivity());

            } else
                {
                Intent previewIntent = new Intent(getActivity(), PreviewImageActivity.class);
                previewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
                bundle.putSerializable(PrefKeys.beanObjKey, item);
                previewIntent.putExtras(bundle);
                getActivity().startActivity(previewIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }else if(item.getType().equalsIgnoreCase("List"))
        {
            Intent listIntent = new Intent(getActivity(), ListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
            bundle.putSerializable(PrefKeys.beanObjKey, item);
            listIntent.putExtras(bundle);
            getActivity().startActivity(listIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else if(item.getType().equalsIgnoreCase("QuickNote"))
        {
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
            bundle.putSerializable(PrefKeys.beanObjKey, item);
            host.navigateTo(2, bundle);
        }
    }


    /**
     * Opens MapActivity in add mode and collapses the floating menu. onClick checks location
     * permission before calling this.
     */
    public void openNewMap()
    {
        Intent mapIntent = new Intent(getActivity(), MapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(PrefKeys.taskActionTypeKey, "ADD_MAIN_LIST_TASK");
        mapIntent.putExtras(bundle);
        startActivity(mapIntent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        fabMenu.collapse();
    }



    //Opens the item whose position was stored for opening, then clears it
    public void openPendingItem() {


        // Opens the record whose position id was saved in preferences, then clears the saved value
        // so it opens only once. A missing record gives an empty list and nothing opens, but the
        // value is still cleared. The stored string must parse as an int.
        String newPositionId=AppPreferences.getNewPosition(getActivity());

        if(!newPositionId.equalsIgnoreCase(""))
        {

            MasterDao dao = new MasterDao(getActivity());
            NoteRecord  record = null;

            ArrayList<NoteRecord> entityList=new ArrayList<>();

            record = dao.getTaskByPosition(Integer.parseInt(newPositionId));

            if (record != null) entityList.add(record);
            ArrayList<TaskItem> items =convertToItems(entityList,getActivity());

            if (!items.isEmpty()) openItem(items.get(0));
            AppPreferences.setNewPosition(getActivity(),"");
        }
    }

    /**
     * Calls the adapter's printSelectedItem when an adapter exists. Any exception is printed and
     * ignored.
     */
    public void resetAdapterState()
    {
        try{


            if(adapter!=null)
            {
                adapter.printSelectedItem();
              }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }



    /**
     * Explains why location permission is needed. The ask button closes the dialog and passes
     * REQ_CODE to NoteUtils.requestLocationPermission; cancel only closes it.
     */
    public void showLocationPermissionDialog(final int REQ_CODE, Context context) {
        AlertDialog.Builder alertDialog = null;
        if (AppConfig.showTimes) {
            alertDialog = new AlertDialog.Builder(getActivity());
        } else {
           alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        }
                 alertDialog.setTitle(getString(R.string.app_requried_permission));
        alertDialog.setMessage(getString(R.string.location_permission));
        alertDialog.setPositiveButton(getString(R.string.ask_permission), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                NoteUtils.requestLocationPermission(REQ_CODE, getActivity());
            }
        });
                 alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
                 alertDialog.show();
    }



    /**
     * The storage counterpart of the location dialog: the ask button closes the dialog and passes
     * REQ_CODE to NoteUtils.requestStoragePermission; cancel only closes it.
     */
    public void showStoragePermissionDialog(final int REQ_CODE, Context context) {
        AlertDialog.Builder alertDialog = null;
        if (AppConfig.showTimes) {
            alertDialog = new AlertDialog.Builder(getActivity());
        } else {
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle );

                 }
                 alertDialog.setTitle(getString(R.string.app_requried_permission));
        alertDialog.setMessage(getString(R.string.external_storage));
        alertDialog.setPositiveButton(getString(R.string.ask_permission), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                NoteUtils.requestStoragePermission(REQ_CODE, getActivity());
            }
        });
                  alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
                 alertDialog.show();
    }


    /**
     * Opens selectedItem in PreviewImageActivity in edit mode, and does nothing when no item is
     * stored.
     */
    public void openPreviewImage() {
        if (selectedItem != null)
        {
            Intent previewIntent = new Intent(getActivity(), PreviewImageActivity.class);
            previewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
            bundle.putSerializable(PrefKeys.beanObjKey, selectedItem);
            previewIntent.putExtras(bundle);
            getActivity().startActivity(previewIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

}
