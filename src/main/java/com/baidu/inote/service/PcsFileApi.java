package com.baidu.inote.service;

import a.ab;

import com.baidu.inote.service.bean.QuotaInfo;
import com.baidu.inote.service.bean.UploadInfo;

import d.c.i;
import d.c.l;
import d.c.o;
import d.c.r;
import d.c.t;

import java.util.Map;

/**
 * bduss is sent as the Cookie header value. Both endpoints are absolute pcs.baidu.com addresses.
 */
public interface PcsFileApi {

    @o(a = "https://pcs.baidu.com/rest/2.0/pcs/quota")
    d.b_2<QuotaInfo> queryQuota(@i(a = "Cookie") String bduss,
                                @t(a = "method") String info,
                                @t(a = "app_id") String appId);

    /**
     * Each map key becomes the name of a part and each value is its content.
     */
    @l
    @o(a = "https://c.pcs.baidu.com/rest/2.0/pcs/file")
    d.b_2<UploadInfo> uploadFile(@i(a = "Cookie") String bduss,
                                 @t(a = "method") String method,
                                 @t(a = "app_id") String appId,
                                 @t(a = "path") String filePath,
                                 @t(a = "ondup") String onDup,
                                 @r Map<String, ab> files);
}
