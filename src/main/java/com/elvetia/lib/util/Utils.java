/*
 * Shared helpers: typed lookups in a raw config map that fall back to a default, error strings in
 * the form #code, message and their parsing back into an ErrorResult, username checks, and a loose
 * answer match built on the longest common subsequence. formatError writes the form that
 * parseErrorCode and getErrorMessage read, so an exception built with it keeps its code and bare
 * message through toErrorResult.
 */
package com.elvetia.lib.util;

import android.text.TextUtils;

import com.elvetia.lib.ErrorResult;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Example: #5, load failed gives group 1 = 5 and group 2 = load failed; the ^ lets it match
     * only at the start.
     */
    private static Pattern messagePattern = Pattern.compile("^#(\\d+), (.+)");
    public static final LogMode defaultMode = LogMode.NORMAL;

    public static int parseErrorCode(Exception e, int defaultCode) {
        String s = e.getMessage();
        if (s != null) {
            Matcher m = messagePattern.matcher(s);
            if (m.find()) {
                defaultCode = Integer.parseInt(m.group(1));
            }
        }
        return defaultCode;
    }

    public static int getInt(Map config, String key, int defaultValue) {
        if (config != null) {
            Object object = config.get(key);
            // Only an Integer counts; a Long, or a String such as "8", falls back to the default.
            if (object instanceof Integer) {
                defaultValue = (int) object;
            }
        }
        return defaultValue;
    }

    public static String formatError(int errorCode, String errorMessage) {
        return String.format(Locale.getDefault(), "#%d, %s", errorCode, errorMessage);
    }

    public static String getErrorMessage(Exception e) {
        String message = e.getMessage();
        if (message == null) {
            // Without a message, toString gives the class name.
            message = e.toString();
        } else {
            Matcher m = messagePattern.matcher(message);
            if (m.find()) {
                message = m.group(2);
            }
        }
        return message;
    }

    public static String getString(Map config, String field, String defaultValue) {
        if (config != null) {
            Object object = config.get(field);
            // Only a non-empty String replaces the default.
            if (object instanceof String) {
                String value = (String) object;
                if (value.length() != 0) {
                    defaultValue = value;
                }
            }
        }
        return defaultValue;
    }

    public static void checkUsername(String username) {
        try {
            // Checks run in order and the first failure's message is thrown; a blank name fails
            // before its length is checked.
            if (username == null || username.trim().length() == 0) {
                throw new Exception("用户名为空");
            }
            if (TextUtils.isEmpty(username)) {
                throw new Exception("用户名为空");
            }
            if (username.length() > 64) {
                throw new Exception("用户名过长");
            }
            // Rejects a name whose first character is any ASCII digit 0 to 9.
            for (int i = 0; i < 10; i++) {
                if (username.substring(0, 1).equals("" + i)) {
                    throw new Exception("用户名不能以数字开头");
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean isSimilar(String input, String answer) {
        /* remove whitespaces */
        Logger.debug(input.replace(" ", "") + " vs " + answer.replace(" ", "") + "(answer)");
        // Spaces are removed first. The input matches when at most one character of the answer is
        // missing from their longest common subsequence, and extra input characters cost nothing.
        // Example: answer abcd and input abxd share abd, and 4 - 3 = 1, so they match.
        return (answer.replace(" ", "").length() - Utils.longestCommonSubsequence(input.replace(" ", ""), answer.replace(" ", "")).length() <= 1);
    }

    public static boolean getBoolean(Map config, String key, boolean defaultValue) {
        if (config != null) {
            Object object = config.get(key);
            if (object instanceof Boolean) {
                // Only a Boolean counts; the String true falls back to the default.
                defaultValue = (boolean) object;
            }
        }
        return defaultValue;
    }

    public static ErrorResult toErrorResult(Exception e) {
        return toErrorResult(e, 10086);
    }

    public static ErrorResult toErrorResult(Exception e, int fallbackCode) {
        int code = parseErrorCode(e, fallbackCode);
        String message = getErrorMessage(e);
        return new ErrorResult(code, message);
    }

    public static String longestCommonSubsequence(String text1, String text2) {
        // table[i][j] is the subsequence length for the first i characters of text1 and the first
        // j of text2; row and column 0 stay 0.
        int[][] table = new int[text1.length() + 1][text2.length() + 1];
        for (int i = 0; i < text1.length(); i++) {
            for (int j = 0; j < text2.length(); j++) {
                if (text1.charAt(i) == text2.charAt(j)) {
                    table[i + 1][j + 1] = table[i][j] + 1;
                } else {
                    table[i + 1][j + 1] = Math.max(table[i + 1][j], table[i][j + 1]);
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        // Walks back from the corner, stepping up or left while the length holds and taking a
        // character when it drops. Characters come out last first, hence the reverse.
        for (int i = text1.length(), j = text2.length(); (i != 0) && (j != 0); ) {
            if (table[i][j] == table[i - 1][j]) {
                i--;
            } else if (table[i][j] == table[i][j - 1]) {
                j--;
            } else {
                assert text1.charAt(i - 1) == text2.charAt(j - 1);
                sb.append(text1.charAt(i - 1));
                i--;
                j--;
            }
        }
        return sb.reverse().toString();
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
