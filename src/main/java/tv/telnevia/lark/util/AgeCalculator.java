/*
 * Computes whole years from a "year-month-day" birthday string to today's Calendar date, taking
 * one off when this year's birthday month and day are still ahead.
 */
package tv.telnevia.lark.util;

import java.util.Calendar;

public class AgeCalculator {
    public static int getAge(String birthday){
        String[] split = birthday.trim().split("-");
        int year = Integer.parseInt(split[0]);
        int month = Integer.parseInt(split[1]);
        int day = Integer.parseInt(split[2]);
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to compare with the 1-based month in the
        // string.
        int currentMonth = calendar.get(Calendar.MONTH)+1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int result = currentYear - year;
        int monthResult = currentMonth-month;
        int dayResult = currentDay-day;
        if (result>0) {
            result = currentYear - year;
        }else {
            result =0;
        }
        // For 2000-05-10 checked on 2024-03-01 the year difference is 24, the month difference is
        // -2, so 23 is returned.
        if (monthResult<0){
            result --;
        }else if (monthResult==0){
            if (dayResult<0)
                result --;
        }
        return result;
    }
}
