/*
 * Builds the sign for vivo pay params from the params and the app key; the result is a
 * 32-character lowercase hex MD5.
 */
package com.zeus.vivo;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * vivo支付参数签名：去掉空值，按key排序拼成key=value&...，再拼上&和appKey的md5，整体取md5
 */
public class VivoSignUtils {

    public static String getVivoSign(Map<String, String> params, String appKey) {
        StringBuilder builder = new StringBuilder();
        // Copying into a TreeMap sorts the keys in natural String order, so the sign does not
        // depend on the iteration order of the map passed in.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        // Example: {b=2, a=1, c=""} gives a=1&b=2& followed by the app key's MD5 hex, and that
        // whole text is hashed again.
        builder.append(md5(appKey));
        return md5(builder.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte, with a leading zero where needed, so the 16
                // bytes give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
