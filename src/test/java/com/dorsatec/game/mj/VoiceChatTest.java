package com.dorsatec.game.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorsatec.game.mj.tools.Recoder;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {
    private static final int FRAME = 320;
    private static final int ENCODED_FRAME = 38;

    private final AtomicInteger played = new AtomicInteger();

    @Before
    public void startApp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        Recoder.releaseRecoder();
        ShadowJniCall.reset();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static byte[] tone(int length) {
        byte[] pcm = new byte[length];
        for (int i = 0; i + 1 < length; i += 2) {
            short s = (short) (8000 * Math.sin(i / 2 * 2 * Math.PI * 440 / 8000));
            pcm[i] = (byte) s;
            pcm[i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    // 录音源：给出一段已知的录音，之后不再有数据
    private static AtomicBoolean record(final byte[] recording) throws Exception {
        final AtomicInteger pos = new AtomicInteger();
        final AtomicBoolean drained = new AtomicBoolean();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                int n = Math.min(len, recording.length - pos.get());
                System.arraycopy(recording, pos.get(), buf, off, n);
                pos.addAndGet(n);
                drained.set(n == 0);
                return n;
            }
        });
        return drained;
    }

    @Test
    public void recordAndSendEncodesEachFrame() throws Exception {
        AtomicBoolean drained = record(tone(1500));
        AppActivity.sdkOpt("act,record;id,7");
        waitFor(drained::get);
        AppActivity.sdkOpt("act,stop_record;send,true");

        assertEquals(1, ShadowJniCall.sent.size());
        assertEquals(5 * ENCODED_FRAME, ShadowJniCall.sent.get(0).length);
    }

    @Test
    public void recordingIsDroppedUnlessSentAndNeedsAnId() throws Exception {
        AppActivity.sdkOpt("act,record");
        assertFalse(Recoder.getRecoder().isRecoding());

        AtomicBoolean drained = record(tone(1000));
        AppActivity.sdkOpt("act,record;id,8");
        waitFor(drained::get);
        AppActivity.sdkOpt("act,stop_record;send,false");
        AppActivity.sdkOpt("act,stop_record;send,true");

        assertTrue(ShadowJniCall.sent.isEmpty());
    }

    @Test
    public void hexMessagePlaysEveryFrame() throws Exception {
        String hex = Recoder.byte2hex(Recoder.getRecoder().encode(tone(3 * FRAME)), 3 * ENCODED_FRAME);

        AppActivity.sdkOpt("act,voice_play;data," + hex);
        waitFor(() -> played.get() == 3 * FRAME);
        AppActivity.playData(hex + "000000000000000000000000");
        waitFor(() -> played.get() == 6 * FRAME);
    }

    @Test
    public void queuedBytesPlayWithTheMusicPaused() throws Exception {
        byte[] encoded = Recoder.getRecoder().encode(tone(2 * FRAME));

        AppActivity.playData(encoded, encoded.length);
        waitFor(() -> ShadowJniCall.musicStates.size() == 2);

        assertEquals(Arrays.asList(0, 1), ShadowJniCall.musicStates);
        assertEquals(2 * FRAME, played.get());
    }
}
