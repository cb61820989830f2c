package app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.ZentaRia.gen.R;

import listeners.ReminderResultListener;

/**
 * Asks how long to snooze a reminder: hours and minutes from now on a 24-hour picker. Done hands
 * them to the listener (PrefKeys.hoursKey, PrefKeys.minutesKey); Cancel closes the dialog and the
 * activity that hosts it, leaving the reminder as it is.
 */
public class SnoozeDialog extends Dialog {

    public SnoozeDialog(final Activity activity, final ReminderResultListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_timer);
        setCancelable(false);

        final TimePicker timePicker = new TimePicker(new ContextThemeWrapper(activity, R.style.DateTimePickerHoloDayNightTheme));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(0);
        timePicker.setCurrentMinute(5);
        ((LinearLayout) findViewById(R.id.uLinerLayout)).addView(timePicker);

        findViewById(R.id.uCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.finish();
            }
        });
        findViewById(R.id.uDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putInt(PrefKeys.hoursKey, timePicker.getCurrentHour());
                data.putInt(PrefKeys.minutesKey, timePicker.getCurrentMinute());
                dismiss();
                listener.onResult(data);
            }
        });
    }
}
