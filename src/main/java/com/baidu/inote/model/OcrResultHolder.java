/*
 * Pairs a set of OCR image infos with an OcrInfo; the set is stored as given, not copied.
 */
package com.baidu.inote.model;

import com.baidu.inote.service.bean.OcrImageInfo;
import com.baidu.inote.service.bean.OcrInfo;

import java.util.Set;

public class OcrResultHolder {
    public Set<OcrImageInfo> images;
    public OcrInfo ocrInfo;

    public OcrResultHolder(Set<OcrImageInfo> images, OcrInfo ocrInfo) {
        this.images = images;
        this.ocrInfo = ocrInfo;
    }
}
