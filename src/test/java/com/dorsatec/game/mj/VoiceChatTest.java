/*
 * Robolectric tests for voice chat. Recording is started and stopped through sdkOpt, and finished
 * recordings are sent as encoded frames recorded by ShadowJniCall. Hex or raw encoded messages are
 * decoded and written to an AudioTrack. Audio comes from a scripted ShadowAudioRecord source, and
 * playback is measured by a listener that counts written bytes. Recording and playback run on
 * other threads, so the tests poll with waitFor instead of asserting at once.
 */
package com.dorsatec.game.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorsatec.game.mj.tools.Recoder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {
    /**
     * A frame is 320 PCM bytes and encodes to 38 bytes, matching the lengths the tests expect.
     */
    private static final int FRAME = 320;
    private static final int ENCODED_FRAME = 38;

    /**
     * Bytes written to any AudioTrack during the test, and the channel count of the latest write.
     */
    private final AtomicInteger played = new AtomicInteger();
    private final AtomicInteger channels = new AtomicInteger();

    @Before
    public void startApp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The recorder is released and the JNI record cleared before each test, so no recorder
        // state carries over between tests.
        Recoder.releaseRecoder();
        ShadowJniCall.reset();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            played.addAndGet(data.length);
            channels.set(format.getChannelCount());
        });
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 10 ms for at most 10 seconds and fails with "timed out" if the condition
        // never holds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static byte[] tone(int length) {
        byte[] pcm = new byte[length];
        for (int i = 0; i + 1 < length; i += 2) {
            // i / 2 is the sample index n by integer division. Sample n is
            // 8000·sin(2π·440·n/8000), stored low byte first. An odd length leaves the last byte
            // zero.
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
                // Hands out the recording in order. Once it is used up, every read returns 0 and
                // sets the flag, which then stays true.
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
        // 1500 bytes is four full 320-byte frames plus 220 bytes. One message of five encoded
        // frames is expected, so the partial tail is encoded as well.
        AtomicBoolean drained = record(tone(1500));
        AppActivity.sdkOpt("act,record;id,7");
        waitFor(drained::get);
        AppActivity.sdkOpt("act,stop_record;send,true");

        assertEquals(1, ShadowJniCall.sent.size());
        assertEquals(5 * ENCODED_FRAME, ShadowJniCall.sent.get(0).length);
    }

    @Test
    public void recordingIsDroppedUnlessSentAndNeedsAnId() throws Exception {
        // Without an id, the record command does not start recording.
        AppActivity.sdkOpt("act,record");
        assertFalse(Recoder.getRecoder().isRecoding());

        AtomicBoolean drained = record(tone(1000));
        AppActivity.sdkOpt("act,record;id,8");
        waitFor(drained::get);
        // send,false drops the recording, and the second stop finds nothing left to send.
        AppActivity.sdkOpt("act,stop_record;send,false");
        AppActivity.sdkOpt("act,stop_record;send,true");

        assertTrue(ShadowJniCall.sent.isEmpty());
    }

    // 停止时录音线程还在读：读到的这一段不能混进下一次录音
    @Test
    public void stopWhileReadingLeavesNothingForTheNextRecording() throws Exception {
        final CountDownLatch stopped = new CountDownLatch(1);
        final AtomicInteger reads = new AtomicInteger();
        final AtomicReference<Thread> reader = new AtomicReference<Thread>();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                reader.set(Thread.currentThread());
                // The second read blocks until stop has been issued, so stop arrives while a read
                // is in progress. Every read claims a full buffer.
                if (reads.incrementAndGet() == 2) {
                    try {
                        stopped.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return len;
            }
        });
        AppActivity.sdkOpt("act,record;id,7");
        waitFor(() -> reads.get() == 2);
        AppActivity.sdkOpt("act,stop_record;send,true");
        stopped.countDown();
        // Joining the reader makes sure the blocked read has finished before the next recording
        // starts.
        reader.get().join();

        AtomicBoolean drained = record(tone(1500));
        AppActivity.sdkOpt("act,record;id,8");
        waitFor(drained::get);
        AppActivity.sdkOpt("act,stop_record;send,true");

        // The first recording also sends one message. The second must hold exactly the five frames
        // from its own 1500 bytes and nothing from the blocked read.
        assertEquals(2, ShadowJniCall.sent.size());
        assertEquals(5 * ENCODED_FRAME, ShadowJniCall.sent.get(1).length);
    }

    @Test
    public void hexMessagePlaysEveryFrame() throws Exception {
        // Encodes three frames and turns all 114 encoded bytes into hex.
        String hex = Recoder.byte2hex(Recoder.getRecoder().encode(tone(3 * FRAME)), 3 * ENCODED_FRAME);

        AppActivity.sdkOpt("act,voice_play;data," + hex);
        waitFor(() -> played.get() == 3 * FRAME);
        assertEquals(1, channels.get());
        // The twelve extra zero bytes are fewer than one 38-byte encoded frame, so the total is
        // expected to reach exactly six frames.
        AppActivity.playData(hex + "000000000000000000000000");
        waitFor(() -> played.get() == 6 * FRAME);
    }

    @Test
    public void overlappingHexMessagesPlayOneAfterTheOther() throws Exception {
        final List<Thread> writers = Collections.synchronizedList(new ArrayList<Thread>());
        // This listener is added beside the byte counter from startApp and records which thread
        // writes each frame.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            writers.add(Thread.currentThread());
            // 第一帧时停一下，好让另一条语音插进来
            if (writers.size() == 1) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        String hex = Recoder.byte2hex(Recoder.getRecoder().encode(tone(3 * FRAME)), 3 * ENCODED_FRAME);

        AppActivity.sdkOpt("act,voice_play;data," + hex);
        AppActivity.sdkOpt("act,voice_play;data," + hex);
        // Frames 0 and 2 must share a writer thread, as must frames 3 and 5, so each message's
        // frames are written on one thread.
        waitFor(() -> writers.size() == 6);
        assertEquals(writers.get(0), writers.get(2));
        assertEquals(writers.get(3), writers.get(5));
    }

    @Test
    public void malformedHexMessagePlaysNothing() throws Exception {
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from background threads are collected instead of ending the run, and
        // the old handler is restored in finally. The wait ends on either a crash or a "recv len"
        // log entry.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            AppActivity.sdkOpt("act,voice_play;data,abc");
            waitFor(() -> !crashes.isEmpty() || !ShadowLog.getLogsForTag("recv len").isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertTrue(crashes.isEmpty());
        assertEquals(0, played.get());
    }

    @Test
    public void queuedBytesPlayWithTheMusicPaused() throws Exception {
        byte[] encoded = Recoder.getRecoder().encode(tone(2 * FRAME));

        // Playing raw encoded bytes must record music states 0 and then 1, and must play both
        // frames.
        AppActivity.playData(encoded, encoded.length);
        waitFor(() -> ShadowJniCall.musicStates.size() == 2);

        assertEquals(Arrays.asList(0, 1), ShadowJniCall.musicStates);
        assertEquals(2 * FRAME, played.get());
    }

    // 播放线程醒来之前已有两条语音排队
    @Test
    @SuppressWarnings("unchecked")
    public void packetsQueuedTogetherAllPlay() throws Exception {
        byte[] encoded = Recoder.getRecoder().encode(tone(FRAME));
        // Reaches the private voiceQueue by reflection and queues two packets under its lock with
        // a single notifyAll. Both must play, so one wake-up has to drain more than one packet.
        Field field = Recoder.class.getDeclaredField("voiceQueue");
        field.setAccessible(true);
        List<byte[]> queue = (List<byte[]>) field.get(Recoder.getRecoder());

        synchronized (queue) {
            queue.add(encoded);
            queue.add(encoded);
            queue.notifyAll();
        }
        waitFor(() -> played.get() == 2 * FRAME);
    }
}
