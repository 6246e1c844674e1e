package com.baidu.inote.service;

import a.ab;
import a.v;
import a.x;

import com.baidu.inote.account.AccountManager;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.QuotaInfo;
import com.baidu.inote.service.bean.UploadInfo;

import d.a.a.i;
import d.m;
import d.n;

import java.io.File;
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
        x.a_2 builder = new x.a_2();
        builder.a(true);
        api = new n.a_2()
                .a("https://pcs.baidu.com/rest/2.0/pcs/file/")
                .a(i.a())
                .a(d.b.a.a_2.a())
                .a(builder.a())
                .a()
                .a(PcsFileApi.class);
    }

    /**
     * A response with no QuotaInfo counts as a failure with a null result.
     */
    public void queryQuota(final NetDiskCallback<QuotaInfo> callback) {
        AccountManager accountManager = AccountManager.getInstance(app);
        String token = accountManager.getBduss();
        d.b_2<QuotaInfo> call = api.queryQuota(NoteUtil.buildCookie(token),
                "info",
                "YOUR_PCS_APP_ID");
        call.a(new d.d_2<QuotaInfo>() {
            @Override
            public void a(d.b_2<QuotaInfo> call, m<QuotaInfo> response) {
                QuotaInfo quotaInfo = response.d();
                if (quotaInfo != null) {
                    callback.onSuccess(quotaInfo);
                } else {
                    callback.onFailure(null, new Throwable(response.b()));
                }
            }

            @Override
            public void a(d.b_2<QuotaInfo> call, Throwable t) {
                callback.onFailure(null,
                        new Throwable("server error, error message:" + t.getMessage()));
            }
        });
    }

    public void uploadFile(String dir, String name, File file,
                           final NetDiskCallback<UploadInfo> callback) {
        // Defaults the onDup policy to "newcopy".
        uploadFile(dir, name, "newcopy", file, callback);
    }

    public void uploadFile(String dir, String name, String onDup, final File file,
                           final NetDiskCallback<UploadInfo> callback) {
        final long costStart = System.currentTimeMillis();
        AccountManager accountManager = AccountManager.getInstance(app);
        String token = accountManager.getBduss();
        // dir and name are joined with no separator, so dir must end with "/". For example,
        // "/notes/" + "a.jpg" gives "/notes/a.jpg".
        final String remotePath = dir + name;

        Map<String, ab> map = new HashMap<>();

        ab file1 =
                ab.a(v.a("multipart/form-data"), file);

        // The key closes the name quote and adds a filename, so the part is named file and carries
        // the local file's name.
        map.put("file\";filename=\"" + file.getName(), file1);

        d.b_2<UploadInfo> call = api.uploadFile(NoteUtil.buildCookie(token),
                "upload",
                "YOUR_PCS_APP_ID",
                remotePath,
                onDup,
                map);
        call.a(new d.d_2<UploadInfo>() {
            @Override
            public void a(d.b_2<UploadInfo> call, m<UploadInfo> response) {
                UploadInfo result = response.d();
                long costEnd;
                boolean isSuc;
                // The upload counts as done only if a result comes back with a non-empty remote
                // path.
                if (result != null && !StringUtils.isEmpty(result.path)) {

                    result.localPath = file.getAbsolutePath();
                    callback.onSuccess(result);
                    costEnd = System.currentTimeMillis();
                    isSuc = true;
                } else {
                    UploadInfo nullResult = new UploadInfo();
                    nullResult.localPath = file.getAbsolutePath();
                    // On failure the callback still gets an UploadInfo holding the local path, so
                    // the caller knows which file failed.
                    callback.onFailure(nullResult, new Throwable(response.b()));
                    costEnd = System.currentTimeMillis();
                    isSuc = false;
                }
                long cost = costEnd - costStart;
                // Stat event 160002 records the time taken in ms, whether it worked, and the
                // remote path. It is sent on every outcome.
                StatApiManager.sendEvent(app, 160002,
                        String.valueOf(cost), String.valueOf(isSuc), remotePath);
            }

            @Override
            public void a(d.b_2<UploadInfo> call, Throwable t) {
                UploadInfo result = new UploadInfo();
                result.localPath = file.getAbsolutePath();
                callback.onFailure(result,
                        new Throwable("server error, error message:" + t.getMessage()));
                long cost = System.currentTimeMillis() - costStart;
                StatApiManager.sendEvent(app, 160002,
                        String.valueOf(cost), String.valueOf(false), remotePath);
            }
        });
    }
}
