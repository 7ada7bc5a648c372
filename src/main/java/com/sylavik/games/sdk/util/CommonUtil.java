/*
 * Stateless static helpers for the SDK UI and network code: input validation, masking, resource
 * lookup, device info, unit and time conversion, query strings and view detaching. The methods are
 * independent, except that getResourceString and getResourceBoolean resolve ids through
 * getResourceId.
 */
package com.sylavik.games.sdk.util;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.regex.Pattern;

public class CommonUtil {

    /**
     * Any exception, such as the null-pointer exception from a null email, is caught and yields
     * false.
     */
    public static boolean isValidEmail(String email) {
        boolean success = false;
        try {
            String pattern = "^[a-z0-9A-Z]+[-|a-z0-9A-Z_.]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            success = Pattern.compile(pattern).matcher(email).matches();
        } catch (Exception ignored) {
        }
        return success;
    }

    /**
     * 手机号脱敏
     */
    public static String maskPhoneNumber(String phone) {
        // Needs "+", two digits, "-", two digits, then more digits: "+86-13912345678" becomes
        // "+86-13****78". A number in any other shape is returned unchanged.
        return phone.replaceAll("(\\+\\d{2}-\\d{2})\\d+(\\d{2})", "$1****$2");
    }

    /**
     * 邮箱脱敏，保留4个字符
     */
    public static String maskEmail(String email) {
        return email.replaceAll("(\\w{4})(\\w+)(@\\w+\\.[a-z]+(\\.[a-z]+)?)", "$1****$3");
    }

    /**
     * 判断应用密码是否有效： 6-13 位数字/英文
     */
    public static boolean isValidPassword(String password) {
        // Whole-string match of 6 to 13 ASCII letters or digits; any other character fails.
        String regex = "^[a-zA-Z0-9]{6,13}+$";
        return Pattern.matches(regex, password);
    }

    /**
     * 显示toast
     */
    public static void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns "" when the name cannot be resolved.
     */
    public static String getResourceString(Context context, String resString) {
        int resId = getResourceId(context, resString);
        if (resId <= 0) {
            return "";
        }
        return context.getResources().getString(resId);
    }

    public static int getResourceId(Context context, String resString) {
        // Expects "R.type.name" with a one-character prefix: for "R.string.app_name" the type is
        // "string" and the name starts after type length + 3 characters, giving "app_name".
        String resType = resString.split("\\.")[1];
        String resName = resString.substring(resType.length() + 3);
        // getIdentifier returns 0 when no resource matches, which callers treat as not found.
        int resourceId = context.getResources().getIdentifier(resName, resType, context.getPackageName());
        if (resourceId <= 0) {
            Logger.debug(resString + " res not find.");
        }
        return resourceId;
    }

    public static boolean getResourceBoolean(Context context, String resString) {
        int resId = getResourceId(context, resString);
        // A missing resource reads as false.
        return (resId > 0) && context.getResources().getBoolean(resId);
    }

    /**
     * 获取操作系统版本
     *
     * @return Android 操作系统版本号
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备的品牌，例如三星
     *
     * @return 设备的品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取设备的版本
     *
     * @return 设备的版本, 例如 Meizu M9
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static void showToastRes(Context context, int msgRes) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(msgRes));
    }

    /**
     * Linear equals scan; a null or empty array gives false.
     */
    public static boolean containsString(String[] strArray, String target) {
        if (strArray == null || strArray.length == 0) {
            return false;
        }
        for (String value : strArray) {
            if (value.equals(target)) {
                return true;
            }
        }
        return false;
    }

    //px转dp
    public static int pxToDp(Context context, float pxValue) {
        float scaleDensity = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 100 px at density 3 gives 33.33 + 0.5,
        // which truncates to 33.
        return (int) (pxValue / scaleDensity + 0.5f);
    }

    //dp转px
    public static int dpToPx(Context context, float dpValue) {
        float scaleDensity = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scaleDensity + 0.5f);
    }

    //格式化日期
    public static String formatDate(long milliSeconds) {
        // Uses the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return formatter.format(milliSeconds);
    }

    //获取toast显示时长
    public static int getToastDuration(int loopId) {
        // loopId above 2 gets 3000, otherwise 5000.
        return loopId > 2 ? 3000 : 5000;
    }

    public static boolean isNewDay(long oldTimeStamp, long newTimeStamp) {
        // Formats both stamps as yyyyMMdd numbers in the default time zone; true only when the new
        // date is a later calendar day, e.g. 20240102 > 20240101, whatever the hours.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String oldTime = sdf.format(oldTimeStamp);
        String newTime = sdf.format(newTimeStamp);
        long intOldTime = Long.parseLong(oldTime);
        long intNewTime = Long.parseLong(newTime);
        return intNewTime > intOldTime;
    }

    public static long roundMillisToSeconds(long millis) {
        // Whole minutes become 60 seconds each and the leftover is rounded: 125600 ms gives 2*60 +
        // round(5.6) = 126.
        return (millis / DateUtils.MINUTE_IN_MILLIS * 60) + Math.round(millis % DateUtils.MINUTE_IN_MILLIS / (float) DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Follows the map's own iteration order and appends keys and values without encoding; a null
     * map gives "".
     */
    public static String mapToQueryString(Map<String, String> params) {
        if (params == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * 把 view 从父容器移除
     */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // Assumes any parent is a ViewGroup, since it is cast without a check.
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
