// Stand-in for android-pickers (cn.addapp.pickers), written for this project.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day wheels within a date range. Month and day are reported zero-padded, e.g.
 * "2001", "03", "09".
 */
public class DatePicker extends WheelPicker {
    private int startYear = 1970, startMonth = 1, startDay = 1;
    private int endYear = 2050, endMonth = 12, endDay = 31;
    private int year, month, day;
    private NumberPicker yearColumn, monthColumn, dayColumn;
    private OnYearMonthDayPickListener pickListener;
    private OnWheelListener wheelListener;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        clamp();
        refreshColumns();
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        pickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        wheelListener = listener;
    }

    public String getSelectedYear() {
        return String.valueOf(year);
    }

    public String getSelectedMonth() {
        return pad(month);
    }

    public String getSelectedDay() {
        return pad(day);
    }

    @Override
    protected void addColumns(LinearLayout row) {
        yearColumn = addColumn(row, 0);
        monthColumn = addColumn(row, 0);
        dayColumn = addColumn(row, 0);
        refreshColumns();
        yearColumn.setOnValueChangedListener((picker, oldVal, newVal) -> {
            year = startYear + newVal;
            clamp();
            refreshMonthAndDay();
            if (wheelListener != null) wheelListener.onYearWheeled(newVal, getSelectedYear());
        });
        monthColumn.setOnValueChangedListener((picker, oldVal, newVal) -> {
            month = firstMonth() + newVal;
            clamp();
            refreshMonthAndDay();
            if (wheelListener != null) wheelListener.onMonthWheeled(newVal, getSelectedMonth());
        });
        dayColumn.setOnValueChangedListener((picker, oldVal, newVal) -> {
            day = firstDay() + newVal;
            if (wheelListener != null) wheelListener.onDayWheeled(newVal, getSelectedDay());
        });
    }

    @Override
    protected void onSubmit() {
        if (pickListener != null) {
            pickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }

    private int firstMonth() {
        return year == startYear ? startMonth : 1;
    }

    private int lastMonth() {
        return year == endYear ? endMonth : 12;
    }

    private int firstDay() {
        return year == startYear && month == startMonth ? startDay : 1;
    }

    private int lastDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return year == endYear && month == endMonth ? Math.min(endDay, days) : days;
    }

    private void clamp() {
        year = Math.max(startYear, Math.min(endYear, year));
        month = Math.max(firstMonth(), Math.min(lastMonth(), month));
        day = Math.max(firstDay(), Math.min(lastDay(), day));
    }

    private void refreshColumns() {
        if (yearColumn == null) {
            return;
        }
        setValues(yearColumn, range(startYear, endYear, "年", false), year - startYear);
        refreshMonthAndDay();
    }

    private void refreshMonthAndDay() {
        setValues(monthColumn, range(firstMonth(), lastMonth(), "月", true), month - firstMonth());
        setValues(dayColumn, range(firstDay(), lastDay(), "日", true), day - firstDay());
    }

    private static String[] range(int from, int to, String unit, boolean padded) {
        String[] values = new String[Math.max(0, to - from + 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (padded ? pad(from + i) : String.valueOf(from + i)) + unit;
        }
        return values;
    }

    private static String pad(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }
}
