// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk:core 4.x, not served by any registry):
// the outcome of a share.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
