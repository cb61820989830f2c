/*
 * Compresses a wrapped Bitmap into an in-memory stream using the configured format and quality,
 * then returns the resulting bytes in a new wrapper; options are ignored.
 */
package app.bitmap;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import k2.h_2;

import n2.v_2;

/**
 * Converts {@link Bitmap}s to byte arrays using
 * {@link Bitmap#compress(Bitmap.CompressFormat, int, java.io.OutputStream)}.
 */
public class BitmapBytesEncoder implements e_2<Bitmap, byte[]> {
  private final Bitmap.CompressFormat compressFormat;
  private final int quality;

  public BitmapBytesEncoder() {
    // The no-argument form uses JPEG at the top quality, 100.
    this(Bitmap.CompressFormat.JPEG, 100);
  }

  public BitmapBytesEncoder(Bitmap.CompressFormat compressFormat, int quality) {
    this.compressFormat = compressFormat;
    this.quality = quality;
  }

  @Override public v_2<byte[]> a(v_2<Bitmap> bitmap, h_2 options) {
    final ByteArrayOutputStream os = new ByteArrayOutputStream();
    bitmap.get().compress(compressFormat, quality, os);
    // Called only after compress has finished reading the bitmap, so the pixels are not released
    // before they are encoded.
    bitmap.d();

    return new v2.b_2(os.toByteArray());
  }
}
