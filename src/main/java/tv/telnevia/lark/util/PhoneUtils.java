/*
 * Checks whether a string is an 11-digit number that starts with 1 and whose second digit is 3 to
 * 9.
 */
package tv.telnevia.lark.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;

public class PhoneUtils {

    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT_CACHE = new ThreadLocal<>();

    public static boolean isPhoneNumber(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches("^1[3-9]\\d{9}$");
    }

}
