/*
 * Robolectric tests for WeChat sign-in, sharing, the installed check, text to speech and the voice
 * SDK, all driven through AppActivity. Requests the app sends are read back from
 * WXAPIFactory.sent. Sign-in answers are delivered by launching each build's WXEntryActivity with
 * the response as intent extras. Each test first clears the JNI record and the sent list and
 * creates the game directory.
 */
package com.dorsatec.game.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorsatec.game.mj.tools.Utils;
import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.synthesizer.GrammarPorter;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * Build names. Each build has its own WXEntryActivity in com.dorsatec.game.<build>.wxapi,
     * which answer() loads by name.
     */
    private static final String[] BUILDS = {"mzsss", "douniu", "kk", "mznn", "psz", "wyqp", "wzxz"};

    private AppActivity app;
    private File gameDir;

    @Before
    public void startApp() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowJniCall.reset();
        WXAPIFactory.sent.clear();
        gameDir = new File(AppActivity.getGamePath());
        // The directory is created so the tests can write into it and check the files there.
        gameDir.mkdirs();
    }

    private Object lastSent() {
        // Returns the newest request sent, and throws if none was sent.
        return WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
    }

    // 微信回调：WeChat starts the build's WXEntryActivity with its answer
    @SuppressWarnings("unchecked")
    private Activity answer(String build, int errCode, String errStr, String token) throws Exception {
        // Loads the build's entry activity by name and starts it with a SendAuth response's type,
        // error code, error text and token as extras.
        Class<? extends Activity> entry = (Class<? extends Activity>) Class.forName("com.dorsatec.game." + build + ".wxapi.WXEntryActivity");
        Intent intent = new Intent(app, entry)
                .putExtra("type", SendAuth.Resp.TYPE)
                .putExtra("errCode", errCode)
                .putExtra("errStr", errStr)
                .putExtra("token", token);
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    @Test
    public void loginAnswersEveryBuildsEntryActivity() throws Exception {
        for (String build : BUILDS) {
            // Each login must send a SendAuth request with the userinfo scope and a fixed state.
            AppActivity.sdkOpt("act,login;callback1,12");
            SendAuth.Req req = (SendAuth.Req) lastSent();
            assertEquals("snsapi_userinfo", req.scope);
            assertEquals("wechat_majiang", req.state);

            Activity ok = answer(build, 0, null, "tok" + build);
            // A successful answer must store a .test file named by the SHA-256 of the token rather
            // than by the token itself. It must also pass the raw token to callback1 and finish
            // the activity.
            assertFalse(build, new File(gameDir, "tok" + build + ".test").exists());
            assertTrue(build, new File(gameDir, Utils.sha256("tok" + build) + ".test").exists());
            assertEquals(build, "tok" + build, ShadowJniCall.callbacks.get(12));
            assertTrue(ok.isFinishing());

            AppActivity.sdkOpt("act,login;callback1,13");
            // A token holding ../ must not create a file in the directory above the game
            // directory.
            answer(build, 0, null, "../x" + build);
            assertFalse(build, new File(gameDir.getParentFile(), "x" + build + ".test").exists());

            // An error answer must leave err.log containing code///text and show the error text as
            // a toast.
            Activity err = answer(build, -4, "denied" + build, null);
            assertTrue(new String(Files.readAllBytes(new File(gameDir, "err.log").toPath())).contains("-4///denied" + build));
            assertEquals("denied" + build, ShadowToast.getTextOfLatestToast());
            assertTrue(err.isFinishing());
        }
    }

    @Test
    public void shareSendsWebpagesAndImages() throws Exception {
        // The download share with tag 1 goes to a chat session, with the app name as title and msg
        // as description. The enter share with tag 2 goes to the timeline with its own title.
        AppActivity.sdkOpt("act,wx_req;kind,download;share_download,http://d.example/app;msg,come;tag,1");
        SendMessageToWX.Req req = (SendMessageToWX.Req) lastSent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(app.getString(com.dorsatec.game.mzsss.R.string.app_name), req.message.title);
        assertEquals("come", req.message.description);
        assertEquals("http://d.example/app", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        AppActivity.sdkOpt("act,wx_req;kind,enter;share,http://d.example/room;title,Room;tag,2");
        req = (SendMessageToWX.Req) lastSent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Room", req.message.title);
        assertEquals("http://d.example/room", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        // A 400 by 300 PNG is shared by path, and its thumbnail is expected to be 200 pixels wide.
        File img = new File(gameDir, "shot.png");
        FileOutputStream out = new FileOutputStream(img);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        AppActivity.sdkOpt("act,wx_req;kind,share_img;path," + img.getPath() + ";tag,1");
        req = (SendMessageToWX.Req) lastSent();
        assertEquals(img.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
        assertEquals(200, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());

        // Without a path nothing is sent, so the count stays at three.
        AppActivity.sdkOpt("act,wx_req;kind,share_img;tag,1");
        assertEquals(3, WXAPIFactory.sent.size());
    }

    @Test
    public void installedFollowsWeChatsPackage() {
        // The installed check answers "false" until a package named WXAPIFactory.WECHAT_PACKAGE is
        // installed.
        assertEquals("false", AppActivity.isWxInstalled());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(wechat);
        assertEquals("true", AppActivity.isWxInstalled());
    }

    @Test
    public void textToSpeechStartsOrShowsTheError() {
        // Speaking a text shows no toast; with no text, an error toast starting with "error:" is
        // shown.
        AppActivity.sdkOpt("act,wx_play;text,HELLO");
        assertNull(ShadowToast.getLatestToast());

        AppActivity.sdkOpt("act,wx_play");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error:"));
    }

    @Test
    public void voiceSdkListensAndPortsGrammar() {
        AppActivity.getWXApi().listenVoice(3);
        assertTrue(VoiceRecognizer.shareInstance().isListening());

        GrammarPorter porter = GrammarPorter.shareInstance();
        // Grammar porting must fail with -1 on a null context and succeed with the activity. After
        // destroy, start must fail.
        assertEquals(-1, porter.init(null, AppActivity.getGamePath()));
        assertEquals(0, porter.init(app, AppActivity.getGamePath()));
        porter.setVolume(0.5f);
        assertEquals(0, porter.start("hello", 1));
        assertEquals(0, porter.cancel());
        porter.destroy();
        assertTrue(porter.start("hello", 1) != 0);
    }
}
