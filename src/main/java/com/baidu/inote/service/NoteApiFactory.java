package com.baidu.inote.service;

import a.aa;
import a.ac;
import a.u;
import a.x;

import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.request.RequestParams;
import com.baidu.inote.service.request.NoteRequester;

import d.a.a.i;
import d.n;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 新便签 api 的构造工厂
 */
public class NoteApiFactory {

    /**
     * Wraps the generated NoteApi in a NoteRequester.
     */
    public static NoteRequester createNoteService(final AMApplication application) {
        return new NoteRequester(createNoteApi(application));
    }

    private static NoteApi createNoteApi(final AMApplication application) {
        return new n.a_2()
                .a(application.getAppKey())
                .a(i.a())
                .a(d.b.a.a_2.a())
                .a(createHttpClient(application))
                .a()
                .a(NoteApi.class);
    }

    private static x createHttpClient(final AMApplication application) {
        x.a_2 builder = new x.a_2();

        // Each of these three limits is 15000 ms, which is 15 s.
        builder.a(15000L, TimeUnit.MILLISECONDS);
        builder.b(15000L, TimeUnit.MILLISECONDS);
        builder.c(15000L, TimeUnit.MILLISECONDS);

        builder.a(true);

        builder.a(new u() {
            @Override
            public ac intercept(u.a_2 chain) throws IOException {
                aa.a_2 requestBuilder = chain.a().e();

                // Client params are added to every request again. A pair with a null key or value
                // is skipped.
                Map<String, String> params = RequestParams.buildClientParams(application);
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (key != null && value != null) {
                        requestBuilder.b(key, value);
                    }

                }

                aa request = requestBuilder.b();
                return chain.a(request);
            }
        });
        return builder.a();
    }
}
