/*
 * Dispatches player state messages to the listener's callbacks. A what of 1 means playing, 3 means
 * pause and 4 means stop, and every other code is ignored.
 */
package com.qq.wx.voice.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PlayerCallbackHandler extends Handler
{
    private Player.PlayerStateListener playerStateListener;

    /**
     * The implicit Handler() constructor binds this handler to the looper of the constructing
     * thread, so the callbacks run there.
     */
    PlayerCallbackHandler(Player.PlayerStateListener listener)
    {
        playerStateListener = listener;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 1:
            playerStateListener.listener.onGetPlayerStatePlaying();
            break;
        case 3:
            playerStateListener.listener.onGetPlayerStatePause();
            break;
        case 4:
            Log.d("PalyerCallback", "stop");
            playerStateListener.listener.onGetPlayerStateStop();
            break;
        default:
            break;
        }
    }
}
