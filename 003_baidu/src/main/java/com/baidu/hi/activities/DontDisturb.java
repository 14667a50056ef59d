/*
 * Shows and edits the do-not-disturb setting: a switch turns it on or off in SettingLogic, and
 * while it is on, two rows show the start and end of the quiet period. Tapping a row loads the
 * stored offset and adds the day start to it. It splits the result into hour and minute and opens
 * a two-wheel picker dialog. The wheels write into the shared startTime or endTime holder. The
 * confirm callback compares that holder with the stored value and saves any change as an offset
 * from the day start. Each change raises a flag on HiApplication.userInfo, and onDestroy uses that
 * flag to call HybridPushManager.onLoginSuccess when the screen closes.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.net2.HybridPushManager;
import com.baidu.hi.task.views.widget.ArrayWheelAdapter;
import com.baidu.hi.task.views.widget.OnWheelChangedListener;
import com.baidu.hi.task.views.widget.WheelView;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.Switch;

/**
 * Screen for the do-not-disturb setting. The switch turns the feature on or off, and two rows open
 * hour/minute pickers for the start and end of the quiet period. Values are stored in
 * SettingLogic as offsets from the start of the day.
 */
public class DontDisturb extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Switch dontDisturbSwitch;
    private TextView dontDisturbStartTimeTV, dontDisturbEndTimeTV;
    /**
     * dontDisturbTimeView wraps both time rows, and setDontDisturb hides it with GONE while the
     * feature is off; all these views stay null until initView has run.
     */
    private View dontDisturbStartLayout, dontDisturbEndLayout,
            dontDisturbTimeView;

    /**
     * Mutable holders that the picker wheels write into while a dialog is open; onClick reloads
     * them from the stored setting before each dialog, so an edit left behind by Cancel is dropped
     * the next time.
     */
    TimeOfDay startTime;
    TimeOfDay endTime;

    /**
     * Created lazily on the first tap and reused for every later dialog of the same kind.
     */
    private StartTimeLogic startClickLogic;
    private EndTimeLogic endClickLogic;

    /**
     * Last dialog shown for each row, kept so that a second tap can dismiss it before a new one
     * opens.
     */
    private Dialog startTimeDialog, endTimeDialog;

    /**
     * Created with the activity, so it posts to the looper of the thread that built it; the
     * confirm callbacks use it to refresh the labels after they return.
     */
    final Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.dont_disturb_setting;
    }

    /**
     * A fling to the right closes the screen; other directions are ignored.
     */
    @Override
    protected void checkFling(int flingToward) {
        if (GESTURE_FLING_RIGHT == flingToward) {
            finish();
        }

    }

    /**
     * Builds the hour and minute wheels and hands them to DialogManager as a custom dialog with an
     * empty title. The items are the strings 0..23 and 0..59, so an item index equals the value it
     * shows: hourDefault 7 selects item "7". isStartTime picks which holder the wheels update.
     */
    @SuppressLint("InflateParams")
    private Dialog showTimePicker(Context context, int hourDefault,
            int minuteDefault, boolean isStartTime, DialogCallback callback) {
        View view = ((LayoutInflater) getSystemService("layout_inflater"))
                .inflate(R.layout.time_picker2, null);
        WheelView hourView = (WheelView) view.findViewById(R.id.hourwheel);
        String[] hourValues = new String[24];
        for (int i = 0; i < 24; ++i) {
            hourValues[i] = String.valueOf(i);
        }
        hourView.setAdapter(new ArrayWheelAdapter(hourValues));
        hourView.setCurrentItem(hourDefault);
        // Cyclic wheels wrap around, so scrolling past 23 comes back to 0.
        hourView.setCyclic(true);
        hourView.setInterpolator(new AnticipateOvershootInterpolator());
        hourView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The new index is written straight into the holder as the hour; nothing is saved
                // to SettingLogic until the confirm callback runs.
                if (isStartTime) {
                    if (startTime != null) {
                        if (oldValue != newValue) {
                            startTime.hour = newValue;
                        }
                    }
                } else {
                    if (endTime != null) {
                        if (oldValue != newValue) {
                            endTime.hour = newValue;
                        }
                    }
                }
            }
        });
        WheelView minuteView = (WheelView) view.findViewById(R.id.minutewheel);
        String[] minuteValues = new String[60];
        for (int i = 0; i < 60; ++i) {
            minuteValues[i] = String.valueOf(i);
        }
        minuteView.setAdapter(new ArrayWheelAdapter(minuteValues));
        minuteView.setCurrentItem(minuteDefault);
        minuteView.setCyclic(true);
        minuteView.setInterpolator(new AnticipateOvershootInterpolator());
        minuteView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Same as the hour wheel, for minutes 0..59.
                if (isStartTime) {
                    if (startTime != null) {
                        if (oldValue != newValue) {
                            startTime.minute = newValue;
                        }
                    }
                } else {
                    if (endTime != null) {
                        if (oldValue != newValue) {
                            endTime.minute = newValue;
                        }
                    }
                }
            }
        });

        // The cancel and confirm labels are passed in that order together with the callback; only
        // the callback's rightLogic saves anything, and leftLogic changes nothing.
        return DialogManager.getInstance().showCustomDialog(this, "", view,
                getString(R.string.button_cancel),
                getString(R.string.button_confirm), callback);
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    /**
     * Sets the switch, the row visibility and the two labels from SettingLogic, which needs the
     * views found in initView.
     */
    @Override
    protected void initParam(Context context) {
        setDontDisturb();
    }

    @Override
    protected void initView(Context context) {
        dontDisturbSwitch = (Switch) findViewById(R.id.dont_disturb_switch);
        dontDisturbStartTimeTV = (TextView) findViewById(R.id.dont_disturb_start_time);
        dontDisturbEndTimeTV = (TextView) findViewById(R.id.dont_disturb_end_time);
        dontDisturbStartLayout = findViewById(R.id.dont_disturb_start_layout);
        dontDisturbEndLayout = findViewById(R.id.dont_disturb_end_layout);
        dontDisturbTimeView = findViewById(R.id.dont_disturb_time);
    }

    @Override
    protected void initListener(Context context) {
        // The activity handles the switch and both row taps itself, through onCheckedChanged and
        // onClick.
        dontDisturbSwitch.setOnCheckedChangeListener(this);
        dontDisturbStartLayout.setOnClickListener(this);
        dontDisturbEndLayout.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through dispatchTouchProcess, and its result is returned as whether the
        // event was handled.
        return dispatchTouchProcess(ev);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.dont_disturb_switch:
                // Saves the new state and flags the push channel for a refresh, then redraws so
                // that the time rows appear or disappear with the switch.
                SettingLogic.getInstance().setDontDisturb(isChecked);
                markDontDisturbChanged();
                setDontDisturb();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // getDayStart is added to the stored offset so that DateUtil.getHour and getMinute work on
        // an absolute time; the confirm callbacks subtract the same value again when saving.
        long zeroOffset = DateUtil.getDayStart();
        switch (viewId) {
            case R.id.dont_disturb_start_layout:
                // 79200000L is also the argument in StartTimeLogic and setDontDisturb, so all
                // three read the start the same way and must be changed together.
                long startTimeOffset = SettingLogic.getInstance()
                        .getDontDisturbStart(79200000L)
                        + zeroOffset;
                int startHour = (int) DateUtil.getHour(startTimeOffset);
                int startMinute = (int) DateUtil.getMinute(startTimeOffset);
                // The holder is refreshed from storage on each tap, so the wheels start from the
                // saved time and not from a cancelled edit.
                if (startTime == null) {
                    startTime = new TimeOfDay(startHour, startMinute);
                } else {
                    startTime.hour = startHour;
                    startTime.minute = startMinute;
                }
                if (startClickLogic == null) {
                    startClickLogic = new StartTimeLogic();
                }
                // Dismissing a dialog that is still on screen keeps at most one start picker open.
                if (startTimeDialog != null && startTimeDialog.isShowing()) {
                    startTimeDialog.dismiss();
                }

                startTimeDialog = showTimePicker(this, startHour, startMinute,
                        true, startClickLogic);
                break;
            case R.id.dont_disturb_end_layout:
                // 28800000L is also the argument for the end in EndTimeLogic and setDontDisturb;
                // the three must match.
                long endTimeOffset = SettingLogic.getInstance()
                        .getDontDisturbEnd(28800000L)
                        + zeroOffset;
                int endHour = (int) DateUtil.getHour(endTimeOffset);
                int endMinute = (int) DateUtil.getMinute(endTimeOffset);
                if (endTime == null) {
                    endTime = new TimeOfDay(endHour, endMinute);
                } else {
                    endTime.hour = endHour;
                    endTime.minute = endMinute;
                }
                if (endClickLogic == null) {
                    endClickLogic = new EndTimeLogic();
                }
                if (endTimeDialog != null && endTimeDialog.isShowing()) {
                    endTimeDialog.dismiss();
                }

                endTimeDialog = showTimePicker(this, endHour, endMinute, false,
                        endClickLogic);
                break;

            default:
                break;
        }
    }

    /**
     * Confirm handler for the start picker. It re-reads the stored start the way onClick does and
     * saves only when the chosen hour or minute differs, so confirming without a change neither
     * writes nor sets the push-refresh flag.
     */
    class StartTimeLogic implements DialogCallback {

        @Override
        public boolean rightLogic() {
            if (startTime != null) {
                long zeroOffset = DateUtil.getDayStart();
                long startTimeOffset = SettingLogic.getInstance()
                        .getDontDisturbStart(
                                79200000L)
                        + zeroOffset;
                int startHour = (int) DateUtil.getHour(startTimeOffset);
                int startMinute = (int) DateUtil.getMinute(startTimeOffset);

                if (startHour != startTime.hour
                        || startMinute != startTime.minute) {

                    // The value is saved as toMillis(hour, minute) minus getDayStart(); onClick
                    // and setDontDisturb undo this by adding getDayStart() back before reading the
                    // hour and minute.
                    long newOffset = DateUtil.toMillis(startTime.hour,
                            startTime.minute);

                    SettingLogic.getInstance().setDontDisturbStart(
                            newOffset - zeroOffset);
                    markDontDisturbChanged();
                    LogUtil.I("dontdisturb", "设置免打扰起始时间 " + startTime.hour
                            + " " + startTime.minute);
                    // The label refresh is posted instead of being run here, so it happens after
                    // rightLogic has returned to the dialog.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setDontDisturb();
                        }
                    });
                }
            }

            // Returns true whether or not anything was saved.
            return true;
        }

        @Override
        public boolean leftLogic() {

            return true;
        }

    }

    /**
     * Confirm handler for the end picker. It uses the same compare-then-save steps as
     * StartTimeLogic, applied to the end setting and endTime.
     */
    class EndTimeLogic implements DialogCallback {

        @Override
        public boolean rightLogic() {
            if (endTime != null) {
                long zeroOffset = DateUtil.getDayStart();
                long endTimeOffset = SettingLogic.getInstance()
                        .getDontDisturbEnd(
                                28800000L)
                        + zeroOffset;
                int endHour = (int) DateUtil.getHour(endTimeOffset);
                int endMinute = (int) DateUtil.getMinute(endTimeOffset);

                if (endHour != endTime.hour || endMinute != endTime.minute) {
                    long newEndOffset = DateUtil.toMillis(endTime.hour,
                            endTime.minute);
                    SettingLogic.getInstance().setDontDisturbEnd(
                            newEndOffset - zeroOffset);
                    markDontDisturbChanged();
                    LogUtil.I("dontdisturb", "设置免打扰结束时间 " + endTime.hour + " "
                            + endTime.minute);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setDontDisturb();
                        }
                    });
                }
            }
            return true;
        }

        /**
         * Cancel does nothing; the edited endTime stays as it is until the next tap reloads it.
         */
        @Override
        public boolean leftLogic() {

            return true;
        }

    }

    /**
     * Plain mutable pair; once a wheel has moved, hour lies within 0..23 and minute within 0..59.
     */
    private class TimeOfDay {

        int hour;
        int minute;

        TimeOfDay(int aHour, int aMinute) {
            hour = aHour;
            minute = aMinute;
        }
    }

    /**
     * Redraws from SettingLogic. When the feature is on, it checks the switch, shows the rows and
     * formats each stored offset plus the current day start. When it is off, it unchecks the
     * switch and hides the rows, leaving the labels as they were.
     */
    void setDontDisturb() {
        if (SettingLogic.getInstance().isDontDisturb()) {
            dontDisturbSwitch.setChecked(true);
            dontDisturbTimeView.setVisibility(View.VISIBLE);
            long zeroOffset = DateUtil.getDayStart();
            long dontDisturbStartTimeOffset = SettingLogic.getInstance()
                    .getDontDisturbStart(79200000L);
            long dontDisturbEndTimeOffset = SettingLogic.getInstance()
                    .getDontDisturbEnd(28800000L);
            dontDisturbStartTimeTV.setText(SettingLogic.getInstance()
                    .formatTime(zeroOffset + dontDisturbStartTimeOffset));
            dontDisturbEndTimeTV.setText(SettingLogic.getInstance()
                    .formatTime(zeroOffset + dontDisturbEndTimeOffset));
        } else {
            dontDisturbSwitch.setChecked(false);
            dontDisturbTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Noted on the shared settings, so onDestroy sets the push channel up again.
     */
    private static void markDontDisturbChanged() {
        // Skipped when there is no user info, and onDestroy then does not refresh the push channel
        // either.
        if (HiApplication.userInfo != null) {
            HiApplication.userInfo.doNotDisturbChanged = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs the push-channel login step on exit if a change was flagged, before the base class
        // tears the screen down.
        if (HiApplication.userInfo != null && HiApplication.userInfo.doNotDisturbChanged) {
            LogUtil.i("HybridPushManager", "onLoginSuccess since of doNotDisturb changed");
            HybridPushManager.getInstance().onLoginSuccess(HiApplication.context);
        }
        super.onDestroy();
    }
}
