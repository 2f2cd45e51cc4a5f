/*
 * The picked date and minute are read back in the default time zone, and clear() zeroes the
 * seconds and milliseconds, so OK at 14:05 gives the epoch milliseconds of 14:05:00.000 that day.
 * Cancel only dismisses.
 */
package miuix.appcompat.app;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Stand-in for miuix's DateTimePickerDialog (outside SDK, not served by any registry): an androidx
 * AlertDialog holding the framework's date and time pickers. OK hands the picked minute to the
 * listener as epoch milliseconds.
 */
public class DateTimePickerDialog extends androidx.appcompat.app.AlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(DateTimePickerDialog dialog, long timeMillis);
    }

    public DateTimePickerDialog(Context context, OnTimeSetListener listener, long timeMillis) {
        super(context);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        DatePicker datePicker = new DatePicker(context);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(datePicker);
        pickers.addView(timePicker);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(pickers);
        setView(scrollView);

        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), (dialog, which) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute());
            listener.onTimeSet(this, picked.getTimeInMillis());
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }
}
