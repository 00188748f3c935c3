// Stand-in for the WeChat voice SDK's voice player (not rebuilt here): hands its callback to PlayerCallbackHandler.
package com.qq.wx.voice.util;

public class Player {
    public interface PlayerCallback {
        void onGetPlayerStateStop();

        void onGetPlayerStatePlaying();

        void onGetPlayerStatePause();
    }

    public static class PlayerStateListener {
        public PlayerCallback listener;
    }

    private PlayerCallbackHandler handler;

    public Player(PlayerCallback callback) {
        PlayerStateListener state = new PlayerStateListener();
        state.listener = callback;
        handler = new PlayerCallbackHandler(state);
    }
}
