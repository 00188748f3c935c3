// Billing stand-in shared by the pay channels (billing services are not rebuilt here):
// every payment answers unpaid ("false") and logout answers "" on the game's callback1.
package com.dorsatec.game.mj.sdk;

import android.content.Intent;

import com.dorsatec.game.mj.JniCall;

import java.util.HashMap;

public abstract class SDKPayStandIn extends SDK {
    @Override
    public void init() {
    }

    @Override
    public void login(HashMap<String, String> info) {
    }

    @Override
    public void logout(HashMap<String, String> info) {
        JniCall.callNative("", Integer.parseInt(info.get("callback1")));
    }

    @Override
    public void pay(HashMap<String, String> info) {
        JniCall.callNative("false", Integer.parseInt(info.get("callback1")));
    }

    @Override
    public void needCall(Intent intent) {
    }
}
