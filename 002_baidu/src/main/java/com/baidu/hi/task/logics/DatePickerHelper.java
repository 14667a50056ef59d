/*
 * Shows a three-wheel year/month/day dialog for picking a birth date and reports the choice,
 * together with an age, to a single DateSetListener. show() first fills the static label arrays
 * from the current calendar. Then showAgePicker sets the wheel positions from a "year-month-day"
 * string and keeps the day list in step with the chosen year and month. It builds the result when
 * the right button is pressed. Labels, indices and the picker flag are static, so every caller of
 * the one lazily created instance shares them, while the dialog and wheels are replaced on each
 * show.
 */
package com.baidu.hi.task.logics;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.task.views.widget.OnWheelChangedListener;
import com.baidu.hi.task.views.widget.ArrayWheelAdapter;
import com.baidu.hi.task.views.widget.WheelView;
import com.baidu.hi.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期选择器
 */
@SuppressLint("InflateParams")
public class DatePickerHelper {
    private static volatile DatePickerHelper instance;

    public interface DateSetListener {
        void setDate(String data, long age);
    }

    private DateSetListener dateListener;

    private static long initialTime = 0L;

    static String[] yearItems = null;
    static String[] monthItems = null;
    static String[] dayItems = null;

    static int currentYear;
    private static int yearIndex = 0;
    static int monthIndex = 0;
    static int dayIndex = 0;

    static boolean pickerShown = false;
    private static final List<String> pendingItems = new ArrayList<>();

    Dialog dialog;
    WheelView yearWheel;
    WheelView monthWheel;
    WheelView dayWheel;

    static final String[] nonEndLabels = new String[] {
            HiApplication.context.getString(R.string.non_end)
    };


    /**
     * Double-checked lazy creation on a volatile field; every call also resets pickerShown to
     * false, even when the instance already exists.
     */
    public static DatePickerHelper getInstance() {
        if (null == instance) {
            synchronized (DatePickerHelper.class) {
                if (null == instance) {
                    instance = new DatePickerHelper();
                }
            }
        }
        pickerShown = false;
        return instance;
    }

    private void initDateData(Context context) {
        // 初始化数据
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        // Year labels run from 1900 up to the year before the current one: index i is year 1900 +
        // i, so yearItems.length - i is the age for that index.
        int yearCount = currentYear - 1900;
        yearItems = new String[yearCount];
        for (int i = 0; i < yearCount; i++) {
            yearItems[i] = (i +1900)+context.getString(R.string.year_after);
        }

        monthItems = new String[12];
        for (int i = 0; i < 12; i++) {
            monthItems[i] = (i +1)+context.getString(R.string.month_after);
        }

        // Calendar.MONTH is zero-based, hence the +1. This initial day list follows the current
        // month; showAgePicker and onChanged rebuild it for the selected month.
        buildDayItems(context, currentYear, currentMonth+1);

    }

    /**
     * Rebuilds dayItems with one label per day of the given month (1-based).
     */
    private static void buildDayItems(Context context, int year, int month) {
        int day = DateUtil.getDaysInMonth(year, month);
        dayItems = new String[day];
        for (int i = 0; i < day; i++) {
            dayItems[i] = (i +1)+context.getString(R.string.day_after);
        }
    }

    private void showAgePicker(final Context context, String data, final String initialLabel) {
        LayoutInflater inflater = (LayoutInflater)HiApplication.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_select_age, null);
        final TextView ageTip = (TextView) view.findViewById(R.id.age_tip);
        final TextView clearTv = (TextView) view.findViewById(R.id.cleran);
        final Calendar calendar = Calendar.getInstance();
        clearTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除日期
                dateListener.setDate("0-0-0",0);
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // A null date is treated like the cleared value and selects the default position below.
        if(data == null) {
            data = "0-0-0";
        }
        String[] dataSplit = data.split("-");
        // A string that does not split into exactly three parts leaves the static indices from the
        // previous show unchanged.
        if(dataSplit.length == 3) {
            if("0".equals(dataSplit[0])){
                ageTip.setText(context.getString(R.string.age_tip, 25));
                // With no year given, the wheel starts 25 entries from the end, which is the year
                // 25 before the current one, matching the age 25 shown in the tip.
                yearIndex = yearItems.length - 25;
                monthIndex = 0;
                dayIndex = 0;
            } else {
                ageTip.setText(context.getString(R.string.age_tip, initialLabel));
                int currentYear = calendar.get(Calendar.YEAR);
                int year = Integer.valueOf(dataSplit[0]);
                // Maps the year back to a wheel index. With current year Y, the length is Y -
                // 1900, so year Y - 30 gives index length - 30, which shows age 30. Month and day
                // parts are 1-based and become 0-based indices. The day list is rebuilt for that
                // month so the day index fits.
                yearIndex = (yearItems.length - (currentYear - year));
                monthIndex = Integer.valueOf(dataSplit[1]) - 1;
                dayIndex = Integer.valueOf(dataSplit[2]) - 1;
                buildDayItems(context, year, monthIndex + 1);
            }
        }

        final OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only the year and month wheels register this listener. It recomputes the age as
                // length minus the year index and rebuilds the day labels for the selected year
                // and 1-based month.
                int yearCount = yearWheel.getCurrentItem();
                ageTip.setText(context.getString(R.string.age_tip, yearItems.length - yearCount));
                buildDayItems(context, yearWheel.getCurrentItem()+1900, monthWheel.getCurrentItem()+1);
                dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
                dayIndex = dayWheel.getCurrentItem();
                // Clamps the day after the list changes length: index 30 (the 31st) becomes index
                // 29 when a 30-day month is selected.
                if (dayIndex >= dayItems.length - 1) {
                    dayWheel.setCurrentItem(dayItems.length - 1);
                } else {
                    dayWheel.setCurrentItem(dayIndex);
                }
            }
        };

            yearWheel = (WheelView) view.findViewById(R.id.year);
            monthWheel = (WheelView) view.findViewById(R.id.month);
            dayWheel = (WheelView) view.findViewById(R.id.day);


            yearWheel.setAdapter(new ArrayWheelAdapter(yearItems));
            yearWheel.setCurrentItem(yearIndex);
            yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
            yearWheel.addChangingListener(wheelListener);


            monthWheel.setAdapter(new ArrayWheelAdapter(monthItems));
            monthWheel.setCurrentItem(monthIndex);
            // Month and day wheels wrap around; the year wheel does not, so it stops at 1900 and
            // at the last year.
            monthWheel.setCyclic(true);
            monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
            monthWheel.addChangingListener(wheelListener);


            dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
            dayWheel.setCurrentItem(dayIndex);
            dayWheel.setCyclic(true);
            dayWheel.setInterpolator(new AnticipateOvershootInterpolator());


            dialog = DialogManager.getInstance().showCustomViewDialog(context,
                    "",
                    view,
                    context.getString(R.string.cancel),
                    context.getString(R.string.ok),
                    new DialogManager.DialogCallback() {

                        @Override
                        public boolean leftLogic() {
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            // These locals shadow the static indices, so confirming does not
                            // update the stored positions.
                            int yearIndex = yearWheel.getCurrentItem();
                            int monthIndex = monthWheel.getCurrentItem();
                            int dayIndex = dayWheel.getCurrentItem();
                            // Turns each 0-based wheel index back into a year, a 1-based month and
                            // a 1-based day, joined by the separator strings. The age is reported
                            // as length minus the year index.
                            String data = yearIndex+1900 + context.getString
                                    (R.string.year_after_line)
                                    +(monthIndex+1) + context.getString(R.string.month_after_line)
                                    +(dayIndex+1) ;
                            dateListener.setDate(data,yearItems.length - yearWheel
                                    .getCurrentItem());
                            return true;
                        }
                    });
    }

    public void setDateListener(DateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    /**
     * @param context 上下文
     * @param date 日期，可空
     * @param ageLabel 标签， 可空
     */
    public void show(Context context, String date, String ageLabel) {
        // Order matters: showAgePicker reads yearItems and dayItems, which initDateData fills.
        initDateData(context);
        showAgePicker(context, date, ageLabel);
    }

}
