// Stand-in for the WeChat open SDK (sign-in and share service, not rebuilt here).
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public static final int TYPE = 1;
        public String token;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
