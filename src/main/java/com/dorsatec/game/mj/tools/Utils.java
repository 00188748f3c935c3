/*
 * Converts 16-bit little-endian PCM between byte and short arrays at two bytes per sample, and
 * hashes text to a hex SHA-256 digest.
 */
package com.dorsatec.game.mj.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    // 16位PCM，小端字节序
    public static short[] Bytes2Shorts(byte[] buf) {
        short[] data = new short[buf.length / 2];
        for (int i = 0; i < data.length; i++) {
            // Masking the low byte keeps its sign from spreading, while the high byte carries the
            // sign. For example, bytes 0x34, 0xFF give 0xFF34, which is -204. An odd last byte is
            // skipped.
            data[i] = (short) ((buf[2 * i] & 0xFF) | (buf[2 * i + 1] << 8));
        }
        return data;
    }

    public static byte[] Shorts2Bytes(short[] data) {
        byte[] buf = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            buf[2 * i] = (byte) data[i];
            buf[2 * i + 1] = (byte) (data[i] >> 8);
        }
        return buf;
    }

    // 登录凭证只以SHA-256摘要（十六进制）落盘
    public static String sha256(String text) {
        try {
            // String.valueOf turns null into "null", so a null input is hashed instead of
            // throwing.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return Recoder.byte2hex(digest, digest.length);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
