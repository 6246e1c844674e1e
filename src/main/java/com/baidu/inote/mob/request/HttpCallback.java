package com.baidu.inote.mob.request;

/**
 * Generic callback interface
 * 
 */

public interface HttpCallback<HttpResult> {

    /**
     * HttpResult here is a type parameter, so it hides any class with that name.
     */
    void onSuccess(HttpResult result);// Succeeded

    void onError(int errorNo, HttpResult result, Throwable exception); // Failed

    void onFinish(); // Called when the request finishes
}
