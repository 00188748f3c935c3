/*
 * Runs the Cocos2d-x game activity and exposes static helpers that read packed
 * "key,value;key,value" strings through parseArgs and act on the one live activity held in
 * instance. onCreate must run before any helper that uses instance. It sets instance, starts
 * Bugly, creates the shared SDKWx object and loads the SDK classes named in sdks into sdkMap by
 * reflection. UI work is posted with runOnUiThread, and button results go back as numeric callback
 * ids through JniCall. onResume captures a room id from a myapp link, which getEnterId hands out
 * once. download pairs with a static receiver that opens the installer when the APK arrives.
 */
package com.dorsatec.game.mj;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.dorsatec.game.mj.sdk.SDK;
import com.dorsatec.game.mj.sdk.SDKWx;
import com.dorsatec.game.mj.tools.Recoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends Cocos2dxActivity{
    /**
     * Set in onCreate and read by most static methods here; it is null until then, so those
     * methods must not run before the activity is created.
     */
    public static AppActivity instance;
    private static SDKWx wxApi;
    /**
     * The single wait dialog shared by showWaitDlg and closeWaitDlg, only touched from UI-thread
     * runnables.
     */
    private static ProgressDialog pd;
    static String hostIPAdress = "0.0.0.0";
    static String[] sdks = new String[]{
            "SDKZhangPay",
            "SDKAliPay",
    };

    /**
     * Id of the pending DownloadManager request written by download; the receiver filters its
     * query by it and resets it to 0 after a successful download, so only the latest request is
     * tracked.
     */
    public static long dwID;
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(dwID);
            DownloadManager dm = (DownloadManager) instance.getSystemService(DOWNLOAD_SERVICE);
            Cursor c = dm.query(query);
            // On success it opens the file with the APK MIME type so the system installer handles
            // it, clears dwID and unregisters itself; any other status is only logged, and the
            // receiver stays registered for the next broadcast.
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        Uri uri = dm.getUriForDownloadedFile(dwID);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setDataAndType(uri, "application/vnd.android.package-archive");
                        instance.startActivity(i);
                        dwID = 0;
                        instance.unregisterReceiver(receiver);
                        c.close();
                        break;
                    default:
                        Log.e("download state:", "state:" + status);
                        c.close();
                }

            }
        }
    };

    /**
     * Holds only SDKs whose class loaded and whose init returned normally, keyed by the short
     * names in sdks, for lookup through sdk(channel).
     */
    HashMap<String, SDK> sdkMap = new HashMap<String, SDK>();

    private native static boolean nativeIsLandScape();

    private native static boolean nativeIsDebug();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Assigned before the Bugly setup because getPackageVer and getPackageInfo read the static
        // instance, not this; the app version Bugly gets is the versionCode text, or "" if lookup
        // fails.
        instance = this;

        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel("mzsss");
        strategy.setAppVersion(getPackageVer());
        strategy.setAppPackageName(getPackageInfo().packageName);
        Bugly.init(getApplicationContext(),"YOUR_BUGLY_APP_ID",true,strategy);

        wxApi = new SDKWx();

        // Each name is resolved in the package of SDK, e.g. SDKAliPay becomes
        // com.dorsatec.game.mj.sdk.SDKAliPay; a missing class, failed cast or throwing init is
        // printed and skipped, leaving that name out of sdkMap.
        for (String name : sdks) {
            try {
                SDK sdk = (SDK) Class.forName(SDK.class.getPackage().getName() + "." + name).newInstance();
                sdk.init();
                sdkMap.put(name, sdk);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * True only for an active network whose type is Wi-Fi or Ethernet; the Ethernet constant is
     * read by reflection and left out when the field is absent, so mobile data counts as not
     * connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            ArrayList<Integer> networkTypes = new ArrayList<Integer>();
            networkTypes.add(ConnectivityManager.TYPE_WIFI);
            try {
                int TYPE_ETHERNET = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null);
                networkTypes.add(TYPE_ETHERNET);
            } catch (NoSuchFieldException nsfe) {
            } catch (IllegalAccessException iae) {
                throw new RuntimeException(iae);
            }

            if (networkInfo != null && networkTypes.contains(networkInfo.getType())) {
                return true;
            }
        }
        return false;
    }

    public String getHostIpAddress() {
        WifiManager wifiMgr = (WifiManager) this.getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // The integer keeps the first octet in its low byte, so each step masks 8 bits and then
        // shifts right: 0x0100A8C0 yields 192.168.0.1.
        int ip = wifiInfo.getIpAddress();
        return (ip & 0xFF) + "." +
                ((ip >>>= 8) & 0xFF) + "." +
                ((ip >>>= 8) & 0xFF) + "." +
                ((ip >>>= 8) & 0xFF);
    }

    /**
     * Returns the static hostIPAdress rather than querying Wi-Fi as getHostIpAddress does.
     */
    public static String getLocalIpAddress() {
        return hostIPAdress;
    }


    public static String playData(String path) {

        // Drops the last 24 characters of path before playback, so path must be at least 24
        // characters long or substring throws.
        Recoder.getRecoder().playData(path.substring(0, path.length() - 24));
        return "true";
    }


    /**
     * Returns "" at once, and the action named by act runs later on the UI thread; an unknown or
     * absent act does nothing. logout and pay need channel to name an entry of sdkMap, since sdk
     * returns null otherwise, and login needs a numeric callback1.
     */
    public static String sdkOpt(String args) {
        Log.e("NNNNNNNNNNNNN", args);
        Log.e("NNNNNNNNNNNNN", "" + args.length());
        final HashMap<String, String> argMap = parseArgs(args);
        final String act = argMap.get("act");

        if (act != null && act.equals("voice_play")) {
            Log.e("NNNNNNNNNNNNN", args);
        }

        final String channel = argMap.get("channel");

        if (act != null) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (act.equals("login")) {
                        wxApi.login(Integer.parseInt(argMap.get("callback1")));
                    } else if (act.equals("logout")) {
                        sdk(channel).logout(argMap);
                    } else if (act.equals("pay")) {
                        sdk(channel).pay(argMap);
                    } else if (act.equals("wx_req")) {
                        wxApi.sendReq(argMap);
                    } else if (act.equals("record")) {
                        Recoder.getRecoder().startRecoder(argMap);
                    } else if (act.equals("stop_record")) {
                        Recoder.getRecoder().stopRecoder(argMap);
                    } else if (act.equals("wx_play")) {
                        wxApi.playVoice(argMap.get("text"));
                    } else if (act.equals("voice_play")) {
                        Recoder.getRecoder().playData(argMap.get("data"));
                    } else if (act.equals("vibrator")) {
                        Vibrator vib = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
                        long[] pattern = {2000, 2000};           //频闪的模式 数组中数字的意义依次为 [静止时长，震动时长]
                        // A repeat index of -1 plays the pattern once instead of looping.
                        vib.vibrate(pattern, -1);
                    } else if (act.equals("endGame")) {
                        // Stops the engine first, then kills the process.
                        Cocos2dxHelper.end();
                        Process.killProcess(Process.myPid());
                    }
                }
            });
        }

        return "";
    }

    /**
     * Splits on ';' and then on ',' and keeps only pieces with exactly one comma:
     * "act,pay;msg,a,b;x" yields {act=pay}. A later duplicate key overwrites an earlier one, empty
     * input gives an empty map, and values cannot contain ',' or ';'.
     */
    public static HashMap<String, String> parseArgs(String args) {

        HashMap<String, String> argMap = new HashMap<String, String>();
        String[] list = args.split(";");
        for (String s : list) {
            String[] temp = s.split(",");
            if (temp.length == 2) {
                argMap.put(temp[0], temp[1]);
            }
        }

        return argMap;
    }

    /**
     * Online means an active network exists and reports itself available; networkOnline applies
     * the same test but returns the text "true" or "false".
     */
    public static boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isOnline = false;
        if (cm.getActiveNetworkInfo() != null) {
            isOnline = cm.getActiveNetworkInfo().isAvailable();
        }

        return isOnline;
    }

    public static String networkOnline() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isOnline = false;
        if (cm.getActiveNetworkInfo() != null) {
            isOnline = cm.getActiveNetworkInfo().isAvailable();
        }
        return isOnline ? "true" : "false";
    }

    /**
     * Null when key is absent or that SDK failed to load in onCreate.
     */
    public static SDK sdk(String key) {
        return instance.sdkMap.get(key);
    }

    /**
     * Null if the package lookup fails; getPackageVer then yields "" instead of the versionCode
     * digits.
     */
    public static PackageInfo getPackageInfo() {
        String name = instance.getPackageName();
        PackageInfo pk = null;
        try {
            pk = instance.getPackageManager().getPackageInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pk;
    }

    public static String getPackageVer() {
        PackageInfo pk = getPackageInfo();
        return pk != null ? pk.versionCode + "" : "";
    }


    public static void playData(final byte[] data, final int len) {
        Recoder.getRecoder().playData(data, len);
    }


    public static String isWxInstalled() {
        return wxApi.isInstalled() ? "true" : "false";
    }


    public static String getDeviceName() {
        return Build.MANUFACTURER + "-" + Build.DEVICE;
    }


    /**
     * These return fixed values; getQd ignores its name argument, and getUseSDK and getUsePlat
     * below ignore game.
     */
    public static String getQdParent() {
        return "gftest";
    }

    public static String getQd(String name) {
        return "gftest";
    }


    /**
     * Uses the telephony device id and falls back to the Wi-Fi MAC address when that is null or
     * empty; when checkNetwork reports offline it also posts a short toast, but the id is returned
     * either way.
     */
    public static String getDeviceInfo() {
        TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        String id = tm.getDeviceId();

        WifiManager mgr = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mgr.getConnectionInfo();

        if (id == null || id.equals("")) {
            id = info.getMacAddress();
        }

        if (!checkNetwork()) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(instance
                            , "网络无连接,请检查您的网络"
                            , Toast.LENGTH_SHORT).show();
                }
            });


        }

        return id;
    }

    private int enterID = 0;

    /**
     * Read-once: returns the room id captured by onResume and resets it to 0, so a second call
     * without a new link returns "0".
     */
    public static String getEnterId() {
        int id = instance.enterID;
        instance.enterID = 0;
        return id + "";
    }


    public static String getGamePath() {
        // The fixed suffix ends in a slash, so callers can append file names directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/yfsd_mzsss/";
    }

    /**
     * Any dialog already showing is dismissed first, so at most one wait dialog exists; touch and
     * back cannot cancel it, so it stays until closeWaitDlg runs. Its text comes from the msg key.
     */
    public static String showWaitDlg(String args) {
        final HashMap<String, String> map = parseArgs(args);
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pd != null) {
                    pd.dismiss();
                }

                pd = new ProgressDialog(instance);
                pd.setMessage(map.get("msg"));
                pd.setCanceledOnTouchOutside(false);
                pd.setCancelable(false);
                pd.show();
            }
        });

        return "";
    }

    /**
     * Both methods post to the UI thread, so a show and a close issued in that order from the same
     * thread also run in that order.
     */
    public static String closeWaitDlg() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }
            }
        });

        return "";
    }

    /**
     * Builds a non-cancelable dialog from the desc key; callback ids are parsed when a button is
     * pressed, so a missing or non-numeric callback1 throws at that moment.
     */
    public static void showDlg(String args) {
        final HashMap<String, String> map = parseArgs(args);
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(instance)
                        .setMessage(map.get("desc"))
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // callback2 takes precedence: when it is present, cancel,exit is
                                // ignored and the process stays alive.
                                if (map.get("callback2") != null) {
                                    JniCall.callNative("", Integer.parseInt(map.get("callback2")));
                                } else if (map.get("cancel") != null && map.get("cancel").equals("exit")) {
                                    Process.killProcess(Process.myPid());
                                }
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // callback1 is always reported, and only after that does ok,exit
                                // kill the process.
                                JniCall.callNative("", Integer.parseInt(map.get("callback1")));
                                if (map.get("ok") != null && map.get("ok").equals("exit")) {
                                    Process.killProcess(Process.myPid());
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * Opens the URL in the address key with any app that handles ACTION_VIEW.
     */
    public static String openBroswer(String addr) {
        final HashMap<String, String> map = parseArgs(addr);
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = map.get("address");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                instance.startActivity(intent);
            }
        });

        return "";
    }


    /**
     * Enqueues the address key as a download to download/update.apk under the app's external files
     * directory, over mobile or Wi-Fi, then registers receiver; a later call replaces dwID, so
     * only the newest download leads to the install.
     */
    public static String download(String arg) {
        HashMap<String, String> map = parseArgs(arg);

        DownloadManager dm = (DownloadManager) instance.getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(map.get("address"));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalFilesDir(instance, "download", "update.apk");
        dwID = dm.enqueue(request);
        instance.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        return "";
    }

    /**
     * Reads the first line of the bundled src/v.lua asset and returns the part after the first
     * '=': a line version=105 returns 105. If the asset cannot be read, v stays empty and indexing
     * the split throws.
     */
    public static String getAPKResVersion() {
        String v = "";
        BufferedReader br = null;
        try {
            InputStream in = instance.getAssets().open("src/v.lua");

            br = new BufferedReader(new InputStreamReader(in));

            v = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return v.split("=")[1];
    }

    public static String openDlg(String args) {
        showDlg(args);
        return "";
    }

    /**
     * Maps the active network to wifi or mobile; every other case, including no network at all,
     * gives unknow.
     */
    public static String getNetType() {
        ConnectivityManager cmg = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cmg.getActiveNetworkInfo();

        return info == null ? "unknow" : (info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : (info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "unknow"));
    }

    /**
     * Puts fixed text on the clipboard under the label weixinName on the UI thread, and returns ""
     * without waiting.
     */
    public static String copys() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
                String text = "示例游戏";
                ClipData myClip = ClipData.newPlainText("weixinName", text);

                cmb.setPrimaryClip(myClip);
            }
        });

        return "";
    }

    public static String getUseSDK(String game) {
        return "anysdk";

    }

    public static String getUsePlat(String game) {
        return "anysdk";
    }

    public static String getUseCfg() {
        return "anysdk";
    }

    public static String getGame() {
        return "mzsss";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        //获取URI Scheme 值
        String str = getIntent().getScheme();
        if (str != null && str.equals("myapp")) {
            try {
                enterID = Integer.parseInt(getIntent().getDataString().substring(8).split("=")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 链接只进一次房间
            getIntent().setData(null);
        }

        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the onResume that follows reads the new link instead of
        // the one that launched the activity.
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * Null until onCreate creates it.
     */
    public static SDKWx getWXApi() {
        return wxApi;
    }

    private boolean detectOpenGLES20() {
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return (info.reqGlEsVersion >= 0x20000 || Build.FINGERPRINT.startsWith("generic"));
    }
}
