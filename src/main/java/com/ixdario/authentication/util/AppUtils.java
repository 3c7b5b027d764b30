/*
 * Static helpers used across the app: toasts, the SHA-256 and DES steps that build and read
 * session tokens, base64url coding, delimiter splitting, checks for phone numbers and 18-digit ID
 * numbers, a hashed device identifier, screen size and a timestamp. Nothing keeps state except the
 * two constant tables for the ID check. Crypto failures are rethrown as IllegalStateException
 * instead of checked exceptions.
 */
package com.ixdario.authentication.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 工具类: 提示, 会话令牌的加解密与摘要, 输入校验, 设备信息.
 */
public class AppUtils {

    /** GB 11643 前17位的加权因子 */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和模11对应的校验码 */
    private static final String ID_CHECK_CODES = "10X98765432";

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** SHA-256 摘要, 小写十六进制 (UTF-8 文本) */
    public static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask gives 0..255, so each byte prints as exactly two hex digits, 64 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are standard on Java platforms, so this branch is not reached in
            // normal use.
            throw new IllegalStateException(e);
        }
    }

    /** DES/ECB/PKCS5Padding, 密钥取 key 字符串字节的前8个 */
    public static byte[] encryptDes(byte[] data, String key) {
        return des(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decryptDes(byte[] data, String key) {
        return des(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] des(int mode, byte[] data, String key) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // ECB with PKCS5 padding rounds the output up to the next multiple of 8 bytes, for
            // example 20 bytes to 24. Decrypting data with a wrong key or bad padding throws
            // BadPaddingException.
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // key.getBytes() uses the platform charset. A key shorter than 8 bytes throws
            // InvalidKeyException, which is wrapped like any other failure.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes())));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 图片以 base64url 传输 */
    public static String base64UrlEncode(byte[] data) {
        // URL_SAFE uses '-' and '_' in place of '+' and '/'. Decoding must use the same flags, as
        // base64UrlDecode does.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static byte[] base64UrlDecode(String text) {
        return Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** 按 delimiters 中的任一字符切分, 如 "sessionid|recount" */
    public static String[] splitByDelimiters(String text, String delimiters) {
        StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
        // countTokens sizes the array exactly. Empty fields are skipped, so "a||b" gives ["a","b"]
        // and "" gives an empty array.
        String[] parts = new String[tokenizer.countTokens()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = tokenizer.nextToken();
        }
        return parts;
    }

    public static boolean isEditTextEmpty(EditText editText) {
        // Text that is only whitespace counts as empty.
        return editText.getText().toString().trim().length() == 0;
    }

    /** 大陆手机号: 1开头, 第二位3-9, 共11位数字 */
    public static boolean isValidPhoneNumber(String phone) {
        // matches() needs the whole string to fit, so "13912345678" passes, while "+8613912345678"
        // and spaces fail.
        return phone.matches("1[3-9]\\d{9}");
    }

    /** 18位居民身份证号, 校验码按 GB 11643 计算 */
    public static boolean isValidIdCard(String idCard) {
        // A lowercase x is accepted here and upper-cased for the comparison below.
        if (!idCard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits, taken modulo 11, picks the expected last
        // character. For example, a sum of 123 gives 123 % 11 = 2, which maps to 'X'.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    /** 设备唯一标示: ANDROID_ID 与系统指纹的摘要 */
    public static String getDeviceFingerprint(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes the text "null" through string concatenation, so the method
        // still returns a 64-digit hash.
        return sha256Hex(androidId + "|" + Build.FINGERPRINT);
    }

    /** 屏幕宽高(像素) */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static String getCurrentDateTime() {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
