package com.dorsatec.game.mj.tools;

public class Utils {
    // 16位PCM，小端字节序
    public static short[] Bytes2Shorts(byte[] buf) {
        short[] data = new short[buf.length / 2];
        for (int i = 0; i < data.length; i++) {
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
}
