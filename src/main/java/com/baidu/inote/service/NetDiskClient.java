/*
 * Client for the PCS net-disk quota and upload calls. The constructor builds an OkHttp client,
 * adds an origin-rewriting interceptor only when the inote.pcs.url system property is set, and
 * builds a Retrofit PcsFileApi with Gson and RxJava support. Each call reads the account token,
 * turns it into a cookie header, enqueues the request asynchronously and reports to a
 * NetDiskCallback. Uploads also send an elapsed-time and success statistics event.
 */
package com.baidu.inote.service;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import com.baidu.inote.account.AccountManager;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.QuotaInfo;
import com.baidu.inote.service.bean.UploadInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Pcs 接口类
 */
public class NetDiskClient {

    private AMApplication app;

    private PcsFileApi api;

    public NetDiskClient(AMApplication app) {
        this.app = app;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        // With the setting inote.pcs.url the absolute PcsFileApi addresses go to its origin.
        final HttpUrl pcsUrl = HttpUrl.parse(NoteUtil.getPcsUrl(""));
        if (System.getProperty("inote.pcs.url") != null) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    // Only scheme, host and port are replaced; path and query are kept, so each
                    // absolute PcsFileApi address keeps its own path.
                    HttpUrl url = chain.request().url().newBuilder().scheme(pcsUrl.scheme())
                            .host(pcsUrl.host()).port(pcsUrl.port()).build();
                    return chain.proceed(chain.request().newBuilder().url(url).build());
                }
            });
        }
        // PcsFileApi methods use absolute URLs, which Retrofit uses in place of this base URL.
        api = new Retrofit.Builder()
                .baseUrl(NoteUtil.getPcsUrl("file/"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build()
                .create(PcsFileApi.class);
    }

    public void queryQuota(final NetDiskCallback<QuotaInfo> callback) {
        AccountManager accountManager = AccountManager.getInstance(app);
        String token = accountManager.getBduss();
        Call<QuotaInfo> call = api.queryQuota(NoteUtil.buildCookie(token),
                "info",
                "YOUR_PCS_APP_ID");
        call.enqueue(new Callback<QuotaInfo>() {
            @Override
            public void onResponse(Call<QuotaInfo> call, Response<QuotaInfo> response) {
                // Retrofit leaves the body null for non-2xx responses or an empty body, so those
                // become failures carrying the HTTP message and a null result.
                QuotaInfo quotaInfo = response.body();
                if (quotaInfo != null) {
                    callback.onSuccess(quotaInfo);
                } else {
                    callback.onFailure(null, new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(Call<QuotaInfo> call, Throwable t) {
                // Network or conversion failures also give a null result, with the cause's message
                // wrapped.
                callback.onFailure(null,
                        new Throwable("server error, error message:" + t.getMessage()));
            }
        });
    }

    public void uploadFile(String dir, String name, File file,
                           final NetDiskCallback<UploadInfo> callback) {
        // Uses "newcopy" as the ondup mode when the caller gives none.
        uploadFile(dir, name, "newcopy", file, callback);
    }

    public void uploadFile(String dir, String name, String onDup, final File file,
                           final NetDiskCallback<UploadInfo> callback) {
        final long costStart = System.currentTimeMillis();
        AccountManager accountManager = AccountManager.getInstance(app);
        String token = accountManager.getBduss();
        // The remote path is plain concatenation with no separator added, so dir must end with
        // one. For example, "notes/" plus "a.jpg" gives "notes/a.jpg".
        final String remotePath = dir + name;

        Map<String, RequestBody> map = new HashMap<>();

        RequestBody file1 =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // Retrofit writes a PartMap key into the part's Content-Disposition name. Embedding the
        // quote and filename produces name="file"; filename="a.jpg" for a file named a.jpg, so the
        // server sees a file part with its name.
        map.put("file\";filename=\"" + file.getName(), file1);

        Call<UploadInfo> call = api.uploadFile(NoteUtil.buildCookie(token),
                "upload",
                "YOUR_PCS_APP_ID",
                remotePath,
                onDup,
                map);
        call.enqueue(new Callback<UploadInfo>() {
            @Override
            public void onResponse(Call<UploadInfo> call, Response<UploadInfo> response) {
                UploadInfo result = response.body();
                long costEnd;
                boolean isSuc;
                // Success needs both a body and a non-empty remote path. localPath is filled with
                // the absolute local path so callers can tell which upload finished.
                if (result != null && !StringUtils.isEmpty(result.path)) {

                    result.localPath = file.getAbsolutePath();
                    callback.onSuccess(result);
                    costEnd = System.currentTimeMillis();
                    isSuc = true;
                } else {
                    // Failures still get an UploadInfo carrying only localPath, so the caller can
                    // match it to the upload.
                    UploadInfo nullResult = new UploadInfo();
                    nullResult.localPath = file.getAbsolutePath();
                    callback.onFailure(nullResult, new Throwable(response.message()));
                    costEnd = System.currentTimeMillis();
                    isSuc = false;
                }
                // Elapsed time runs from the start of uploadFile until the callback has returned,
                // so it includes the callback's own work.
                long cost = costEnd - costStart;
                StatApiManager.sendEvent(app, 160002,
                        String.valueOf(cost), String.valueOf(isSuc), remotePath);
            }

            @Override
            public void onFailure(Call<UploadInfo> call, Throwable t) {
                UploadInfo result = new UploadInfo();
                result.localPath = file.getAbsolutePath();
                callback.onFailure(result,
                        new Throwable("server error, error message:" + t.getMessage()));
                // Transport failures report the same statistics event with success set to false.
                long cost = System.currentTimeMillis() - costStart;
                StatApiManager.sendEvent(app, 160002,
                        String.valueOf(cost), String.valueOf(false), remotePath);
            }
        });
    }
}
