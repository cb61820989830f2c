package app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * # ImageResizer
 * Utility class for resizing an image while preserving aspect ratio and correcting EXIF orientation.
 *
 * This class provides methods to resize an image to fit within 612x816 pixels, adjusting for orientation
 * metadata if present. The resized image is saved to a specified output path.
 */
public class ImageResizer {

    /**
     * Calculates the optimal sample size for decoding a bitmap based on target dimensions.
     *
     * this method computes a sample size to reduce memory usage while maintaining sufficient quality.
     * It also ensures the decoded bitmap remains close to the target area.
     *
     * @param options Decoding options including outWidth and outHeight of the original image.
     * @param reqWidth Target width in pixels.
     * @param reqHeight Target height in pixels.
     * @return Integer sample size for decoding.
     */
    public int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / reqHeight);
            final int halfWidth = Math.round((float) width / reqWidth);
            inSampleSize = Math.min(halfHeight, halfWidth);
        }

        float totalPixelCount = width * height;
        float maxMemSize = reqWidth * reqHeight * 2;
        while ((totalPixelCount / (inSampleSize * inSampleSize)) > maxMemSize) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Resizes the image at the given input path, corrects orientation if needed,
     * and saves the result to the output path.
     *
     * this method performs the full image resizing pipeline:
     * - Decodes bounds to compute sample size
     * - Decodes and scales the bitmap
     * - Applies EXIF-based rotation
     * - Saves the result as a compressed JPEG
     *
     * @param inputPath Full path to the original image.
     * @param outputPath Full path to save the resized image.
     * @return Path to the resized image if successful, or null on failure.
     */
    public String resizeImage(String inputPath, String outputPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputPath, options);

        float height = options.outHeight;
        float width = options.outWidth;
        float ratio = width / height;

        int reqHeight = (int) height;
        int reqWidth = (int) width;

        if (height > 816 || width > 612) {
            if (ratio < 0.75f) {
                reqHeight = 816;
                reqWidth = (int) ((reqHeight / height) * width);
            } else if (ratio > 0.75f) {
                reqWidth = 612;
                reqHeight = (int) ((reqWidth / width) * height);
            } else {
                reqHeight = 816;
                reqWidth = 612;
            }
        }

        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inTempStorage = new byte[16 * 1024];

        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeFile(inputPath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }
        if (bmp == null) {
            return null;
        }

        Bitmap scaledBitmap;
        try {
            scaledBitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }

        float ratioX = reqWidth / (float) options.outWidth;
        float ratioY = reqHeight / (float) options.outHeight;
        float middleX = reqWidth / 2.0f;
        float middleY = reqHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            ExifInterface exif = new ExifInterface(inputPath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + exifOrientation);

            Matrix matrix = new Matrix();
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + exifOrientation);
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + exifOrientation);
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + exifOrientation);
            }

            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        FileOutputStream out;
        try {
            out = new FileOutputStream(outputPath);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return outputPath;
    }
}
