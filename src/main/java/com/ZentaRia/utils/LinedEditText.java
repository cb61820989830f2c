/*
 * EditText that draws a light grey rule just below each text line's baseline. It keeps drawing
 * rules down the whole view height even when there is little text.
 */
package com.ZentaRia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText {
    private Rect textBounds;
    private Paint linePaint;

    public LinedEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // init variables
        textBounds = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(Color.parseColor("#C0C0C0"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The number of whole lines that fit the view height, for example 400/50 = 8; the text's
        // own line count is used instead when it is larger.
        int editHeight = getHeight() / getLineHeight();
        int lineCount = getLineCount() > editHeight ? getLineCount() : editHeight;
        Rect bounds = textBounds;
        Paint paint = linePaint;
        // getLineBounds returns the first line's baseline; each rule sits 1 px below it, and the
        // next rule is one line height lower.
        int line = getLineBounds(0, bounds);
        for (int i = 0; i < lineCount; i++) {
            canvas.drawLine(bounds.left, line + 1, bounds.right, line + 1, paint);
            line += getLineHeight();
        }
        // super runs after the rules are drawn, so the text is painted over them.
        super.onDraw(canvas);
    }

}
