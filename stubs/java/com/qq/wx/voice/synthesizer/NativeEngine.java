// Stand-in for the WeChat voice SDK's native speech engine (not rebuilt here): it checks its calls and speaks nothing.
package com.qq.wx.voice.synthesizer;

import android.content.Context;

public class NativeEngine {
    // 未初始化 / 语句为空
    public static final int ERROR_NOT_INIT = -201;
    public static final int ERROR_EMPTY_SENTENCE = -202;

    private Context context;

    public int init(Context c, String dirPath) {
        context = c;
        return c != null ? 0 : ERROR_NOT_INIT;
    }

    public int start(String sentence, int type, int speaker) {
        return start(sentence, type, speaker, 0);
    }

    public int start(String sentence, int type, int speaker, int haslisten) {
        if (context == null) {
            return ERROR_NOT_INIT;
        }
        return sentence == null || sentence.isEmpty() ? ERROR_EMPTY_SENTENCE : 0;
    }

    public int cancel() {
        return 0;
    }

    public void destroy() {
        context = null;
    }

    public void setListener(TextSenderListener tlistener) {
    }

    public void setFormat(int iformat) {
    }

    public void setVolume(float value) {
    }
}
