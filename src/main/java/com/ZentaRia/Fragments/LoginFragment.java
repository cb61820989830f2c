/*
 * Shows a login form, checks the email and password, and posts an OAuth password-grant request
 * whose token, token type, email and password are then stored in the "pref" SharedPreferences.
 * After a successful login, LoginTask either starts AccountIdTask, when no account id is stored,
 * or starts SyncDataTask. AccountIdTask also starts SyncDataTask once it gets a non-empty id, and
 * SyncDataTask ends in scheduleSyncRefresh, which navigates onward after a delay. The fields
 * requestBody, email and password are written by requestToken and read by LoginTask, and prefs and
 * prefsEditor are shared by all tasks. syncLocalItems and the static parseItems rewrite stored
 * backup items and turn them into display items, registering their references along the way.
 */
package com.ZentaRia.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ZentaRia.Main.AnalyticsApplication;
import com.ZentaRia.gen.R;
import com.ZentaRia.utils.AppConstants;
import com.ZentaRia.utils.AppUtils;
import com.ZentaRia.utils.FaqParser;
import com.ZentaRia.utils.HttpClient;
import com.ZentaRia.utils.NetworkUtils2;
import com.ZentaRia.utils.PrefKeys;

import app.core.model.BackupItem;
import app.core.model.DisplayItem;
import app.core.model.GroupDataContainer;
import app.core.model.ImageBlock;
import app.core.model.ListBlock;
import app.core.model.ListEntry;
import app.core.model.MapBlock;
import app.core.model.NoteBlock;
import app.core.model.TokenResponse;
import app.core.service.ImageUploader;
import app.core.service.JsonParser;
import app.core.service.JsonSerializer;
import app.core.service.SyncService;
import app.core.db.DatabaseHelper;
import app.core.callback.NavigationCallback;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

	View rootView;
	EditText emailField;
	EditText passwordField;
	TextView signInButton;
	TextView forgotPasswordButton;
	TextView createAccountButton;
	NavigationCallback navigationListener;
	/**
	 * Form-encoded body for the token request; requestToken must fill it before LoginTask runs,
	 * because doInBackground reads the field at execution time.
	 */
	String requestBody="";
	/**
	 * Copied from the inputs when the request is built, so onPostExecute stores the values that
	 * were actually sent even if the fields were edited meanwhile.
	 */
	String email="";
	String password="";
	/**
	 * Opened in onCreateView; the tasks and the sync helpers read and write it, so they only work
	 * after the view has been created.
	 */
	SharedPreferences prefs;
	/**
	 * Replaced with a new Handler on each scheduleSyncRefresh call.
	 */
	Handler handler=null;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Captured in onCreateView and read later by the up-navigation handler to decide which screen
	 * to return to.
	 */
	Bundle arguments;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onOptionsItemSelected is called for the action-bar home button.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.login_screen, container, false);
		// Pans the window instead of resizing it when the soft keyboard opens, so the layout keeps
		// its size while typing.
		getActivity().getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		
		// The hosting activity must implement NavigationCallback; otherwise this cast throws
		// ClassCastException when the view is created.
		navigationListener = (NavigationCallback) getActivity();

		forgotPasswordButton = (TextView) rootView
				.findViewById(R.id.uForgetPasswordBtn);
		createAccountButton = (TextView) rootView
				.findViewById(R.id.uCreate_Account);
		emailField = (EditText) rootView.findViewById(R.id.uEmail);
		
		passwordField = (EditText) rootView.findViewById(R.id.uPassword);
		
		signInButton = (TextView) rootView
				.findViewById(R.id.uSignIn);

		signInButton.setOnClickListener(new SignInClickListener(this));
		forgotPasswordButton
				.setOnClickListener(new ForgotPasswordClickListener(this));
		createAccountButton
				.setOnClickListener(new CreateAccountClickListener(this));
		passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));
		arguments = getArguments();
		
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// For the home button: with arguments whose FROM_SCREEN is missing or not "Main"
		// (case-insensitive), it navigates with 10; with no arguments, or when coming from "Main",
		// it navigates with 1. Every item, home or not, returns true and is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			if (arguments != null) {
				String fromScreen = arguments.getString(AppConstants.FROM_SCREEN);
				if (fromScreen == null || !fromScreen.equalsIgnoreCase("Main")) {
					navigationListener.navigateTo(10, null);
					return true;
				}
			}
			navigationListener.navigateTo(1, null);
		}
		return true;
	}

	/*--------------------------------
	 * This method is used to show toast messages
	 * Parameters: message 
     *-------------------------------------*/

	public void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	/*--------------------------------
	 * This method is used to validate email and password, showing a toast on failure
	 * Return: Boolean true if input is valid
     *-------------------------------------*/
	public boolean validateInput() {
		String message = "";

		String passwordText = passwordField.getText().toString();

		if (emailField.getText().toString().equalsIgnoreCase("")
				|| !Patterns.EMAIL_ADDRESS.matcher(emailField.getText())
						.matches()) {

			message = getResources().getString(R.string.invalid_email_address);

		} else if (passwordText.equalsIgnoreCase("")) {

			message = getResources().getString(R.string.Invalid_password);

		} else if (passwordText.length() < 6) {

			message = getResources()
					.getString(R.string.Invalid_password_length);

		} else {
			return true;
		}

		showToast(message);
		return false;
	}
	/*--------------------------------
	 * This method is used to request token for login 
     *-------------------------------------*/	
	public void requestToken() {

		// Reset because the body is built with +=, so a second sign-in would otherwise append to
		// the previous body.
		requestBody = "";

		try {
			
			email=emailField.getText().toString();
			password=passwordField.getText().toString();
			
			
			requestBody+="grant_type="+URLEncoder.encode("password", "UTF-8")+"&username="+URLEncoder.encode(email, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The task is started even if building the body threw, in which case the body may be empty
		// or partial.
		new LoginTask().execute(AppConstants.BASE_URL + "/oauth/token");
	}
	
	/*--------------------------------
	 * This method is used to refresh view after sync
     *-------------------------------------*/
	public void scheduleSyncRefresh() {
		// The Handler binds to the calling thread's looper; it is called from onPostExecute, so
		// the delayed runnable runs on the main thread.
		handler=null;
		handler = new Handler();
		// After 5000 ms the progress dialog is dismissed and navigation with 5 runs, but only if
		// the fragment is still attached to an activity; otherwise the navigation is skipped.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AppUtils.dismissProgress();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (navigationListener != null) {
							navigationListener.navigateTo(5, null);
						}
					}
				};

				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(runnable);
				}
			}
		}, 5000);

	}

	/*--------------------------------
	 * This method is used to update local items with the current PIN code and version
     *-------------------------------------*/
	public void syncLocalItems() {
		
		// The PIN comes from the default preferences file, while the version comes from the "pref"
		// file; both default to "".
		String pinCode=PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("PIN_CODE","");
		String version=getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString(
				PrefKeys.VERSION, "");

		DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
		
		ArrayList<BackupItem> items=AppUtils.getBackupItems(getActivity(), 1);
		
		// Each item has its own try, so a malformed item is logged and skipped while the rest are
		// still processed.
		for(BackupItem item:items){
			
			try{
				
				if(item.getContent()!=null && !item.getContent().equalsIgnoreCase("")){
				
				JSONObject json=new JSONObject(item.getContent());
				
				// A QuickNote holds a group of child items; each child is renumbered, its lock
				// flags are normalised, version and PIN are applied, and the whole group is
				// re-serialised and saved under the item's id.
				if(item.getType().equalsIgnoreCase("QuickNote")){
					
					DatabaseHelper db=dbHelper;
					
					GroupDataContainer container=JsonParser.parseGroup(json);
					ArrayList<DisplayItem> dispayItems=container.getItems();
					int position=0;
					// Positions are reassigned as 0..n-1 in list order; for three children they
					// become 0, 1 and 2, whatever was stored before.
					for(int count=0;count<dispayItems.size();count++){
						DisplayItem displayItem=dispayItems.get(count);
						displayItem.setPosition(position);
						position++;
						if (displayItem.getType().equalsIgnoreCase("Note")) {
							// Any lock state other than STATE_LOCKED (compared
							// case-insensitively), including null or empty, is normalised to
							// STATE_UNLOCKED with locked=false.
							if (displayItem.getNote().getLockState() != null
									&& !displayItem.getNote().getLockState()
											.equalsIgnoreCase("")
									&& displayItem.getNote().getLockState()
											.equalsIgnoreCase(AppConstants.STATE_LOCKED)) {
								displayItem.getNote().setLocked(true);
								displayItem
										.getNote()
										.setLockState(AppConstants.STATE_LOCKED);
								displayItem.getNote().setPinCode(
										pinCode);
							} else {
								
								displayItem.getNote().setLocked(false);
								displayItem.getNote().setLockState(AppConstants.STATE_UNLOCKED);
							}

							// Version and PIN are set on every child, locked or not, after the
							// lock branch.
							displayItem.getNote().setVersion(
									version);
							displayItem.getNote().setPinCode(
									pinCode);

						} else if (displayItem.getType().equalsIgnoreCase("List")) {
							if (displayItem.getList().getLockState() != null
									&& !displayItem.getList().getLockState()
											.equalsIgnoreCase("")
									&& displayItem.getList().getLockState()
											.equalsIgnoreCase(AppConstants.STATE_LOCKED)) {
								displayItem.getList().setLocked(true);
								displayItem.getList().setLockState(
										AppConstants.STATE_LOCKED);

							} else {
								displayItem.getList().setLocked(false);
								displayItem.getList().setLockState(
										AppConstants.STATE_UNLOCKED);

							}

							displayItem.getList().setVersion(
									version);
							displayItem.getList().setPinCode(
									pinCode);

						} else if (displayItem.getType().equalsIgnoreCase(
								"Image")) {
							if (displayItem.getImage().getLockState() != null
									&& !displayItem.getImage().getLockState()
											.equalsIgnoreCase("")
									&& displayItem.getImage().getLockState()
											.equalsIgnoreCase(AppConstants.STATE_LOCKED)) {
								displayItem.getImage().setLocked(true);
								displayItem.getImage().setLockState(
										AppConstants.STATE_LOCKED);							
							} else {
								displayItem.getImage().setLocked(false);
								displayItem.getImage().setLockState(
										AppConstants.STATE_UNLOCKED);
							
							}

							displayItem.getImage().setVersion(
									version);
							displayItem.getImage().setPinCode(
									pinCode);

						}
					}
					// A fresh BackupItem that carries only the original id and the rebuilt content
					// is what gets passed to updateItem.
					BackupItem localBackupItem=new BackupItem();
					localBackupItem.setId(item.getId());
					if (dispayItems != null) {

						JSONObject json1;
						try {
							json1 = new JSONObject();
							
							GroupDataContainer container1 = new GroupDataContainer();
							container1.setItems(dispayItems);
							// The group is stored back under the "QuickNote" key so parseItems and
							// JsonParser.parseGroup can read it again.
							json1.put("QuickNote",
									JsonSerializer.serializeGroup(container1));

							localBackupItem.setContent(json1.toString());

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					db.updateItem(localBackupItem);		
					
					
				}
				
				else if (item.getType().equalsIgnoreCase("Note")) {

					// Single-type items store {"Note":[...]}. getJSONArray throws if the key is
					// missing or not an array, and the outer catch then skips the item. Only
					// locked blocks are rewritten.
					JSONArray itemArray = json.getJSONArray("Note");

					if (itemArray != null && itemArray.length() > 0) {

						for (int count = 0; count < itemArray.length(); count++) {

							NoteBlock nBlock = JsonParser
									.parseNote(itemArray
											.getJSONObject(count));

							if (nBlock.getLockState() != null
									&& !nBlock.getLockState()
											.equalsIgnoreCase("")
									&& nBlock.getLockState()
											.equalsIgnoreCase(AppConstants.STATE_LOCKED)) {
								
								// The content is replaced by an object holding just this one
								// serialised block, with locked=true, the current PIN and the
								// version, and it is saved at once.
								JSONObject json1=new JSONObject();
								
								nBlock.setLocked(true);
								nBlock.setPinCode(pinCode);
								nBlock.setVersion(version);
								json1.put("Note",JsonSerializer.serializeNote(nBlock));
								item.setContent(json1.toString());
								dbHelper.updateItem(item);							

							}

						}
					}

				}

				else if (item.getType().equalsIgnoreCase("List")) {

					// Same pattern as Note under the "List" key: only locked blocks get PIN and
					// version and are written back.
					JSONArray itemArray = json.getJSONArray("List");

					if (itemArray != null && itemArray.length() > 0) {

						for (int count = 0; count < itemArray.length(); count++) {

							ListBlock itemBlock = JsonParser
									.parseList(itemArray
											.getJSONObject(count));

							if (itemBlock.getLockState() != null
									&& !itemBlock.getLockState()
											.equalsIgnoreCase("")
									&& itemBlock.getLockState()
											.equalsIgnoreCase(AppConstants.STATE_LOCKED)) {

								JSONObject json1=new JSONObject();
								
								itemBlock.setLocked(true);
								itemBlock.setPinCode(pinCode);
								itemBlock.setVersion(version);
								json1.put("List",JsonSerializer.serializeList(itemBlock));
								item.setContent(json1.toString());
								dbHelper.updateItem(item);							


							}
						}
					}

				}

				else if (item.getType().equalsIgnoreCase("Map")) {

					// Same pattern under the "Map" key, using the map parser and serializer.
					JSONArray itemArray = json.getJSONArray("Map");

					if (itemArray != null && itemArray.length() > 0) {

						for (int count = 0; count < itemArray.length(); count++) {

							MapBlock itemBlock = JsonParser.parseMap(itemArray
									.getJSONObject(count));
							if (itemBlock.getLockState() != null
									&& !itemBlock.getLockState()
											.equalsIgnoreCase("")
									&& itemBlock.getLockState()
											.equalsIgnoreCase(AppConstants.STATE_LOCKED)) {

								JSONObject json1=new JSONObject();
								
								itemBlock.setLocked(true);
								itemBlock.setPinCode(pinCode);
								itemBlock.setVersion(version);
								json1.put("Map",
										JsonSerializer.serializeMap(itemBlock));
								item.setContent(json1.toString());
								dbHelper.updateItem(item);							


							}
						}

					}

				} else if (item.getType().equalsIgnoreCase("Image")) {

					// Same pattern under the "Image" key; unlocked images are left as stored.
					JSONArray itemArray = json.getJSONArray("Image");

					if (itemArray != null && itemArray.length() > 0) {

						for (int count = 0; count < itemArray.length(); count++) {

							ImageBlock imageBlock = JsonParser.parseImage(itemArray
									.getJSONObject(count));
				
							if (imageBlock.getLockState() != null
									&& !imageBlock.getLockState()
											.equalsIgnoreCase("")
									&& imageBlock.getLockState()
											.equalsIgnoreCase(AppConstants.STATE_LOCKED)) {

								JSONObject json1=new JSONObject();
								
								imageBlock.setLocked(true);
								imageBlock.setPinCode(pinCode);
								imageBlock.setVersion(version);
								
								json1.put("Image",JsonSerializer.serializeImage(imageBlock));
								item.setContent(json1.toString());						
								dbHelper.updateItem(item);							

							}

						}

					}

				}
			}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		
		// The helper is closed once, after all items are processed.
		dbHelper.close();	
		
	}
	/*--------------------------------
	 * This method is used to parse Json Array to DisplayItems objects list
     *-------------------------------------*/
static public ArrayList<DisplayItem> parseItems(ArrayList<BackupItem> backupItems,Context context){
		
		ArrayList<DisplayItem> items=new ArrayList<DisplayItem>();
		
		if(backupItems==null || backupItems.size()==0){
			return items;
		}
		
		for(BackupItem item:backupItems){
		
          // A QuickNote item is always added, even when its content is empty or fails to parse,
          // because the add comes after the try.
          if(item.getType().equalsIgnoreCase("QuickNote")){
			
			DisplayItem itemm=new DisplayItem();
			itemm.setBackupItem(item);
			itemm.setType("QuickNote");
			
				if(item.getContent()!=null && !item.getContent().equalsIgnoreCase("")){
					try {
					
						GroupDataContainer container=JsonParser.parseGroup(new JSONObject(item.getContent()));
						if(container.getItems()!=null){
							// The container flags which child kinds exist; if a group holds
							// several notes, each later note replaces the earlier one on the
							// display item.
							for(DisplayItem item1:container.getItems()){					
								if(item1.getType().equalsIgnoreCase("Note")){									
									itemm.setHasNote(true);
									if(item1.getNote().getPrimaryRef()!=null && !item1.getNote().getPrimaryRef().equalsIgnoreCase("")){
										AppUtils.registerPrimaryRef(context, item1.getNote().getPrimaryRef());
									}
									if(item1.getNote().getSecondaryRef()!=null && !item1.getNote().getSecondaryRef().equalsIgnoreCase("")){
										AppUtils.registerSecondaryRef(context, item1.getNote().getSecondaryRef());
									}							
									itemm.setNote(item1.getNote());								
								}
								else if(item1.getType().equalsIgnoreCase("List")){
									itemm.setHasList(true);
									if(item1.getList().getPrimaryRef()!=null && !item1.getList().getPrimaryRef().equalsIgnoreCase("")){
										AppUtils.registerPrimaryRef(context, item1.getList().getPrimaryRef());
									}
									if(item1.getList().getSecondaryRef()!=null && !item1.getList().getSecondaryRef().equalsIgnoreCase("")){
										AppUtils.registerSecondaryRef(context, item1.getList().getSecondaryRef());
									}
									itemm.setList(item1.getList());								
								}
								else if(item1.getType().equalsIgnoreCase("Image")){
								
									itemm.setHasImage(true);
									if(item1.getImage().getPrimaryRef()!=null && !item1.getImage().getPrimaryRef().equalsIgnoreCase("")){
										AppUtils.registerPrimaryRef(context, item1.getImage().getPrimaryRef());
									}
									if(item1.getImage().getSecondaryRef()!=null && !item1.getImage().getSecondaryRef().equalsIgnoreCase("")){
										AppUtils.registerSecondaryRef(context, item1.getImage().getSecondaryRef());
									}
									itemm.setImage(item1.getImage());								
									
									// An upload is started only when the connection type is not
									// "NoInternet", the image sync status is "2" and the file size
									// is non-zero. The header is token type plus access token,
									// e.g. "bearer abc123", with "bearer" used when no type is
									// stored. The whole backup item is passed, not the child
									// image.
									if(!NetworkUtils2.getConnectionType(context).equalsIgnoreCase("NoInternet") && item1.getImage().getSyncStatus().equalsIgnoreCase("2") && item1.getImage().getFileSize()!=0){
										SharedPreferences	prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
										String auth=prefs.getString(PrefKeys.TOKEN_TYPE, "bearer")+" "+prefs.getString(PrefKeys.ACCESS_TOKEN, "");
										ImageUploader uploader=new ImageUploader(context);
										uploader.upload(auth, item);

										}
									
								}								
						}							
					}		
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
								
					items.add(itemm);
					
				}
			
			else if(item.getType().equalsIgnoreCase("Note")){
			
            // A Note item is added when its content is empty or null, but a JSONException (bad
            // JSON or no "Note" array) skips it because the add is inside the try.
            try {
							NoteBlock block=null;
							DisplayItem itemm=new DisplayItem();
						itemm.setBackupItem(item);
          			  itemm.setType("Note");
          			  if(item.getContent()!=null && !item.getContent().equalsIgnoreCase("")){
					JSONObject json=new JSONObject(item.getContent());
					JSONArray itemArray=json.getJSONArray("Note");
					if(itemArray!=null && itemArray.length()>0){
						for(int i=0;i<itemArray.length();i++){
							// When the array holds several notes, the last parsed block is the one
							// left on the display item.
							block= JsonParser.parseNote(itemArray.getJSONObject(i));							
							if(block.getPrimaryRef()!=null && !block.getPrimaryRef().equalsIgnoreCase("")){
							AppUtils.registerPrimaryRef(context, block.getPrimaryRef());
						}
						if(block.getSecondaryRef()!=null && !block.getSecondaryRef().equalsIgnoreCase("")){
							AppUtils.registerSecondaryRef(context, block.getSecondaryRef());
						}							
						itemm.setNote(block);	
						
					}						
						
					}					
				}
					
					items.add(itemm);
          			  
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		}
			
			
			
          else if(item.getType().equalsIgnoreCase("List")){
			
            try {
							ListBlock block=null;
							DisplayItem itemm=new DisplayItem();
						itemm.setBackupItem(item);
          			  itemm.setType("List");
					// Unlike Note, a null content skips the item entirely; an empty string reaches
					// the JSONObject constructor, throws, and is skipped too.
					if(item.getContent()==null){
						continue;
					}
					JSONObject json=new JSONObject(item.getContent());
					JSONArray itemArray=json.getJSONArray("List");
					if(itemArray!=null && itemArray.length()>0){
						for(int i=0;i<itemArray.length();i++){
							block= JsonParser.parseList(itemArray.getJSONObject(i));
							
							if(block.getPrimaryRef()!=null && !block.getPrimaryRef().equalsIgnoreCase("")){
								AppUtils.registerPrimaryRef(context, block.getPrimaryRef());
							}
							if(block.getSecondaryRef()!=null && !block.getSecondaryRef().equalsIgnoreCase("")){
								AppUtils.registerSecondaryRef(context, block.getSecondaryRef());
							}
							// Entries are rebuilt in two passes, so order within each group is
							// kept. States [0,1,0,1] at indices 0..3 become indices 1,3,0,2. An
							// entry whose state is neither "1" nor "0" is dropped.
							ArrayList<ListEntry> selectedEntries=new ArrayList<ListEntry>();
							ArrayList<ListEntry> allEntries=block.getEntries();
							
							//Entries with state "1" first, then those with state "0"
							
							if(allEntries!=null){
								for(int j=0;j<allEntries.size();j++){
									if(allEntries.get(j).getCheckedState().equalsIgnoreCase("1")){
										selectedEntries.add(allEntries.get(j));
									}
								}
								for(int j=0;j<allEntries.size();j++){
									if(allEntries.get(j).getCheckedState().equalsIgnoreCase("0")){
										selectedEntries.add(allEntries.get(j));
									}									
									
								}
							}
							block.setEntries(selectedEntries);
							itemm.setList(block);
						
						}
						
						 // Added only when the "List" array is non-empty; an empty array produces
						 // no display item.
						 items.add(itemm);
					
				}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
			
			else if(item.getType().equalsIgnoreCase("Image")){				
            try {
				ImageBlock block=null;
				DisplayItem itemm=new DisplayItem();
			itemm.setBackupItem(item);
      		itemm.setType("Image");            
          			  
					if(item.getContent()==null){
						continue;
					}
					JSONObject json=new JSONObject(item.getContent());
					JSONArray itemArray=json.getJSONArray("Image");
					if(itemArray!=null && itemArray.length()>0){
						// Added before the loop fills it; since the list holds the same reference,
						// later setImage calls still show up, and an exception partway leaves a
						// partly filled item in the list.
						items.add(itemm);
						for(int i=0;i<itemArray.length();i++){
							block= JsonParser.parseImage(itemArray.getJSONObject(i));
						if(block.getPrimaryRef()!=null && !block.getPrimaryRef().equalsIgnoreCase("")){
							AppUtils.registerPrimaryRef(context, block.getPrimaryRef());
						}
						if(block.getSecondaryRef()!=null && !block.getSecondaryRef().equalsIgnoreCase("")){
							AppUtils.registerSecondaryRef(context, block.getSecondaryRef());
						}
						itemm.setImage(block);
							
							// Same upload rule as the QuickNote case, checked for each image block
							// in the array.
							if(!NetworkUtils2.getConnectionType(context).equalsIgnoreCase("NoInternet") && block.getSyncStatus().equalsIgnoreCase("2") && block.getFileSize()!=0){
								SharedPreferences	prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
								String auth=prefs.getString(PrefKeys.TOKEN_TYPE, "bearer")+" "+prefs.getString(PrefKeys.ACCESS_TOKEN, "");
								ImageUploader uploader=new ImageUploader(context);
								uploader.upload(auth, item);
								}
						
						}
						}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			else if(item.getType().equalsIgnoreCase("Map")){
           
			MapBlock block=null;
			DisplayItem itemm=new DisplayItem();
			itemm.setBackupItem(item);
			itemm.setType("Map");          	
          	            			  
                try {
                if(item.getContent()==null){
                	continue;
                }
                JSONObject json=new JSONObject(item.getContent());
                JSONArray itemArray=json.getJSONArray("Map");
                if(itemArray!=null && itemArray.length()>0){
                	// Added before parsing, as with images; the last parsed map block is the one
                	// kept.
                	items.add(itemm);
                	for(int i=0;i<itemArray.length();i++){
                	block=JsonParser.parseMap(itemArray.getJSONObject(i));
					if(block.getPrimaryRef()!=null && !block.getPrimaryRef().equalsIgnoreCase("")){
						AppUtils.registerPrimaryRef(context, block.getPrimaryRef());
					}
					
					if(block.getSecondaryRef()!=null && !block.getSecondaryRef().equalsIgnoreCase("")){
						AppUtils.registerSecondaryRef(context, block.getSecondaryRef());
					}
					itemm.setMap(block);
                }	
                }		
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
		// Items come back in the input order, minus any that were skipped.
		return items;
	}
	
	/*--------------------------------
	 * This class is used to get server acknowledgment for user login
     *-------------------------------------*/
	class LoginTask extends AsyncTask<String, Void, String> {

		private LoginTask() {
		}

		/**
		 * Posts the body to the URL given to execute; any exception is logged and "" is returned,
		 * which onPostExecute treats as a failed attempt.
		 */
		@Override
		protected String doInBackground(String... params) {
			String responseStr = "";
			try {
				HttpClient client = new HttpClient();
				responseStr = client.post(params[0], requestBody);
			} catch (Exception ex) {
				Log.d("Background Task", ex.toString());

			}
			return responseStr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppUtils.showProgress(getActivity(), getActivity().getResources()
					.getString(R.string.pleaseWait));

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AppUtils.dismissProgress();
			JSONObject json=null;
			try{
				
			// An empty result covers both network failure and an empty response and gives the
			// generic try-again toast.
			if(result==null || result.equalsIgnoreCase("")){
				
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
			}
			
			else{ 
				// getString throws when access_token or token_type is absent, e.g. for a body like
				// {"error":"x"}; the JSONException handler below then shows the error value.
				json=new JSONObject(result);
				String accesToken = json.getString("access_token");
				String tokenType = json.getString("token_type");

				// Token, type, email, password and the logged-in flag are written in one
				// asynchronous apply; the static isLoggedIn is set too, because SyncDataTask
				// checks it.
				prefsEditor = prefs.edit();
				prefsEditor.putString(PrefKeys.ACCESS_TOKEN, accesToken);
				prefsEditor.putString(PrefKeys.TOKEN_TYPE, tokenType);
				prefsEditor.putString(PrefKeys.EMAIL, email);
				prefsEditor.putString(PrefKeys.PASSWORD, password);
				prefsEditor.putBoolean(PrefKeys.IS_LOGGED_IN, true);
				prefsEditor.apply();
				
				AppConstants.isLoggedIn=true;
				
				// A missing or "0" ACCOUNT_ID triggers the account lookup with a header such as
				// "bearer abc123"; otherwise a sync starts unless the global syncInProgress flag
				// is set.
				if(prefs.getString(PrefKeys.ACCOUNT_ID, "0").equalsIgnoreCase("0")){
					new AccountIdTask(getActivity(),tokenType+" "+accesToken).execute(AppConstants.ACCOUNT_URL);

				}else if(!AppConstants.syncInProgress){
					new SyncDataTask(getActivity()).execute();

				}
												
				}
			
			}catch(JSONException e){
				
				e.printStackTrace();
				// json is non-null only if the body parsed as JSON, so a non-JSON body produces no
				// toast; a JSON body without "error" throws again and is only logged.
				if(json!=null){
					try{
					result=new JSONObject(result).getString("error");
					// result was reassigned, so it cannot be captured by the anonymous class; init
					// copies it into the Runnable's own field before posting.
					getActivity().runOnUiThread(new Runnable() {

						String message="";
						@Override
						public void run() {
							Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
							
						}
						public Runnable init(String message){
							this.message=message;
							return this;
						}
					}.init(result));
					}catch(JSONException ex){
						ex.printStackTrace();
					}
				}
			}
			
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/*--------------------------------
	 * This class is used to get all data from server after successful login
     *-------------------------------------*/
	
	private class SyncDataTask extends AsyncTask<String, Void, String> {

		
		/**
		 * Kept from the constructor and used for the connectivity check and the sync; onPreExecute
		 * shows progress via getActivity() instead.
		 */
		Activity activity;
		
		public SyncDataTask(Activity activity){
			this.activity=activity;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Syncs only when the static logged-in flag is set and the connection type is not
			// "NoInternet"; otherwise it returns at once.
			if (AppConstants.isLoggedIn && !NetworkUtils2.getConnectionType(activity).equalsIgnoreCase("NoInternet")) {

				new SyncService().sync(activity,false);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppUtils.showProgress(getActivity(), activity.getResources()
					.getString(R.string.syncingTask));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs whether or not a sync happened; the progress shown in onPreExecute stays up
			// until the delayed refresh dismisses it 5 s later.
			scheduleSyncRefresh();
		}
	}
	
	/*--------------------------------
	 * This class is used to fetch the account id after successful login
     *-------------------------------------*/
	
	public class AccountIdTask extends AsyncTask<String, Void, String> {
		/**
		 * Authorization value in the form "tokenType accessToken", built by LoginTask.
		 */
		String authHeader="";
		Activity activity;
		
		public AccountIdTask(Activity activity,String authHeader){
			this.authHeader=authHeader;
			this.activity=activity;
		}

		@Override
		protected String doInBackground(String... params) {
			String responseStr = "";
			try {
				HttpClient client = new HttpClient();
				// GET with the authorization header and client info from AppUtils; any exception
				// is logged and "" is returned, so onPostExecute never gets null from this path.
				responseStr = client.get(params[0], authHeader,AppUtils.getClientInfo(activity));

			} catch (Exception ex) {
				Log.d("Background Task", ex.toString());

			}
			return responseStr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The shown message is the syncing text, so the dialog carries on visually into the
			// SyncDataTask that may follow.
			AppUtils.showProgress(getActivity(), activity.getResources()
					.getString(R.string.syncingTask));
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AppUtils.dismissProgress();
			if(result==null){
				return;
			}
			
			try {
				TokenResponse tokenResponse=FaqParser.parseTokenResponse(result);
				String accountID=tokenResponse.getAccountId();
				prefsEditor = prefs.edit();
				// The account id is stored in preferences and in AppConstants before the
				// null/empty check, so an empty id is still saved.
				prefsEditor.putString(PrefKeys.ACCOUNT_ID, tokenResponse.getAccountId());
				prefsEditor.apply();
				AppConstants.accountId=tokenResponse.getAccountId();
				// No sync is started without an account id; the next login will try the lookup
				// again only while the stored id is still "0" or missing.
				if(accountID==null || accountID.equalsIgnoreCase("")){
					return;
				}
				// The sync is started first; then the SyncInfoView flag is stored as true.
				new SyncDataTask(getActivity()).execute();
				prefsEditor = prefs.edit();
				prefsEditor.putBoolean("SyncInfoView", true);
				prefsEditor.apply();
				try{
				// Sends an analytics event with brand and model (e.g. "Brand Model") and the SDK
				// level (e.g. "OS Version 28"); its own try keeps an analytics failure apart from
				// the sync logic.
				String deviceInfo=Build.BRAND+" "+Build.MODEL;
				String osInfo="OS Version " + android.os.Build.VERSION.SDK_INT;
				AnalyticsApplication.trackEvent(getActivity(), "SyncTask", deviceInfo, osInfo);
			
				}catch(Exception e){
					e.printStackTrace();
				}
						
								
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	
}
