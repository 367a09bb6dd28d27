package com.chinamobile.ots.videotest.network;

import android.text.TextUtils;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlCodec {
    public static String formatTimestamp(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return sdf.format(Long.valueOf(time));
    }

    public static String buildUrl(String input) {
        StringBuilder sb = new StringBuilder();
        sb.append(input);
        sb.append("&");
        sb.append(AppState.urlParams.replace("_", "="));
        sb.append("&");
        sb.append("ts=");
        sb.append(formatTimestamp(System.currentTimeMillis()));
        CommonUtils.appendLog(AppState.videoLogPath, "============视频测试URL添加UID和时间戳=========" + sb.toString() + "\r\n", true);
        // The pattern is anchored, so at most one match is collected. A URL with a host name
        // instead of an IPv4 address gets an empty prefix and is encoded whole.
        Matcher matcher = Pattern.compile("^http://(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})(\\:(\\d{2,5})){0,1}/").matcher(sb.toString());
        String prefix = "";
        while (matcher.find()) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(prefix);
            sb2.append(matcher.group());
            prefix = sb2.toString();
        }
        String param = sb.toString().replace(prefix, "");
        StringBuilder sb3 = new StringBuilder();
        sb3.append(prefix);
        sb3.append(encodeIfNotEmpty(input, param));
        return sb3.toString();
    }

    public static String encodeIfNotEmpty(String key, String value) {
        return TextUtils.isEmpty(value) ? value : encodeBase64Url(value);
    }

    public static String decodeBase64Url(String input) {
        String message = input.trim();
        try {
            // Drops the trailing "=" and moves the last three characters back to the front, so
            // "DEFGHABC=" becomes "ABCDEFGH". Input too short for this throws here, and the rest
            // of the rotation is skipped.
            message = message.substring(0, message.length() - 1);
            String param = message.substring(0, message.length() - 3).trim();
            String head = message.substring(message.length() - 3).trim();
            StringBuilder sb = new StringBuilder();
            sb.append(head);
            sb.append(param);
            message = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If decoding fails, the original untrimmed input is returned unchanged.
            byte[] b = Base64.decode(message, 0);
            try {
                input = new String(b, "UTF-8");
            } catch (Exception e2) {
            }
        } catch (Exception e3) {
            // not decodable: the original input is returned
        }
        return input;
    }

    public static String decodeIfEncoded(String key, String value) {
        return (TextUtils.isEmpty(value) || !isEncoded(value)) ? value : decodeBase64Url(value);
    }

    /**
     * For Base64 text "ABCDEFGH" the head is "ABC" and the result is "DEFGHABC=". An empty input
     * makes substring throw, which encodeIfNotEmpty avoids by passing empty values through.
     */
    public static String encodeBase64Url(String input) {
        String encoded = Base64.encodeToString(input.getBytes(), 0).replaceAll("\\*s|\t|\r|\n", "");
        String head = encoded.substring(0, 3).trim();
        String tail = encoded.substring(3, encoded.length()).trim();
        StringBuilder sb = new StringBuilder();
        sb.append(tail);
        sb.append(head);
        sb.append("=");
        return sb.toString();
    }

    private static boolean isEncoded(String value) {
        return !value.contains("{") && !value.contains("refused");
    }
}
