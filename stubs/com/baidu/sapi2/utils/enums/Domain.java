// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// the server environment named in the configuration (accepted, not used: nothing is contacted).
package com.baidu.sapi2.utils.enums;

public enum Domain {
    DOMAIN_ONLINE
}
