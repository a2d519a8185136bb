// Stand-in for the WeChat SDK's BaseReq (package com.tencent.mm.sdk; the SDK served by registries
// has another package, and WeChat is not available here): a request the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** The request's command type (a pay request is 5). */
    public abstract int getType();
}
