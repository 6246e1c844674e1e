/*
 * Runs note, tag, search, settings, reminder, feedback, update-check and image-text requests
 * through a NoteApi service and reports each outcome to an HttpCallback. Each of the twelve public
 * methods follows the same path. It gets an RxJava Observable from the service and calls the
 * callback's onFinish at once. It then subscribes with work on the io scheduler and delivery on
 * the Android main thread. On delivery it sends a result with code 0 to onSuccess and everything
 * else to onError. The callback is held only through a WeakReference, so a callback that is no
 * longer reachable elsewhere silently receives nothing. The only shared state is the injected
 * service.
 */
package com.baidu.inote.service.request;

import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.request.HttpCallback;
import com.baidu.inote.service.NoteApi;
import com.baidu.inote.service.bean.ClientUpdateInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteListSyncInfo;
import com.baidu.inote.service.bean.NoteOrderTime;
import com.baidu.inote.service.bean.NoteSearchMultInfo;
import com.baidu.inote.service.bean.OcrInfo;
import com.baidu.inote.service.bean.SettingConfig;
import com.baidu.inote.service.bean.TagListSyncInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Stateless apart from the service, so one instance can issue any number of concurrent requests,
 * each with its own callback reference and subscription.
 */
public class NoteRequester {

	/**
	 * service
	 */
	private NoteApi service;

	/**
	 * constructor
	 */
	public NoteRequester(NoteApi service) {
		// The service is stored as given; a null service fails with a NullPointerException on the
		// first request method, not here.
		this.service = service;
	}

	/**
	 * 同步笔记列表
	 */
	public void syncNoteList(HttpCallback callback,
	                         Func1<HttpResult<NoteListSyncInfo>,
			                         HttpResult<NoteListSyncInfo>> resultFunc,
	                         long lastModify, String fields) {
		// The service method is invoked before the callback is checked, so it runs even when the
		// method then returns early without subscribing.
		Observable<HttpResult<NoteListSyncInfo>> observable = this.service.syncNotes(
		        resultFunc, lastModify, fields);

		// The anonymous subscriber below captures only this weak reference, so the caller must
		// keep the callback strongly reachable until the request ends or results are dropped.
		WeakReference<HttpCallback> callbackRef = new WeakReference<>(callback);
		// Only the get() test can fail here: a null callback ends the method before onFinish and
		// before subscribing, so nothing is ever delivered.
		if (callbackRef == null || callbackRef.get() == null) return;

		// onFinish runs synchronously on the caller's thread before the subscription exists, so it
		// always precedes onSuccess or onError for this request.
		callbackRef.get().onFinish();
		// The same resultFunc is handed to the service call above and, when non-null, also applied
		// here to each emitted result; a null resultFunc leaves results unchanged.
		if (resultFunc != null) {
			// map sits upstream of observeOn, so resultFunc runs before the hop to the main
			// thread, and an exception it throws reaches onError below.
			observable = observable.map(resultFunc);
		}
		// subscribeOn moves the subscription work to the io scheduler, and observeOn makes every
		// Subscriber method run on the Android main thread.
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<HttpResult<NoteListSyncInfo>>() {
					// Completion is ignored, so a stream that completes without emitting gives the
					// callback no notification beyond the earlier onFinish.
					@Override
					public void onCompleted() {
						// do nothing
					}

					@Override
					public void onError(Throwable e) {
						// The weak reference is checked again at delivery because the callback may
						// have been collected while the request was in flight; the error is then
						// dropped.
						if (callbackRef == null || callbackRef.get() == null) return;

						// Stream failures, including a throwing resultFunc, are reported with code
						// -1 and a null result. The stack trace is printed only if this call
						// returns normally.
						callbackRef.get().onError(-1, null, e);
						e.printStackTrace();
					}

					@Override
					public void onNext(HttpResult<NoteListSyncInfo> result) {
						// Same re-check as in onError; a collected callback means the result is
						// discarded.
						if (callbackRef == null || callbackRef.get() == null) return;

						if (result != null) {
							// Only code 0 counts as success. For example, code 0 calls
							// onSuccess(result), while code 3 calls onError(3, result,
							// Throwable("server error, error code is 3")).
							if (result.getCode() == 0) {
								callbackRef.get().onSuccess(result);
							} else {
								// The full result is passed with the server's code, so callers can
								// inspect the payload of a failed response.
								callbackRef.get().onError(result.getCode(), result,
										new Throwable("server error, error code is " + result.getCode()));
							}
						} else {
							// A null emission uses the same -1 code as stream errors, so callers
							// can tell the two apart only by the throwable's message.
							callbackRef.get().onError(-1, null,
									new Throwable("unknown server error,please check if server is alive !"));
						}
					}
				});
	}

	/**
	 * 搜索笔记列表
	 */
	public void searchNotes(HttpCallback callback,
	                        Func1<HttpResult<NoteSearchMultInfo>,
			                        HttpResult<NoteSearchMultInfo>> resultFunc,
	                        String keyword,
	                        int type, long syncTime,
	                        int pageSize, int isFull) {
		// Forwards keyword, type, syncTime, pageSize and isFull together with resultFunc. From
		// here on the flow matches syncNoteList, with NoteSearchMultInfo results.
		Observable<HttpResult<NoteSearchMultInfo>> observable = this.service.searchNotes(resultFunc,
				keyword, type, syncTime, pageSize, isFull);

		WeakReference<HttpCallback> callbackRef = new WeakReference<>(callback);
		if (callbackRef == null || callbackRef.get() == null) return;

		callbackRef.get().onFinish();
		if (resultFunc != null) {
			// As in syncNoteList, resultFunc is both passed to the service and mapped here when
			// non-null.
			observable = observable.map(resultFunc);
		}
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<HttpResult<NoteSearchMultInfo>>() {
					@Override
					public void onCompleted() {
						// do nothing
					}

					@Override
					public void onError(Throwable e) {
						if (callbackRef == null || callbackRef.get() == null) return;

						callbackRef.get().onError(-1, null, e);
						e.printStackTrace();
					}

					@Override
					public void onNext(HttpResult<NoteSearchMultInfo> result) {
						if (callbackRef == null || callbackRef.get() == null) return;

						if (result != null) {
							if (result.getCode() == 0) {
								// A search with code 0 goes to onSuccess whatever its payload
								// holds, including no matches.
								callbackRef.get().onSuccess(result);
							} else {
								callbackRef.get().onError(result.getCode(), result,
										new Throwable("server error, error code is " + result.getCode()));
							}
						} else {
							callbackRef.get().onError(-1, null,
									new Throwable("unknown server error,please check if server is alive !"));
						}
					}
				});
	}

	/**
	 * 设置笔记置顶信息
	 */
	public void fetchNoteOrderTime(HttpCallback callback,
	                               String noteInfo,
	                               int isTop, String deviceId) {
		// Calls updateNoteTop with noteInfo, isTop and deviceId. There is no resultFunc, so the
		// result reaches the subscriber exactly as the service emits it.
		Observable<HttpResult<NoteOrderTime>> observable = this.service.updateNoteTop(
				noteInfo, isTop, deviceId);

		WeakReference<HttpCallback> callbackRef = new WeakReference<>(callback);
		if (callbackRef == null || callbackRef.get() == null) return;

		callbackRef.get().onFinish();
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<HttpResult<NoteOrderTime>>() {
					@Override
					public void onCompleted() {
						// do nothing
					}

					@Override
					public void onError(Throwable e) {
						if (callbackRef == null || callbackRef.get() == null) return;

						callbackRef.get().onError(-1, null, e);
						e.printStackTrace();
					}

					@Override
					public void onNext(HttpResult<NoteOrderTime> result) {
						if (callbackRef == null || callbackRef.get() == null) return;

						if (result != null) {
							if (result.getCode() == 0) {
								// The callback receives the whole HttpResult wrapping
								// NoteOrderTime, not the unwrapped payload.
								callbackRef.get().onSuccess(result);
							} else {
								callbackRef.get().onError(result.getCode(), result,
										new Throwable("server error, error code is " + result.getCode()));
							}
						} else {
							callbackRef.get().onError(-1, null,
									new Throwable("unknown server error,please check if server is alive !"));
						}
					}
				});
	}

	/**
	 * submit feedback
	 */
	public void saveNoteValue(HttpCallback callback,
	                          String title,
	                          String content) {
		// Sends title and content through the service's submitFeedback. The payload is typed
		// Object, so callers should rely on the code rather than the data.
		Observable<HttpResult<Object>> observable = this.service.submitFeedback(title, content);

		WeakReference<HttpCallback> callbackRef = new WeakReference<>(callback);
		if (callbackRef == null || callbackRef.get() == null) return;

		callbackRef.get().onFinish();
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<HttpResult<Object>>() {
					@Override
					public void onCompleted() {
						// do nothing
					}

					@Override
					public void onError(Throwable e) {
						if (callbackRef == null || callbackRef.get() == null) return;

						callbackRef.get().onError(-1, null, e);
						e.printStackTrace();
					}

					@Override
					public void onNext(HttpResult<Object> result) {
						if (callbackRef == null || callbackRef.get() == null) return;

						if (result != null) {
							if (result.getCode() == 0) {
								// Success here carries no typed data; code 0 alone signals that
								// the submission was accepted.
								callbackRef.get().onSuccess(result);
							} else {
								callbackRef.get().onError(result.getCode(), result,
										new Throwable("server error, error code is " + result.getCode()));
							}
						} else {
							callbackRef.get().onError(-1, null,
									new Throwable("unknown server error,please check if server is alive !"));
						}
					}
				});
	}

	/**
	 * 检查客户端更新
	 */
	public void checkClientUpdate(HttpCallback callback) {
		// Takes no request parameters; the service decides what update information to return.
		Observable<HttpResult<ClientUpdateInfo>> observable
				= this.service.fetchClientUpdate();

		WeakReference<HttpCallback> callbackRef = new WeakReference<>(callback);
		if (callbackRef == null || callbackRef.get() == null) return;

		callbackRef.get().onFinish();
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<HttpResult<ClientUpdateInfo>>() {
					@Override
					public void onCompleted() {
						// do nothing
					}

					@Override
					public void onError(Throwable e) {
						if (callbackRef == null || callbackRef.get() == null) return;

						callbackRef.get().onError(-1, null, e);
						e.printStackTrace();
					}

					@Override
					public void onNext(HttpResult<ClientUpdateInfo> result) {
						if (callbackRef == null || callbackRef.get() == null) return;

						if (result != null) {
							if (result.getCode() == 0) {
								// ClientUpdateInfo is delivered only when the code is 0. Any other
								// code goes to onError even if the payload is present.
								callbackRef.get().onSuccess(result);
							} else {
								callbackRef.get().onError(result.getCode(), result,
										new Throwable("server error, error code is " + result.getCode()));
							}
						} else {
							callbackRef.get().onError(-1, null,
									new Throwable("unknown server error,please check if server is alive !"));
						}
					}
				});
	}

	/**
	 * 清空笔记
	 */
	public void removeNote(HttpCallback callback, String ids) {
		// The ids string is passed unchanged to emptyNotes; its format is whatever that service
		// method expects.
		Observable<HttpResult<Object>> observable = this.service.emptyNotes(ids);

		WeakReference<HttpCallback> callbackRef = new WeakReference<>(callback);
		if (callbackRef == null || callbackRef.get() == null) return;

		callbackRef.get().onFinish();
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<HttpResult<Object>>() {
					@Override
					public void onCompleted() {
						// do nothing
					}

					@Override
					public void onError(Throwable e) {
						if (callbackRef == null || callbackRef.get() == null) return;

						callbackRef.get().onError(-1, null, e);
						e.printStackTrace();
					}

					@Override
					public void onNext(HttpResult<Object> result) {
						if (callbackRef == null || callbackRef.get() == null) return;

						if (result != null) {
							if (result.getCode() == 0) {
								// Code 0 is the only signal of success, because the Object payload
								// is not examined.
								callbackRef.get().onSuccess(result);
							} else {
								callbackRef.get().onError(result.getCode(), result,
										new Throwable("server error, error code is " + result.getCode()));
							}
						} else {
							callbackRef.get().onError(-1, null,
									new Throwable("unknown server error,please check if server is alive !"));
						}
					}
				});
	}

	/**
	 * 恢复笔记
	 */
	public void recoverNote(HttpCallback callback, String ids) {
		// Passes ids unchanged to recoverNotes, with the same delivery rules as removeNote.
		Observable<HttpResult<Object>> observable = this.service.recoverNotes(ids);

		WeakReference<HttpCallback> callbackRef = new WeakReference<>(callback);
		if (callbackRef == null || callbackRef.get() == null) return;

		callbackRef.get().onFinish();
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<HttpResult<Object>>() {
					@Override
					public void onCompleted() {
						// do nothing
					}

					@Override
					public void onError(Throwable e) {
						if (callbackRef == null || callbackRef.get() == null) return;

						callbackRef.get().onError(-1, null, e);
						e.printStackTrace();
					}

					@Override
					public void onNext(HttpResult<Object> result) {
						if (callbackRef == null || callbackRef.get() == null) return;

						if (result != null) {
							if (result.getCode() == 0) {
								callbackRef.get().onSuccess(result);
							} else {
								callbackRef.get().onError(result.getCode(), result,
										new Throwable("server error, error code is " + result.getCode()));
							}
						} else {
							callbackRef.get().onError(-1, null,
									new Throwable("unknown server error,please check if server is alive !"));
						}
					}
				});
	}

	/**
	 * get reminder
	 */
	public void getReminders(HttpCallback callback, String ids) {
		// Fetches reminders for the given ids through fetchRemindInfo. The payload type is the
		// RemindersInfo type nested in NoteListItemInfo.
		Observable<HttpResult<NoteListItemInfo.RemindersInfo>> observable
				= this.service.fetchRemindInfo(ids);

		WeakReference<HttpCallback> callbackRef = new WeakReference<>(callback);
		if (callbackRef == null || callbackRef.get() == null) return;

		callbackRef.get().onFinish();
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<HttpResult<NoteListItemInfo.RemindersInfo>>() {
					@Override
					public void onCompleted() {
						// do nothing
					}

					@Override
					public void onError(Throwable e) {
						if (callbackRef == null || callbackRef.get() == null) return;

						callbackRef.get().onError(-1, null, e);
						e.printStackTrace();
					}

					@Override
					public void onNext(HttpResult<NoteListItemInfo.RemindersInfo> result) {
						if (callbackRef == null || callbackRef.get() == null) return;

						if (result != null) {
							if (result.getCode() == 0) {
								// The callback gets the wrapped RemindersInfo and must unwrap it
								// itself.
								callbackRef.get().onSuccess(result);
							} else {
								callbackRef.get().onError(result.getCode(), result,
										new Throwable("server error, error code is " + result.getCode()));
							}
						} else {
							callbackRef.get().onError(-1, null,
									new Throwable("unknown server error,please check if server is alive !"));
						}
					}
				});
	}

	/**
	 * 获取用户配置接口
	 */
	public void getSettings(HttpCallback callback) {
		// listConfigs yields a list of SettingConfig; no parameters besides the callback are sent.
		Observable<HttpResult<List<SettingConfig>>> observable
				= this.service.listConfigs();

		WeakReference<HttpCallback> callbackRef = new WeakReference<>(callback);
		if (callbackRef == null || callbackRef.get() == null) return;

		callbackRef.get().onFinish();
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<HttpResult<List<SettingConfig>>>() {
					@Override
					public void onCompleted() {
						// do nothing
					}

					@Override
					public void onError(Throwable e) {
						if (callbackRef == null || callbackRef.get() == null) return;

						callbackRef.get().onError(-1, null, e);
						e.printStackTrace();
					}

					@Override
					public void onNext(HttpResult<List<SettingConfig>> result) {
						if (callbackRef == null || callbackRef.get() == null) return;

						if (result != null) {
							if (result.getCode() == 0) {
								// An empty or null list with code 0 still goes to onSuccess,
								// because only the code and the non-null wrapper are checked.
								callbackRef.get().onSuccess(result);
							} else {
								callbackRef.get().onError(result.getCode(), result,
										new Throwable("server error, error code is " + result.getCode()));
							}
						} else {
							callbackRef.get().onError(-1, null,
									new Throwable("unknown server error,please check if server is alive !"));
						}
					}
				});
	}

	/**
	 * 更新用户配置接口
	 *
	 * @param optionId  设置id
	 * @param optionVal 当前设置值
	 */
	public void updateNoteStatus(HttpCallback callback,
	                             int optionId,
	                             String optionVal) {
		// Sends optionId and optionVal through the service's addConfig; nothing here validates
		// either value.
		Observable<HttpResult<Object>> observable
				= this.service.addConfig(optionId, optionVal);

		WeakReference<HttpCallback> callbackRef = new WeakReference<>(callback);
		if (callbackRef == null || callbackRef.get() == null) return;

		callbackRef.get().onFinish();
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<HttpResult<Object>>() {
					@Override
					public void onCompleted() {
						// do nothing
					}

					@Override
					public void onError(Throwable e) {
						if (callbackRef == null || callbackRef.get() == null) return;

						callbackRef.get().onError(-1, null, e);
						e.printStackTrace();
					}

					@Override
					public void onNext(HttpResult<Object> result) {
						if (callbackRef == null || callbackRef.get() == null) return;

						if (result != null) {
							if (result.getCode() == 0) {
								// Code 0 is taken as the setting being stored; the Object payload
								// is ignored.
								callbackRef.get().onSuccess(result);
							} else {
								callbackRef.get().onError(result.getCode(), result,
										new Throwable("server error, error code is " + result.getCode()));
							}
						} else {
							callbackRef.get().onError(-1, null,
									new Throwable("unknown server error,please check if server is alive !"));
						}
					}
				});
	}

	/**
	 * ocr for image
	 */
	public void recognizeText(HttpCallback callback,
	                          String url, int width, int height) {
		// Passes the image url together with width and height to syncOcrInfo; the dimensions are
		// forwarded as given, without checks.
		Observable<HttpResult<OcrInfo>> observable = this.service.syncOcrInfo(url, width, height);

		WeakReference<HttpCallback> callbackRef = new WeakReference<>(callback);
		if (callbackRef == null || callbackRef.get() == null) return;

		callbackRef.get().onFinish();
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<HttpResult<OcrInfo>>() {
					@Override
					public void onCompleted() {
						// do nothing
					}

					@Override
					public void onError(Throwable e) {
						if (callbackRef == null || callbackRef.get() == null) return;

						callbackRef.get().onError(-1, null, e);
						e.printStackTrace();
					}

					@Override
					public void onNext(HttpResult<OcrInfo> result) {
						if (callbackRef == null || callbackRef.get() == null) return;

						if (result != null) {
							if (result.getCode() == 0) {
								// Recognized text arrives inside the OcrInfo payload of a code-0
								// result.
								callbackRef.get().onSuccess(result);
							} else {
								callbackRef.get().onError(result.getCode(), result,
										new Throwable("server error, error code is " + result.getCode()));
							}
						} else {
							callbackRef.get().onError(-1, null,
									new Throwable("unknown server error,please check if server is alive !"));
						}
					}
				});
	}

	/**
	 * 同步标签数据结构
	 */
	public void syncTagList(HttpCallback callback,
	                        Func1<HttpResult<TagListSyncInfo>,
			                        HttpResult<TagListSyncInfo>> resultFunc,
	                        long lastModify, String fields) {
		// Mirrors syncNoteList for tags: lastModify and fields are forwarded with resultFunc, and
		// results are TagListSyncInfo.
		Observable<HttpResult<TagListSyncInfo>> observable = this.service.syncTags(
				resultFunc, lastModify, fields);

		WeakReference<HttpCallback> callbackRef = new WeakReference<>(callback);
		if (callbackRef == null || callbackRef.get() == null) return;

		callbackRef.get().onFinish();
		if (resultFunc != null) {
			// resultFunc is optional here too; when present it transforms each emitted result
			// before the code check in onNext.
			observable = observable.map(resultFunc);
		}
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<HttpResult<TagListSyncInfo>>() {
					@Override
					public void onCompleted() {
						// do nothing
					}

					@Override
					public void onError(Throwable e) {
						if (callbackRef == null || callbackRef.get() == null) return;

						callbackRef.get().onError(-1, null, e);
						e.printStackTrace();
					}

					@Override
					public void onNext(HttpResult<TagListSyncInfo> result) {
						if (callbackRef == null || callbackRef.get() == null) return;

						if (result != null) {
							if (result.getCode() == 0) {
								// Only code 0 reaches onSuccess; the same -1 and server-code error
								// paths as in syncNoteList apply.
								callbackRef.get().onSuccess(result);
							} else {
								callbackRef.get().onError(result.getCode(), result,
										new Throwable("server error, error code is " + result.getCode()));
							}
						} else {
							callbackRef.get().onError(-1, null,
									new Throwable("unknown server error,please check if server is alive !"));
						}
					}
				});
	}

}
