// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk:core 4.x, not served by any registry):
// the outcome of an authorization.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
