/*
 * Bridges the game to the WeChat SDK: login asks for authorization, sendReq shares a web link or
 * an image, and isInstalled reports whether WeChat is present. A single IWXAPI, created from
 * AppActivity.instance and Constants.appID, carries every request and is registered in the
 * constructor, which also sets up the speech synthesizer and a player. Callback ids from the
 * caller are parked in callMap or voiceCallback, and getCallback hands a parked id back only once.
 */
package com.dorsatec.game.mj.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.synthesizer.SpeechSynthesizer;
import com.qq.wx.voice.util.Player;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.dorsatec.game.mj.AppActivity;

import java.util.HashMap;

public class SDKWx {
	
	// 缩略图宽度
	private static final int THUMB_SIZE = 200;

	/**
	 * Maps a command name to the caller's callback id until getCallback consumes it; login stores
	 * its id under "login".
	 */
	protected HashMap<String,Integer> callMap = new HashMap<String,Integer>();
	// 语音回调函数
	private int voiceCallback = 0;
	// 语音格式
	private int voiceFormat = 0;
	// 语音播放器
	private Player mPlayer = null;

    private IWXAPI api = WXAPIFactory.createWXAPI(AppActivity.instance, Constants.appID);

    public SDKWx() {
        api.registerApp(Constants.appID);
        SpeechSynthesizer.shareInstance().init(AppActivity.instance, AppActivity.getGamePath());
        // 播放语音暂时不用回调
        mPlayer = new Player(new Player.PlayerCallback() {

            @Override
            public void onGetPlayerStateStop() {

            }

            @Override
            public void onGetPlayerStatePlaying() {

            }

            @Override
            public void onGetPlayerStatePause() {

            }
        });
    }

    /**
     * Appends the current time in milliseconds to the type, so "appdata" at 1000 ms gives
     * "appdata1000"; a null type yields the time alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
	/**
	 * Stores the callback before sending the request so that a later getCallback("login") can
	 * return it.
	 */
	public void login(int callback) {
		callMap.put("login",callback);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_majiang";
        api.sendReq(req);
	}

    /**
     * Builds a WeChat message from arg, which must contain "kind": "download" and "enter" share a
     * web page from share_download or share, and "share_img" shares the image file at path, with a
     * thumbnail.
     */
    public void sendReq(HashMap<String, String> arg) {
        WXWebpageObject webpage = null;
        WXImageObject imgObj = null;
        WXMediaMessage msg = new WXMediaMessage();

        String appName = (String) AppActivity.instance.getPackageManager().getApplicationLabel(AppActivity.instance.getApplicationInfo());
        if (arg.get("kind").equals("download")) {
            webpage = new WXWebpageObject();
            webpage.webpageUrl = arg.get("share_download");

            msg.title = arg.get("title") != null ? arg.get("title") : appName;
            msg.description = arg.get("msg");
        } else if (arg.get("kind").equals("enter")) {
            webpage = new WXWebpageObject();
            webpage.webpageUrl = arg.get("share");

            msg.title = arg.get("title") != null ? arg.get("title") : appName;
            msg.description = arg.get("msg");
        } else if (arg.get("kind").equals("share_img")) {
            String path = arg.get("path");
            if(path == null) {
                return;
            }

            imgObj = new WXImageObject();
            imgObj.setImagePath(path);

            Bitmap bmp = BitmapFactory.decodeFile(path);
            // Scales the image to 200 px wide and keeps its aspect ratio: an 800x600 image gives
            // rx 0.25 and a 200x150 thumbnail.
            float rx = (float) THUMB_SIZE / bmp.getWidth();
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, (int)(bmp.getHeight() * rx), true);
            bmp.recycle();

            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        }

        msg.mediaObject = (webpage != null) ? webpage : imgObj;
 
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("appdata");
        req.message = msg;

        // A tag of "1" sends to a chat session and any other number to the timeline; with no tag,
        // the request keeps its default scene.
        if (arg.get("tag") != null) {
            int k = Integer.parseInt(arg.get("tag"));
            req.scene = (k == 1) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        }
 
        api.sendReq(req);
    }
    
	public void listenVoice(int callback) {
		voiceCallback = callback;
		VoiceRecognizer.shareInstance().start();
	}
	
	public void playVoice(String arg) {
		int ret =  SpeechSynthesizer.shareInstance().start(arg);
		// A nonzero result from the synthesizer is shown to the user as a short toast that
		// includes the code.
		if (ret != 0) {
			Toast.makeText(AppActivity.instance, "error:" + ret, Toast.LENGTH_SHORT).show();
		}
	}

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }
    
    /**
     * Returns the parked callback for cmd and removes it, so a second call for the same cmd
     * returns 0, as does a cmd that was never stored.
     */
    public int getCallback(String cmd)
    {
    	int callback = 0;
    	Integer obj = callMap.get(cmd);
    	if(obj != null)
    	{
    		callback = obj;
    		callMap.remove(cmd);
    	}
    	return callback;
    }
}
