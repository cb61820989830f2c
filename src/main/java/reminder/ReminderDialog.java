/*
 * Builds its whole UI in code: a date picker and a time picker, both preset in the constructor,
 * above a row of cancel and OK buttons. OK runs deliver, which reads both pickers, formats the
 * result and passes it to the listener. Cancel only dismisses, so the listener hears nothing in
 * that case.
 */
package reminder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.AppConstants;
import app.PrefKeys;
import listeners.ReminderResultListener;

/**
 * Date and time picker for an item's reminder. Starts at the REMINDER_DATE / REMINDER_TIME given in
 * the bundle (or now) and hands the picked values back to the listener in the same keys, as
 * "dd-MM-yyyy" and "HH:mm".
 */
public class ReminderDialog extends Dialog {
    final ReminderResultListener listener;
    final DatePicker datePicker;
    final TimePicker timePicker;

    public ReminderDialog(Activity activity, Bundle bundle, ReminderResultListener listener) {
        super(activity);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Calendar start = Calendar.getInstance();
        // Only the date key decides whether parsing is tried. If the text cannot be parsed, the
        // exception is caught and start stays at the current time.
        if (bundle != null && bundle.getString(PrefKeys.reminderDateKey) != null) {
            try {
                // This is the same pair of patterns deliver writes, so a value produced by deliver
                // parses back to the same minute. Locale.US keeps the digits and AM/PM markers
                // independent of the device locale.
                SimpleDateFormat format = new SimpleDateFormat(AppConstants.dateFormatDmy + " " + AppConstants.timePattern, Locale.US);
                start.setTime(format.parse(bundle.getString(PrefKeys.reminderDateKey) + " "
                        + bundle.getString(PrefKeys.reminderTimeKey)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        datePicker = new DatePicker(activity);
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        timePicker = new TimePicker(activity);
        String timeFormat = activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("TIME_FORMAT", "hh:mm a");
        // The 24-hour view is used unless the stored format is "hh:mm a", which is also the
        // default, so a missing setting gives the 12-hour view. This changes only the display; the
        // hours are still read as 0 to 23.
        timePicker.setIs24HourView(!timeFormat.equalsIgnoreCase("hh:mm a"));
        timePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(start.get(Calendar.MINUTE));

        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button set = new Button(activity);
        set.setText(android.R.string.ok);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });

        LinearLayout buttons = new LinearLayout(activity);
        // Zero width with weight 1 splits the row evenly between the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(set, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(datePicker);
        content.addView(timePicker);
        content.addView(buttons);
        // The scroll view lets both pickers fit on short screens.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        setContentView(scroll);
    }

    /** Sends the picked date and time to the listener and closes. */
    void deliver() {
        Calendar picked = Calendar.getInstance();
        // Seconds are set to 0, and the leftover milliseconds from now do not matter because only
        // minutes are formatted.
        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        Bundle result = new Bundle();
        result.putString(PrefKeys.reminderDateKey,
                new SimpleDateFormat(AppConstants.dateFormatDmy, Locale.US).format(picked.getTime()));
        // For example, hour 9 and minute 5 give "09:05".
        result.putString(PrefKeys.reminderTimeKey,
                new SimpleDateFormat(AppConstants.timePattern, Locale.US).format(picked.getTime()));
        // The dialog is closed before the result is handed to the listener.
        dismiss();
        listener.onResult(result);
    }
}
