/*
 * Opens a date wheel dialog preset to a given date, or to today when none is given, and hands the
 * final pick to the caller's listener. A wheel listener tracks the shown year, month and day.
 * Whenever their combination is after today, it moves every wheel back to today, so a wheel move
 * cannot leave a later date selected.
 */
package tv.telnevia.lark.user.view;

import android.app.Activity;

import cn.addapp.pickers.picker.DatePicker;

import java.util.Calendar;

import tv.telnevia.lark.R;

public class DatePickerUtil {

    public static void showDatePicker(final Activity activity, DatePicker.OnYearMonthDayPickListener listener){
       // Zeros for year, month and day mean no date was given, and the overload replaces them with
       // today.
       showDatePicker(activity, 0, 0, 0, listener);
    }

    public static void showDatePicker(final Activity activity, int year, int month, int day, DatePicker.OnYearMonthDayPickListener listener){
        // Only all three being 0 counts as no date, so a call like (2000, 0, 0) passes its zeros
        // on to setSelectedItem. Calendar.MONTH counts from 0, and the +1 turns it into the 1 to
        // 12 month the picker expects.
        if(year == 0 && month == 0 && day == 0){
            //如果没传年月日，默认当前时间
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // Declared final because the wheel listener below captures it.
        final DatePicker picker = new DatePicker(activity);
        picker.setAnimationStyle(R.style.bottom_dialog_ani);
        picker.setPressedTextColor(activity.getResources().getColor(R.color.color_ff9d23));
        picker.setSelectedTextColor(activity.getResources().getColor(R.color.color_ffa524));
        picker.getDialog().setCanceledOnTouchOutside(true);
        picker.setCanLoop(true);//开启循环滚动
        picker.setWheelModeEnable(true);
        picker.setTopPadding(15);
        picker.setRangeStart(1949, 10, 1);//开始日期
        picker.setRangeEnd(2111, 1, 11);//最大结束日前
        picker.setSelectedItem(year, month, day);

        picker.setWeightEnable(true);
        picker.setLineColor(0xff000000);//线颜色
        picker.setOnDatePickListener(listener);
        Calendar today = Calendar.getInstance();
        final int todayYear = today.get(Calendar.YEAR);
        final int todayMonth = today.get(Calendar.MONTH) + 1;
        final int todayDay = today.get(Calendar.DAY_OF_MONTH);
        // Snaps back to today when a wheel moves the whole date past today. For example, today
        // 2020-05-10, move the year to 2021 with month 3 and day 1: the selection returns to
        // 2020-05-10.
        final int todayValue = todayYear * 10000 + todayMonth * 100 + todayDay;
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            // Read after setSelectedItem, so these begin at the preselected date, and set to today
            // with a snap back. The picker returns them as strings.
            int yearNow = Integer.valueOf(picker.getSelectedYear());
            int monthNow = Integer.valueOf(picker.getSelectedMonth());
            int dayNow = Integer.valueOf(picker.getSelectedDay());

            private void snapBackPastToday() {
                if(yearNow * 10000 + monthNow * 100 + dayNow > todayValue){
                    picker.setSelectedItem(todayYear,todayMonth,todayDay);
                    // The tracked fields are reset as well. Otherwise a later move of a single
                    // wheel would be compared against the rejected value instead of today.
                    yearNow = todayYear; monthNow = todayMonth; dayNow = todayDay;
                }
            }

            @Override
            public void onYearWheeled(int index, String year) {
                yearNow = Integer.valueOf(year);
                snapBackPastToday();
            }

            @Override
            public void onMonthWheeled(int index,  String month) {
                monthNow = Integer.valueOf(month);
                snapBackPastToday();
            }

            @Override
            public void onDayWheeled(int index, String day) {
                dayNow = Integer.valueOf(day);
                snapBackPastToday();
            }
        });
        picker.show();
    }
}
