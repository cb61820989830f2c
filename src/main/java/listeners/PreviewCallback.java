package listeners;

import android.content.Intent;

/**
 * Image preview screen, fed by the image picker (ImagePickerDialogFragment) with the picked image.
 */
public interface PreviewCallback {
    void onImageSelected(Intent data);

    void saveImage();
}
