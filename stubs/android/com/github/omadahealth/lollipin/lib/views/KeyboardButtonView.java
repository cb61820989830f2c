/*
 * Stand-in for lollipin's KeyboardButtonView (the PIN-pad library is not to be had here): one key
 * of the pad that AppLockActivity builds in code. Written from SecurityPinScreensActivity's use.
 */
package com.github.omadahealth.lollipin.lib.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import listener.LockListener;

/**
 * A key of the PIN pad: a large centred label that can be tapped.
 */
public class KeyboardButtonView extends TextView {

    /**
     * Listener told when a full PIN has been typed; none is set by the pad itself.
     */
    public static LockListener q;

    public KeyboardButtonView(Context context, String label) {
        super(context);
        setText(label);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setClickable(true);
        setFocusable(true);
    }
}
