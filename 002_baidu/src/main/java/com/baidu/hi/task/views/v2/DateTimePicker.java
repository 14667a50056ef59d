/*
 * Shows a date dialog whose set callback opens a time dialog; both write into one Calendar that
 * starts at the given time. The picked minute is reported through onTimeChanged and is passed to
 * onConfirm only if isTimeValid accepts it. isRemindTimeValid and isEndTimeValid are checks a
 * listener can answer with.
 */
package com.baidu.hi.task.views.v2;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.baidu.hi.R;

import java.util.Calendar;

/**
 * Picks a to-do's reminder or deadline: a date, then a time of day. A time the listener finds
 * invalid is not confirmed; the date dialog's delete button removes the time set before.
 */
public class DateTimePicker {

    /**
     * For each pick the picker calls onTimeChanged, then isTimeValid, then onConfirm, but
     * onConfirm only on true.
     */
    public interface DateTimePickerListener {
        boolean isTimeValid(long time);

        void onRemove();

        void onTimeChanged(long time);

        void onConfirm(long time);
    }

    /**
     * A reminder must lie in the future, and not after the deadline when there is one.
     */
    public boolean isRemindTimeValid(long time, long endTime) {
        // An endTime of 0 or less means there is no deadline; a reminder equal to the deadline is
        // valid.
        return time > System.currentTimeMillis() && (endTime <= 0 || time <= endTime);
    }

    /**
     * A deadline must lie in the future, and not before the reminder when there is one.
     */
    public boolean isEndTimeValid(long time, long remindTime) {
        // A remindTime of 0 or less means there is no reminder; a deadline equal to the reminder
        // is valid.
        return time > System.currentTimeMillis() && (remindTime <= 0 || time >= remindTime);
    }

    /**
     * Opens the pickers over the given view's screen, starting from the given time, or from now
     * when it is unset.
     *
     * @param anchor   a view on the screen the pickers belong to
     * @param anchorId the id of the screen's root the pickers show over
     */
    public void show(View anchor, int anchorId, String title, long time, final DateTimePickerListener listener) {
        final Context context = anchor.getContext();
        // One Calendar serves both dialogs. The date step changes only the day, so the time dialog
        // opens at the starting hour and minute.
        final Calendar calendar = Calendar.getInstance();
        if (time > 0) {
            calendar.setTimeInMillis(time);
        }
        DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds and milliseconds are cleared, so a start of 10:30:45 picked
                        // again as 10:30 gives exactly 10:30:00.
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long picked = calendar.getTimeInMillis();
                        listener.onTimeChanged(picked);
                        // An invalid time was still passed to onTimeChanged, but it is not
                        // confirmed and the dialogs are not reopened.
                        if (listener.isTimeValid(picked)) {
                            listener.onConfirm(picked);
                        }
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.setTitle(title);
        // Delete is offered only when there is a time to remove; pressing it closes the date
        // dialog without opening the time dialog.
        if (time > 0) {
            dateDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, context.getString(R.string.button_delete),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            listener.onRemove();
                        }
                    });
        }
        dateDialog.show();
    }
}
