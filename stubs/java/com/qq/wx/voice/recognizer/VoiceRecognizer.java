// Stand-in for the WeChat voice SDK's voice recognizer (not rebuilt here): start() only marks it as listening.
package com.qq.wx.voice.recognizer;

public class VoiceRecognizer {
    private static final VoiceRecognizer instance = new VoiceRecognizer();
    private boolean listening = false;

    public static VoiceRecognizer shareInstance() {
        return instance;
    }

    public int start() {
        listening = true;
        return 0;
    }

    public boolean isListening() {
        return listening;
    }
}
