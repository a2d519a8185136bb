// Stand-in for the WeChat SDK's WXAPIFactory (package com.tencent.mm.sdk; the SDK served by
// registries has another package, and WeChat is not available here): makes the IWXAPI stand-in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /** appId is not needed by the stand-in. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiImpl(context);
    }
}
