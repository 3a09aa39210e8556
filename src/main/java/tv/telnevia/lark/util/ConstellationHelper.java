/*
 * Provides one click throttle and two birthday-to-star-sign lookups on "yyyyMMdd" date strings.
 * isFastClick keeps the time of the last accepted click in one static field, so every caller in
 * the process shares one throttle. getConstellationName builds a month table from name pairs
 * supplied by the caller and picks a name by the cutoff day of each month. getConstellationIcon
 * uses a fixed chain of date ranges with the same cutoffs to choose a drawable.
 */
package tv.telnevia.lark.util;

import android.text.TextUtils;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.view.ToastUtil;

public class ConstellationHelper {
    private static long lastClickTime;
    private static String[][] zodiacRanges = {  {"摩羯座", "水瓶座"},
                                                {"水瓶座", "双鱼座"},
                                                {"双鱼座", "白羊座"},
                                                {"白羊座", "金牛座"},
                                                {"金牛座", "双子座"},
                                                {"双子座", "巨蟹座"},
                                                {"巨蟹座", "狮子座"},
                                                {"狮子座", "处女座"},
                                                {"处女座", "天秤座"},
                                                {"天秤座", "天蝎座"},
                                                {"天蝎座", "射手座"},
                                                {"射手座", "摩羯座"},};

    // 各月份的星座分界日
    private static int[] zodiacCutoffDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    public static boolean isFastClick() {
        return isFastClick(1000);
    }

    /**
     * Returns true when fewer than intervalTime ms have passed since the last accepted click, and
     * a rejected click leaves lastClickTime unchanged. With 1000: a click accepted at 5000 makes a
     * click at 5600 return true, and a click at 6100 return false and become the new reference. A
     * zero or negative gap counts as accepted.
     */
    public static boolean isFastClick(int intervalTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < intervalTime) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }
    public static String getConstellationName(String birthDate,String[] constellations){
        // Each constellations entry is a comma-separated pair for one month, with index 0 for
        // January; an empty array yields an empty string.
        String[][] zodiacRanges = parseZodiacTable(constellations);
        if (zodiacRanges==null||zodiacRanges.length==0)
            return "";
        // Missing or placeholder dates, a month of 0 and any parse failure below all fall back to
        // the first name of the first entry.
        if (TextUtils.isEmpty(birthDate) || birthDate.equals("0") || birthDate.equals("null"))
            return zodiacRanges[0][0];
        try {
            String[] splits = {birthDate.substring(0, 4), birthDate.substring(4, 6), birthDate.substring(6, 8)};
            int month = Integer.parseInt(splits[1]);
            if (month > 0) {
                int index = month - 1;
                int cutoff = zodiacCutoffDays[index];
                int birthDay = Integer.parseInt(splits[2]);
                // Days on or after the month's cutoff take the second name, and earlier days take
                // the first. For "19900120", month 1 has cutoff 20, so the second name of the
                // first entry is returned.
                return birthDay >= cutoff ? zodiacRanges[index][1] : zodiacRanges[index][0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zodiacRanges[0][0];
    }

    /**
     * The first entry's part count fixes the width of the table, and row i holds the parts of
     * days[i] by position.
     */
    private static String[][] parseZodiacTable(String[] days){
        String[][] zodiacRanges = null;
        for (int i = 0 ;i<days.length;i++){
            String[] split = days[i].split(",");
            if (zodiacRanges==null){
                zodiacRanges = new String[days.length][split.length];
            }
            for (int j = 0;j<split.length;j++)
                zodiacRanges[i][j] = split[j];
        }
        return zodiacRanges;
    }

    public static int getConstellationIcon(String birthDate){
        // Parsing happens outside any try, so a date shorter than eight characters, or a month or
        // day that is not a number, throws to the caller.
        int month = Integer.parseInt(birthDate.substring(4, 6));
        int day = Integer.parseInt(birthDate.substring(6, 8));
        // Each month from 1 to 12 with a day from 1 to 31 matches exactly one branch, so 0 comes
        // back only after the out-of-range toast.
        if (month>0&&month<13&&day>0&&day<32){
            if (month == 3 && day > 20 || month == 4 && day < 20){
                return R.drawable.ic_constellation_aries;
            }else if (month == 4 && day > 19 || month == 5 && day < 21){
                return R.drawable.ic_constellation_taurus;
            }else if (month == 5 && day > 20 || month == 6 && day < 22){
                return R.drawable.ic_constellation_gemini;
            }else if (month == 6 && day > 21|| month == 7 && day < 23){
                return R.drawable.ic_constellation_cancer;
            }else if (month == 7 && day > 22|| month == 8 && day < 23){
                return R.drawable.ic_constellation_leo;
            }else if (month == 8 && day > 22|| month == 9 && day < 23){
                return R.drawable.ic_constellation_virgo;
            }else if (month == 9 && day > 22|| month == 10 && day < 24){
                return R.drawable.ic_constellation_libra;
            }else if (month == 10 && day > 23|| month == 11 && day < 23){
                return R.drawable.ic_constellation_scorpio;
            }else if (month == 11 && day > 22|| month == 12 && day < 22){
                return R.drawable.ic_constellation_sagittarius;
            }else if (month == 12 && day > 21|| month == 1 && day < 20){
                return R.drawable.ic_constellation_capricorn;
            }else if (month == 1 && day > 19|| month == 2 && day < 19){
                return R.drawable.ic_constellation_aquarius;
            }else if (month == 2 && day > 18|| month == 3 && day < 21){
                return R.drawable.ic_constellation_pisces;
            }
        }else{
            ToastUtil.showCached("Date format is not correct");
        }
        return 0;
    }
}
