/*
 * Reports one asynchronous outcome: a value on success, or the error.
 */
package com.baidu.inote.database;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(Throwable error);
}
