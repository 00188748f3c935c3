/*
 * Declares native entry points and wraps two of them so that calls from any thread are posted onto
 * the Cocos2d-x GL thread through AppActivity.instance, which must already be set.
 */
package com.dorsatec.game.mj;

public class JniCall{
    public native static String decodeBuf(byte[] data, int len);
    public native static void sendbuf(byte[] data, int len);
    public native static void musicState(int state);
    public native static void optCallback(String cb, int id);

    public static void changeMusic(final int play){
        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                musicState(play);
            }
        });

    }

    /**
     * showDlg passes its parsed callback1 or callback2 id here with an empty value.
     */
    public static void callNative(final String value, final int callbackId) {
        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                optCallback(value, callbackId);
            }
        });


    }


}
