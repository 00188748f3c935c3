/*
 * Robolectric tests that drive AppActivity's static entry points and check the results on Android
 * shadows and on ShadowJniCall. Most calls go through sdkOpt command strings made of
 * semicolon-separated key,value pairs. ShadowJniCall records the answers sent back to the game,
 * keyed by callback id. Each test starts from a freshly set-up activity with ShadowJniCall
 * cleared. After a dialog click the main looper must be idled before its result is read.
 */
package com.dorsatec.game.mj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.tencent.bugly.Bugly;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private AppActivity app;

    @Before
    public void startApp() {
        // setup() takes the activity through create, start and resume. The reset comes after it,
        // so anything recorded during startup is cleared before the test's assertions.
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowJniCall.reset();
    }

    @Test
    public void start() {
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // These are the crash-report settings handed to Bugly during startup: channel, version and
        // package name.
        assertEquals("mzsss", Bugly.strategy.getAppChannel());
        assertEquals("1", Bugly.strategy.getAppVersion());
        assertEquals("com.dorsatec.game.mzsss", Bugly.strategy.getAppPackageName());
        assertNotNull(AppActivity.getWXApi());
    }

    @Test
    public void payAnswersUnpaidAndLogoutAnswers() {
        // callback1 names the id the answer is recorded under. Pay answers "false" on id 5, and
        // logout answers an empty string on id 6.
        AppActivity.sdkOpt("act,pay;channel,SDKAliPay;callback1,5");
        AppActivity.sdkOpt("act,logout;channel,SDKZhangPay;callback1,6");

        assertEquals("false", ShadowJniCall.callbacks.get(5));
        assertEquals("", ShadowJniCall.callbacks.get(6));
    }

    @Test
    public void vibrateAndEndGame() {
        AppActivity.sdkOpt("act,vibrator");
        // The vibrator command sets the pattern 2000, 2000 in milliseconds.
        assertArrayEquals(new long[]{2000, 2000}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        AppActivity.sdkOpt("act,endGame");
        // endGame must end the Cocos2d-x engine and kill this app's own process.
        assertTrue(Cocos2dxHelper.ended);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Presses a button on the newest alert dialog, then idles the main looper so the work the
     * click handler posted has run before the caller checks it.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogsAnswerTheirCallbacks() {
        AppActivity.showWaitDlg("msg,wait");
        Dialog first = ShadowDialog.getLatestDialog();
        // A second wait dialog replaces the first: the first must no longer show, and the new one
        // is not cancelable.
        AppActivity.showWaitDlg("msg,again");
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(wait.isShowing());
        assertFalse(shadowOf(wait).isCancelable());
        AppActivity.closeWaitDlg();
        assertFalse(wait.isShowing());

        // showDlg and openDlg take the message in desc. They answer an empty string on callback1
        // for the positive button and on callback2 for the negative one.
        AppActivity.showDlg("desc,sure;callback1,3;callback2,4");
        assertEquals("sure", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", ShadowJniCall.callbacks.get(3));
        AppActivity.openDlg("desc,sure;callback1,3;callback2,4");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", ShadowJniCall.callbacks.get(4));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // The value exit on either cancel or ok makes that button kill the process. The kill
        // record is cleared between the two checks so that the second check proves its own case.
        AppActivity.openDlg("desc,quit;callback1,3;cancel,exit");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        AppActivity.openDlg("desc,quit;callback1,3;ok,exit");
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void browserAndDownloadInstall() {
        // The browser command must start an ACTION_VIEW intent on exactly the given address.
        AppActivity.openBroswer("address,http://d.example/news");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://d.example/news"), view.getData());

        // download enqueues a request whose id is kept in AppActivity.dwID. The file must land in
        // a download directory under the URL's file name.
        AppActivity.download("address,http://d.example/update.apk");
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(AppActivity.dwID);
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("download/update.apk"));
        // Marking the request successful, broadcasting completion and idling the looper lets the
        // app's receiver run. It must then start an APK install, reset dwID to 0 and unregister
        // itself.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        app.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(0, AppActivity.dwID);
        assertFalse(shadowOf(app.getApplication()).hasReceiverForIntent(complete));
    }

    @Test
    public void deviceAndNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When a device id is present it is returned as the device info. On a connected Wi-Fi
        // network no toast appears and both online checks pass.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals("imei-1", AppActivity.getDeviceInfo());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("wifi", AppActivity.getNetType());
        assertEquals("true", AppActivity.networkOnline());
        assertTrue(AppActivity.checkNetwork());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        assertEquals("mobile", AppActivity.getNetType());
        // Any network type other than Wi-Fi or mobile, here Bluetooth, reports "unknow".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_BLUETOOTH, 0, true, true));
        assertEquals("unknow", AppActivity.getNetType());

        // Without a device id, the Wi-Fi MAC address is returned instead. With no active network
        // the type is "unknow", a no-connection toast is shown and both online checks fail.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:00:00:42");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("unknow", AppActivity.getNetType());
        assertEquals("02:00:00:00:00:42", AppActivity.getDeviceInfo());
        assertEquals("网络无连接,请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertEquals("false", AppActivity.networkOnline());
        assertFalse(AppActivity.checkNetwork());

        ShadowBuild.setManufacturer("Dorsa");
        ShadowBuild.setDevice("tab");
        assertEquals("Dorsa-tab", AppActivity.getDeviceName());
    }

    @Test
    public void versionAndConfig() {
        // The package version must read "1", the APK resource version "1.0.0", and the game path
        // must end in /yfsd_mzsss/.
        assertEquals("1", AppActivity.getPackageVer());
        assertEquals("1.0.0", AppActivity.getAPKResVersion());
        assertTrue(AppActivity.getGamePath().endsWith("/yfsd_mzsss/"));
    }

    @Test
    public void clipboardAndEnterLink() {
        // copys must put the expected text on the clipboard as its first item.
        AppActivity.copys();
        ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("示例游戏", cb.getPrimaryClip().getItemAt(0).getText());

        // The deep-link id is read only once: the first getEnterId returns 42 from the launch
        // intent and later calls return "0". Resuming without a new intent does not bring it back,
        // a new intent with id 7 does, and an empty id reads as "0".
        ActivityController<AppActivity> link = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://enter?id=42"))).setup();
        assertEquals("42", AppActivity.getEnterId());
        assertEquals("0", AppActivity.getEnterId());
        link.pause().resume();
        assertEquals("0", AppActivity.getEnterId());
        link.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://enter?id=7"))).resume();
        assertEquals("7", AppActivity.getEnterId());
        link.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://enter?id="))).resume();
        assertEquals("0", AppActivity.getEnterId());
    }
}
