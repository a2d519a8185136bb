// Stand-in for the WeChat SDK's IWXAPI (package com.tencent.mm.sdk; the SDK served by registries
// has another package, and WeChat is not available here): sends requests to "WeChat" and hands
// WeChat's answers, delivered in an Intent, to an IWXAPIEventHandler. Made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Sends the request; true when it was taken (a PayReq is). */
    boolean sendReq(BaseReq req);

    /** When the Intent holds a WeChat response, calls handler.onResp with it and returns true; else false. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
