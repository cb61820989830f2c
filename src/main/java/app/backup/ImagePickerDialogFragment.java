/*
 * Offers a camera or gallery choice for attaching an image, checks runtime permissions before
 * each, and forwards the chosen image to PreviewImageActivity. Both result launchers are
 * registered in the constructor. Their handlers build the same kind of preview intent from the
 * image location, sourceKey and an optional TaskItem, the last two read from the arguments in
 * onCreateView. When the host is PreviewImageActivity the intent goes to its PreviewCallback
 * instead of starting a new activity, and a WidgetGetImageDialogActivity host is finished on
 * dismiss. imageFile holds the camera target between launch and result and survives recreation
 * through the saved state.
 */
package app.backup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.ZentaRia.Main.PreviewImageActivity;
import com.ZentaRia.Main.WidgetGetImageDialogActivity;
import com.ZentaRia.gen.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.AppConfig;
import app.AppConstants;
import app.FontHelper;
import app.PrefKeys;
import listeners.ImageWidgetCallback;
import listeners.PreviewCallback;
import contract.SpeechContract;
import app.model.TaskItem;

public class ImagePickerDialogFragment extends DialogFragment {
    LinearLayout cameraView;
    Context context;
    /**
     * Camera output file: set in launchCamera, restored in onCreate, then read or deleted by
     * onCameraResult.
     */
    File imageFile = null;
    /**
     * Type codes for showPermissionDialog that choose its title, message and requested
     * permissions. They are separate from the request codes 45 and 46 passed to the system.
     */
    int bothPermissionCode = 1;
    int cameraPermissionCode = 2;
    int storagePermissionCode = 3;
    Intent previewIntent = null;
    String sourceKey;
    LinearLayout galleryView;
    TaskItem imageInfo;
    ImageWidgetCallback widgetCallback;
    PreviewCallback previewCallback;
    ActivityResultLauncher<Intent> cameraLauncher;
    ActivityResultLauncher<Intent> pickLauncher;
    int imageSize;


    public ImagePickerDialogFragment() {
        // Registration happens at construction because the Activity Result API requires it before
        // the fragment is created; registering later, such as in a click handler, throws
        // IllegalStateException.
        cameraLauncher = registerForActivityResult(new SpeechContract(), result -> onCameraResult(result));
        pickLauncher = registerForActivityResult(new SpeechContract(), result -> onPickResult(result));
    }


    /**
     * The image file is created first so its content URI can be passed as EXTRA_OUTPUT. The grant
     * flags let the camera app write to that URI. If the file cannot be created, a message is
     * shown and nothing is launched.
     */
    private void launchCamera() {
        try {
            Intent fileIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                imageFile = createImageFile();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
                return;
            }
            // The authority is the package name plus AppConstants.providerSuffix and must match a
            // FileProvider declared for the app. Otherwise getUriForFile throws
            // IllegalArgumentException, which the outer catch only logs.
            Uri capturedUri = FileProvider.getUriForFile(getActivity(),
                    getActivity().getApplicationContext().getPackageName() + AppConstants.providerSuffix, imageFile);
            fileIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedUri);
            // resolveActivity returns null when no installed app handles image capture, in which
            // case only the not-found message is shown.
            if (fileIntent.resolveActivity(context.getPackageManager()) != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESULT_CODE", 2);
                fileIntent.putExtras(bundle);
                cameraLauncher.launch(fileIntent);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.cameraAppNotfound), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile appends random digits to the prefix, so two captures within the same
        // timestamp still get distinct names, such as JPEG_<stamp>_1234567.jpg.
        String timeStamp = new SimpleDateFormat(AppConstants.fileStampFormat).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The folder is in app-private internal storage; the camera app reaches the file only
        // through the FileProvider URI and the grant flags.
        File rootFolder = getActivity().getFilesDir();
        File storageDir = new File(rootFolder, AppConstants.imagesFolder);
        // The result of mkdirs is not checked. If the folder cannot be made, createTempFile throws
        // IOException, which launchCamera turns into the try-again message.
        if (!storageDir.exists())
            storageDir.mkdirs();

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        return image;
    }

    /**
     * ===== Receive Camera result ============
     */
    private void onCameraResult(ActivityResult result) {

        // The result code is logged. Only a successful capture opens the preview with imageFile's
        // path; otherwise the empty temp file is deleted.
        Log.e("-1==RESULT_CODE", "===" + result.getResultCode());
        if (result.getResultCode() != Activity.RESULT_OK) {
            if (imageFile != null)
                imageFile.delete();
            return;
        }
        AppConfig.debugMode = true;

        try {
            previewIntent = new Intent(getActivity(), PreviewImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("ImageType", "IMAGE_CAPTURE");
            // The camera path passes a plain file path, while the gallery path passes a URI
            // string; "ImageType" records which source produced it.
            bundle.putString("ImageUri", "" + imageFile.getAbsolutePath());
            bundle.putString(PrefKeys.taskActionTypeKey, sourceKey);
            if (imageInfo != null) {
                // The TaskItem's image path is updated before serialization so the preview
                // receives the item already pointing at the new file; getImage() must not return
                // null here.
                imageInfo.getImage().setImagePath("" + imageFile.getAbsolutePath());
                bundle.putSerializable(PrefKeys.beanObjKey, imageInfo);
            }
            previewIntent.putExtras(bundle);

            // previewCallback is set in onCreateView only for a PreviewImageActivity host, which
            // is exactly the case this check selects.
            if (getActivity() instanceof PreviewImageActivity) {
                ( previewCallback).onImageSelected(previewIntent);
            } else {
                startActivity(previewIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            // Dismissing triggers onDismiss, which also finishes a WidgetGetImageDialogActivity
            // host.
            dismiss();
            if (getActivity() instanceof WidgetGetImageDialogActivity)
                getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ======= Open gallery result ============
     */
    private void onPickResult(ActivityResult result) {
        // When the result carries no data, nothing happens and the dialog stays open.
        if (result.getData() != null) {
            Uri uri;
            Intent data;
            try {
                AppConfig.debugMode = true;
                data = result.getData();
                uri = data.getData();

                previewIntent = new Intent(getActivity(), PreviewImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ImageType", "IMAGE_PICK");
                // If the data holds no URI, the concatenation yields the string "null" rather than
                // throwing.
                bundle.putString("ImageUri", "" + uri);
                bundle.putString(PrefKeys.taskActionTypeKey, sourceKey);
                // Unlike the camera path, the TaskItem's image path is left unchanged here.
                if (imageInfo != null)
                    bundle.putSerializable(PrefKeys.beanObjKey, imageInfo);
                previewIntent.putExtras(bundle);
                if (getActivity() instanceof PreviewImageActivity) {
                    ( previewCallback).onImageSelected(previewIntent);
                } else {
                    startActivity(previewIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                dismiss();
                if (getActivity() instanceof WidgetGetImageDialogActivity) {
                    getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The request goes through the activity, so the grant result is delivered to the host
     * activity's onRequestPermissionsResult, not to this fragment.
     */
    private void requestBothPermissions(int MY_PERMISSIONS_REQUEST_CAMERA) {
        String[] permissions={"android.permission.READ_MEDIA_IMAGES","android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
        ActivityCompat.requestPermissions(getActivity(),
                permissions,
                MY_PERMISSIONS_REQUEST_CAMERA);
    }

    private void requestStoragePermissions(int MY_EXTRAL_STORAGE) {
        String[] permissions={"android.permission.READ_MEDIA_IMAGES","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
        ActivityCompat.requestPermissions(getActivity(),
                permissions,
                MY_EXTRAL_STORAGE);
    }


    /**
     * Builds a two-button dialog that explains the permission; only the positive button triggers
     * the system request. The type cameraPermissionCode falls into both else branches, so it shows
     * the camera message and requests the full camera-and-storage set.
     */
    public void showPermissionDialog(final int requestCode, Context context, final int type) {
        AlertDialog.Builder builder;
        // AppConfig.showTimes selects the default dialog theme instead of AlertDialogStyle.
        if (AppConfig.showTimes) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        }

        String message = "";
        if (type == bothPermissionCode) {
            builder.setTitle(getString(R.string.app_requried_permissions));
            // For both permissions the message is the storage text, a blank line, then "2."
            // followed by the camera text.
            message = getString(R.string.get_external_storage) + "\n\n2." + getString(R.string.Camera_permission);
        } else if (type == storagePermissionCode) {
            builder.setTitle(getString(R.string.app_requried_permission));
            message = getString(R.string.external_storage);
        } else {
            builder.setTitle(getString(R.string.app_requried_permission));
            message = getString(R.string.Camera_permission);
        }
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ask_permission), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (type == bothPermissionCode)
                    requestBothPermissions(requestCode);
                else if (type == storagePermissionCode)
                    requestStoragePermissions(requestCode);
                else
                    requestBothPermissions(requestCode);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }


    /* OPEN Gallery to choose image for attachment **/
    public void pickImage() {

        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        if (galleryIntent.resolveActivity(context.getPackageManager()) != null) {
            if (getActivity() != null) {
                galleryIntent = Intent.createChooser(galleryIntent, getActivity().getResources().getString(R.string.selectPhoto));
                pickLauncher.launch(galleryIntent);
            }
        }


    }

    /**
     * Unlike the camera click handler, this checks no permissions before it launches the camera.
     */
    public void tryOpenCamera() {

        if (getActivity() != null) {
            if (hasCameraFeature()) {
                launchCamera();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Devicenosupport), Toast.LENGTH_LONG).show();
            }
        }

    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasStoragePermission() {
        String permission="";
        // API 33 replaced the broad storage read permission with per-media permissions, so from
        // there on READ_MEDIA_IMAGES is checked.
        if (Build.VERSION.SDK_INT <33) {
             permission= "android.permission.READ_EXTERNAL_STORAGE";


        } else {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        return ContextCompat.checkSelfPermission(getActivity(), permission ) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCameraFeature() {

        // True when the device reports either a rear camera (FEATURE_CAMERA) or a front camera;
        // false when the fragment is detached.
        if (getActivity() != null)
            if (getActivity().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA)) {

                return true;
            } else if (getActivity().getPackageManager() != null
                    && getActivity().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FRONT)) {
                return true;
            } else {
                return false;
            }
        else
            return false;


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target after recreation so onCameraResult can still find or delete
        // the file.
        if (savedInstanceState != null && savedInstanceState.containsKey("imageFilePath"))
            imageFile = new File(savedInstanceState.getString("imageFilePath"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a pending camera file is saved; the remaining fields are rebuilt from the arguments
        // in onCreateView.
        if (imageFile != null)
            outState.putString("imageFilePath", imageFile.getAbsolutePath());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FontHelper.applyFont(getActivity(), "DEFAULT", FontHelper.regularFont);
        FontHelper.applyFont(getActivity(), "MONOSPACE", FontHelper.regularFont);
        View rootView = (View) inflater.inflate(R.layout.pic_image_dialog_fragment, container);
        // requestFeature must run before the dialog's content is set, and DialogFragment sets that
        // content only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // At most one of the two callbacks is set, matching the host type; any other host gets
        // neither.
        if (getActivity() instanceof WidgetGetImageDialogActivity) {
            widgetCallback = (ImageWidgetCallback) getActivity();
        } else if (getActivity() instanceof PreviewImageActivity) {
            previewCallback = (PreviewCallback) getActivity();
        }
        imageSize = AppConstants.retryCount / 2;
        try {
            // With no arguments, getString throws on the null bundle; the catch logs it and leaves
            // sourceKey and imageInfo null.
            Bundle bundle = getArguments();
            sourceKey = bundle.getString(PrefKeys.taskActionTypeKey);
            if (bundle.containsKey(PrefKeys.beanObjKey))
                imageInfo = (TaskItem) bundle.getSerializable(PrefKeys.beanObjKey);

        } catch (Exception e) {
            e.printStackTrace();
        }

        cameraView = (LinearLayout) rootView.findViewById(R.id.uCameraImgView);
        galleryView = (LinearLayout) rootView.findViewById(R.id.uGallaryImgView);
        context = getActivity();
        getDialog().setTitle(R.string.picImagefrom);

        class GalleryClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // The gallery needs only the storage or media read permission; it asks with
                // request code 46.
                if (!hasStoragePermission()) {
                    showPermissionDialog(46, getActivity(), storagePermissionCode);
                } else
                    pickImage();


            }
        }
        ;
        galleryView.setOnClickListener(new GalleryClickListener());

        class CameraClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // There are four cases. With neither permission it asks for both; with only
                // storage it asks for camera; with both granted it launches the camera if the
                // device has one; with only camera it asks for storage. Each request uses code 45.
                if (!hasCameraPermission() && !hasStoragePermission())
                    showPermissionDialog(45, getActivity(), bothPermissionCode);

                else if (!hasCameraPermission())

                    showPermissionDialog(45, getActivity(), cameraPermissionCode);
                else if (hasStoragePermission()) {
                    if (hasCameraFeature()) {
                        launchCamera();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Devicenosupport), Toast.LENGTH_LONG).show();
                    }
                } else
                    showPermissionDialog(45, getActivity(), storagePermissionCode);

            }
        }
        ;

        cameraView.setOnClickListener(new CameraClickListener());

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                // Back closes the dialog and consumes the key; any other key falls through to
                // normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();

                    return true;
                } else
                    return false; // pass on to be processed as normal
            }
        });


        return rootView;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A WidgetGetImageDialogActivity host ends with the dialog, whether it was closed by back,
        // by a result handler or in any other way.
        if (getActivity() instanceof WidgetGetImageDialogActivity)
            getActivity().finish();

    }

}
