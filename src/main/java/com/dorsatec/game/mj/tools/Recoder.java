/*
 * Records 8 kHz mono 16-bit microphone audio, Speex-encodes it and passes it to JniCall.sendbuf,
 * and plays received Speex data through one shared AudioTrack. startRecoder starts a reader thread
 * that appends PCM through writeToMem while the volatile recoding flag is set;
 * stopRecoder(HashMap) clears the flag and then either encodes and sends the buffer or discards
 * it. Received byte arrays are queued by playData and drained by a long-lived play thread; hex
 * strings are decoded on their own thread under the same queue lock, so one clip plays at a time.
 * The file methods use cachePath + fileID + ".data".
 */
package com.dorsatec.game.mj.tools;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.dorsatec.game.mj.AppActivity;
import com.dorsatec.game.mj.JniCall;
import com.dorsatec.game.mj.Speex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class Recoder {
    // 单例
    public static Recoder instance = null;

    // 采样率
    private int sampleRateInHz = 8000;

    // 语音输入源
    private int source = MediaRecorder.AudioSource.MIC;
    // 语音通道 单/双
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    // 语音格式
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord recoder;
    private AudioTrack track;

    // 缓冲区大小
    private int buffSize = 0;
    // 播放大小
    private int trackSize = 0;
    // 正在录制标志位
    private volatile boolean recoding = false;

    // 内存中语音包
    private ByteArrayBuffer tempVoice;

    // 录音时候的ID
    private long fileID = 0;

    private String cachePath = "";
    
    private boolean run=true;
    private Thread playTh;
    private ArrayList<byte[]> voiceQueue;
    
    private Recoder() {
        // The smallest buffer the device accepts for this rate and format; the reader thread reads
        // this many bytes on each pass.
        buffSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        recoder = new AudioRecord(source, sampleRateInHz, channelConfig, audioFormat, buffSize);

        trackSize = AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, audioFormat);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, audioFormat, trackSize, AudioTrack.MODE_STREAM);
        cachePath = AppActivity.getGamePath() + "cache/rec/";

        // 检查并创建
        File cacheDir = new File(cachePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        voiceQueue = new ArrayList<byte[]>();

        // 播放线程：取出队列中的语音播放，然后等待新数据
        playTh = new Thread(){
            public void run() {
                while (run)
                {
                	synchronized(voiceQueue)
                	{
                    	while(voiceQueue.size() > 0)
                    	{
                    		playVoiceFunc(voiceQueue.remove(0));
                    	}
                    	try {
                    		voiceQueue.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                	}
                }
            }
        };
        playTh.start();
    }
    
    /**
     * Creates the recorder, the track, the cache folder and the play thread on the first call
     * only; later calls return the same object.
     */
    static public Recoder getRecoder() {
        if (instance == null) {
            instance = new Recoder();
        }
        return instance;
    }

    /**
     * Releases the AudioRecord and clears the singleton, so the next getRecoder builds a new
     * instance.
     */
    static public void releaseRecoder() {
        if (instance != null) {
            instance.recoder.release();
            instance = null;
        }
    }
    
    /**
     * Only clears the flag: the reader loop ends after its current read, and any buffered audio is
     * kept.
     */
    public void stopRecoder() {
        recoding = false;
    }

    public boolean isRecoding() {
        return recoding;
    }
    
    /**
     * Synchronized with writeToMem so the buffer cannot grow while it is being encoded; it is then
     * dropped, so a second call sends nothing.
     */
    public synchronized void sendMemVoice() {
        if (tempVoice != null && tempVoice.length() > 0) {
            byte[] temp = encode(tempVoice.toByteArray());
            JniCall.sendbuf(temp, temp.length);
            tempVoice.clear();
            tempVoice = null;
        }
    }

    /**
     * Reads the whole file in 320-byte chunks and sends the bytes without encoding, passing
     * length() because the backing buffer can be larger.
     */
    public void sendVoice() throws IOException {
        File file = new File(cachePath + fileID + ".data");
        
        if (file.exists()) {
            FileInputStream is = new FileInputStream(file);
            byte[] buff = new byte[320];
            int count = is.read(buff);
            ByteArrayBuffer bBuff = new ByteArrayBuffer(0);

            while (count > 0) {
                bBuff.append(buff, 0, count);
                count = is.read(buff);
            }
            is.close();
            
            // 发送语音
            JniCall.sendbuf(bBuff.buffer(), bBuff.length());
        }
    }
    
    /**
     * Encodes each chunk of up to 320 bytes that it reads and appends the encoded bytes as hex
     * text; it returns an empty string if the file does not exist.
     */
    public String convToStr() throws IOException {
        String str = "";
        File file = new File(cachePath + fileID + ".data");
        
        if (file.exists()) {
            FileInputStream is = new FileInputStream(file);
            byte[] buff = new byte[320];
			byte[] buf = new byte[320];
            
            int count = is.read(buff);

            while (count > 0) {
				int len = Speex.doEncode(buff, buf);
                str += byte2hex(buf,len);
                count = is.read(buff);
            }
            is.close();
        }
        
        return str;
    }

    /**
     * Splits recv into frames of at most 38 bytes and decodes each one, so 100 bytes become frames
     * of 38, 38 and 24; changeMusic(0) and changeMusic(1) bracket the playback.
     */
    public void playVoiceFunc(byte[] recv) {
        int i = 0;

    	JniCall.changeMusic(0);
        track.play();
        Log.e("recv len", recv.length + "     test");
        while (i < recv.length) {
        	int arrLen = recv.length - i;

        	if(arrLen > 38)
        	{
        		arrLen = 38;
        	}

        	byte[] dec = Speex.doDecode(recv, i, arrLen);

        	i += arrLen;
            track.write(dec, 0, dec.length);
        }
        track.stop();
    	JniCall.changeMusic(1);
    }


	/**
	 * Adds the clip on a new thread because the play thread holds the voiceQueue lock for as long
	 * as it plays; adding directly would block the caller until playback ends.
	 */
	public void playData(final byte[] cur, int size)
	{
		Thread th = new Thread(){
			public void run() {
				synchronized(voiceQueue)
				{
					voiceQueue.add(cur);
					voiceQueue.notifyAll();
				}
			}
		};
		th.start();
	}
	
    /**
     * Decodes the hex text and plays it in 38-byte frames while holding the queue lock, so it
     * never overlaps queued playback; text that cannot be decoded plays nothing.
     */
    public void playData(final String recv) {
        Thread th = new Thread(){
            public void run() {
		        // 与队列播放共用一个播放器，一次只放一条
		        synchronized(voiceQueue)
		        {
			        int i = 0;
			        track.play();
			        byte[] dec = hex2byte(recv);
			        if (dec == null) {
			        	dec = new byte[0];
			        }
			        Log.e("recv len", dec.length + "     test");
			        while (i < dec.length) {
			        	int arrLen = dec.length - i;

			        	if(arrLen > 38)
		        		{
		        			arrLen = 38;
		        		}

			        	byte[] pcm = Speex.doDecode(dec, i, arrLen);
		        
			        	i += arrLen;
			            track.write(pcm, 0, pcm.length);
			        }
	        		track.stop();
		        }
            }
        };
        th.start();
    }
    
    /**
     * Plays the file's bytes as raw PCM in chunks of trackSize, then resets fileID to 0.
     */
    public void play() throws IOException {
        File file = new File(cachePath + fileID + ".data");

        if (file.exists()) {
            FileInputStream is = new FileInputStream(file);
            track.play();
            byte[] buff = new byte[trackSize];
            int count = is.read(buff);

            while (count > 0) {
                track.write(buff, 0, count);
                count = is.read(buff);
            }
            track.stop();
            is.close();
            fileID = 0;
        }
    }
    
    /**
     * Writes each of the first n bytes as two lowercase hex digits, so 10 gives "0a" and -1 gives
     * "ff".
     */
    public static String byte2hex(byte[] b, int n) {
        StringBuffer sb = new StringBuffer();
        String tmp = "";  
        for (int i = 0; i < n; i++) {
        	tmp = Integer.toHexString(b[i] & 0XFF);
            if (tmp.length() == 1) {
                sb.append("0" + tmp);
            } else {
                sb.append(tmp);
            }
        }
        return sb.toString();
    }

    /**
     * Returns null for null, empty or odd-length input or for a pair that is not hex; after
     * trimming, "0aff" gives {10, -1}.
     */
    public static byte[] hex2byte(final String inHex) {  
        if (inHex == null) {   
            return null;  
        }  
       
        final String value = inHex.trim();  
        
        final int len = value.length();  
        
        byte[] bValue;  
        
        if (len == 0 || len % 2 == 1) {  
            return null;  
        }else {  
            bValue = new byte[len / 2];  
        }  
        
        try {  
            for (int i = 0; i < value.length(); i += 2) {  
                bValue[i / 2] = (byte) (Integer.decode("0X" + value.substring(i, i + 2))).intValue();  
            }  
        } catch (final Exception e) {  
            return null;
        }  

        return bValue;  
    }

    /**
     * Synchronized with sendMemVoice and stopRecoder; creates the buffer on first use.
     */
    public synchronized void writeToMem(byte[] data, int len) {
        // 停止后录音线程最后读到的一段不再写入
        if (!recoding) {
            return;
        }
        if (tempVoice == null) {
            tempVoice = new ByteArrayBuffer(0);
        }
        tempVoice.append(data, 0, len);
    }
    
    public void writeToFile(byte[] data, FileOutputStream os) throws IOException  {
        byte[] temp = encode(data);
        os.write(temp);
    }
    
    public void clear(byte[] arr) {
    	for(int i=0; i < arr.length; i++)
    	{
    		arr[i] = 0;
    	}
	}
    
    /**
     * Encodes the data in blocks of 320 bytes (160 16-bit samples): 700 bytes become blocks of
     * 320, 320 and 60, and each encoded frame is appended in order.
     */
    public byte[] encode(byte[] data) {
    	byte[] buf = new byte[320];
    	byte[] encoded = new byte[320];
        ByteArrayBuffer bBuff = new ByteArrayBuffer(0);	

        for(int i = 0; i < data.length;) {
        	int arrLen = data.length - i;

        	if(arrLen > buf.length)
    		{
        		arrLen = buf.length;
    		}

        	// Zeroes the block so that a short final block is padded with silence rather than left
        	// with bytes from the previous block.
        	clear(buf);
        	
        	System.arraycopy(data, i, buf, 0, arrLen);
        	
        	int len = Speex.doEncode(buf, encoded);

        	i += arrLen;
        	bBuff.append(encoded, 0, len);
        }
        
        return bBuff.toByteArray();
    }

    /**
     * Synchronized, so it cannot interleave with writeToMem; "send" equal to "true" encodes and
     * sends the buffered audio, and any other value discards it.
     */
    public synchronized void stopRecoder(HashMap<String, String> arg) {
        recoding = false;
        String send = arg.get("send");
        if (send != null && send.equals("true")) {
            sendMemVoice();
        } else {
            if(tempVoice != null) {
                tempVoice.clear();
                tempVoice = null;
            }
        }
    }

    /**
     * Does nothing without an "id"; a value that is not a number throws before any recording
     * starts. fileID selects the cache file used by the file methods.
     */
    public void startRecoder(HashMap<String, String> arg) {
        final String id = arg.get("id"); 
        if (id == null) {
            return ;
        }
        
        // Set before the thread starts, so the read loop runs from its first check.
        recoding = true;
        fileID = Integer.parseInt(id);
        
        new Thread(new Runnable() {
            public void run() {
                byte[] data = new byte[buffSize];
                recoder.startRecording();

                try {
                    while (recoding) {    
                        int res = recoder.read(data, 0, data.length);
                        // The two error codes end the loop; any other result, zero included, is
                        // written as that many bytes.
                        if (res != AudioRecord.ERROR_INVALID_OPERATION && res != AudioRecord.ERROR_BAD_VALUE) { 
                            writeToMem(data, res);
                        } else {
                            recoding = false;
                            Log.e("recoding error", "error num is: " + res);
                        }
                    }

                    recoder.stop();
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
