/*
 * Linear layout that, on every measure pass and before its children are measured, stores one
 * seventh of the offered width as WeekButton's shared static width. For example, 700 px gives 100.
 */
package com.ZentaRia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutWithMaxWidth extends LinearLayout {

    public LinearLayoutWithMaxWidth(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        WeekButton.setSuggestedWidth(maxWidth/7);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
