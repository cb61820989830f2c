/*
 * Lets the user take a photo with the camera or pick one from the gallery, then hands the result
 * to PreviewImageActivity. Each option's click listener first checks runtime permissions; if any
 * are missing, it shows a rationale dialog whose positive button requests them. Otherwise it
 * launches a capture or pick activity with request code 2 or 3. onActivityResult turns the
 * returned file or URI into a preview intent, which is either passed to a hosting
 * PreviewImageActivity through its callback or started directly, and then dismisses the dialog.
 * The capture target in photoFile or imageUri is shared between launch and result and kept across
 * recreation; onCreateView must run before either launch because it sets context and the
 * callbacks.
 */
package com.ZentaRia.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ZentaRia.Main.PreviewImageActivity;
import com.ZentaRia.Main.WidgetGetImageDialogActivity;
import com.ZentaRia.gen.R;
import com.ZentaRia.utils.AppConstants;
import com.ZentaRia.utils.AppUtils;
import com.ZentaRia.utils.DeviceUtils;
import com.ZentaRia.utils.LogUtils;
import com.ZentaRia.utils.PrefKeys;

import app.core.callback.PreviewCallback;
import app.core.callback.WidgetCallback;
import app.core.model.DisplayItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * When hosted by WidgetGetImageDialogActivity, the dialog finishes that activity on dismissal, on
 * the back key and after a successful result.
 */
public class PicImageDialogFragment extends DialogFragment  {
    LinearLayout cameraLayout;
    LinearLayout galleryLayout;
    Context context;
    String tag, fileName;
    Uri imageUri;
    /**
     * Capture target on API 20 and above; it is read back in onActivityResult and saved in
     * onSaveInstanceState, so it must stay set between launching the camera and receiving the
     * result.
     */
    File photoFile = null;
    /**
     * These values select the rationale text and which permissions to ask for; they are not the
     * codes passed to requestPermissions, which come from the fragmentCode argument (45 or 46 in
     * the listeners).
     */
    int requestCodeBoth = 1;
    int requestCodeCamera = 2;
    int requestCodeStorage = 3;
    int thumbSize;
    WidgetCallback widgetCallback;
    PreviewCallback previewCallback;
    Intent previewIntent = null;
    /**
     * Optional item taken from the arguments; when present it is forwarded to the preview, and for
     * camera results its image path is set first.
     */
    DisplayItem imageItem = null;

    /**
     * Builds a timestamped path under data/List&Notes/images/ on external storage, creating the
     * folder if needed. Only the path is made, not the file, and only type 1 yields it; any other
     * type returns null.
     */
    private File createImageFile(int type, String imageName) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "data/List&Notes/images/");

        if (!mediaStorageDir.exists()) {
            try {
                mediaStorageDir.mkdirs();
                LogUtils.log("Dir Created", "Created");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Milliseconds in the stamp keep two captures taken within the same second apart, giving
        // names of the form IMG_<yyyyMMdd>_<HHmmssSSS>.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + imageFileName);
            return mediaFile;
        } else {
            return null;
        }
    }

    /**
     * Asks for storage and camera together under the given request code; because the activity is
     * passed, the result arrives in the host activity's permission callback rather than in this
     * fragment.
     */
    final void requestCameraAndStoragePermissions(int requestCode) {
        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, requestCode);
    }

    final void requestStoragePermission(int requestCode) {
        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
    }

    /**
     * Launches the camera app with an output location chosen by API level. Level 20 and above gets
     * a FileProvider content URI for a freshly created temp file with read/write grants; older
     * levels get a plain file URI from getImageUri(1). Both use request code 2, which
     * onActivityResult maps to the capture branch. If no camera app resolves, a toast is shown;
     * other exceptions are printed and swallowed.
     */
    private void dispatchTakePictureIntent() {
        try {
                if (android.os.Build.VERSION.SDK_INT >= 20) {

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // If creation throws, a message is shown and the attempt ends without
                    // launching anything.
                    try {
                        photoFile = createJpegFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Unable to create image file", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The authority is the package name plus AppConstants.FILE_PROVIDER_SUFFIX and
                    // has to match a FileProvider the app declares, otherwise getUriForFile throws
                    // and the outer catch ends the attempt without a message.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + AppConstants.FILE_PROVIDER_SUFFIX, photoFile));

                    // resolveActivity returns null when no installed app handles the capture
                    // action; starting the intent anyway would throw.
                    if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, 2);
                    } else
                        Toast.makeText(context, context.getResources().getString(R.string.cameraAppNotfound), Toast.LENGTH_LONG).show();
                } else {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    imageUri = getImageUri(1);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, 2);
                    } else
                        Toast.makeText(context, context.getResources().getString(R.string.cameraAppNotfound), Toast.LENGTH_LONG).show();
                }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Creates an empty JPEG file under AppConstants.CAMERA_IMAGE_DIRECTORY on external storage.
     * createTempFile adds random characters between the prefix and ".jpg", so names stay unique
     * even when stamps are equal. It throws IOException if the file cannot be made, which
     * dispatchTakePictureIntent reports with a toast.
     */
    private File createJpegFile() throws IOException {


        String timeStamp = new SimpleDateFormat(AppConstants.TIMESTAMP_FORMAT).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = Environment.getExternalStorageDirectory();

        File dir = new File(storageDir, AppConstants.CAMERA_IMAGE_DIRECTORY);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                dir      /* directory */
        );

        return image;
    }

    /**
     * FEATURE_CAMERA is the camera facing away from the screen, so a device with only a front
     * camera reports false here.
     */
    private boolean hasCameraFeature() {
        PackageManager pm = getActivity().getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    public Uri getImageUri(int type) {
        return Uri.fromFile(createImageFile(type, fileName));
    }

    /**
     * Shows an explanation dialog. requestCode picks the text and the permission set:
     * requestCodeBoth asks for storage and camera, requestCodeStorage for storage, and anything
     * else for camera. fragmentCode is the code handed to requestPermissions.
     */
    public void showPermissionRationale(final int fragmentCode, final Context context, final int requestCode) {
        AlertDialog.Builder alertBuilder;

        // DeviceUtils.useDefaultDialogTheme chooses between the platform dialog theme and
        // R.style.AlertDialogStyle.
        if (DeviceUtils.useDefaultDialogTheme) {
            alertBuilder = new AlertDialog.Builder(getActivity());
        } else
            alertBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);

        if (requestCode == requestCodeBoth) {
            alertBuilder.setTitle(getString(R.string.app_requried_permissions)); // Set the Alert Title

            // The two reasons are joined with a blank line, and the camera entry gets a "2."
            // prefix.
            alertBuilder.setMessage(getString(R.string.get_external_storage) + "\n\n2." + getString(R.string.Camera_permission));
        } else if (requestCode == requestCodeStorage) {
            alertBuilder.setTitle(getString(R.string.app_requried_permission)); // Set the Alert Title

            alertBuilder.setMessage(getString(R.string.external_storage));
        } else {
            alertBuilder.setTitle(getString(R.string.app_requried_permission)); // Set the Alert Title

            alertBuilder.setMessage(getString(R.string.Camera_permission));
        }

// Positive button asks for the missing permissions
        alertBuilder.setPositiveButton(getString(R.string.ask_permission), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (requestCode == requestCodeBoth) {
                    requestCameraAndStoragePermissions(fragmentCode);
                } else if (requestCode == requestCodeStorage) {
                    requestStoragePermission(fragmentCode);
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            fragmentCode);
                }
            }
        });

// Negative button just closes the dialog
        alertBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

// Create the Alert dialog
        AlertDialog alertDialog = alertBuilder.create();
// Show the Alert Dialog box
        alertDialog.show();
    }

    /**
     * Opens a chooser over images in external media; if no app handles the pick intent, nothing
     * happens. Request code 3 routes the result to the gallery branch of onActivityResult.
     */
    public void pickImageFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        if (galleryIntent.resolveActivity(context.getPackageManager()) != null)
            startActivityForResult(Intent.createChooser(galleryIntent, getActivity().getResources().getString(R.string.selectPhoto)), 3);
    }

    /**
     * Unlike CameraClickListener, this checks only for camera hardware and not for permissions
     * before launching.
     */
    public void startCamera() {
        if (hasCameraFeature()) {
            dispatchTakePictureIntent();
        } else
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Devicenosupport), Toast.LENGTH_LONG).show();
    }

    public boolean hasCameraPermission() {
        return (ContextCompat.checkSelfPermission(getActivity(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED);
    }

    public boolean hasStoragePermission() {
        return (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Only successful results are handled; cancelled ones leave the dialog open. Code 2 previews
     * the captured file and code 3 the picked URI. Both set DeviceUtils.imageResultReceived, add
     * the screen tag and any imageItem, then open the preview and dismiss.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                DeviceUtils.imageResultReceived = true;
                try {
                    previewIntent = new Intent(getActivity(), PreviewImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ImageType", "IMAGE_CAPTURE");
                    // The same API-level test as at launch decides which stored value holds the
                    // image: on API 21, for example, it is photoFile's absolute path, while below
                    // 20 it is the string form of imageUri.
                    bundle.putString("ImageUri", (android.os.Build.VERSION.SDK_INT >= 20) ? "" + photoFile.getAbsolutePath() : "" + imageUri);
                    bundle.putString(PrefKeys.SCREEN_TAG, tag);
                    if (imageItem != null) {
                        if (android.os.Build.VERSION.SDK_INT >= 20) {
                            imageItem.getImageBlock().setImagePath("" + photoFile.getAbsolutePath());
                        } else
                            imageItem.getImageBlock().setImagePath("" + imageUri);

                        bundle.putSerializable(PrefKeys.DISPLAY_ITEM, imageItem);
                    }
                    previewIntent.putExtras(bundle);

                    // A PreviewImageActivity host receives the intent through previewCallback,
                    // which onCreateView sets for exactly that host; any other host starts the
                    // preview with a slide transition.
                    if (getActivity() instanceof PreviewImageActivity)
                        previewCallback.openPreview(previewIntent);
                    else {
                        startActivity(previewIntent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    PicImageDialogFragment.this.dismiss();
                    if (getActivity() instanceof WidgetGetImageDialogActivity)
                        getActivity().finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 3) {
                try {
                    DeviceUtils.imageResultReceived = true;
                    // intent.getData() holds the picked image's URI; if the intent is null, the
                    // exception is caught and the dialog stays open.
                    Uri galleryImageUri = intent.getData();
                    previewIntent = new Intent(getActivity(), PreviewImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ImageType", "IMAGE_PICK");
                    bundle.putString("ImageUri", "" + galleryImageUri);
                    bundle.putString(PrefKeys.SCREEN_TAG, tag);
                    if (imageItem != null) {
                        bundle.putSerializable(PrefKeys.DISPLAY_ITEM, imageItem);
                    }
                    previewIntent.putExtras(bundle);
                    if (getActivity() instanceof PreviewImageActivity)
                        previewCallback.openPreview(previewIntent);
                    else {
                        startActivity(previewIntent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    PicImageDialogFragment.this.dismiss();

                    if (getActivity() instanceof WidgetGetImageDialogActivity)
                        getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The camera app can run long enough for the system to recreate this fragment, so the capture
     * target is saved here and restored in onCreate; without this, onActivityResult would see a
     * null photoFile or imageUri.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null)
            outState.putString("photoFilePath", photoFile.getAbsolutePath());
        if (imageUri != null)
            outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Restores the capture target before any pending camera result is delivered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String savedPath = savedInstanceState.getString("photoFilePath");
            if (savedPath != null)
                photoFile = new File(savedPath);
            if (savedInstanceState.containsKey("imageUri"))
                imageUri = savedInstanceState.getParcelable("imageUri");
        }


    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Apply the app's font overrides
        AppUtils.applyFont(getActivity(), "DEFAULT", AppUtils.FONT_SPLIT);
        AppUtils.applyFont(getActivity(), "MONOSPACE", AppUtils.FONT_SPLIT);
        final View view = inflater.inflate(R.layout.pic_image_dialog_fragment, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // Only one callback is set, based on the host type; onActivityResult checks the host type
        // before using previewCallback.
        if (getActivity() instanceof WidgetGetImageDialogActivity)
            widgetCallback = (WidgetCallback) getActivity();
        else if (getActivity() instanceof PreviewImageActivity) {
            previewCallback = (PreviewCallback) getActivity();
        }

        thumbSize = AppConstants.screenWidth / 2;
        try {
            // If there are no arguments, the exception is caught and tag and imageItem stay null,
            // which are then passed to the preview as they are.
            Bundle bundle = getArguments();
            this.tag = bundle.getString(PrefKeys.SCREEN_TAG);

            if (bundle.containsKey(PrefKeys.DISPLAY_ITEM)) {
                this.imageItem = (DisplayItem) bundle.getSerializable(PrefKeys.DISPLAY_ITEM);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cameraLayout = (LinearLayout) view.findViewById(R.id.uCameraImgView);
        galleryLayout = (LinearLayout) view.findViewById(R.id.uGallaryImgView);
        // context is first set here, so the camera and gallery paths only work once the view
        // exists.
        context = getActivity();
        getDialog().setTitle(R.string.picImagefrom);
        galleryLayout.setOnClickListener(new GalleryClickListener());
        cameraLayout.setOnClickListener(new CameraClickListener());

        // Returning true consumes every key event, so the dialog's default back handling never
        // runs. Back only finishes a widget host and otherwise leaves the dialog showing, while
        // outside touches still cancel it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getActivity() instanceof WidgetGetImageDialogActivity) {
                        WidgetGetImageDialogActivity widgetActivity = (WidgetGetImageDialogActivity) getActivity();
                        widgetActivity.finish();

                    }
                }
                return true;
            }
        });

        return view;
    }

    /**
     * The gallery needs only storage permission; without it, the rationale asks for storage with
     * request code 46.
     */
    class GalleryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!hasStoragePermission()) {
                showPermissionRationale(46, getActivity(), requestCodeStorage);
            } else
                pickImageFromGallery();
        }
    }

    class CameraClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Four cases: if neither permission is held it asks for both, if camera is missing it
            // asks for camera alone, and if only storage is missing it asks for storage. If both
            // are granted it checks the hardware and launches the capture. All cases use request
            // code 45.
            if (!hasCameraPermission() && !hasStoragePermission()) {
                showPermissionRationale(45, getActivity(), requestCodeBoth);
            } else if (!hasCameraPermission()) {
                showPermissionRationale(45, getActivity(), requestCodeCamera);
            } else {
                if (hasStoragePermission()) {
                    if (hasCameraFeature()) {
                        dispatchTakePictureIntent();
                    } else
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Devicenosupport), Toast.LENGTH_LONG).show();
                } else
                    showPermissionRationale(45, getActivity(), requestCodeStorage);
            }
        }
    }

    /**
     * Any dismissal, including a cancel by touching outside, also finishes a
     * WidgetGetImageDialogActivity host.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof WidgetGetImageDialogActivity)
            getActivity().finish();
    }
}
