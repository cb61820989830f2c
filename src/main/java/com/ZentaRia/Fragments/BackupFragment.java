/*
 * Runs the backup screen: it lists files on external storage, builds zip backups of the app's note
 * database and data folder, and restores, shares or deletes a chosen archive. A backup runs
 * BackupTask, whose background step backupDatabase copies NoteDB.db into <external
 * storage>/data/List&Notes/; createBackupZip then stages the data folder in tempfolder and zips it
 * into List_Note_backup under an unused name. A restore goes from a file row's popup menu through
 * showRestoreDialog to RestoreTask. There restoreFromBackup unzips the archive, and
 * restoreDatabase copies the matching .db over NoteDB.db and may then start HomeActivity or finish
 * the activity. openDirectory stores directoryMode and currentDir, which showDirectory and its row
 * click handler read. onCreateView must run first, because it sets the context field and the list
 * views these methods use.
 */
package com.ZentaRia.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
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

import com.ZentaRia.Main.AnalyticsApplication;
import com.ZentaRia.Main.HomeActivity;
import com.ZentaRia.gen.R;
import com.ZentaRia.utils.AppConstants;
import com.ZentaRia.utils.AppUtils;
import com.ZentaRia.utils.DeviceUtils;
import com.ZentaRia.utils.ZipUtils;
import core.app.adapter.FileListAdapter;
import core.app.model.BackupItem;
import core.app.model.FileEntry;
import core.app.callback.NavigationCallback;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

/*******************************************************************************
 * View Used To display The BackUp Option To User
 ******************************************************************************/
public class BackupFragment extends Fragment implements View.OnClickListener {
	View rootView;
	Context context;
	NavigationCallback hostCallbacks;
	ListView fileListView;
	LinearLayout emptyLayout;
	/**
	 * Static, so every instance shares these two buttons. Folder clicks and the restore button
	 * hide them, RestoreTask shows them again, and onDestroy clears them.
	 */
	public static TextView takeBackupView, restoreBackupView;
	RelativeLayout rootLayout;
	PopupWindow popupWindow;
	/**
	 * Loaded by AppUtils.loadItems in onCreateView. The take-backup click checks its size and
	 * shows a nothing-to-back-up dialog when it is empty.
	 */
	ArrayList<BackupItem> backupItems = null;
	SharedPreferences preferences;
	/**
	 * Static. List clicks set it to "parent" or "down", and onCreateView sets it to "". After any
	 * folder click it ends as "parent".
	 */
	public static String navigationState = "";
	/**
	 * "ROOT_DIR" makes showDirectory add a ".." parent row and keep files in FileEntry's own
	 * order. Any other value, such as "", sorts files by the date in their name.
	 */
	String directoryMode = "";
	FileListAdapter fileAdapter;
	/**
	 * Set from backupDatabase's argument and cleared when that method catches an exception.
	 * BackupTask.onPostExecute shows the completion dialog only while it is true.
	 */
	Boolean showBackupInfo = false;

	/***************************************************************************
	 * Method used to take backup of data
	 **************************************************************************/
	public static String createBackupZip(String dbName, Context context) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Source folder: the external storage root plus AppConstants.dataFolder. Each of its
		// entries is copied to a file of the same name in the staging folder.
		File file = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/" + AppConstants.dataFolder);
		// The staging folder that the loop fills and the zip step below reads is <external
		// storage>/tempfolder/.
		AppUtils.createFolder("tempfolder");
		try {
			// When the source is not a directory nothing is copied, and the zip is built from
			// whatever the staging folder holds.
			if (file.isDirectory()) {
				String[] children = file.list();
				// If one entry fails to copy, the catch below ends the whole loop, empties the
				// temp folder and rethrows, so no partial archive is written.
				for (int i = 0; i < children.length; i++) {
					File file1 = new File(file, children[i]);
					AppUtils.copyFile(
							file1,
							new File(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/tempfolder/" + file1.getName()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.clearTempFolder();
			// The rethrown RuntimeException reaches backupDatabase, whose catch clears
			// showBackupInfo so BackupTask shows no completion dialog.
			throw new RuntimeException(e);
		}
		File srcFolder = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/tempfolder/");
		// This is the target folder, not the archive; zipFolder gets the file name as a separate
		// argument.
		File destZipFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/List_Note_backup/");
		// Names run from ZentaRiaBackup_0.zip to ZentaRiaBackup_999.zip. The loop draws
		// again until the name is not already in the backup folder, so an existing archive is
		// never overwritten.
		Random random = new Random();
		int generated = random.nextInt(1000);
		File file22 = new File(destZipFile.getAbsolutePath()
				+ "/ZentaRiaBackup_" + generated + ".zip");
		while (file22.exists()) {
			generated = random.nextInt(1000);
			file22 = new File(destZipFile.getAbsolutePath()
					+ "/ZentaRiaBackup_" + generated + ".zip");
		}
		// The returned string is zipFolder's result, passed back unchanged after the staging
		// folder is cleared.
		String success = ZipUtils.zipFolder(srcFolder.getAbsolutePath(),
				destZipFile.getAbsolutePath(), "ZentaRiaBackup_"
						+ generated + ".zip", true);
		AppUtils.clearTempFolder();
		return success;
	}

	public static void shareFile(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		File file = new File(path);
		if (file.exists()) {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
			intent.putExtra(Intent.EXTRA_SUBJECT, AppConstants.appName);
			context.startActivity(Intent.createChooser(intent, "Share File"));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 999:

			if (data != null) {
				String filePath = data.getData().getPath();
				String file = data.getData().getLastPathSegment();
				// For request 999 the picked path loses its last segment: for example,
				// "/a/b/c.zip" minus "c.zip" gives "/a/b/".
				filePath = filePath.substring(0,
						filePath.length() - file.length());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the mode and folder before listing, because showDirectory and its row click handler
	 * read directoryMode. The click handler passes the same mode on, so a subfolder keeps its
	 * parent's row and sort rules.
	 */
	public void openDirectory(String path, String mode) {
		directoryMode = mode;
		currentDir = new File(path);
		showDirectory(currentDir);
	}

	/**
	 * Folder shown by the latest openDirectory call.
	 */
	File currentDir = null;

	/**
	 * Builds one adapter list with folders first, then files. Each call installs a new
	 * FileListAdapter and a new click handler.
	 */
	private void showDirectory(File file) {
		File[] dirs = file.listFiles();
		getActivity().setTitle("Current Dir: " + file.getName());
		ArrayList<FileEntry> dirList = new ArrayList<FileEntry>();
		ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();

		// listFiles gives null for a missing or unreadable path. The method then returns after the
		// title has already changed, leaving the earlier list and adapter in place.
		if (dirs == null)
			return;
		try {
			for (File dir : dirs) {
				String parentMessage = dir.getParentFile().getName();
				// The fifth FileEntry argument is "dir" or "file". The click handler reads it back
				// through getDateString() to tell file rows from folder rows.
				if (dir.isDirectory()) {
					dirList.add(new FileEntry(parentMessage, dir.getName(),
							"Folder", dir.getAbsolutePath(), "dir", dir
									.lastModified()));
				} else {
					fileList.add(new FileEntry(parentMessage, dir.getName(), "",
							dir.getAbsolutePath(), "file", dir.lastModified()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Collections.sort(dirList);
		Collections.sort(fileList);
		// In ROOT_DIR mode a ".." row for the parent folder goes first, except in a folder named
		// "sdcard". Its type is "", so a click treats it as a folder and opens file.getParent().
		if (directoryMode.equalsIgnoreCase("ROOT_DIR")) {
			if (!file.getName().equalsIgnoreCase("sdcard")) {
				dirList.add(0, new FileEntry("", ".." + file.getName(),
						"Parent Directory", file.getParent(), "", null));
			}
		} else {
			// Orders files by the date after the first '#' in the name, parsed with
			// AppConstants.dateFormat. A name without '#' counts as 0, an unparsable date counts
			// as the current time, and null entries compare equal. With sortOrder 0 the later date
			// comes first: for "a#<date>" against "b", date1 is greater than date2 (0), so the
			// result is -1 and "a#<date>" is listed first. Any other sortOrder reverses this.
			Collections.sort(fileList, new Comparator<FileEntry>() {
				@Override
				public int compare(FileEntry object1, FileEntry object2) {
					String message = "";
					if (object1 != null) {
						message = object1.getName();
					} else {
						return 0;
					}
					SimpleDateFormat format = new SimpleDateFormat(
							AppConstants.dateFormat);
					Date parsedDate = new Date();
					long date1 = 0L, date2;
					if (message.contains("#")) {
						int index = message.indexOf('#');
						String date = message.substring(index + 1);
						try {
							parsedDate = format.parse(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						date1 = parsedDate.getTime();
					}

					if (object2 != null) {
						message = object2.getName();
					} else {
						return 0;
					}

					parsedDate = new Date();
					if (message.contains("#")) {
						int index = message.indexOf('#');
						String date = message.substring(index + 1);
						try {
							parsedDate = format.parse(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						date2 = parsedDate.getTime();
					} else {
						date2 = 0L;
					}
					if (AppConstants.sortOrder == 0) {
						if (date1 < date2) {
							return 1;
						} else if (date1 == date2) {
							return 0;
						}
						return -1;
					} else {
						if (date1 < date2) {
							return -1;
						} else if (date1 == date2) {
							return 0;
						}
						return 1;
					}
				}
			});
		}
		// Folders stay ahead of files in the single list handed to the adapter.
		dirList.addAll(fileList);

		emptyLayout.setVisibility(View.GONE);
		fileListView.setVisibility(View.VISIBLE);

		fileAdapter = new FileListAdapter(getActivity(), dirList);
		fileListView.setAdapter(fileAdapter);
		// A file row opens the popup menu. A folder row opens that folder in the current mode,
		// hides both buttons and calls onNavigate(10, null).
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view != null) {
					FileEntry selectedItem = (FileEntry) parent
							.getItemAtPosition(position);
					if (selectedItem.getDateString().equalsIgnoreCase("file")) {
						showFileMenu(view, selectedItem);
						return;
					} else {
						File file = new File(selectedItem.getAbsoultPath());
						if (selectedItem.getName().contains("..")) {
							navigationState = "parent";
						} else {
							navigationState = "down";
						}
						openDirectory(file.getAbsolutePath(), directoryMode);
					}

					takeBackupView.setVisibility(View.GONE);
					restoreBackupView.setVisibility(View.GONE);
					navigationState = "parent";
					hostCallbacks.onNavigate(10, null);
				}
			}
		});
	}

	/***************************************************************************
	 * Method Used To refresh ListView
	 **************************************************************************/
	public void refreshList() {
		try {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			fileAdapter.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		AlertDialog.Builder builder;

		switch (view.getId()) {
		// Taking a backup checks, in order, storage permission (dialog code 1), an empty item list
		// and the login flag. Only a logged-in user with items starts BackupTask; others get a
		// prompt whose login button calls onNavigate(21, null).
		case R.id.uTakeBackup:
			boolean isPermissionAdded = AppUtils.hasStoragePermission(getActivity());
			if (!isPermissionAdded) {
				showPermissionDialog(1);
				break;
			}
			if (backupItems.size() == 0) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());
				alertDialogBuilder
						.setMessage(
								getActivity().getResources().getString(
										R.string.no_task_to_backup))
						.setCancelable(false)
						.setPositiveButton(
								getActivity().getResources().getString(
										R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
				AlertDialog alert = alertDialogBuilder.create();
				alert.show();
			} else {
				if (AppConstants.isLoggedIn) {
					new BackupTask().execute();
				} else {
					builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(
							getActivity().getResources().getString(
									R.string.to_use_backup_option))
							.setCancelable(false)
							.setPositiveButton(
									getActivity().getResources().getString(
											R.string.login),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											hostCallbacks.onNavigate(21, null);
										}
									})
							.setNegativeButton(
									getActivity().getResources().getString(
											R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}

			}
			break;

		// Restore needs storage permission (dialog code 2) and login. A logged-in user gets the
		// external storage root listed in ROOT_DIR mode to pick an archive.
		case R.id.uRestoreBackup:
			boolean zexternalStoragePermissionAdded = AppUtils
					.hasStoragePermission(getActivity());
			if (!zexternalStoragePermissionAdded) {
				showPermissionDialog(2);
				break;
			}
			if (AppConstants.isLoggedIn) {
				takeBackupView.setVisibility(View.GONE);
				restoreBackupView.setVisibility(View.GONE);
				directoryMode = "ROOT_DIR";
				navigationState = "parent";
				File file = Environment.getExternalStorageDirectory();
				File fileBack = new File(file.getAbsolutePath() + "/");
				openDirectory(file + "", directoryMode + "");
			} else {
				builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(
						getActivity().getResources().getString(
								R.string.to_use_restore_option))
						.setCancelable(false)
						.setPositiveButton(
								getActivity().getResources().getString(
										R.string.login),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										hostCallbacks.onNavigate(21, null);
									}
								})
						.setNegativeButton(
								getActivity().getResources().getString(
										R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {

									}
								});
				AlertDialog alert;
				alert = builder.create();
				alert.show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Lists the backup folder with mode "", so files are sorted by the date in their names.
	 */
	public void openBackupFolder() {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/List_Note_backup/");
		openDirectory(file + "", "");
	}

	/**
	 * Runs on BackupTask's or RestoreTask's background thread. It copies NoteDB.db into <external
	 * storage>/data/List&Notes/, the same folder restoreFromBackup unzips into, then calls
	 * createBackupZip and afterwards deletes that copy.
	 */
	public void backupDatabase(Boolean showInfo) {

		showBackupInfo = showInfo;
		try {
			File externalStorageDir = Environment
					.getExternalStorageDirectory();
			File myFile = new File(
					externalStorageDir.getAbsolutePath()
							+ "/data/List&Notes/");
			if (!myFile.exists()) {
				myFile.mkdirs();
			}

			// When the storage root is not writable, no copy or zip is made and showBackupInfo
			// keeps the passed value.
			if (externalStorageDir.canWrite()) {
				Random random = new Random();
				// The copy is named <appName>_<n>.db, with n from 0 to 999. A name containing the
				// app name and ".db" is what restoreFromBackup matches when it picks a file to
				// restore.
				int generated = random.nextInt(1000);
				String currentDBPath = AppConstants.appName + "_"
						+ generated + ".db";
				File currentDB = getActivity().getDatabasePath(
						"NoteDB.db");

				File backupDB = new File(myFile, currentDBPath);
				// Without a database file, only the data folder is zipped.
				if (currentDB.exists()) {

					FileInputStream fileInputStream = new FileInputStream(
							currentDB);
					FileOutputStream fileOutputStream = null;
					try {
						FileChannel src = fileInputStream.getChannel();
						fileOutputStream = new FileOutputStream(
								backupDB);
						FileChannel dst = fileOutputStream.getChannel();
						// transferFrom copies src.size() bytes into the new file, starting at
						// position 0.
						dst.transferFrom(src, 0, src.size());
						src.close();
						dst.close();
					} finally {
						fileInputStream.close();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					}
				}

				try {
					File file = new File(createBackupZip("MANUALS",
							getActivity()));
				} finally {
					// The temporary .db copy is removed after the zip step, also when it fails.
					if (backupDB.isFile()) {
						backupDB.delete();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			showBackupInfo = false;
		}
	}

	/***************************************************************************
	 * Used to restore manually back up
	 **************************************************************************/
	public class RestoreTask extends AsyncTask<Void, Void, Void> {
		String path;
		Activity activity;
		Boolean backup = false;

		public RestoreTask(Activity activity, String path, Boolean backup) {
			this.path = path;
			this.activity = activity;
			this.backup = backup;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppUtils.showProgress(activity,
					activity.getResources().getString(R.string.pleaseWait));

		}

		@Override
		protected Void doInBackground(Void... params) {
			restoreFromBackup(activity, path, backup);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			AppUtils.dismissProgress();
			takeBackupView.setVisibility(View.VISIBLE);
			restoreBackupView.setVisibility(View.VISIBLE);
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/List_Note_backup/");
			openDirectory(file + "", "");
		}
	}

	/***************************************************************************
	 * Used to restore backup
	 * 
	 * @param restorePath
	 * @param backup
	 **************************************************************************/
	public void restoreFromBackup(Activity activity, String restorePath,
			Boolean backup) {
		// The backup runs with showInfo false, so it shows nothing. Once its zip step is reached,
		// its temporary .db copy is deleted before the unzip below.
		if (backup) {
			backupDatabase(false);
		}

		// showRestoreDialog also calls prepareRestore before starting the task, so on that path it
		// runs twice.
		AppUtils.prepareRestore(getActivity());
		File filePath = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/data/List&Notes/");
		String unzipPath = filePath.getAbsolutePath() + "";

		// When unzip returns false, nothing is restored.
		boolean isAdded = ZipUtils.unzip(restorePath, unzipPath);
		if (isAdded) {
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/data/List&Notes/");
			File[] files = file.listFiles();
			if (files == null)
				return;
			// The first file whose name contains the app name and ".db" is restored, and the loop
			// stops. File.listFiles gives no fixed order, so with several matches the chosen file
			// is not fixed.
			for (File unzipFile : files) {
				if (unzipFile.getName().contains(AppConstants.appName)
						&& unzipFile.getName().contains(".db")) {
					restoreDatabase(getActivity(), unzipFile.getAbsolutePath());
					break;
				}
			}
		}
	}

	/***************************************************************************
	 * Used to restore Database
	 * 
	 * @param restorePath
	 **************************************************************************/
	public void restoreDatabase(final Activity activity, String restorePath) {

		try {
			File filePath = new File(restorePath);
			String fileName = filePath.getName();
			// A file that carries the app name but no ".db" is renamed in its folder to
			// <appName>_<n>.db: for example, ".../X" becomes ".../<appName>_57.db". restorePath
			// then follows the new name.
			if (fileName.contains(AppConstants.appName)
					&& !fileName.contains(".db")) {
				Random random = new Random();
				int generated = random.nextInt(1000);
				String newDbName = AppConstants.appName + "_" + generated + ".db";
				File dbFile = new File(filePath.getParent(), fileName);
				File newDbFile = new File(filePath.getParent(), newDbName);
				if (dbFile.exists()) {
					dbFile.renameTo(newDbFile);
					restorePath = filePath.getParent() + "/" + newDbName;
				}
			}

			File backupDB = new File(restorePath);
			File mainDbFile = context.getDatabasePath("NoteDB.db");
			boolean isExist = mainDbFile.exists();
			if (isExist) {
				FileInputStream fileInputStream = new FileInputStream(backupDB);
				FileChannel src = fileInputStream.getChannel();
				// Only a file whose name contains the app name overwrites the database. Other
				// files skip the copy and only reach the navigation in the else branch.
				if (backupDB.getName().contains(AppConstants.appName)) {
					FileOutputStream fileOutputStream = new FileOutputStream(mainDbFile);
					FileChannel dst = fileOutputStream.getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();

					// A source outside List&Notes is also copied, under its own name, into
					// AppConstants.backupFolder.
					if (!restorePath.contains("List&Notes")) {
						File externalStorageDir = Environment
								.getExternalStorageDirectory();
						File myFile = new File(
								externalStorageDir.getAbsolutePath() + "/"
										+ AppConstants.backupFolder);
						String currentDBPath = backupDB.getName();
						File backupDB1 = new File(myFile, currentDBPath);
						AppUtils.copyFile(backupDB, backupDB1);
					}

					// Nothing happens below Honeycomb. On API 23 and above the check uses the base
					// activity of the last entry in getAppTasks(); below that it uses the top
					// activity of the running task. If that is not HomeActivity, HomeActivity
					// starts with FIRST_VIEW "M"; otherwise the activity finishes.
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
										ActivityManager am = (ActivityManager) context
												.getSystemService(Context.ACTIVITY_SERVICE);
										List<ActivityManager.AppTask> tasks = am
												.getAppTasks();
										ComponentName rootActivity = tasks
												.get(tasks.size() - 1)
												.getTaskInfo().baseActivity;
										if (!rootActivity.getClassName()
												.contains("HomeActivity")) {
											Intent intent = new Intent(
													activity,
													HomeActivity.class);
											intent.putExtra("FIRST_VIEW", "M");
											startActivity(intent);
										} else {
											activity.finish();
										}
									} else {
										ActivityManager am = (ActivityManager) context
												.getSystemService("activity");
										ComponentName componentInfo = am
												.getRunningTasks(1).get(0).topActivity;
										if (!componentInfo.getClassName()
												.contains("HomeActivity")) {
											Intent intent = new Intent(
													activity,
													HomeActivity.class);
											intent.putExtra("FIRST_VIEW", "M");
											startActivity(intent);
										} else {
											activity.finish();
										}
									}
								}

							}
						});
					}

					// The restored source file is deleted once its bytes are in NoteDB.db.
					if (backupDB.isFile()) {
						backupDB.delete();
					}
				} else {
					// Same navigation as above, except that nothing happens when HomeActivity is
					// already the one found.
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
										ActivityManager am = (ActivityManager) context
												.getSystemService(Context.ACTIVITY_SERVICE);
										List<ActivityManager.AppTask> tasks = am
												.getAppTasks();
										ComponentName rootActivity = tasks
												.get(tasks.size() - 1)
												.getTaskInfo().baseActivity;
										if (!rootActivity.getClassName()
												.contains("HomeActivity")) {
											Intent intent = new Intent(
													activity,
													HomeActivity.class);
											intent.putExtra("FIRST_VIEW", "M");
											startActivity(intent);
										}
									} else {
										ActivityManager am = (ActivityManager) context
												.getSystemService("activity");
										ComponentName componentInfo = am
												.getRunningTasks(1).get(0).topActivity;
										if (!componentInfo.getClassName()
												.contains("HomeActivity")) {
											Intent intent = new Intent(
													activity,
													HomeActivity.class);
											intent.putExtra("FIRST_VIEW", "M");
											startActivity(intent);
										}
									}
								}

							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***************************************************************************
	 * Used to backup manually
	 **************************************************************************/
	public class BackupTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppUtils.showProgress(getActivity(), getActivity().getResources().getString(R.string.pleaseWait));
		}

		@Override
		protected Void doInBackground(Void... params) {
			backupDatabase(true);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			AppUtils.dismissProgress();
			if (showBackupInfo) {
				showBackupInfoDialog();
			}

			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/List_Note_backup/");
			openDirectory(file + "", "");
		}
	}

	/***************************************************************************
	 * Shows filemenu dialog
	 * 
	 * @param view
	 * @param value
	 **************************************************************************/
	@SuppressWarnings("deprecation")
	public void showFileMenu(View view, final FileEntry value) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View menuView = inflater.inflate(R.layout.popup, null);
		popupWindow = new PopupWindow(menuView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// if device support touch for popup
		popupWindow.setOutsideTouchable(true);

		TextView restoreTextview, shareTextview, deleteTextview;
		restoreTextview = (TextView) menuView.findViewById(R.id.uRestore);
		shareTextview = (TextView) menuView.findViewById(R.id.uShare);
		deleteTextview = (TextView) menuView.findViewById(R.id.uDelete);

		// ClickLister on Pop Up Menu restore file
		restoreTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				boolean isPermissionAdded = AppUtils
						.hasStoragePermission(getActivity());
				if (!isPermissionAdded) {
					showPermissionDialog(2);
				} else {
					showRestoreDialog(value);
				}
			}
		});

		shareTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				boolean isPermissionAdded = AppUtils
						.hasStoragePermission(getActivity());
				if (!isPermissionAdded) {
					showPermissionDialog(3);
				} else {
					shareFile(getActivity(), value.getAbsoultPath());
				}
			}
		});

		deleteTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				File file = new File(value.getAbsoultPath());
				file.delete();
				refreshList();
			}
		});
		// Offsets are in pixels: 50 right and 30 up from the row's lower-left corner.
		popupWindow.showAsDropDown(view, 50, -30);

	}

	/***************************************************************************
	 * Shows a restore alert dialog
	 *
	 * @param fileName
	 **************************************************************************/
	public void showRestoreDialog(final FileEntry fileName) {
		AlertDialog.Builder alertDialog;
		if (DeviceUtils.useDefaultDialogTheme) {
			alertDialog = new AlertDialog.Builder(context);
		} else {
			alertDialog = new AlertDialog.Builder(context,
					R.style.AlertDialogStyle);
		}
		// The title is the name without its extension, for example "ZentaRiaBackup_42.zip"
		// gives "ZentaRiaBackup_42". A name with no '.' is used whole.
		int dotIndex = fileName.getName().lastIndexOf('.');
		alertDialog.setTitle(dotIndex >= 0 ? fileName.getName().substring(0,
				dotIndex) : fileName.getName());
		alertDialog.setIcon(R.drawable.file_icon);
		alertDialog
				.setMessage(context.getResources()
						.getString(R.string.Restore_file_info))
				.setCancelable(false)
				.setPositiveButton(
						context.getResources().getString(
								R.string.take_backup_and_restore),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								AppUtils.prepareRestore(getActivity());
								new RestoreTask(getActivity(), fileName
										.getAbsoultPath(), true).execute();
							}
						})
				.setNeutralButton(
						context.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton(
						context.getResources().getString(R.string.restore),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								AppUtils.prepareRestore(getActivity());
								new RestoreTask(getActivity(), fileName
										.getAbsoultPath(), false).execute();
							}
						});

		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**********************
	 * Backup completed Alert dialog
	 *********************/
	public void showBackupInfoDialog() {
		AlertDialog.Builder alertDialog;
		if (DeviceUtils.useDefaultDialogTheme) {
			alertDialog = new AlertDialog.Builder(context);
		} else {
			alertDialog = new AlertDialog.Builder(context,
					R.style.AlertDialogStyle);
		}
		alertDialog
				.setMessage(
						getActivity().getResources().getString(
								R.string.backup_file_info))
				.setCancelable(false)
				.setPositiveButton(
						getActivity().getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * The cast below throws ClassCastException unless the host activity implements
	 * NavigationCallback. This class calls its onNavigate with codes 10 and 21.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		/** Setting this fragment's host Activity as call back */
		hostCallbacks = (NavigationCallback) getActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		int val = AppConstants.sortOrder;
	}

	/**
	 * You need to return the view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle savedInstanceState) {
		// The views and context are set before openDirectory, because showDirectory and
		// showFileMenu use fileListView, emptyLayout and context.
		rootView = inflater.inflate(R.layout.fragment_backup, group, false);
		// Set Context
		context = getActivity();
		preferences = getActivity().getSharedPreferences("pref",
				Activity.MODE_PRIVATE);

		fileListView = (ListView) rootView.findViewById(R.id.uBackFileListView);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.uEmptyLayout);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.uRootLayout);
		takeBackupView = (TextView) rootView.findViewById(R.id.uTakeBackup);
		takeBackupView.setOnClickListener(this);

		restoreBackupView = (TextView) rootView
				.findViewById(R.id.uRestoreBackup);
		restoreBackupView.setOnClickListener(this);

		takeBackupView.setVisibility(View.VISIBLE);
		restoreBackupView.setVisibility(View.VISIBLE);
		boolean zexternalStoragePermissionAdded = AppUtils
				.hasStoragePermission(getActivity());
		if (!zexternalStoragePermissionAdded) {
			showPermissionDialog(1);
		}
		// openDirectory below replaces this with "", so the backup folder opens with files sorted
		// by date.
		directoryMode = "ROOT_DIR";
		navigationState = "";
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/List_Note_backup/");
		openDirectory(file + "", "");
		AppUtils.clearTempFolder();
		backupItems = AppUtils
				.loadItems(getActivity(), 1);
		return rootView;
	}

	/**
	 * Requests WRITE_EXTERNAL_STORAGE through the host activity; permissionCode becomes the
	 * request code for the permission result.
	 */
	final void requestStoragePermission(int permissionCode) {
		ActivityCompat.requestPermissions(getActivity(),
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				permissionCode);
	}

	/**
	 * Callers pass 1 for backup, 2 for restore and 3 for share. The code reaches
	 * requestStoragePermission unchanged when the user agrees.
	 */
	public void showPermissionDialog(final int permissionCode) {
		AlertDialog.Builder builder;
		if (DeviceUtils.useDefaultDialogTheme) {
			builder = new AlertDialog.Builder(getActivity());
		} else {
			builder = new AlertDialog.Builder(getActivity(),
					R.style.AlertDialogStyle);
		}
		builder.setTitle(getString(R.string.app_requried_permission));
		// 1 asks for storage to take a backup, other codes to restore
		String permissionMessage = (permissionCode == 1) ? getString(R.string.external_storage_backup_)
				: getString(R.string.external_storage_backup_restore);

		builder.setMessage(permissionMessage);
		builder.setPositiveButton(
				getString(R.string.ask_permission),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestStoragePermission(permissionCode);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Reports a screen view to the analytics tracker. Any exception is printed and the screen
	 * still starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			AnalyticsApplication.getTracker(getActivity())
					.setScreenName("BackUpFragment");
			AnalyticsApplication.getTracker(getActivity()).send(
					new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fields are static and shared with later instances, so a newer instance's views are left
	 * alone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the static view references when they still point at this fragment's views.
		if (rootView != null && rootView.findViewById(R.id.uTakeBackup) == takeBackupView) {
			takeBackupView = null;
			restoreBackupView = null;
		}
	}
}
