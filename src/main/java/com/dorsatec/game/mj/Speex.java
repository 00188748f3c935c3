/*
 * Bridges byte buffers to a native codec. Both helpers open it once at compression 8, guarded by a
 * static flag, and convert between bytes and 16-bit samples through Utils around the private
 * native encode and decode.
 */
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

        // Copies len bytes into a fixed 320-byte frame, so a len over 320 throws and bytes past
        // len stay zero; decode then receives 38 as its size and fills 160 samples.
        byte[] frame = new byte[320];
        for (int i = 0; i < len; i++) {
            frame[i] = data[off + i];
        }

        short[] out = new short[160];
        Speex.decode(frame, out, 38);

        return Utils.Shorts2Bytes(out);
    }

    public native static int getFrameSize();

    public native static int open(int compression);

    private native static int encode(short lin[], int offset, byte encoded[], int nsamples);

    private native static int decode(byte encoded[], short lin[], int size);

    public native static void close();
}
