// Stand-in for the WeChat voice SDK (not rebuilt here): the speech engine's listener; nothing calls its members.
package com.qq.wx.voice.synthesizer;

public interface TextSenderListener {
}
