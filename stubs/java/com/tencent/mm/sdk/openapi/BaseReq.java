// Stand-in for the WeChat open SDK (sign-in and share service, not rebuilt here).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
