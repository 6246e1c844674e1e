// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk:core 4.x, not served by any registry):
// the text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
