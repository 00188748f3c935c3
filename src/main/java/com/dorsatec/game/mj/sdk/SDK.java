/*
 * Abstract base for a platform SDK binding: subclasses must implement init, login, logout, pay and
 * needCall, with arguments passed as a string map or an Intent. The lifecycle, newIntent and
 * activityResult hooks do nothing by default, so a subclass overrides only the ones it needs. The
 * three channel strings start empty and their getters return them unchanged.
 */
package com.dorsatec.game.mj.sdk;

import android.content.Intent;

import java.util.HashMap;

public abstract class SDK {
    public abstract void init();
    public abstract void login(HashMap<String, String> info);
    public abstract void logout(HashMap<String, String> info);
    public abstract void pay(HashMap<String, String> info);

    protected HashMap<String, Integer> callMap = new HashMap<String, Integer>();

    // 暂停调用
    public void pause() {}
    // 重新开始
    public void restart() {}
    // 恢复调用
    public void resume() {}
    // 停止调用
    public void stop() {}
    // 销毁调用
    public void destroy() {}
    // 数据回调事件
    public abstract void needCall(Intent intent);
    // 新的Intent数据
    public void newIntent(Intent intent) {}
    // 当调用startActivityForResult被使用后，它的结果将会到此函数处理
    public void activityResult(int requestCode, int resultCode, Intent data) {}
    
    // 渠道id
    public String qdp = "";
    // 渠道签名
    public String qd = "";
    // 配置签名
    public String cfg = "";
    
    public String getQdParent() {
        return qdp;
    }
    
    public String getQdSign() {
        return qd;
    }
    
    public String getCfgSign() {
        return cfg;
    }
}
