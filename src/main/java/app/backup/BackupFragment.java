/*
 * Shows the app's internal backup folder and lets the user make or restore zipped backups of the
 * notes database and images. Taking a backup runs BackupTask on a one-shot executor.
 * makeBackupCopy copies the live database into tempfolder, createBackup adds the images and zips
 * the lot into List_Note_backup, and a main-thread post re-lists the folder. A restore starts from
 * the document picker or from a list item's popup; RestoreTask calls prepareRestore, which can
 * take a backup first, unzips into the files directory and hands the database file it finds to
 * restoreDatabase. The two button views and navigationState are static, so they are shared across
 * instances until onDestroy clears them.
 */
package app.backup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ZentaRia.Main.AnalyticsApplication;
import com.ZentaRia.gen.R;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.AppConfig;
import app.FileUtils;
import app.NoteUtils;
import app.PrefKeys;
import app.AppConstants;
import app.ZipHelper;
import app.adapter.BackupListAdapter;
import contract.SpeechContract;
import app.db.DatabaseHelper;
import app.model.BackupFileItem;
import app.model.NoteRecord;
import app.listener.NavigationListener;

/**
 * Implements OnClickListener so the take-backup and restore buttons both route to onClick, which
 * branches on the view id.
 */
public class BackupFragment  extends Fragment implements View.OnClickListener {

	ListView fileListView;
	BackupListAdapter fileAdapter;
	PopupWindow popupWindow;
	Context context;
	RelativeLayout rootLayout;
	LinearLayout emptyLayout;
	/**
	 * Filled in onCreateView with the items of group 1; onClick reads its size, so it is null
	 * until the view has been created.
	 */
	ArrayList<NoteRecord> tasks=null;
	SharedPreferences preferences;
	NavigationListener host;
	/**
	 * "ROOT_DIR" makes showDirectory add a parent-directory row and keep name order; any other
	 * value re-sorts the files by sort key, highest first.
	 */
	String browseMode="";
	File currentDir=null;
	final int requestCode = 200;
	/**
	 * Written by makeBackupCopy on the worker thread and read later by BackupTask's main-thread
	 * callback to decide whether to show the info dialog.
	 */
	Boolean showBackupInfo=false;
	ActivityResultLauncher<Intent> pickZipLauncher;

	/**
	 * Static so the tasks and dialogs can reach the buttons from outside the view; they outlive
	 * the view until onDestroy clears them.
	 */
	public static TextView takeBackupButton,restoreBackupButton;
	/**
	 * Set to "parent" whenever a folder or parent row is tapped and reset to empty in
	 * onCreateView.
	 */
	public static String navigationState="";
	View rootView;
	public BackupFragment() {
		// Activity-result launchers must be registered before the fragment reaches the CREATED
		// state, so this is done in the constructor; the picker's result is routed to
		// onFilePicked.
		pickZipLauncher = registerForActivityResult(new SpeechContract(), result -> onFilePicked(result));
	}
	private void onFilePicked(ActivityResult result) {
		// Cancel or failure shows the buttons again, since onClick hides them before it opens the
		// picker.
		if (result.getResultCode() != Activity.RESULT_OK) {
			takeBackupButton.setVisibility(View.VISIBLE);
			restoreBackupButton.setVisibility(View.VISIBLE);
			return;
		}
		// Handle the Intent
		if (result.getResultCode() == Activity.RESULT_OK) {
			// An OK result without an Intent carries no Uri, so there is nothing to restore.
			if (result.getData()==null) {
				return;
			}
			Uri uri = result.getData().getData();
			// ZipHelper.unzip works on a file path, so the picked content Uri is turned into one
			// first.
			String filePath= FileUtils.getPath(getActivity(),uri);
			NoteUtils.showProgressDialog(getActivity(),context.getResources().getString(R.string.pleaseWait));
			// false: a file picked from outside the list is restored without taking a backup
			// first.
			RestoreTask task = new RestoreTask(getActivity(),filePath,false);

			// A fresh single-thread executor per task; shutdown lets the queued task finish and
			// then lets the thread end.
			ExecutorService exService = Executors.newSingleThreadExecutor();
			exService.execute(task);
			exService.shutdown();
		}

	}
	/**
	 * ACTION_GET_CONTENT with CATEGORY_OPENABLE and a zip MIME type limits the picker to zip
	 * documents that can be opened as a stream.
	 */
	private void launchFilePicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/zip");
		pickZipLauncher.launch(intent);
	}

	private void  requestStoragePermissions(int requestCode) {
		String[] permissions = new String[]{
				Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
		};
		ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
	}
	/**
	 * Runs makeBackupCopy off the main thread, then returns to the main thread to update the UI.
	 */
	public class BackupTask implements Runnable{

		public BackupTask(){

		}

		@Override
		public void run() {

			// Passing true stores showBackupInfo as true; makeBackupCopy clears it again if the
			// copy or zip step fails.
			makeBackupCopy(true);
			// Views may only be touched on the main thread, so the UI steps are posted to the main
			// looper.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					//here use main thread to do some update works
					NoteUtils.dismissProgressDialog();
					// The fragment may be detached by the time the post runs; getActivity is then
					// null and every UI step is skipped.
					if(getActivity()==null){
						return;
					}
					if(showBackupInfo){
						showBackupInfoDialog();
					}
					final File backupFolder = new File(getActivity().getFilesDir(),"List_Note_backup");
					browseDirectory(backupFolder.getAbsolutePath(),"");
				}
			}); 

		}

	}
	/**
	 * Carries the zip path, the activity and the backup-first flag from the UI thread to the
	 * worker thread.
	 */
	public class RestoreTask implements Runnable{
		String filePath;
		Activity activity;
		Boolean takeBackupFirst;
		public RestoreTask(Activity activity, String filePath,Boolean takeBackupFirst){
			this.filePath=filePath;
			this.activity=activity;
			this.takeBackupFirst=takeBackupFirst;
		}

		@Override
		public void run() {

			// Does the unzip and database overwrite on this worker thread; every UI step follows
			// in the post below.
			prepareRestore(this.activity,filePath,takeBackupFirst);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					NoteUtils.dismissProgressDialog();
					if(getActivity()==null){
						return;
					}
					takeBackupButton.setVisibility(View.VISIBLE);
					restoreBackupButton.setVisibility(View.VISIBLE);
					// Uses the activity captured at construction for the files directory, after
					// the getActivity check above has passed.
					File backupFolder = new File(activity.getFilesDir(), "List_Note_backup");
					browseDirectory(backupFolder.getAbsolutePath(),"");
				}
			});

		}

	}

	/**
	 * Bundles the images folder together with whatever already sits in tempfolder into a new zip
	 * in List_Note_backup. makeBackupCopy puts the database copy there first. The source file and
	 * zip name arguments are not read. Returns the path that ZipHelper.zipDirectory reports.
	 */
	public static String createBackup(File soureFile, String zipName, Context mContext) {
		String desPath="";
		final File outputFolder = new File(mContext.getFilesDir(),"List_Note_backup");

		String backupName="";
		// n is taken from 0..999, so a name is the fixed prefix plus n and ".zip"; for example, n
		// = 7 gives a name ending in _7.zip.
		Random rnd = new Random();
		int n = rnd.nextInt(1000);
		backupName="ZentaRiaBackup_"+n+".zip";
		File file =new File(outputFolder, "/"+backupName);
		// pick a backup name that is not taken yet
		while(file.exists()){
			n = rnd.nextInt(1000);
			backupName="ZentaRiaBackup_"+n+".zip";
			file =new File(outputFolder, "/"+backupName);
		}

		File tempFolder= new File(mContext.getFilesDir(), "tempfolder");
		String imageSourceFolder= new File(mContext.getFilesDir(), AppConstants.imagesFolder).getAbsolutePath();
		String destiFolder=tempFolder.getAbsolutePath();
		// The images go into the same tempfolder as the database copy, so one zip holds both.
		NoteUtils.copyFileOrDirectory(imageSourceFolder, destiFolder);
		desPath=ZipHelper.zipDirectory(tempFolder.getAbsolutePath(), outputFolder.getAbsolutePath(), backupName,true);

		// Runs only after zipDirectory returns, so the staged files are still there while the zip
		// is written.
		NoteUtils.cleanBackupTemp(mContext);
		return desPath;
	}

	public static void shareFile(Context mContext, String filePath){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		File imageFileToShare = new File(filePath);
		// Other apps cannot be handed a plain file path, so a FileProvider content Uri is built;
		// the authority is the package name plus the suffix and must match the provider the app
		// declares.
		Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName()+AppConstants.providerSuffix, imageFileToShare);

		// If the file is missing, no share intent is started.
		if (imageFileToShare.exists()) {
			sendIntent.setType("application/zip");
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppConstants.appTitle);
			Intent shareIntent = Intent.createChooser(sendIntent, "Share File");
			// Read and write access to the Uri is granted to every activity that can handle the
			// chooser intent, so whichever one the user picks can open the zip.
			List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				mContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			mContext.startActivity(shareIntent);
		}
	}
	/**
	 * Splits the folder's entries into folders and files, sorts each group and shows folders first
	 * in a fresh adapter with its own click handling.
	 */
	private void showDirectory(File folder) {
		//get the files of the folder
		final File[] files = folder.listFiles();
		// show the path of the folder in the actionbar
		getActivity().setTitle("Current Dir: " + folder.getName());
		ArrayList<BackupFileItem> folderListItems = new ArrayList<BackupFileItem>();
		ArrayList<BackupFileItem> fileListItems = new ArrayList<BackupFileItem>();
		// if the folder can't be listed, quit
		if(files == null) {
			return;
		}
		// traverse through the files array and separate folders and files
		try{
			for(File file: files) {
				String parentName=file.getParentFile().getName();
				if(file.isDirectory()) {
					folderListItems.add(new BackupFileItem (parentName,file.getName(), "Folder",file.getAbsolutePath(),"dir",file.lastModified()));
				}
				else{
					fileListItems.add(new BackupFileItem (parentName,file.getName(),"",file.getAbsolutePath(),"file",file.lastModified()));
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}

		// Both lists use BackupFileItem's own ordering first.
		Collections.sort(folderListItems);
		Collections.sort(fileListItems);
		if(browseMode.equalsIgnoreCase("ROOT_DIR")){
			if(!folder.getName().equalsIgnoreCase("sdcard")){
				// The ".." row stores the parent path; at the filesystem root getParent is null,
				// and a tap on that row then falls through to the BACKUP_DIR branch of the click
				// handler.
				folderListItems.add(0,new BackupFileItem ("",".."+folder.getName(),"Parent Directory",folder.getParent(),"",null));
			}

		}else{
			// Outside ROOT_DIR the file rows are re-sorted by sort key with o2 compared to o1, so
			// higher keys come first.
			Collections.sort(fileListItems, new Comparator<BackupFileItem>(){
				public int compare(BackupFileItem o1, BackupFileItem o2) {
					return o2.getSortKey().compareTo(o1.getSortKey());
				}
			});
		}

		// combine lists together
		folderListItems.addAll(fileListItems);
		//hide empty layout
		emptyLayout.setVisibility(View.GONE);
		// The empty-state layout is hidden here even when the folder holds no entries.
		fileListView.setVisibility(View.VISIBLE);
		//update the adapter
		fileAdapter = new BackupListAdapter(getActivity(), folderListItems);

		fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, final View view, final int position,
							long id) {
						try
						{
							final BackupFileItem item = fileAdapter.getItem(position);
							if(item==null){return;}
							// Labels are compared case-insensitively to the "Folder" and "Parent
							// Directory" strings set when the rows were built.
							if(item.getLabel().equalsIgnoreCase("folder") || item.getLabel().equalsIgnoreCase("parent directory")) {
								navigationState="parent";
								if(item.getPath()!=null){
									currentDir = new File(item.getPath());
									showDirectory(currentDir);
								}else{
									browseMode= "BACKUP_DIR";
									File backupParentFolder = new File(context.getFilesDir(), AppConstants.appName);
									browseDirectory(backupParentFolder.getAbsolutePath(), browseMode);
								}

							}
							else{
								// Any name containing ".zip" opens the action popup; every other
								// file only gets a toast.
								if(item.getFileName().contains(".zip")){
									showItemPopup(view,item);
								}else{
									Toast.makeText(context, context.getResources().getString(R.string.you_select_worng_file), Toast.LENGTH_SHORT).show();
								}
							}
						}catch (Exception ex){ex.printStackTrace();}

					}
				}
				);

	}
	/**
	 * Stores the mode and the current folder before showDirectory runs, because showDirectory
	 * reads browseMode.
	 */
	public void browseDirectory(String dirPath, String browseType) {
		browseMode=browseType;
		File folder=new File(dirPath);
		currentDir =folder;
		showDirectory(folder);
	}
	/**
	 * Closes this fragment's popup and the adapter's; an adapter that is still null just raises an
	 * exception, which is printed.
	 */
	public void refreshList(){
		try{
			if(popupWindow!=null){
				popupWindow.dismiss();
			}
			fileAdapter.dismissPopup();
		}catch (Exception ex){ex.printStackTrace();}

	}
	/**
	 * Runs on RestoreTask's worker thread.
	 */
	public void prepareRestore(Activity activity,String filePath,Boolean takeBackupFirst){
		if(takeBackupFirst){
			// Passing false takes the backup without asking for the info dialog afterwards.
			makeBackupCopy(false);
		}

		NoteUtils.prepareForRestore(activity);
		File folder=new File(context.getFilesDir(),"");
		final String destinationFolderPath= folder.getAbsolutePath();
		// The archive is unzipped straight into the files directory, so its entries land next to
		// the app's other folders.
		Boolean result= ZipHelper.unzip(filePath, ""+destinationFolderPath);
		if(result){
			// Only the first entry whose name has both the app title and ".db" is restored; break
			// stops any further match.
			File[] files = new File(context.getFilesDir(),"").listFiles();
			if(files!=null){
				for (int i = 0; i < files.length; i++) {
					File file=files[i];
					if(file.getName().contains(AppConstants.appTitle) && (file.getName().contains(".db"))){
						final String dbPath=file.getAbsolutePath();
						restoreDatabase(activity,dbPath);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.uTakeBackup:

			// Both actions need storage permission; without it a dialog asks for it, and the click
			// does nothing else.
			final boolean res=NoteUtils.hasStoragePermission(getActivity());
			if(!res){
				showPermissionDialog(1);
				return;
			}
			// An empty item list gives an information dialog instead of a backup.
			if(tasks.size()==0){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getActivity().getResources().getString(R.string.no_task_to_backup))
				.setCancelable(false)
				.setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				final AlertDialog alert = builder.create();
				alert.show();

			}else{
				// The backup runs only while AppConstants.syncInProgress is true; otherwise a
				// dialog offers to log in.
				if(AppConstants.syncInProgress){
					NoteUtils.showProgressDialog(getActivity(),getActivity().getResources().getString(R.string.pleaseWait));
					BackupTask task = new BackupTask();
					ExecutorService exService = Executors.newSingleThreadExecutor();
					exService.execute(task);
					exService.shutdown();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getActivity().getResources().getString(R.string.to_use_backup_option))
					.setCancelable(false)
					.setPositiveButton(getActivity().getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
							AppConstants.isDirty=true;
							// Navigation happens only when no access token is stored; with a token
							// the dialog just closes after isDirty is set.
							String accessToken = preferences.getString(PrefKeys.accessTokenKey, "");
							if(accessToken.equalsIgnoreCase("")){
								host.navigateTo(12, null);
							}
						}
					})
					.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					});

					final AlertDialog alert = builder.create();
					alert.show();
				}

			}

			break;

		case R.id.uRestoreBackup:


			final boolean result=NoteUtils.hasStoragePermission(getActivity());
			if(!result){
				showPermissionDialog(2);
				return;
			}

			if(AppConstants.syncInProgress){
				// The buttons stay hidden while the picker is open; onFilePicked or RestoreTask
				// shows them again.
				takeBackupButton.setVisibility(View.GONE);
				restoreBackupButton.setVisibility(View.GONE);
				launchFilePicker();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getActivity().getResources().getString(R.string.to_use_restore_option))
				.setCancelable(false)
				.setPositiveButton(getActivity().getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						AppConstants.isDirty=true;
						String accessToken = preferences.getString(PrefKeys.accessTokenKey, "");
						if(accessToken.equalsIgnoreCase("")){
							host.navigateTo(12, null);
						}
					}
				})
				.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});

				final AlertDialog alert = builder.create();
				alert.show();
			}

			break;

		default:
			break;
		}
	}







	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The host activity must implement NavigationListener, otherwise this cast throws a
		// ClassCastException.
		host = (NavigationListener) getActivity();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		int theme=AppConstants.defaultMode;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_backup, container, false);

		context=getActivity();
		preferences=getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		fileListView=(ListView)rootView.findViewById(R.id.uBackFileListView);
		emptyLayout=(LinearLayout)rootView.findViewById(R.id.uEmptyLayout);
		rootLayout = (RelativeLayout)rootView.findViewById(R.id.uRootLayout);

		takeBackupButton=(TextView)rootView.findViewById(R.id.uTakeBackup);
		takeBackupButton.setOnClickListener(this);
		restoreBackupButton=(TextView)rootView.findViewById(R.id.uRestoreBackup);
		restoreBackupButton.setOnClickListener(this);

		takeBackupButton.setVisibility(View.VISIBLE);
		restoreBackupButton.setVisibility(View.VISIBLE);

		// The permission dialog is offered as soon as the view is built, but the listing below
		// goes ahead either way.
		final boolean res=NoteUtils.hasStoragePermission(getActivity());
		if(!res){
			showPermissionDialog(1);
		}

		browseMode="ROOT_DIR";
		navigationState="";
		String appInternalDir = new File(getActivity().getFilesDir(), "List_Note_backup").getAbsolutePath();
		browseDirectory(appInternalDir,"");
		// Clears any backup staging left behind before the screen is used.
		NoteUtils.cleanBackupTemp(context);
		tasks=NoteUtils.loadItemsForGroup(getActivity(), 1);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Failures in screen tracking are caught and printed, so they cannot stop the fragment
		// from starting.
		try{
			AnalyticsApplication.getTracker(getActivity()).I("BackUpFragment");
			AnalyticsApplication.getTracker(getActivity()).B(new HitBuilders.ScreenViewBuilder().a());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	//dropdown code starts here
	public void showItemPopup(final View anchorView, final BackupFileItem item) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView =  inflater.inflate(R.layout.popup, null);
		popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// On older Android versions a popup only closes on an outside touch if it has a
		// background, so a 1x1 bitmap serves as one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		// Closes the popup window when touch outside.
		popupWindow.setOutsideTouchable(true);

		TextView restoreButton = (TextView) popupView.findViewById(R.id.uRestore);
		TextView shareButton = (TextView) popupView.findViewById(R.id.uShare);
		TextView deleteButton=(TextView)popupView.findViewById(R.id.uDelete);
		restoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same syncInProgress gate as the restore button: restore is offered only
				// while it is true, otherwise a login prompt appears.
				if(AppConstants.syncInProgress){
					showRestoreDialog(item);
					popupWindow.dismiss();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getActivity().getResources().getString(R.string.to_use_restore_option))
					.setCancelable(false)
					.setPositiveButton(getActivity().getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							popupWindow.dismiss();
							AppConstants.isDirty=true;
							String accessToken = preferences.getString(PrefKeys.accessTokenKey, "");
							if(accessToken.equalsIgnoreCase("")){
								host.navigateTo(12, null);
							}
						}
					})
					.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							popupWindow.dismiss();
						}
					});

					final AlertDialog alert = builder.create();
					alert.show();
				}

			}

		});
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shares the zip at the row's path through shareFile's FileProvider Uri.
				shareFile(getActivity(), item.getPath());
				popupWindow.dismiss();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				AlertDialog.Builder builder;
				// AppConfig.showTimes chooses between the default dialog theme and
				// AlertDialogStyle; the same choice is made for every dialog built from context
				// here.
				if(AppConfig.showTimes){
					builder = new AlertDialog.Builder(context);
				}else{
					builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
				}
				// For example, "ZentaRiaBackup_42.zip" is shown as "ZentaRiaBackup_42".
				String filename=item.getFileName().substring(0, item.getFileName().lastIndexOf('.'));
				builder.setTitle(filename);
				builder.setIcon(R.drawable.file_icon);
				builder.setMessage(context.getResources().getString(R.string.sure_to_delete))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						final File fileToDelete = new File(item.getPath());
						// After the delete the folder is listed again, so the removed row
						// disappears.
						fileToDelete.delete();
						popupWindow.dismiss();
						takeBackupButton.setVisibility(View.VISIBLE);
						restoreBackupButton.setVisibility(View.VISIBLE);
						File backupFolder=new File(context.getFilesDir(),"List_Note_backup");
						browseDirectory(backupFolder.getAbsolutePath(),"");
					}
				})
				.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});

				final AlertDialog alert = builder.create();
				alert.show();

			}
		});

		// Shown 50 px to the right of and 30 px above the tapped row's bottom-left corner.
		popupWindow.showAsDropDown(anchorView, 50, -30);
	}
	/**
	 * purpose 1 shows the backup message; any other value shows the backup-and-restore one.
	 */
	public void showPermissionDialog(final int purpose){
		AlertDialog.Builder alertDialog;
		if(AppConfig.showTimes){
			alertDialog = new AlertDialog.Builder(getActivity());
		}else{
			alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
		}
		alertDialog.setTitle(getString(R.string.app_requried_permission));
		String pMessage="";
		switch (purpose) {
		case 1:
			pMessage=getString(R.string.external_storage_backup_);
			break;

		default:
			pMessage=getString(R.string.external_storage_backup_restore);
			break;
		}

		alertDialog.setMessage(pMessage);
		alertDialog.setPositiveButton(getString(R.string.ask_permission),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				requestStoragePermissions(239);
			}
		});

		alertDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		});

		alertDialog.show();
	}
	/**
	 * Overwrites the live database file with the file at filePath and reports the outcome with a
	 * toast on the UI thread.
	 */
	public void restoreDatabase(Activity activity,String filePath) {
		String dbPath = null;
		try {
			File backupDB = new File(filePath);
			final String fileName = new File(filePath).getName();
			// give a backup file without the .db extension a database file name
			if(fileName.contains(AppConstants.appTitle) && (!fileName.contains(".db"))){
				Random rnd = new Random();
				int n = rnd.nextInt(1000);
				String dbfileName=AppConstants.appTitle+"_"+n+".db";
				File sourceFile = new File(filePath);
				File oldFile = new File(sourceFile.getParent(), fileName);
				// For example, n = 5 renames the file to the app title plus "_5.db" in the same
				// folder; if the old file is missing, filePath stays unchanged.
				File newFile = new File(sourceFile.getParent(), dbfileName);
				if (oldFile.exists()) {
					oldFile.renameTo(newFile);
					filePath=sourceFile.getParent()+"/"+dbfileName;

				}

			}

			backupDB = new File(filePath);

			// The database is opened only to learn its path and is closed again before its file is
			// overwritten.
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
			dbPath = db.getPath();
			db.close();

			if (dbPath != null) {
				FileChannel src = new FileInputStream(backupDB).getChannel();

				//current database will be replaced with the backup data
				if(backupDB.getName().contains(AppConstants.appTitle)){
					FileChannel dst = new FileOutputStream(dbPath).getChannel();
					// Copies src.size() bytes from position 0 of the destination, so the whole
					// file is replaced.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();


					// Unless the path contains "List&Notes", a copy of the restored file is also
					// kept in the appName folder.
					if(!filePath.contains("List&Notes")){
						//Copy database file to internal directory
						File backupParentFolder = new File(context.getFilesDir(), AppConstants.appName);
						File outputFile=new File(backupParentFolder, backupDB.getName());
						NoteUtils.copyFile(backupDB,outputFile);
					}

					if(activity!=null){
						// This method runs on the worker thread, so the toast is posted to the UI
						// thread.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, context.getResources().getString(R.string.restore_successfully), Toast.LENGTH_SHORT).show();

							}
						});

					}

					// The extracted database file is removed once it has been copied.
					if(backupDB.isFile())
					{
						backupDB.delete();
					}

				}else{
					if(activity!=null){
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, context.getResources().getString(R.string.not_compatible_file), Toast.LENGTH_SHORT).show();

							}
						});

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Offers "take backup and restore", "restore" or cancel for a listed zip; both restore buttons
	 * first test the archive.
	 */
	public void showRestoreDialog(final BackupFileItem item){

		AlertDialog.Builder builder;
		if(AppConfig.showTimes){
			builder = new AlertDialog.Builder(context);
		}else{
			builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
		}
		// Safe to cut at the last dot because only rows whose names contain ".zip" reach this
		// dialog.
		String filename=item.getFileName().substring(0, item.getFileName().lastIndexOf('.'));
		builder.setTitle(filename);
		builder.setIcon(R.drawable.file_icon);
		builder.setMessage(context.getResources().getString(R.string.Restore_file_info))
		.setCancelable(false)
		.setPositiveButton(context.getResources().getString(R.string.take_backup_and_restore), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				Boolean hasDBfile=false;
				// A trial unzip into temps checks that the archive holds a database file before
				// anything live is touched; temps is cleared again either way.
				File folder=new File(context.getFilesDir(),"temps");
				final String destinationFolderPath= folder.getAbsolutePath();
				Boolean result= ZipHelper.unzip(item.getPath(), ""+destinationFolderPath);
				if(result){
					File[] files = new File(context.getFilesDir(),"temps").listFiles();
					if(files!=null){
						for (int i = 0; i < files.length; i++) {
							File file=files[i];
							if(file.getName().contains(AppConstants.appTitle) && (file.getName().contains(".db"))){
								hasDBfile=true;
								break;
							}
						}
					}
				}
				NoteUtils.cleanRestoreTemp(getActivity());
				dialog.dismiss();
				// An archive without a matching .db entry closes the dialog and starts no restore.
				if(!hasDBfile){
					return;
				}
				// true: RestoreTask takes a fresh backup before it overwrites the database.
				RestoreTask task = new RestoreTask(getActivity(),item.getPath(),true);
				ExecutorService exService = Executors.newSingleThreadExecutor();
				exService.execute(task);
				exService.shutdown();

			}
		})
		.setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.setNegativeButton(context.getResources().getString(R.string.restore), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Boolean hasDBfile=false;
				File folder=new File(context.getFilesDir(),"temps");
				final String destinationFolderPath= folder.getAbsolutePath();
				Boolean result= ZipHelper.unzip(item.getPath(), ""+destinationFolderPath);
				if(result){
					File[] files = new File(context.getFilesDir(),"temps").listFiles();
					if(files!=null){
						for (int i = 0; i < files.length; i++) {
							File file=files[i];
							if(file.getName().contains(AppConstants.appTitle) && (file.getName().contains(".db"))){
								hasDBfile=true;
								break;
							}
						}
					}
				}
				NoteUtils.cleanRestoreTemp(getActivity());
				dialog.dismiss();
				if(!hasDBfile){
					return;
				}

				// false: no backup is taken before the overwrite.
				RestoreTask task = new RestoreTask(getActivity(),item.getPath(),false);
				ExecutorService exService = Executors.newSingleThreadExecutor();
				exService.execute(task);
				exService.shutdown();
				// The list is refreshed here straight away and again by RestoreTask once the
				// restore finishes.
				takeBackupButton.setVisibility(View.VISIBLE);
				restoreBackupButton.setVisibility(View.VISIBLE);
				File backupFolder=new File(context.getFilesDir(),"List_Note_backup");
				browseDirectory(backupFolder.getAbsolutePath(),"");
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();

	}
	/**
	 * Writes a copy of the live database into tempfolder as <appTitle>_<0..999>.db, zips it with
	 * the images through createBackup, then removes the copy. showBackupInfo is stored first
	 * because BackupTask's main-thread callback reads it after this returns. Any exception is
	 * printed and clears showBackupInfo, so no backup-info dialog follows a failed backup.
	 */
	public void makeBackupCopy(Boolean showResponse){
		showBackupInfo=showResponse;
		try {

			File tempFolder= new File(context.getFilesDir(), "tempfolder");
			// tempfolder is created if needed; if it cannot be written, nothing is copied and
			// showBackupInfo keeps the value given.
			if(!tempFolder.exists()){
				tempFolder.mkdirs();
			}
			if(tempFolder.canWrite()){
				Random rnd = new Random();
				// For example, n = 12 names the copy as the app title plus "_12.db".
				int n = rnd.nextInt(1000);
				String dbfileName=AppConstants.appTitle+"_"+n+".db";

				SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
				String dbPath = db.getPath();
				// The database is closed before its file is read, the same order restoreDatabase
				// uses before writing.
				db.close();
				File backupDB = new File(tempFolder, dbfileName);
				if (dbPath != null) {
					// try-with-resources closes both channels even when transferFrom throws.
					try (FileChannel src = new FileInputStream(dbPath).getChannel();
						 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
						dst.transferFrom(src, 0, src.size());
					}
				}

				String desPath=createBackup(backupDB,"MANUALS",context);
				// An empty path from createBackup means no zip path came back, so no info dialog
				// is shown.
				if(desPath.equals("")){
					showBackupInfo=false;
				}
				final File fileToShare = new File(desPath);

				// The staged database copy is removed whether or not the zip was made.
				if(backupDB.isFile())
				{
					backupDB.delete();
				}
			}

		} catch (Exception e) {
			showBackupInfo=false;
			e.printStackTrace();
		}
	}
	/**
	 * Shown by BackupTask on the main thread when showBackupInfo is still true after the backup.
	 */
	public void showBackupInfoDialog(){
		AlertDialog.Builder builder;
		if(AppConfig.showTimes){
			builder = new AlertDialog.Builder(context);
		}else{
			builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
		}
		builder.setMessage(getActivity().getResources().getString(R.string.backup_file_info))
		.setCancelable(false)
		.setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Called by the host once storage permission is granted (request 239). Same listing that the
	 * tasks show once they finish.
	 */
	public void onStoragePermissionGranted(){
		// Lists List_Note_backup with an empty mode, as the tasks do.
		File backupParentFolder = new File(context.getFilesDir(), "List_Note_backup");
		browseDirectory(backupParentFolder.getAbsolutePath(), "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the static view references when they still point at this fragment's views.
		if (rootView != null && rootView.findViewById(R.id.uTakeBackup) == takeBackupButton) {
			takeBackupButton = null;
			restoreBackupButton = null;
		}
	}
}
