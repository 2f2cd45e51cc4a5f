/*
 * A form row for when a problem happened: occurTimeStamp holds the chosen time in milliseconds,
 * with 0 meaning nothing chosen. pickOccurTime opens a date-time picker whose result goes through
 * setOccurTimeText, which updates both the stored stamp and the shown text.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.util.DateUtils;
import com.xiaomi.miui.feedback.ui.util.Utils;

import java.util.Calendar;

import miuix.appcompat.app.DateTimePickerDialog;

public class ChooseOccurTimeContainer extends FeedbackEditFragmentItem {

    private long occurTimeStamp = 0;

    public ChooseOccurTimeContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void pickOccurTime(Context context) {
        DateTimePickerDialog.OnTimeSetListener callBack = new DateTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(DateTimePickerDialog picker, long newTime) {
                setOccurTimeText(newTime);
            }
        };
        // Starts the picker at the stored time, or at one minute before now when nothing is
        // chosen; at 10:30:00 it opens at 10:29:00.
        long initTime = this.occurTimeStamp;
        if (initTime == 0) {
            initTime = Calendar.getInstance().getTimeInMillis();
            initTime -= 60 * 1000;
        }
        Utils.showDateTimePicker(context, R.string.feedback_title_occurrence_time, initTime, callBack);
    }

    /**
     * A hidden row never reports empty.
     */
    public boolean isTimeEmpty() {
        return this.isTimeVisible() && occurTimeStamp == 0;
    }

    public boolean isTimeVisible() {
        return this.getVisibility() == View.VISIBLE;
    }

    public long getOccurTimeStamp() {
        return occurTimeStamp;
    }

    /**
     * Changes only the value; setOccurTimeText keeps the shown text in step as well.
     */
    public void setOccurTimeStamp(long timeStamp) {
        this.occurTimeStamp = timeStamp;
    }

    public void setOccurTimeText(long timeStamp) {
        this.setOccurTimeStamp(timeStamp);
        if (timeStamp == 0) {
            this.setItemText("");
        } else {
            this.setItemText(DateUtils.formatDateTime(timeStamp));
        }
    }
}
