// Stand-in for the WeChat voice SDK's usage statistics (not rebuilt here).
package com.qq.wx.open.mta;

public enum WXMATType {
    TTS
}
