// Stand-in for the WeChat SDK's BaseResp (package com.tencent.mm.sdk; the SDK served by registries
// has another package, and WeChat is not available here): WeChat's answer to a request, handed to
// IWXAPIEventHandler.onResp. errCode 0 is success.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;

    /** The command type of the request answered (a pay response is 5). */
    public abstract int getType();
}
