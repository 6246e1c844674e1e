/*
 * Retrofit declarations for two PCS REST calls with absolute URLs, so NetDiskClient's base URL
 * does not apply. Both send the session as a Cookie header and pass the operation as "method" and
 * the application as "app_id".
 */
package com.baidu.inote.service;

import okhttp3.RequestBody;

import com.baidu.inote.service.bean.QuotaInfo;
import com.baidu.inote.service.bean.UploadInfo;

import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

import java.util.Map;

public interface PcsFileApi {

    @POST(value = "https://pcs.baidu.com/rest/2.0/pcs/quota")
    retrofit2.Call<QuotaInfo> queryQuota(@Header(value = "Cookie") String bduss,
                                @Query(value = "method") String info,
                                @Query(value = "app_id") String appId);

    /**
     * Multipart upload: path is the remote destination, ondup the conflict mode, and files the
     * parts keyed by disposition name.
     */
    @Multipart
    @POST(value = "https://c.pcs.baidu.com/rest/2.0/pcs/file")
    retrofit2.Call<UploadInfo> uploadFile(@Header(value = "Cookie") String bduss,
                                 @Query(value = "method") String method,
                                 @Query(value = "app_id") String appId,
                                 @Query(value = "path") String filePath,
                                 @Query(value = "ondup") String onDup,
                                 @PartMap Map<String, RequestBody> files);
}
