/*
 * Turns numeric error codes into user-facing text taken from the app's string resources.
 * getErrorMessage picks one resource per known code and resolves it through the context held by
 * AppContextHolder. Any other code gets a generic template formatted with the code, so callers
 * always receive a string, even for codes they have never seen.
 */
package com.sylavik.games.sdk.core;

import com.sylavik.games.sdk.R;

public class ErrorMessages {

    /**
     * These constants name only some of the codes. The switch also matches many codes by bare
     * literal, so a code can have a message without having a constant here.
     */
    public static final int HTTP_JSON_ERROR = 100;
    public static final int ERR_10000 = 10000;
    public static final int ERR_10500 = 10500;
    public static final int HTTP_ERROR = 102;
    public static final int ERR_20004 = 20004;
    public static final int ERR_20005 = 20005;
    public static final int ERR_30007 = 30007;

    /**
     * The mapping is exact, with no ranges. For example, 20014 and 20020 each have text, but 20015
     * through 20019 and 20029 reach the default branch.
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            // Code 10000 has a constant above but no case here, so it takes the default text.
            case ERR_10500:
                return resolveString(R.string.ujoy_string_err_10500);
            case 10499:
                return resolveString(R.string.ujoy_string_err_10499);
            case 10002:
                return resolveString(R.string.ujoy_string_err_10002);
            case 20000:
                return resolveString(R.string.ujoy_string_err_20000);
            case 20001:
                return resolveString(R.string.ujoy_string_err_20001);
            case 20002:
                return resolveString(R.string.ujoy_string_err_20002);
            case 20003:
                return resolveString(R.string.ujoy_string_err_20003);
            case ERR_20004:
                return resolveString(R.string.ujoy_string_err_20004);
            case ERR_20005:
                return resolveString(R.string.ujoy_string_err_20005);
            case 20006:
                return resolveString(R.string.ujoy_string_err_20006);
            case 20007:
                return resolveString(R.string.ujoy_string_err_20007);
            case 20008:
                return resolveString(R.string.ujoy_string_err_20008);
            case 20009:
                return resolveString(R.string.ujoy_string_err_20009);
            case 20010:
                return resolveString(R.string.ujoy_string_err_20010);
            case 20011:
                return resolveString(R.string.ujoy_string_err_20011);
            case 20012:
                return resolveString(R.string.ujoy_string_err_20012);
            case 20013:
                return resolveString(R.string.ujoy_string_err_20013);
            case 20014:
                return resolveString(R.string.ujoy_string_err_20014);
            case 20020:
                return resolveString(R.string.ujoy_string_err_20020);
            case 20021:
                return resolveString(R.string.ujoy_string_err_20021);
            case 20022:
                return resolveString(R.string.ujoy_string_err_20022);
            case 20023:
                return resolveString(R.string.ujoy_string_err_20023);
            case 20024:
                return resolveString(R.string.ujoy_string_err_20024);
            case 20025:
                return resolveString(R.string.ujoy_string_err_20025);
            case 20026:
                return resolveString(R.string.ujoy_string_err_20026);
            case 20027:
                return resolveString(R.string.ujoy_string_err_20027);
            case 20028:
                return resolveString(R.string.ujoy_string_err_20028);
            case 20030:
                return resolveString(R.string.ujoy_string_err_20030);
            case 20031:
                return resolveString(R.string.ujoy_string_err_20031);
            case 30002:
                return resolveString(R.string.ujoy_string_err_30002);
            case 30003:
                return resolveString(R.string.ujoy_string_err_30003);
            case 30004:
                return resolveString(R.string.ujoy_string_err_30004);
            case ERR_30007:
                return resolveString(R.string.ujoy_string_err_30007);
            case 30010:
                return resolveString(R.string.ujoy_string_err_30010);
            case 30011:
                return resolveString(R.string.ujoy_string_err_30011);
            case 30014:
                return resolveString(R.string.ujoy_string_err_30014);
            case 99999:
                return resolveString(R.string.ujoy_string_err_99999);
            // Codes 100 and 102 come from the HTTP layer rather than the 10xxx–30xxx families, and
            // they map to separate exception strings.
            case HTTP_JSON_ERROR:
                return resolveString(R.string.ujoy_string_http_json_exception);
            case HTTP_ERROR:
                return resolveString(R.string.ujoy_string_http_exception);
            default:
                // The unknown code is passed as the format argument. For example, 12345 appears in
                // the result wherever the template places its argument.
                return String.format(resolveString(R.string.ujoy_string_unknow_err), errorCode);
        }
    }

    /**
     * Each lookup goes through the context stored in AppContextHolder, so that context must be in
     * place before any message is requested.
     */
    private static String resolveString(int resId) {
        return AppContextHolder.getContext().getString(resId);
    }
}
