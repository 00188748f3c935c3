/*
 * A process-wide singleton that wraps one NativeEngine for speech synthesis and records start
 * events through a static WXStat. init succeeds only when the engine initialises and a WXStat
 * instance is obtained. start logs a TTS event when stat is set and then starts the engine with
 * fixed arguments 0 and 11.
 */
package com.qq.wx.voice.synthesizer;

import android.content.Context;

import com.qq.wx.open.mta.WXMATType;
import com.qq.wx.open.mta.WXStat;

/**
 * 
 * 封装类
 *
 */

public class SpeechSynthesizer
{
	private static WXStat stat = null;
	private static String appId = "YOUR_VOICE_APP_ID";
	private NativeEngine engine = new NativeEngine();

	private static final class SpeechSynthesizerHolder
	{
		static SpeechSynthesizer instance = new SpeechSynthesizer();
	}

	private SpeechSynthesizer()
	{
	}

	public static SpeechSynthesizer shareInstance()
	{
		return SpeechSynthesizerHolder.instance;
	}

	/**
	 * 初始化，返回0表示成功
	 */
	public int init(Context c, String dirPath)
	{
		int ret = engine.init(c, dirPath);
		// Because && short-circuits, stat is requested only after the engine returns 0. A null
		// stat also makes init return -1.
		if (ret == 0 && (stat = WXStat.getInstance(c, appId)) != null)
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}

	public int start(String sentence)
	{
		// Before a successful init, stat is null, so start skips the statistics call.
		if (stat != null)
		{
			stat.onStart(WXMATType.TTS);
		}
		return engine.start(sentence, 0, 11);
	}

	public void destroy()
	{
		engine.destroy();
	}

	public void setListener(TextSenderListener tlistener)
	{
		engine.setListener(tlistener);
	}

	public int cancel()
	{
		return engine.cancel();
	}

	public void setFormat(int iformat)
	{
		engine.setFormat(iformat);
	}

	public void setVolume(float value)
	{
		engine.setVolume(value);
	}
}
