/*
 * A process-wide singleton that forwards every call to one NativeEngine. The holder class creates
 * the instance the first time shareInstance is called. init reduces any nonzero engine result to
 * -1.
 */
package com.qq.wx.voice.synthesizer;

import android.content.Context;

/**
 * 
 * 封装类
 * type=8
 */

public class GrammarPorter
{
	private NativeEngine engine = new NativeEngine();

	private static final class GrammarPorterHolder {

		static GrammarPorter instance = new GrammarPorter();
	}

	private GrammarPorter()
	{
	}

	public static GrammarPorter shareInstance()
	{
		return GrammarPorterHolder.instance;
	}

	/**
	 * 初始化，返回0表示成功
	 */
	public int init(Context c, String dirPath)
	{
		int ret = engine.init(c, dirPath);
		if (ret == 0)
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}

	public void destroy()
	{
		engine.destroy();
	}

	public int cancel() {
		return engine.cancel();
	}

	/**
	 * 启动语音合成
	 * @param sentence 需要合成的语句
	 */
	public int start(String sentence, int haslisten)
	{
		// Synthesis starts with fixed arguments 0 and 8, matching type=8 in the class comment,
		// while haslisten is passed through unchanged.
		return engine.start(sentence, 0, 8,haslisten);
	}

	public void setListener(TextSenderListener tlistener) {
		engine.setListener(tlistener);
	}
	public void setFormat(int iformat) {
		engine.setFormat(iformat);
	}

	public void setVolume(float value) {
		engine.setVolume(value);
	}
}
