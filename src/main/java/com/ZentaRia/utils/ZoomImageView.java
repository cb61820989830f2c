/*
 * Shows a bitmap fitted and centered in the view, then lets the user pinch to zoom between minZoom
 * and maxZoom and drag to pan while zoomed in. onMeasure resets the shared matrix to the fit scale
 * and computes the fitted content size and how far the scaled content overflows the view. The
 * touch listener passes each event to the ScaleGestureDetector, whose listener multiplies zoom and
 * scales the matrix, and then applies drag offsets clamped so the translation stays between
 * -overflow and 0. setImageBitmap needs to record the bitmap size before measuring, because the
 * fit scale is divided by it.
 */
package com.ZentaRia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    Matrix matrix = new Matrix();

    /**
     * 0 is idle, 1 is a one-finger drag started by ACTION_DOWN, and 2 is a multi-finger or scale
     * gesture; both the touch listener and onScaleBegin set it.
     */
    int touchMode = 0;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();

    float minZoom = 1f;
    float maxZoom = 4f;
    /**
     * Relative to the fit scale set in onMeasure, so 1 means the whole bitmap fits; it is the
     * product of the scale factors applied since the last measure.
     */
    float zoom = 1f;

    /**
     * Size of the fitted bitmap at zoom 1, which is the view size minus both centering margins.
     */
    float contentWidth;
    float contentHeight;
    float offsetX;
    float offsetY;

    float bitmapWidth;
    float bitmapHeight;
    float viewWidth;
    float viewHeight;

    /**
     * Expands to content size * zoom - view size. For example, content 1000 wide in a 1000-wide
     * view at zoom 2 gives 1000, so the X translation may range from -1000 to 0. It is zero or
     * negative while the content fits.
     */
    float overflowX;
    float overflowY;

    /**
     * Reused buffer for matrix.getValues, so reading the translation allocates nothing per event.
     */
    float[] matrixValues;

    ScaleGestureDetector scaleDetector;

    Context context;

    public ZoomImageView(Context context, AttributeSet attr) {
        super(context, attr);
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// The detector runs first so onScaleBegin can set mode 2 before the switch handles
            	// this same event; x and y are read after any scale it applied.
            	scaleDetector.onTouchEvent(event);
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                PointF curr = new PointF(event.getX(), event.getY());

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = 1;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1 || touchMode == 2) {
                            // A single finger pans only when zoomed past minZoom, while mode 2 may
                            // pan at any zoom; the pan follows the event's first pointer.
                            if (touchMode == 2 || (touchMode == 1 && zoom > minZoom)) {
                                float deltaX = curr.x - lastTouch.x;
                                float deltaY = curr.y - lastTouch.y;
                                // The rounded scaled size decides which axes may move: content
                                // narrower than the view pans only vertically, content shorter
                                // pans only horizontally, otherwise both axes pan.
                                float scaleWidth = Math.round(contentWidth * zoom);
                                float scaleHeight = Math.round(contentHeight * zoom);

                                if (scaleWidth < viewWidth) {
                                    deltaX = 0;
                                    // Keeps y + deltaY within [-overflowY, 0]. For example, with y
                                    // = -900, overflowY = 1000 and deltaY = -200, the sum is
                                    // -1100, so deltaY becomes -100 and y lands on -1000.
                                    if (y + deltaY > 0)
                                        deltaY = -y;
                                    else if (y + deltaY < -overflowY)
                                        deltaY = -(y + overflowY);
                                } else if (scaleHeight < viewHeight) {
                                    deltaY = 0;
                                    if (x + deltaX > 0)
                                        deltaX = -x;
                                    else if (x + deltaX < -overflowX)
                                        deltaX = -(x + overflowX);
                                } else {
                                    if (x + deltaX > 0)
                                        deltaX = -x;
                                    else if (x + deltaX < -overflowX)
                                        deltaX = -(x + overflowX);

                                    if (y + deltaY > 0)
                                        deltaY = -y;
                                    else if (y + deltaY < -overflowY)
                                        deltaY = -(y + overflowY);
                                }
                                matrix.postTranslate(deltaX, deltaY);
                                // The reference point moves only when a pan is applied, so each
                                // delta is the step since the last applied move.
                                lastTouch.set(curr.x, curr.y);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        // A release less than 3 px from the down point on both axes counts as a
                        // tap; the int cast truncates, so 2.9 px still qualifies.
                        if ((int) Math.abs(curr.x - startTouch.x) < 3
                        		&& (int) Math.abs(curr.y - startTouch.y) < 3)
                        	performClick();
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one of several fingers ends panning until the next ACTION_DOWN.
                        touchMode = 0;
                        break;
                        
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Re-anchors to the first pointer so the pan does not jump when a second
                        // finger lands.
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = 2;
                        break;
                }

                // The matrix is changed in place, and this pushes it to the ImageView on every
                // event.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, a 1080x1920 view and a 2000x1000 bitmap give scale min(0.54, 1.92) = 0.54.
        // The bitmap is drawn 1080x540, so offsetY = (1920 - 540) / 2 = 690 and offsetX = 0.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        float scaleX = viewWidth / bitmapWidth;
        float scaleY = viewHeight / bitmapHeight;
        float scale = Math.min(scaleX, scaleY);
        
        matrix.setScale(scale, scale);
        
        setImageMatrix(matrix);

        // Each measure pass discards any zoom and pan the user applied.
        zoom = 1;
        offsetY = (viewHeight - (scale * bitmapHeight)) / 2;
        offsetX = (viewWidth - (scale * bitmapWidth)) / 2;
        matrix.postTranslate(offsetX, offsetY);
        
        float z = zoom;
        contentWidth = viewWidth - 2 * offsetX;
        contentHeight = viewHeight - 2 * offsetY;
        overflowX = viewWidth * z - viewWidth - 2 * offsetX * z;
        overflowY = viewHeight * z - viewHeight - 2 * offsetY * z;
        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    /**
     * onScale applies the new limit from its next call; a zoom already above the limit is not
     * reduced right away.
     */
    public void setMaxZoom(float x) {
        maxZoom = x;
    }
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
        	// Mode 2 lets the following moves pan even at minZoom.
        	touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamping example: zoom 3.5 times factor 1.5 gives 5.25, so zoom becomes 4 and the
            // factor becomes 4 / 3.5 ≈ 1.143, keeping the matrix in step with zoom.
            float mScaleFactor = (float)detector.getScaleFactor();
            float origScale = zoom;
            zoom *= mScaleFactor;
            
            if (zoom > maxZoom) {
            	zoom = maxZoom;
            	mScaleFactor = maxZoom / origScale;
            } else if (zoom < minZoom) {
            	zoom = minZoom;
            	mScaleFactor = minZoom / origScale;
            }
            
            float z = zoom;
            overflowX = viewWidth * z - viewWidth - 2 * offsetX * z;
            overflowY = viewHeight * z - viewHeight - 2 * offsetY * z;

            // While the content fits on either axis, scaling is about the view center to keep it
            // centered. On zoom-out, the translation is clamped on Y if the rounded content width
            // is still under the view width, otherwise on X.
            if (contentWidth * z <= viewWidth || contentHeight * z <= viewHeight) {
            	matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
				if (mScaleFactor < 1) {
					matrix.getValues(matrixValues);
					float x = matrixValues[Matrix.MTRANS_X];
					float y = matrixValues[Matrix.MTRANS_Y];

					if (mScaleFactor < 1) {
						if (Math.round(contentWidth * z) < viewWidth) {
							if (y < -overflowY) // min
								matrix.postTranslate(0, -(y + overflowY));
							else if (y > 0) // max
								matrix.postTranslate(0, -y);
						} else {
							if (x < -overflowX) // min
								matrix.postTranslate(-(x + overflowX), 0);
							else if (x > 0) // max
								matrix.postTranslate(-x, 0);
						}
					}
				}
            } else {
                // Otherwise the image scales about the pinch focus. Only zooming out can pull an
                // edge inside the view, so then both axes are clamped.
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];

                if (mScaleFactor < 1) {
                    if (x < -overflowX)
                    	matrix.postTranslate(-(x + overflowX), 0);
                    else if (x > 0)
                    	matrix.postTranslate(-x, 0);
                    if (y < -overflowY)
                    	matrix.postTranslate(0, -(y + overflowY));
                    else if (y > 0)
                    	matrix.postTranslate(0, -y);
                }
            }
            return true;
        }
    }
}
