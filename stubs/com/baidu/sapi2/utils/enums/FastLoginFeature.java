// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// third-party login kinds named in the configuration (accepted, not used by the stand-in).
package com.baidu.sapi2.utils.enums;

public enum FastLoginFeature {
    TX_WEIXIN_SSO,
    TX_QQ_WEBVIEW
}
