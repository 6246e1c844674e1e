/*
 * Wraps a single TagInfo reference in a public field.
 */
package com.baidu.inote.model;

import com.baidu.inote.service.bean.TagInfo;

public class TagInfoHolder {
    public TagInfo tag;

    public TagInfoHolder(TagInfo tag) {
        this.tag = tag;
    }
}
