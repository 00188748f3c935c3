// Robolectric shadow standing in for the native Speex codec behind com.dorsatec.game.mj.Speex:
// it hands on to the pure-Java Speex codec (narrowband, 8000 Hz, mono).
package com.dorsatec.game.mj;

import java.io.StreamCorruptedException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

@Implements(Speex.class)
public class ShadowSpeex {
    private static SpeexEncoder encoder;
    private static SpeexDecoder decoder;

    @Implementation
    protected static int open(int compression) {
        encoder = new SpeexEncoder();
        encoder.init(0, compression, 8000, 1);
        decoder = new SpeexDecoder();
        decoder.init(0, 8000, 1, false);
        return 0;
    }

    @Implementation
    protected static int getFrameSize() {
        return encoder.getFrameSize();
    }

    @Implementation
    protected static int encode(short[] lin, int offset, byte[] encoded, int nsamples) {
        encoder.processData(lin, offset, nsamples);
        return encoder.getProcessedData(encoded, 0);
    }

    @Implementation
    protected static int decode(byte[] encoded, short[] lin, int size) {
        try {
            decoder.processData(encoded, 0, size);
        } catch (StreamCorruptedException e) {
            return -1;
        }
        return decoder.getProcessedData(lin, 0);
    }

    @Implementation
    protected static void close() {
    }
}
