package com.ZentaRia.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.ZentaRia.gen.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ImageItem;
import app.model.NoteRecord;
import app.model.TaskItem;

import app.backup.ImagePickerDialogFragment;
import app.backup.ColorPickerDialogFragment;

import reminder.ReminderDialog;

import listeners.ColorSelectCallback;
import listeners.PreviewCallback;
import listeners.ReminderResultListener;
import listeners.SyncListener;

import app.AppConfig;
import app.AppConstants;
import app.FontHelper;
import app.ImageResizer;
import app.NoteUtils;
import app.PrefKeys;
import app.db.MasterDao;
import app.json.JsonSerializer;

public class PreviewImageActivity extends AppCompatActivity implements View.OnClickListener, PreviewCallback, SyncListener, ColorSelectCallback {

    /**
     * Dimensions of the last decoded bitmap, which is usually sampled down, and the display size
     * worked out by loadScaledImage; the decoded values are what gets stored in the saved
     * ImageItem as height and width.
     */
    int imageHeight, imageWidth, scaledHeight, maxDimension;
    String reminderDate, reminderTime;
    TextView dateTimeInfo, removeReminderText;
    /**
     * Divisor applied to the two AppConstants size limits in loadScaledImage to get the largest
     * display box.
     */
    Double scaleRatio = 1.5;
    RelativeLayout reminderLayout;
    /**
     * imagePath is the local file shown and saved; null or empty means there is no image yet, and
     * every save path checks for that. listType is the action string that saveImage dispatches on.
     */
    String imagePath = null, listType, imageName = "", imageType, imageUri;
    Bitmap bitmap;
    ImageView imageView;
    LinearLayout titleLayout;
    ColorPickerDialogFragment colorSheet;
    public EditText descriptionEdit;
    Bundle bundle;
    /**
     * selectedColor starts at 0 but onCreate replaces it with the unchange_white resource color,
     * or with the color stored on an edited item.
     */
    int selectedColor = 0, scaledWidth = 0, editId, lastTaskId;
    SharedPreferences prefs;
    Toolbar toolbar;
    TaskItem taskHolder;
    /**
     * These values are only carried through: they are copied into the bundles for the edit sheet
     * and the full-screen viewer.
     */
    String newPositionId = "0", mainTitle, mainViewColor, status, dragableStatus, imageTitle,
            lastModified, imageLastModified, originalPath = "";
    String originalImagePath, originalTitle;
    String color;
    String serverRowId;
    int serverImageId;
    /**
     * imageChanged is set when a new image or a reminder is chosen; the update paths copy the
     * image file again only when it is true.
     */
    boolean descriptionChanged = false, imageChanged = false;
    /**
     * 1 means a one-time reminder is attached and reminderDate/reminderTime are filled; 0 means
     * none.
     */
    int reminderType = 0;
    /**
     * Height and width as strings from the stored ImageItem, parsed back to ints in
     * loadFromIntent.
     */
    String savedHeight, savedWidth;
    ReminderDialog reminderDialog;
    ImagePickerDialogFragment editSheet;

    /**
     * Builds, but does not create, a destination file under the app's private files directory in
     * subFolder, creating that folder first if needed. The name is "IMG_" plus a timestamp down to
     * milliseconds plus ".jpg", so two calls in the same millisecond produce the same path.
     */
    private static File createImageFile(Context context, String subFolder, String imageName) {
        File directory = context.getFilesDir();

        File folderToCreate = new File(directory, subFolder);

        if (!folderToCreate.exists()) {

            try {
                folderToCreate.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS",
                Locale.getDefault()).format(new Date());

        String finalName = "IMG_" + timeStamp;

        return new File(folderToCreate.getPath() + File.separator
                + finalName + ".jpg");
    }

    /**
     * Hides the soft keyboard only when some view holds focus, because the window token comes from
     * that view.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Decodes the file at half resolution (inSampleSize 2) only to learn its size, then draws it
     * through loadScaledImage. For example, a 4000x3000 photo records 2000x1500. On
     * OutOfMemoryError it retries at 1/8. If decoding yields null, the NullPointerException from
     * getHeight shows the no_image_found drawable and leaves imagePath untouched.
     */
    private void loadImageFromUri(Uri imageUri) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
            imageHeight = bitmap.getHeight();
            imageWidth = bitmap.getWidth();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
            imageHeight = bitmap.getHeight();
            imageWidth = bitmap.getWidth();
        } catch (NullPointerException e) {

            imageView.setImageDrawable(NoteUtils.getDrawableCompat(
                    PreviewImageActivity.this,
                    R.drawable.no_image_found));
            return;
        }

        // imagePath is only updated after a successful decode, so a missing file never replaces
        // the previous path.
        imagePath = imageUri.getPath().toString();
        loadScaledImage(imageUri.getPath().toString(), imageWidth, imageHeight);
    }

    /**
     * Fits the image into a box made of the two AppConstants limits divided by scaleRatio, keeping
     * the aspect ratio. With both limits at 1500, the box is 1000; a 2000x1500 image (ratio 1.333)
     * takes the first branch and shows at 1333x1000, while an 800x600 image takes the second and
     * shows at 1000x750.
     */
    private void loadScaledImage(String path, int widht, int height) {

        try {
            double imageWidht = Double.parseDouble("" + widht);
            double imageHeight = Double.parseDouble("" + height);

            double imageAspectRatio = imageWidht / imageHeight;
            double oldMaxWidth = Double.parseDouble("" + AppConstants.initialCount);
            double oldMaxHeight = Double.parseDouble("" + AppConstants.retryCount);

            double maxWidth = oldMaxWidth / scaleRatio;
            double maxHeight = oldMaxHeight / scaleRatio;

            // Scale the image
            if (imageHeight >= maxWidth) {
                scaledHeight = (int) maxWidth;
                scaledWidth = (int) (imageAspectRatio * maxWidth);
            } else {
                scaledHeight = (int) (maxHeight / imageAspectRatio);
                scaledWidth = (int) maxHeight;
            }

            // Stores the path and file name that persistImagePath and openEditSheet use later.
            imagePath = path;

            File photoFile = new File(imagePath);
            imageName = photoFile.getName();
            // Picasso decodes off the main thread at the computed size; if it fails, onError
            // decodes the same file by hand through showScaledBitmap at the same dimensions.
            Picasso.with(this)
                    .load(photoFile)
                    .resize(scaledWidth, scaledHeight)
                    .into(imageView,
                            new Callback() {

                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    File photoFile1 = new File(imagePath);
                                    showScaledBitmap(photoFile1, scaledHeight,
                                            scaledWidth);
                                }

                            });

        } catch (Exception e) {
            // Any failure while computing the size also falls back to the manual decode, with
            // whatever scaled size was last computed.
            e.printStackTrace();
            File photoFile = new File(imagePath);
            showScaledBitmap(photoFile, scaledHeight, scaledWidth);
        }
    }

    /**
     * Callback from the color picker: it recolors the caption area, keeps the color for saving and
     * flags an unsaved edit so back saves instead of just leaving.
     */
    @Override
    public void onColorSelected(int color) {
        applyTextColor(color);
        selectedColor = color;
        AppConfig.debugMode = true;
    }

    /**
     * Save path for ADD_GROUP_LIST_TASK. It copies the image into app storage, builds a fresh
     * ImageItem and returns the caller's TaskItem in the result intent with code 18 instead of
     * writing the database. If the copy yields null or "", it shows the tryAgain toast and stays
     * open.
     */
    public void saveNewGroupImage() {
        try {
            if (null != imagePath && !imagePath.equalsIgnoreCase("")) {

                imagePath = persistImagePath(imagePath);
                if (null == imagePath || imagePath.equalsIgnoreCase("")) {

                    Toast.makeText(PreviewImageActivity.this,
                            getResources().getString(R.string.tryAgain),
                            Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                finish();
            }

            ImageItem bean = new ImageItem();

            bean.setTitle(descriptionEdit.getText().toString());
            bean.setImagePath(imagePath.toString());
            bean.setColor(selectedColor);
            bean.setHeight("" + imageHeight);
            bean.setWidth("" + imageWidth);
            bean.setReminderFlag(0);
            bean.setLastModified(NoteUtils.currentDateTimeString());
            bean.setServerId(0);
            bean.setStatus("0");

            // The new item id is the current time in milliseconds truncated to an int.
            bean.setId((int) Calendar.getInstance()
                    .getTimeInMillis());


            bean.setReminderFlag(reminderType);

            // Reuses an alarm id the item already has; otherwise it uses the current time in
            // milliseconds truncated to an int, so alarms set at different times get different
            // ids.
            int id = bean.getAlarmId() != 0 ? bean.getAlarmId()
                    : (int) System.currentTimeMillis();

            // With a reminder the item carries the date, time and the single repeat type
            // "ONE_TIME_REPEAT"; without one, all reminder fields are blanked so an old reminder
            // is not carried over.
            if (reminderType == 1) {
                bean.setAlarmId(id);
                bean.setReminderDate(reminderDate);
                bean.setReminderTime(reminderTime);
                bean.setRepeatType("ONE_TIME_REPEAT");

            } else {
                bean.setAlarmId(0);
                bean.setReminderDate("");
                bean.setReminderTime("");
                bean.setRepeatType("");
            }

            taskHolder.setType("Image");
            taskHolder.setImage(bean);
            // The reminder flag is copied onto the record too, because onCreate reads the flag for
            // main-list edits from the record rather than from the image.
            taskHolder.getRecord().setReminderFlag(reminderType);
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putString(PrefKeys.taskActionTypeKey, listType);
            b.putSerializable(PrefKeys.beanObjKey, taskHolder);
            intent.putExtras(b);
            PreviewImageActivity.this.setResult(18, intent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save path for ADD_MAIN_LIST_TASK. It copies the image into app storage, builds a NoteRecord
     * whose data is the ImageItem JSON under the key "Image", and inserts it. It then writes the
     * new row id back as both id and position, schedules the reminder if there is one, and closes.
     * An empty path after copying leaves the screen open with the tryAgain toast.
     */
    public void saveNewMainImage() {

        if (null != imagePath && !imagePath.equalsIgnoreCase("")) {
            imagePath = persistImagePath(imagePath);
        }
        if (null != imagePath && !imagePath.equalsIgnoreCase("")) {

            MasterDao ds = new MasterDao(PreviewImageActivity.this);
            NoteRecord pojo = new NoteRecord();
            pojo.setTitle("");
            pojo.setColor(selectedColor);
            pojo.setStatus("1");
            pojo.setType("Image");
            pojo.setDate(NoteUtils.currentDateTimeString());
            pojo.setPositionId(0);
            pojo.setServerRowId("0");
            pojo.setDragableStatus("0");
            pojo.setUserID(AppConstants.defaultId);
            // The revision id comes from preferences and falls back to "0" when none was saved.
            pojo.setRevisionId(prefs.getString(PrefKeys.revisionIdKey, "0"));
            pojo.setLastUpdatedUTCDate(NoteUtils.utcTimestamp());
            pojo.setStatus("1");
            // Action type "11" is used for a new image note here and "12" for an edited one in
            // updateMainImage; the sync flag starts as "false".
            pojo.setActionType("11");
            pojo.setSyncStatus("false");
            pojo.setReminderFlag(reminderType);

            ImageItem bean = null;

            try {
                bean = buildImageItem();
                JSONObject obj = new JSONObject();
                JSONArray imageArray = JsonSerializer.imageToJson(bean);
                obj.put("Image", imageArray);
                pojo.setData(obj.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // insertTask returns the new row id, which is needed before the record can be given
            // its id and position in the second write.
            lastTaskId = (int) ds.insertTask(pojo);

            pojo.setId(lastTaskId);
            pojo.setPositionId(lastTaskId); // The new row id is also used as position id

            ds.updateSyncAndPosition(pojo);

            ds.reset();

            if (reminderType == 1) {

                if (bean != null) {
                    // A TaskItem is created when the screen was opened without one, because
                    // scheduleAlarm takes the whole holder with its record and image.
                    if (null == taskHolder)
                        taskHolder = new TaskItem();
                    taskHolder.setRecord(pojo);
                    taskHolder.setImage(bean);

                    // The alarm time is rebuilt from the strings saved on the item, the same
                    // values the reminder dialog returned.
                    Calendar cal = NoteUtils.parseDateTime(bean.getReminderDate(), bean.getReminderTime());
                    int reminderId = bean.getAlarmId();

                    NoteUtils.scheduleAlarm(PreviewImageActivity.this , taskHolder, reminderId, cal, "Image");
                }

            }

            finish();
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        } else {

            Toast.makeText(PreviewImageActivity.this,
                    getResources().getString(R.string.tryAgain),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens the reminder picker, pre-filled when args carries an existing date and time. The
     * result stores the raw date and time for saving, sets reminderType to 1 and shows the
     * formatted text. The date is reformatted from the day-month-year pattern to the full one, and
     * the time becomes 12-hour when the TIME_FORMAT preference is "hh:mm a", which is also the
     * default when it is unset.
     */
    public void showReminderDialog(Bundle args) {

        try {
            reminderDialog = new ReminderDialog(PreviewImageActivity.this,
                    args, new ReminderResultListener() {

                @Override
                public void onResult(Bundle reminderData) {

                    String date = reminderData.getString(PrefKeys.reminderDateKey);
                    String time = reminderData.getString(PrefKeys.reminderTimeKey);

                    reminderDate = date;
                    reminderTime = time;
                    reminderType = 1;
                    String newDate = NoteUtils.reformatDate(date.toString(),
                            AppConstants.dateFormatDmy,
                            AppConstants.fullDateFormat);

                    String reminderText = "";

                    if (prefs.getString("TIME_FORMAT",
                            "hh:mm a").equalsIgnoreCase("hh:mm a")) {

                        time = NoteUtils.formatTime12(reminderData
                                .getString(PrefKeys.reminderTimeKey));
                    }
                    reminderText = newDate + " at " + time;

                    dateTimeInfo.setText(reminderText);
                    AppConfig.debugMode = true;
                    // Setting imageChanged makes the back key save even if nothing else was
                    // edited.
                    imageChanged = true;

                    reminderLayout.setVisibility(View.VISIBLE);

                }
            });

            reminderDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // Copies a file using file channels
    public String copyFileViaChannels(File src, File dst) {
        // The result starts as the destination path and is reset to "" when the source is missing
        // or the copy throws; persistImagePath and its callers treat "" as a failed copy.
        String newPath = dst.getAbsolutePath();
        if (src.exists()) { // Check to ensure source exists.
            // The file channels are closed on leaving the try, also when the copy fails.
            try (FileChannel fcin = new FileInputStream(src).getChannel();
                 FileChannel fcout = new FileOutputStream(dst).getChannel()) {
                // A single transferFrom from position 0 for the source's full size copies the
                // whole file into the destination.
                fcout.transferFrom(fcin, 0L, fcin.size());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                newPath = "";
            } catch (IOException e) {
                e.printStackTrace();
                newPath = "";
            }
        } else {
            newPath = "";
        }
        return newPath;
    }

    /**
     * Leaves without saving, using the same slide-out transition as the save paths.
     */
    public void exitEditor() {
        if (listType.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")) {

        } else if (listType.equalsIgnoreCase("ADD_GROUP_LIST_TASK")) {

        }
        finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Dismisses any open reminder dialog first, then saves when an edit is flagged and otherwise
     * leaves. Any exception still ends in finish() so the user is not stuck on the screen.
     */
    @Override
    public void onBackPressed() {

        try {
            if (reminderDialog != null) {

                reminderDialog.dismiss();
            }

            if (AppConfig.debugMode || imageChanged) {
                saveImage();
            } else {
                exitEditor();
            }
            super.onBackPressed();
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }


    // Empty values of all date, time fields
    public void clearReminder() {

        // Hiding the layout and nulling the date and time happen first, so the screen shows no
        // reminder even if cancelling the alarm throws.
        reminderLayout.setVisibility(View.GONE);
        reminderDate = null;
        reminderTime = null;

        try {

            // The alarm and its notification are cancelled only for an active reminder whose
            // stored image has a non-zero alarm id; a reminder picked during this session and not
            // yet saved has nothing scheduled to cancel.
            if (reminderType == 1) {
                if (taskHolder != null && taskHolder.getImage() != null && taskHolder.getImage().getAlarmId() != 0) {
                    NoteUtils.cancelReminderAlarm(PreviewImageActivity.this, taskHolder.getImage().getAlarmId());

                    // Cancel notification
                    NoteUtils.cancelNotification(PreviewImageActivity.this, taskHolder.getImage().getAlarmId());

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset last, because the check above needs the old value.
        reminderType = 0;
    }

    /**
     * Produces the ImageItem to save. When a TaskItem exists, its image object is changed in
     * place, so the holder sees the same changes; otherwise a new unlocked item is made. The
     * last-modified time keeps the loaded value unless AppConfig.debugMode marks an edit. The
     * server id loaded in onCreate is carried over, and the reminder fields follow the same
     * fill-or-blank rule as the save paths.
     */
    public ImageItem buildImageItem() {
        ImageItem bean = null;
        if (taskHolder != null)
            bean = taskHolder.getImage();
        else {
            bean = new ImageItem();
            bean.setLocked(false);
            bean.setTitle("");
        }
        bean.setTitle(descriptionEdit.getText().toString());
        if (imagePath != null)
            bean.setImagePath(imagePath + "");
        else
            bean.setImagePath("");

        bean.setColor(selectedColor);
        bean.setHeight("" + imageHeight);
        bean.setWidth("" + imageWidth);

        bean.setLastModified(!AppConfig.debugMode ? lastModified : NoteUtils.currentDateTimeString());

        Log.e("tag", "server image i ds===>" + serverImageId + "<====>" + reminderType);
        bean.setServerId(serverImageId);

        bean.setStatus("0");
        bean.setReminderFlag(reminderType);

        int id = bean.getAlarmId() != 0 ? bean.getAlarmId() : (int) System.currentTimeMillis();

        if (reminderType == 1) {
            Log.e("tag", "reminder date time d===>" + reminderDate + "<==========>" + reminderTime);
            bean.setAlarmId(id);
            bean.setReminderDate(reminderDate);
            bean.setReminderTime(reminderTime);
            bean.setRepeatType("ONE_TIME_REPEAT");
        } else {

            bean.setAlarmId(0);
            bean.setReminderDate("");
            bean.setReminderTime("");
            bean.setRepeatType("");
        }
        return bean;
    }


    /**
     * Fallback drawing used when Picasso fails. It decodes at 1/2 scale, or at 1/8 on
     * OutOfMemoryError, and returns silently if the file cannot be decoded.
     */
    public void showScaledBitmap(File photoFile, int height, int width) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
        }

        if (bitmap == null)
            return;

        try {
            // A zero width or height means no scaled size was computed, so the decoded bitmap is
            // shown at its own size.
            if (width == 0 || height == 0) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
            Bitmap nb = Bitmap.createScaledBitmap(bitmap, width, height, false);
            imageView.setImageBitmap(nb);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the current state: it applies the caption color, restores the saved size, and then
     * loads either the existing imagePath or, when there is none, the image named by imageUri. An
     * imageType of IMAGE_PICK goes through the content resolver (loadPickedImage), and
     * IMAGE_CAPTURE is read as a file path (loadImageFromUri). The caption is filled with the
     * cursor placed at its end.
     */
    public void loadFromIntent(Intent intent) {

        try {
            applyTextColor(selectedColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The stored size is used only when both strings are present; a successful decode
            // below overwrites it with the measured size.
            if (savedHeight != null && savedWidth != null && !savedHeight.equalsIgnoreCase("") && !savedWidth.equalsIgnoreCase("")) {
                imageHeight = Integer.parseInt(savedHeight);
                imageWidth = Integer.parseInt(savedWidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != imagePath && !imagePath.equalsIgnoreCase("")) {
            Uri u = Uri.parse(imagePath);
            loadImageFromUri(u);

            if (imageTitle != null) {
                descriptionEdit.setText(imageTitle.toString());
                descriptionEdit.setSelection(descriptionEdit.getText().length());
            }

            return;
        } else {

            try {
                // With neither a path nor a uri, nothing is drawn and the view keeps its layout
                // content.
                if (imageUri != null) {
                    Uri uri = Uri.parse(imageUri);

                    if (imageType.equalsIgnoreCase("IMAGE_PICK")) {
                        loadPickedImage(uri);
                    } else if (imageType.equalsIgnoreCase("IMAGE_CAPTURE")) {
                        loadImageFromUri(uri);
                    }
                    if (imageTitle != null) {
                        descriptionEdit.setText(imageTitle.toString());
                        descriptionEdit.setSelection(descriptionEdit.getText().length());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Opens the image picker sheet and passes it the current screen state under string keys; the
     * sheet reads them by these exact names, so renaming a key here breaks the hand-off.
     */
    public void openEditSheet() {
        FragmentManager fm = getSupportFragmentManager();
        editSheet = new ImagePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EditId", editId);
        bundle.putString("MainTitle", mainTitle);
        bundle.putString("NewPostionID", newPositionId);
        bundle.putString("MainViewColor", mainViewColor);
        bundle.putString(PrefKeys.taskActionTypeKey, listType);
        bundle.putString("Status", status);
        bundle.putString("ImageName", imageName);
        bundle.putString("DragableStatus", dragableStatus);
        bundle.putString("ImageTitle", imageTitle);
        bundle.putString("COLOR", color);
        bundle.putString("ServerRowId", serverRowId);
        bundle.putString("LastModified", lastModified);
        bundle.putString("ImageLastModified", imageLastModified);
        bundle.putInt("ServerImageID", serverImageId);

        editSheet.setArguments(bundle);
        editSheet.show(fm, "");

    }


    /**
     * Turns a picked uri into a readable file and draws it. When resolveImagePath gives null, the
     * stream is decoded and written to the media store, and that new entry is resolved to a path
     * instead. A path that is empty or points to no file shows the no_image_found drawable.
     */
    public void loadPickedImage(Uri originalUri) {

        imagePath = resolveImagePath(originalUri);
        if (imagePath == null) {

            InputStream input = null;

            try {
                input = getContentResolver().openInputStream(originalUri);
            } catch (FileNotFoundException e) {

                e.printStackTrace();
                Toast.makeText(PreviewImageActivity.this,
                        getResources().getString(R.string.imagenot_found),
                        Toast.LENGTH_SHORT).show();
                // If the stream cannot be opened, a toast is shown and nothing is drawn.
                return;
            }

            try {
                Bitmap bitmapImage = BitmapFactory.decodeStream(input);
                if (imagePath == null) {

                    Uri uri = bitmapToUri(PreviewImageActivity.this, bitmapImage);

                    imagePath = resolveImagePath(uri);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();

            } finally {
                try {
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // new File("") does not exist, so an unresolved path ends at the placeholder below.
        File photoFile = new File(imagePath);
        if (!photoFile.exists()) {
            imageView.setImageDrawable(NoteUtils.getDrawableCompat(
                    PreviewImageActivity.this,
                    R.drawable.no_image_found));
            return;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap == null) {
                imageView.setImageDrawable(NoteUtils.getDrawableCompat(this, R.drawable.no_image_found));
                return;
            }

            // Measured at half resolution; these are the sizes saved on the item and passed to
            // loadScaledImage.
            imageHeight = bitmap.getHeight();
            imageWidth = bitmap.getWidth();
        } catch (OutOfMemoryError e) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            bitmap = BitmapFactory.decodeFile(imagePath, options);

            imageHeight = bitmap.getHeight();
            imageWidth = bitmap.getWidth();

        }
        // Kept as strings so a later loadFromIntent, for example after onImageSelected, can
        // restore the size without decoding again.
        savedWidth = String.valueOf(imageWidth);
        savedHeight = String.valueOf(imageHeight);

        loadScaledImage(imagePath, imageWidth, imageHeight);

    }

    /**
     * Copies the image at imgPath into a new timestamped file in the app's images folder. It first
     * tries ImageResizer and falls back to a plain channel copy when the resizer returns null or
     * throws. It returns the new path; "" when the files directory is not writable or the copy
     * failed; null on a NullPointerException. After copying, it deletes the source of a camera
     * capture and the path loaded in onCreate, but only when that path contains
     * "data/List&Notes/images/". This keeps files outside that folder, such as gallery images, in
     * place.
     */
    public String persistImagePath(String imgPath) {
        String persistenceImagePath = "";

        if (getFilesDir().canWrite()) {

            File imageFile;
            File photoFile = null;
            ImageResizer imageResizer;
            try {
                String imageFileName = AppConstants.imagesFolder;
                photoFile = new File(imgPath);
                imageFile = createImageFile(this,
                        imageFileName, imageName);
                imageResizer = new ImageResizer();
            } catch (NullPointerException e1) {
                e1.printStackTrace();
                return null;
            }
            try {

                persistenceImagePath = imageResizer.resizeImage(photoFile.getAbsolutePath(), imageFile.getAbsolutePath());

                if (persistenceImagePath == null) {
                    persistenceImagePath = copyFileViaChannels(photoFile, imageFile);
                }
            } catch (Exception e) {
                try {
                    persistenceImagePath = copyFileViaChannels(photoFile, imageFile);
                } catch (NullPointerException e2) {
                    e2.printStackTrace();
                    return null;
                }
            }

            try {

                if (imageType != null && imageType.equalsIgnoreCase("IMAGE_CAPTURE")) {
                    if (imgPath.contains("data/List&Notes/images/")) {

                        if (photoFile != null && photoFile.exists()) {
                            photoFile.delete(); // Delete original file
                        }

                    }

                }


                // Any persisted copy counts as an edit, so later saves stamp a fresh last-modified
                // time.
                AppConfig.debugMode = true;

                if (originalPath != null && !originalPath.equalsIgnoreCase("")) {

                    photoFile = new File(originalPath);
                    if (originalPath.contains("data/List&Notes/images/")) {


                        if (photoFile != null && photoFile.exists()) {

                            photoFile.delete(); // Delete original
                            // file
                        }

                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            }
        }

        return persistenceImagePath;
    }

    /**
     * Must run after the toolbar view is found, because getSupportActionBar returns the toolbar
     * set here; onCreate keeps that order.
     */
    public void setupToolbar(String title) {
        /**
         * Toolbar
         */
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Save path for EDIT_GROUP_LIST_TASK. The file is copied again only when imageChanged is set.
     * The holder's existing ImageItem is updated in place, keeping a non-zero id, and returned to
     * the caller with result code 18 rather than written to the database.
     */
    public void updateGroupImage() {
        if (null != imagePath && !imagePath.equalsIgnoreCase("")) {

            if (imageChanged) {
                imagePath = persistImagePath(imagePath);
                if (null == imagePath || imagePath.equalsIgnoreCase("")) {


                    Toast.makeText(PreviewImageActivity.this,
                            getResources().getString(R.string.tryAgain),
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } else {
            finish();
        }
        ImageItem bean = taskHolder.getImage();

        bean.setTitle(descriptionEdit.getText().toString());
        bean.setImagePath(imagePath.toString());
        bean.setColor(selectedColor);
        // The last-modified time stays as loaded unless an edit was flagged.
        bean.setLastModified(!AppConfig.debugMode ? imageLastModified : NoteUtils.currentDateTimeString());
        bean.setHeight("" + imageHeight);
        bean.setWidth("" + imageWidth);
        bean.setStatus("0");

        if (bean.getId() == 0)
            bean.setId((int) Calendar.getInstance().getTimeInMillis());

        bean.setReminderFlag(reminderType);

        int id = bean.getAlarmId() != 0 ? bean.getAlarmId() : (int) System.currentTimeMillis();

        if (reminderType == 1) {
            bean.setAlarmId(id);
            bean.setReminderDate(reminderDate);
            bean.setReminderTime(reminderTime);
            bean.setRepeatType("ONE_TIME_REPEAT");

        } else {

            bean.setAlarmId(0);
            bean.setReminderDate("");
            bean.setReminderTime("");
            bean.setRepeatType("");
        }

        taskHolder.setImage(bean);
        taskHolder.setType("Image");
        taskHolder.getRecord().setReminderFlag(reminderType);
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString(PrefKeys.taskActionTypeKey, listType);
        b.putSerializable(PrefKeys.beanObjKey, taskHolder);
        intent.putExtras(b);
        PreviewImageActivity.this.setResult(18, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Save path for EDIT_MAIN_LIST_TASK. It copies the image again only when imageChanged is set,
     * then updates the existing record with the new color, reminder flag, action type "12", sync
     * flag "false" and freshly serialized image JSON. When a reminder is set, it schedules the
     * alarm with the item's existing alarm id, which buildImageItem keeps.
     */
    public void updateMainImage() {
        // do changes at edit canvas
        if (null != imagePath && !imagePath.equalsIgnoreCase("") && imageChanged) {
            Log.e("tag", "2222222 taskkk===>" + imagePath);
            imagePath = persistImagePath(imagePath);

            Log.e("tag", "33333333333 taskkk===>" + imagePath);
            if (null == imagePath || imagePath.equalsIgnoreCase("")) {
                Toast.makeText(PreviewImageActivity.this,
                        getResources().getString(R.string.tryAgain),
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        MasterDao ds = new MasterDao(PreviewImageActivity.this);
        // The record comes from the TaskItem passed in at launch, so this path depends on that
        // extra being present.
        NoteRecord pojo = taskHolder.getRecord();
        pojo.setColor(selectedColor);
        pojo.setSyncStatus("false");

        pojo.setReminderFlag(reminderType);
        pojo.setActionType("12");
        ImageItem bean = null;

        try {
            bean = buildImageItem();
            JSONObject obj = new JSONObject();
            JSONArray imageArray = JsonSerializer.imageToJson(bean);
            Log.e("tag", "Json for Imaeg update   builddds===>" + imageArray);
            obj.put("Image", imageArray);
            pojo.setData(obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        ds.updateStatusLogged(pojo);

        if (reminderType == 1) {
            if (bean != null) {

                taskHolder.setRecord(pojo);
                Log.e("tag", "555555555 taskkk===>");
                taskHolder.setImage(bean);
                Calendar cal = NoteUtils.parseDateTime(bean.getReminderDate(), bean.getReminderTime());
                int reminderId = bean.getAlarmId();


                NoteUtils.scheduleAlarm(PreviewImageActivity.this , taskHolder, reminderId, cal, "Image");
            }
        }

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Colors the caption text, its hint and the title bar. The default unchange_white color is
     * replaced by the title_settings, black_semi_gray and light_grayLight resources; any other
     * color is applied directly.
     */
    public void applyTextColor(int color) {
        try {

            if (color != NoteUtils.getColorCompat(
                    PreviewImageActivity.this, R.color.unchange_white)) {
                descriptionEdit.setTextColor(color);
                descriptionEdit.setHintTextColor(color);
                titleLayout.setBackgroundColor(color);

            } else {
                descriptionEdit.setTextColor(NoteUtils.getColorCompat(PreviewImageActivity.this, R.color.title_settings));
                descriptionEdit.setHintTextColor(NoteUtils.getColorCompat(PreviewImageActivity.this, R.color.black_semi_gray));
                titleLayout.setBackgroundColor(NoteUtils.getColorCompat(PreviewImageActivity.this, R.color.light_grayLight));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sync results need no handling on this screen.
     */
    @Override
    public void onSyncComplete(Bundle bn) {

    }

    /**
     * Handles taps: the reminder text reopens the picker pre-filled with the current date and
     * time; the remove link clears the reminder and flags an edit; the image closes any open edit
     * sheet and opens the full-screen viewer with the current path and state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.uDateTimeInfo:
                Bundle args = null;
                // A null bundle makes the reminder dialog start empty.
                if (reminderDate != null) {
                    args = new Bundle();
                    args.putString(PrefKeys.reminderDateKey, reminderDate);
                    args.putString(PrefKeys.reminderTimeKey, reminderTime);
                }
                showReminderDialog(args);
                break;
            case R.id.uRemoveReminderTxt:
                clearReminder();
                AppConfig.debugMode = true;
                break;

            case R.id.uShowImageView:
                if (null != editSheet) {
                    editSheet.dismiss();
                }
                Intent i = new Intent(PreviewImageActivity.this, FullScreenImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("EditId", editId);

                bundle.putString("MainTitle", mainTitle);
                bundle.putString("NewPostionID", newPositionId);
                bundle.putString("MainViewColor", mainViewColor);
                bundle.putString(PrefKeys.taskActionTypeKey, listType);
                bundle.putString("Status", status);
                bundle.putString("DragableStatus", dragableStatus);

                bundle.putString("ImageTitle", imageTitle);
                bundle.putString("COLOR", color);
                bundle.putString("LastModified", lastModified);
                bundle.putString("ServerRowId", serverRowId);
                // imagePath + "" turns a null path into the string "null" rather than a null
                // extra.
                bundle.putString("ImagePath", imagePath + "");
                bundle.putString("ImageLastModified", imageLastModified);
                i.putExtras(bundle);
                startActivity(i);

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    /**
     * Screen measurements are reloaded on rotation or resize so later size calculations use the
     * new dimensions.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        NoteUtils.loadScreenSize(PreviewImageActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FontHelper.applyFont(this, "DEFAULT", FontHelper.regularFont);
        FontHelper.applyFont(this, "MONOSPACE", FontHelper.regularFont);
        setContentView(R.layout.preview_image);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(getResources().getString(R.string.edit_image));

        try {
            selectedColor = NoteUtils.getColorCompat(PreviewImageActivity.this, R.color.unchange_white);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All preference reads on this screen, such as TIME_FORMAT and the revision id, use the
        // private file "pref".
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);

        maxDimension = AppConstants.retryCount;
        imageView = (ImageView) findViewById(R.id.uShowImageView);
        descriptionEdit = (EditText) findViewById(R.id.uAddImageDesc);
        titleLayout = (LinearLayout) findViewById(R.id.uTitleLayout);
        reminderLayout = (RelativeLayout) findViewById(R.id.uReminderInfoLayout);
        dateTimeInfo = (TextView) findViewById(R.id.uDateTimeInfo);


        removeReminderText = (TextView) findViewById(R.id.uRemoveReminderTxt);

        // Adds underlining to the existing paint flags so the remove-reminder text looks like a
        // link.
        removeReminderText.setPaintFlags(removeReminderText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        dateTimeInfo.setOnClickListener(this);
        removeReminderText.setOnClickListener(this);

        imageView.setOnClickListener(this);

        descriptionEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The first change comes from filling in the existing title
                if (!AppConfig.debugMode && !descriptionChanged) {
                    descriptionChanged = true;
                } else {
                    // Once an edit is flagged, or after the first fill-in change, every change
                    // keeps AppConfig.debugMode set, so back saves.
                    AppConfig.debugMode = true;

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        descriptionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Enter or the Done action saves straight away; returning false lets the keyboard
                // run its default handling as well.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    saveImage();
                }
                return false;
            }
        });

        try {
            Intent intent = getIntent();
            bundle = intent.getExtras();

            if (bundle != null) {

                listType = bundle.getString(PrefKeys.taskActionTypeKey);
                imageType = bundle.getString("ImageType");
                imageUri = bundle.getString("ImageUri");

                // When a TaskItem is passed, its image supplies the caption, path, size, color,
                // timestamps, server id and reminder. For main-list edits the reminder flag comes
                // from the record; otherwise it comes from the image.
                if (bundle.containsKey(PrefKeys.beanObjKey)) {

                    taskHolder = (TaskItem) bundle.getSerializable(PrefKeys.beanObjKey);

                    if (taskHolder.getImage() != null) {
                        imageTitle = taskHolder.getImage().getTitle();

                        imagePath = taskHolder.getImage().getImagePath();
                        originalImagePath = imagePath;
                        originalTitle = imageTitle;
                        savedHeight = taskHolder.getImage().getHeight();
                        savedWidth = taskHolder.getImage().getWidth();
                        selectedColor = taskHolder.getImage().getColor();
                        lastModified = taskHolder.getImage().getLastModified();
                        serverImageId = taskHolder.getImage().getServerId();
                        reminderDate = taskHolder.getImage().getReminderDate();
                        reminderTime = taskHolder.getImage().getReminderTime();
                        reminderType = listType.equalsIgnoreCase("EDIT_MAIN_LIST_TASK") ?
                                taskHolder.getRecord().getReminderFlag() : taskHolder.getImage().getReminderFlag();
                    }
                }
            }

            // Type 1 needs reminderDate to be set, because it is reformatted here for display.
            if (reminderType == 1) {

                reminderLayout.setVisibility(View.VISIBLE);

                String newDate = NoteUtils.reformatDate(reminderDate.toString(),
                        AppConstants.dateFormatDmy, AppConstants.fullDateFormat);

                String reminderText = "";
                String time = reminderTime;
                if (prefs.getString("TIME_FORMAT", "hh:mm a").equalsIgnoreCase("hh:mm a")) {
                    time = NoteUtils.formatTime12(time);

                }

                reminderText = newDate + " at " + time;

                dateTimeInfo.setText(reminderText);
            } else {
                // With no reminder, clearReminder only hides the layout and blanks the fields,
                // because its cancel step needs reminderType 1.
                clearReminder();
            }

            if (listType != null && listType.equalsIgnoreCase("ADD_GROUP_LIST_TASK")) {

                openEditSheet();
            }

            // Snapshot of the launch path, which persistImagePath removes once the image has been
            // copied to a new file.
            originalPath = imagePath;

            if (null != imagePath && !imagePath.equalsIgnoreCase("")) {
                imageName = new File(imagePath).getName();
            }

            if (imagePath == null) {
                try {

                    // The intent's MIME type is used to detect a share from another app; a plain
                    // launch has no type and goes straight to loadFromIntent.
                    String action = intent.getType();

                    if (action != null) {
                        intent.getData();

                        // Image shared from another app
                        if (action.indexOf("image/") != -1) {

                            // The shared image arrives as EXTRA_STREAM; the action is forced to
                            // ADD_MAIN_LIST_TASK so saving inserts a new note.
                            Uri path = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

                            if (path != null) {

                                imagePath = path.getPath();
                                imageUri = path.getPath();
                                if (null != imagePath && !imagePath.equalsIgnoreCase("")) {
                                    imageName = new File(imagePath).getName();
                                }
                                listType = "ADD_MAIN_LIST_TASK";

                                loadPickedImage(path);
                                if (imageTitle != null) {
                                    descriptionEdit.setText(imageTitle.toString());
                                    descriptionEdit.setSelection(descriptionEdit.getText().length());
                                }

                                // Returning here skips loadFromIntent, because loadPickedImage has
                                // already drawn the image.
                                return;
                            }
                        }
                    }
                    loadFromIntent(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only when the shared-image block threw, or when a path was already known;
            // the try above returns after its own loadFromIntent call.
            loadFromIntent(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and links. The separator is appended so a
     * sibling such as ".../files2" is not taken to be inside ".../files". Any I/O error counts as
     * outside.
     */
    private static boolean isInsideFolder(File base, String path) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Bitmap to Uri conversion through the media store
    public Uri bitmapToUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // insertImage adds the bitmap to the device's image collection under the title "Title" and
        // returns the new entry's content uri as a string.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public String resolveImagePath(Uri originalUri) {
        String resolvedImagePath = "";

        if (originalUri.toString().contains("file:///")) {

            File root = getFilesDir();
            resolvedImagePath = originalUri.toString().replaceFirst("file:///sdcard", root.getPath());
            if (!isInsideFolder(root, resolvedImagePath)) {
                resolvedImagePath = "";
            }

        } else {
            Cursor cursor = getContentResolver().query(originalUri,
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                resolvedImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
            if (cursor != null) {
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return resolvedImagePath;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addimage_toolbar_menu, menu);
        return true;
    }

    /**
     * Menu actions: reminder (pre-filled when a date exists), edit image, color picker, done, and
     * up/home. Returns true for every item, so none fall through to default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.uAddReminderIcon:
                if (reminderDate != null) {
                    Bundle args = new Bundle();
                    args.putString(PrefKeys.reminderDateKey, reminderDate);
                    args.putString(PrefKeys.reminderTimeKey, reminderTime);
                    showReminderDialog(args);
                } else
                    showReminderDialog(null);
                break;

            case R.id.uEditImageView:
                openEditSheet();
                break;


            case R.id.uColorIcon:

                hideKeyboard();

                // The keyboard is hidden first so the color sheet is not covered.
                colorSheet = new ColorPickerDialogFragment();
                colorSheet.show(getSupportFragmentManager(), null);

                break;

            case R.id.uDoneImageView:
                if (null != imagePath && !imagePath.equalsIgnoreCase("")) {
                    // Done is disabled before saving so a second tap cannot start another save;
                    // without an image, Done just leaves.
                    item.setEnabled(false);
                    saveImage();
                    break;

                } else {
                    exitEditor();
                    break;
                }


            case android.R.id.home:


                Bundle bun = new Bundle();
                // With unsaved edits and an image, a save-confirm dialog opens. Its TYPE is
                // SAVE_GROUP_IMAGE for the two group actions and SAVE_IMAGE otherwise. A new
                // main-list image prompts even without edits; every other case leaves without
                // asking.
                if (AppConfig.debugMode || imageChanged) {
                    if (null != imagePath && !imagePath.equalsIgnoreCase("")) {

                        bun.putString("MESSAGE", getResources().getString(R.string.SaveChangesBackPressed) + "              ");
                        bun.putString("POSITIVE_BTN_TEXT", getResources().getString(R.string.yes));
                        bun.putString("NEGTIVE_BTN_TEXT", getResources().getString(R.string.no));
                        if (listType.equalsIgnoreCase("ADD_GROUP_LIST_TASK")
                                || listType.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")) {
                            bun.putString("TYPE", "SAVE_GROUP_IMAGE");
                        } else {
                            bun.putString("TYPE", "SAVE_IMAGE");
                        }
                    } else {
                        exitEditor();
                        return true;
                    }

                } else if (listType.equalsIgnoreCase("ADD_MAIN_LIST_TASK")) {
                    if (null != imagePath && !imagePath.equalsIgnoreCase("")) {

                        bun.putString("MESSAGE", getResources().getString(R.string.SaveChangesBackPressed));
                        bun.putString("POSITIVE_BTN_TEXT", getResources().getString(R.string.yes));
                        bun.putString("NEGTIVE_BTN_TEXT", getResources().getString(R.string.no));
                        if (listType.equalsIgnoreCase("ADD_GROUP_LIST_TASK")
                                || listType.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")) {
                            bun.putString("TYPE", "SAVE_GROUP_IMAGE");
                        } else {
                            bun.putString("TYPE", "SAVE_IMAGE");
                        }
                    } else {
                        exitEditor();
                        return true;
                    }
                } else {
                    exitEditor();
                    return true;
                }

                bun.putInt("NEW_POSITION_ID", 0);

                NoteUtils.showConfirmDialog(bun, PreviewImageActivity.this);

                break;

        }
        return true;
    }

    /**
     * Once permission is granted, the matching edit-sheet action resumes after 500 ms: code 46
     * picks an image, code 45 opens the camera. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {

            case 46: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != editSheet) {
                                editSheet.pickImage();
                            }
                        }
                    }, 500);
                }
            }
            break;
            case 45: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != editSheet) {
                                editSheet.tryOpenCamera();
                            }
                        }
                    }, 500);
                }
            }

        }
    }

    /**
     * Reports this screen to the app's analytics each time it becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsApplication.trackScreen(PreviewImageActivity.this, "PreviewImageActivity");
    }

    /**
     * Single entry point for saving, used by back, Done, the keyboard action and the confirm
     * dialog. It maps each of the four action strings to its save method; a null or unknown action
     * does nothing.
     */
    @Override
    public void saveImage() {

        if (listType != null) {
            if (listType.equalsIgnoreCase("ADD_MAIN_LIST_TASK")) {

                saveNewMainImage();

            } else if (listType.equalsIgnoreCase("EDIT_MAIN_LIST_TASK")) {
                Log.e("tag", "1111111111update taskkk");
                updateMainImage();

            } else if (listType.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")) {
                updateGroupImage();
            } else if (listType.equalsIgnoreCase("ADD_GROUP_LIST_TASK")) {
                saveNewGroupImage();
            }
        }

    }

    /**
     * Closes the color sheet when it has been opened; before that, colorSheet is null and the call
     * is skipped.
     */
    @Override
    public void dismissColorPicker() {
        if (null != colorSheet) {

            colorSheet.dismiss();
        }
    }

    /**
     * Receives a newly picked or captured image. It flags the change so it will be saved and
     * copied, takes the new image type, uri and action from the result, and refreshes the fields
     * from any TaskItem passed back. It then redraws through loadFromIntent.
     */
    @Override
    public void onImageSelected(Intent data) {
        AppConfig.debugMode = true;
        imageChanged = true;
        Bundle bundle = data.getExtras();
        imageType = bundle.getString("ImageType");
        imageUri = bundle.getString("ImageUri");
        listType = bundle.getString(PrefKeys.taskActionTypeKey);

        if (bundle.containsKey(PrefKeys.beanObjKey)) {

            // Unlike onCreate, this assumes a passed TaskItem has an image, and it leaves
            // originalPath alone, so the previously loaded file is still the one removed when
            // saving.
            taskHolder = (TaskItem) bundle.getSerializable(PrefKeys.beanObjKey);

            imageTitle = taskHolder.getImage().getTitle();

            imagePath = taskHolder.getImage().getImagePath();
            savedHeight = taskHolder.getImage().getHeight();
            savedWidth = taskHolder.getImage().getWidth();

            selectedColor = taskHolder.getImage().getColor();
            lastModified = taskHolder.getImage().getLastModified();
            serverImageId = taskHolder.getImage().getServerId();

        }

        // The new image is loaded from the picked uri
        imagePath = null;

        loadFromIntent(data);
    }
}
