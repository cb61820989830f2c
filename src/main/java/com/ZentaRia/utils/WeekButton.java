/*
 * Toggle button that, after normal measurement, makes itself square on its shorter side when the
 * longer side was not fixed exactly. Otherwise it keeps the measured size. All instances share one
 * static suggested width that LinearLayoutWithMaxWidth writes.
 */
package com.ZentaRia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

@SuppressLint("NewApi")
public class WeekButton extends ToggleButton {
    private static int suggestedWidth;

    public WeekButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public static void setSuggestedWidth(int suggestedWidth) {
        WeekButton.suggestedWidth = suggestedWidth;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // w holds the measured height and h the measured width, so width = h, height = w keeps the
        // size unchanged.
        int w = getMeasuredHeight();
        int h = getMeasuredWidth();
        int width, height;
        if(w <= 0 || h <= 0) {
            width = h;
            height = w;
        } else if(h < w) {
            if (MeasureSpec.getMode(getMeasuredHeightAndState()) != MeasureSpec.EXACTLY) {
                width = h;
                height = h;
            } else {
                width = h;
                height = w;
            }
        } else if(w < h) {
            if (MeasureSpec.getMode(getMeasuredWidthAndState()) != MeasureSpec.EXACTLY) {
                width = w;
                height = w;
            } else {
                width = h;
                height = w;
            }
        } else {
            width = h;
            height = w;
        }
        setMeasuredDimension(width, height);
    }

}
