// Stand-in for the WeChat open SDK (sign-in and share service, not rebuilt here).
// sendReq keeps each request in WXAPIFactory.sent, where WeChat would receive it.
// handleIntent reads the answer WeChat sends back from the intent's extras:
// "type" (1: SendAuth), "errCode", "errStr" and, for SendAuth, "token".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final List<BaseReq> sent = new ArrayList<BaseReq>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    /**
     * The appId and checkSignature arguments are ignored in this stub, whereas the real SDK keeps
     * the app id and, when checkSignature is true, checks the installed WeChat app's signing
     * certificate.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Always returns true without contacting WeChat, unlike the real SDK, which
                // registers the app id with WeChat.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sent.add(req);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent.getExtras();
                if (extras == null || !extras.containsKey("type")) {
                    return false;
                }
                final int type = extras.getInt("type");
                BaseResp resp;
                if (type == SendAuth.Resp.TYPE) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.token = extras.getString("token");
                    resp = auth;
                } else {
                    resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                }
                resp.errCode = extras.getInt("errCode");
                resp.errStr = extras.getString("errStr");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
