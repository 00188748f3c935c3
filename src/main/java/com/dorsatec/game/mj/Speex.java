package com.dorsatec.game.mj;

import com.dorsatec.game.mj.tools.Utils;

public class Speex {
    private static final int DEFAULT_COMPRESSION = 8;
    private static boolean open = false;

    public static int doEncode(byte[] buf, byte[] encodeBuf) {
        if (!open) {
            open(DEFAULT_COMPRESSION);
            open = true;
        }

        short[] data = Utils.Bytes2Shorts(buf);

        return Speex.encode(data, 0, encodeBuf, data.length);
    }

    public static byte[] doDecode(byte[] data, int off, int len) {
        if (!open) {
            open(DEFAULT_COMPRESSION);
            open = true;
        }

        byte[] data1 = new byte[320];
        int size = len;
        for (int i = 0; i < size; i++) {
            data1[i] = data[off + i];
        }

        short[] out = new short[160];
        Speex.decode(data1, out, 38);

        byte[] buf = Utils.Shorts2Bytes(out);

        return buf;
    }

    public native static int getFrameSize();

    public native static int open(int compression);

    private native static int encode(short lin[], int offset, byte encoded[], int nsamples);

    private native static int decode(byte encoded[], short lin[], int size);

    public native static void close();
}
