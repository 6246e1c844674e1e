/*
 * Runs each UploadResDao operation off the main thread with RxJava 1 and hands the result to a
 * ResultCallback on the Android main thread. Each method wraps its input in Observable.just, maps
 * it through one DAO call on the io scheduler, and observes on the main thread, so the callback
 * gets one onSuccess with the DAO's return value or one onError. For calls that need the current
 * user, the id is read on the caller's thread when the method runs, because the argument to just
 * is computed at once. A null callback simply drops the result.
 */
package com.baidu.inote.database;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.service.bean.ResItemInfo;

import java.util.List;

public class UploadResRepository {

    /**
     * Obtained from the application, so every caller shares one DAO and its synchronized methods.
     */
    private UploadResDao dao;
    private NoteApplication app;

    /**
     * The cast throws ClassCastException if the application is not a NoteApplication.
     */
    public UploadResRepository(AMApplication application) {
        this.app = (NoteApplication) application;
        this.dao = app.getUploadResDao();
    }
    /**
     * onSuccess may receive null when the DAO finds no item in any of its three status values.
     */
    public void getUploadItem(final ResultCallback<ResItemInfo> callback) {
        rx.Observable.just(getCurrentUserId()).map(new rx.functions.Func1<String, ResItemInfo>() {
            @Override
            public ResItemInfo call(String userId) {
                return dao.findUploadItem(userId);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<ResItemInfo>() {

            @Override
            public void onCompleted() {

            }

            // Receives exceptions the DAO lets through; DAO methods that catch their own errors
            // report failure through their return value instead.
            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }

            @Override
            public void onNext(ResItemInfo item) {
                if (callback != null) {
                    callback.onSuccess(item);
                }
            }
        });
    }

    // Moves items stored under "default_user" to the current user
    public void replaceDefaultUser(final ResultCallback<Integer> callback) {
        // With no account uid the id is "default_user", so matching rows are rewritten to the same
        // value and their count is still returned.
        rx.Observable.just(getCurrentUserId()).map(new rx.functions.Func1<String, Integer>() {
            @Override
            public Integer call(String userId) {
                return dao.replaceDefaultUser(userId);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Integer>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }

            @Override
            public void onNext(Integer result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public void deleteByLocalPath(final String localPath, final ResultCallback<Integer> callback) {
        // The path is passed through unchanged; onSuccess gets the number of rows removed.
        rx.Observable.just(localPath).map(new rx.functions.Func1<String, Integer>() {
            @Override
            public Integer call(String path) {
                return dao.deleteByLocalPath(path);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Integer>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }

            @Override
            public void onNext(Integer result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public void updateUploadStatus(final String localPath, final int uploadStatus, final ResultCallback<Integer> callback) {
        // The DAO call matches rows by path only, whatever the user.
        rx.Observable.just(getCurrentUserId()).map(new rx.functions.Func1<String, Integer>() {
            @Override
            public Integer call(String userId) {
                return dao.updateUploadStatus(localPath, uploadStatus);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Integer>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }

            @Override
            public void onNext(Integer result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public void upsertItems(final List<ResItemInfo> items, final ResultCallback<Boolean> callback) {
        // onSuccess gets false when the DAO rolled the batch back after an error.
        rx.Observable.just(items).map(new rx.functions.Func1<List<ResItemInfo>, Boolean>() {
            @Override
            public Boolean call(List<ResItemInfo> resItems) {
                return dao.upsertAll(resItems);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Boolean>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }

            @Override
            public void onNext(Boolean result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public void deleteByFileNames(final List<String> filenames, final ResultCallback<Integer> callback) {
        // onSuccess gets 0 both when nothing matched and when the DAO rolled back after an error.
        rx.Observable.just(filenames).map(new rx.functions.Func1<List<String>, Integer>() {
            @Override
            public Integer call(List<String> filenames) {
                return dao.deleteByFileNames(filenames);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Integer>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }

            @Override
            public void onNext(Integer result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * The fallback "default_user" is the same marker replaceDefaultUser searches for, so rows
     * queued with no account uid can later be moved to a real account.
     */
    private String getCurrentUserId() {
        String userId = AccountManager.getInstance(app).getDefaultUid();
        return userId != null ? userId : "default_user";
    }
}
