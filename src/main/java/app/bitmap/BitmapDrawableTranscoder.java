/*
 * Passes the incoming wrapped Bitmap, together with the Resources captured at construction, to
 * u_2.f and returns that wrapped BitmapDrawable unchanged; options are never consulted.
 */
package app.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import h3.j_2;

import k2.h_2;

import n2.v_2;

import u2.u_2;

/**
 * Converts {@link android.graphics.Bitmap}s into {@link android.graphics.drawable.BitmapDrawable}s.
 */
public class BitmapDrawableTranscoder implements e_2<Bitmap, BitmapDrawable> {
  private final Resources resources;

  public BitmapDrawableTranscoder(Resources resources) {
    this.resources = j_2.d(resources);
  }

  @Override public v_2<BitmapDrawable> a(v_2<Bitmap> toTranscode,
      h_2 options) {
    return u_2.f(resources, toTranscode);
  }
}
