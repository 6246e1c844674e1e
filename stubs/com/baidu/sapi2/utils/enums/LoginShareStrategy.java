// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// how a login shared by other apps is taken over (accepted, not used by the stand-in).
package com.baidu.sapi2.utils.enums;

public enum LoginShareStrategy {
    SILENT
}
