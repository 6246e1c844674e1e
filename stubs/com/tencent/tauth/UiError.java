// Stand-in for the Tencent QQ open SDK (com.tencent.tauth, not served by any registry): an error
// with its code (a) and message (b), as the app reads them.
package com.tencent.tauth;

public class UiError {

    public int a;
    public String b;

    public UiError(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
