// Stand-in for the WeChat voice SDK's usage statistics (not rebuilt here): it sends nothing.
package com.qq.wx.open.mta;

import android.content.Context;

public class WXStat {
    public static WXStat getInstance(Context c, String appId) {
        return new WXStat();
    }

    public void onStart(WXMATType type) {
    }
}
