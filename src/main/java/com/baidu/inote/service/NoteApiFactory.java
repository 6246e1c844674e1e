/*
 * Builds the NoteRequester used for note server calls. It wraps a Retrofit NoteApi based at
 * application.getServerUrl(), with Gson conversion and RxJava support. The OkHttp client has
 * 15-second timeouts and connection retry, and an interceptor adds the client parameters as
 * headers to every request. Each call builds a fresh client and API.
 */
package com.baidu.inote.service;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.request.RequestParams;
import com.baidu.inote.service.request.NoteRequester;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 新便签 api 的构造工厂
 */
public class NoteApiFactory {

    public static NoteRequester createNoteService(final AMApplication application) {
        return new NoteRequester(createNoteApi(application));
    }

    private static NoteApi createNoteApi(final AMApplication application) {
        return new Retrofit.Builder()
                .baseUrl(application.getServerUrl())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(createHttpClient(application))
                .build()
                .create(NoteApi.class);
    }

    private static OkHttpClient createHttpClient(final AMApplication application) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Connect, read and write each time out after 15000 ms.
        builder.connectTimeout(15000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(15000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(15000L, TimeUnit.MILLISECONDS);

        builder.retryOnConnectionFailure(true);

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();

                // The parameters are rebuilt for every request, and entries with a null key or
                // value are skipped. addHeader appends rather than replaces, so a header the
                // request already has is kept.
                Map<String, String> params = RequestParams.buildClientParams(application);
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (key != null && value != null) {
                        requestBuilder.addHeader(key, value);
                    }

                }

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        return builder.build();
    }
}
