/*
 * Stand-in for lollipin's AppLockActivity (the PIN-pad library is not to be had here): a PIN pad
 * built in code that sets a new PIN (type 0), changes it (type 2) or checks it (type 4), and calls
 * the subclass back. Written from SecurityPinScreensActivity, the only subclass, and its callers.
 */
package com.github.omadahealth.lollipin.lib.managers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.github.omadahealth.lollipin.lib.views.KeyboardButtonView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import event.LockEvent;

/**
 * The screen type comes in the intent extra "type": 0 asks for a new PIN twice, 2 asks for the
 * current PIN and then a new one twice, 4 asks for the current PIN. A new PIN is kept in the
 * default preferences as a SHA-256 hash under "PASSCODE" and as typed under "PIN_CODE", the two
 * keys the app reads. D(attempts) is called when the screen's task succeeds, C(attempts) after
 * each wrong PIN, H() when "Forgot PIN?" is tapped.
 */
public abstract class AppLockActivity extends Activity {

    private static final int TYPE_ENABLE = 0;
    private static final int TYPE_CHANGE = 2;
    private static final int TYPE_UNLOCK = 4;

    private static final int STEP_CHECK = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    private int type;
    private int step;
    private int attempts = 0;
    private String typed = "";
    private String firstEntry = "";

    private TextView promptText;
    private TextView dotsText;
    private TextView forgotText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", TYPE_UNLOCK);
        if (type == TYPE_UNLOCK || (type == TYPE_CHANGE && !storedHash().isEmpty())) {
            step = STEP_CHECK;
        } else {
            step = STEP_NEW;
        }
        A();
        showStep(null);
    }

    /**
     * Builds the pad: a prompt, one dot per digit, the keys 1-9, 0 and delete, and "Forgot PIN?".
     */
    protected void A() {
        int gap = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(gap, gap, gap, gap);

        promptText = new TextView(this);
        promptText.setGravity(Gravity.CENTER);
        promptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(promptText);

        dotsText = new TextView(this);
        dotsText.setGravity(Gravity.CENTER);
        dotsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        dotsText.setPadding(0, gap, 0, gap);
        root.addView(dotsText);

        GridLayout keypad = new GridLayout(this);
        keypad.setColumnCount(3);
        for (int key = 1; key <= 9; key++) {
            addKey(keypad, key, String.valueOf(key));
        }
        keypad.addView(new View(this), new GridLayout.LayoutParams());
        addKey(keypad, 0, "0");
        addKey(keypad, -1, "\u232B");
        LinearLayout.LayoutParams keypadParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        keypadParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(keypad, keypadParams);

        forgotText = new TextView(this);
        forgotText.setText("Forgot PIN?");
        forgotText.setGravity(Gravity.CENTER);
        forgotText.setPadding(gap, gap, gap, gap);
        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H();
            }
        });
        root.addView(forgotText);

        setContentView(root);
    }

    private void addKey(GridLayout keypad, final int keyId, String label) {
        KeyboardButtonView key = new KeyboardButtonView(this, label);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                j(new LockEvent(keyId));
            }
        });
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = dp(80);
        params.height = dp(64);
        keypad.addView(key, params);
    }

    /**
     * Number of digits in a PIN.
     */
    public int u() {
        return 4;
    }

    /**
     * One key press: a digit is added (up to u() digits), -1 deletes the last digit. When u()
     * digits are typed the PIN is handled for the current step.
     */
    public void j(LockEvent event) {
        if (event.getId() == -1) {
            if (typed.length() > 0) {
                typed = typed.substring(0, typed.length() - 1);
            }
        } else if (typed.length() < u()) {
            typed = typed + event.getId();
        }
        showDots();
        if (typed.length() == u()) {
            String pin = typed;
            typed = "";
            onPinTyped(pin);
        }
    }

    private void onPinTyped(String pin) {
        if (step == STEP_CHECK) {
            if (hash(pin).equals(storedHash())) {
                if (type == TYPE_CHANGE) {
                    step = STEP_NEW;
                    showStep(null);
                } else {
                    succeed();
                }
            } else {
                attempts++;
                showStep("Wrong PIN. Try again");
                C(attempts);
            }
        } else if (step == STEP_NEW) {
            firstEntry = pin;
            step = STEP_CONFIRM;
            showStep(null);
        } else if (pin.equals(firstEntry)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("PASSCODE", hash(pin));
            editor.putString("PIN_CODE", pin);
            editor.apply();
            succeed();
        } else {
            firstEntry = "";
            step = STEP_NEW;
            showStep("The PINs did not match. Enter a new PIN");
        }
    }

    private void succeed() {
        setResult(RESULT_OK);
        D(attempts);
        if (!isFinishing()) {
            finish();
        }
    }

    private void showStep(String message) {
        if (message != null) {
            promptText.setText(message);
        } else if (step == STEP_CHECK) {
            promptText.setText(type == TYPE_CHANGE ? "Enter your current PIN" : "Enter your PIN");
        } else if (step == STEP_NEW) {
            promptText.setText("Enter a new PIN");
        } else {
            promptText.setText("Enter the new PIN again");
        }
        forgotText.setVisibility(step == STEP_CHECK ? View.VISIBLE : View.GONE);
        showDots();
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < u(); i++) {
            dots.append(i < typed.length() ? '\u25CF' : '\u25CB');
            if (i < u() - 1) {
                dots.append(' ');
            }
        }
        dotsText.setText(dots);
    }

    private String storedHash() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("PASSCODE", "");
    }

    private static String hash(String pin) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * A wrong PIN was typed; attempts counts the wrong PINs on this screen so far.
     */
    public abstract void C(int attempts);

    /**
     * The screen's task succeeded: the PIN was right, or a new PIN was set. The screen finishes
     * afterwards unless the subclass already finished it.
     */
    public abstract void D(int attempts);

    /**
     * "Forgot PIN?" was tapped.
     */
    public abstract void H();
}
