/*
 * Runs tag and note-tag operations on a local DAO off the main thread and reports their results
 * through callbacks. Each public operation builds a one-shot RxJava 1 chain: the current user id
 * (or a fallback) is emitted, a mapping step calls the DAO on the io scheduler, and the single
 * result or any thrown error is delivered on the Android main thread to an optional
 * ResultCallback. Every chain shares the DAO fetched once from the application at construction. A
 * separate mapper, meant to run inside a sync chain, writes a server tag-list response into the
 * same DAO before handing the response on.
 */
package com.baidu.inote.database;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteTagInfo;
import com.baidu.inote.service.bean.TagInfo;
import com.baidu.inote.service.bean.TagListSyncInfo;
import com.baidu.inote.service.bean.TagNoteCountInfo;

import java.util.List;

public class TagRepository {

    private NoteApplication app;
    /**
     * Taken from the application once; every operation, including the sync mapper, reads and
     * writes through this single instance.
     */
    private TagNoteDao tagSource;

    /**
     * The application must already provide its tag DAO, because it is read here at construction
     * rather than on first use.
     */
    public TagRepository(NoteApplication app) {
        this.app = app;
        this.tagSource = app.getTagNoteDao();
    }

    /**
     * Falls back to the literal "default_user" when the account manager reports no uid, so DAO
     * calls always receive a non-null user key.
     */
    private String currentUserId() {
        String uid = AccountManager.getInstance(app).getDefaultUid();
        return uid != null ? uid : "default_user";
    }

    /**
     * Observable.just takes its argument eagerly, so currentUserId() runs on the calling thread
     * when this method is invoked, not on the io thread. A user switch after the call does not
     * change which user's tags are loaded.
     */
    public void loadAllTags(final ResultCallback<List<TagInfo>> cb) {
                    rx.Observable
                .just(currentUserId())
                .map(new rx.functions.Func1<String, List<TagInfo>>() {
                    @Override
                    public List<TagInfo> call(String uid) {
                        // Runs on an io thread because of subscribeOn below; an exception thrown
                        // by the DAO here is routed to onError instead of reaching the caller of
                        // loadAllTags.
                        return tagSource.getTags(uid);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<TagInfo>>() {
                    // Delivered on the main thread through observeOn; a null callback means the
                    // failure is dropped without any other report.
                    @Override
                    public void onError(Throwable throwable) {
                        if (cb != null) cb.onError(throwable);
                    }

                    // Left empty because the chain emits one mapped value, so success is fully
                    // reported in onNext.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(List<TagInfo> rs) {
                        if (cb != null) cb.onSuccess(rs);
                    }
                });
    }

    /**
     * Saves tagInfo for the current user. The callback receives the DAO's boolean, so a false
     * result arrives through onSuccess rather than onError.
     */
    public void updateTag(final TagInfo tagInfo, final ResultCallback<Boolean> cb) {
                    rx.Observable
                .just(currentUserId())
                .map(new rx.functions.Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String uid) {
                        return tagSource.saveTag(uid, tagInfo);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Boolean>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (cb != null) cb.onError(throwable);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(Boolean rs) {
                        if (cb != null) cb.onSuccess(rs);
                    }
                });
    }

    /**
     * Same pipeline as updateTag but stores a note-to-tag link; the user id is again fixed at call
     * time, on the calling thread.
     */
    public void updateNoteTag(final NoteTagInfo noteTagInfo, final ResultCallback<Boolean> cb) {
                    rx.Observable
                .just(currentUserId())
                .map(new rx.functions.Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String uid) {
                        return tagSource.saveNoteTag(uid, noteTagInfo);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Boolean>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (cb != null) cb.onError(throwable);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(Boolean rs) {
                        if (cb != null) cb.onSuccess(rs);
                    }
                });
    }

    /**
     * The emitted user id only starts the chain; the deletion is keyed by tagId alone and is not
     * scoped to the current user.
     */
    public void deleteTagById(final long tagId, final ResultCallback<Boolean> cb) {
        rx.Observable.just(currentUserId())
                .map(new rx.functions.Func1<String, Boolean>() {
                    public Boolean call(String uid) {
                        return tagSource.deleteTag(tagId);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Boolean>() {
                    public void onError(Throwable throwable) {
                        if (cb != null)
                            cb.onError(throwable);
                    }

                    public void onCompleted() {
                    }

                    public void onNext(Boolean result) {
                        if (cb != null) {
                            cb.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * Delivers the string produced by buildSyncJson for the current user, computed on the io
     * thread and passed to the callback unchanged.
     */
    public void getTagName(final ResultCallback<String> cb) {
                    rx.Observable
                .just(currentUserId())
                .map(new rx.functions.Func1<String, String>() {
                    @Override
                    public String call(String uid) {
                        return tagSource.buildSyncJson(uid);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<String>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (cb != null) cb.onError(throwable);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(String rs) {
                        if (cb != null) cb.onSuccess(rs);
                    }
                });
    }


    /**
     * Unlike the other operations, this chain emits noteId and calls currentUserId() inside the
     * mapping step, so the user lookup happens on the io thread when the chain executes.
     */
    public void loadTagsForNote(final long noteId, final ResultCallback<List<TagInfo>> cb) {
                    rx.Observable
                .just(noteId)
                .map(new rx.functions.Func1<Long, List<TagInfo>>() {
                    public List<TagInfo> call(Long id) {
                        return tagSource.getTagsOfNote(currentUserId(), id);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<TagInfo>>() {
                    public void onError(Throwable e1) {
                        if (cb != null) {
                            cb.onError(e1);
                        }
                    }

                    public void onCompleted() {
                    }

                    public void onNext(List<TagInfo> rs) {
                        if (cb != null) {
                            cb.onSuccess(rs);
                        }
                    }
                });
    }

    /**
     * The integer delivered to onSuccess is the return value of migrateDefaultUser(uid), and that
     * DAO call runs on every invocation of this method.
     */
    public void countTags(final ResultCallback<Integer> cb) {
        rx.Observable.just(currentUserId())
                .map(new rx.functions.Func1<String, Integer>() {
                    public Integer call(String uid) {
                        return tagSource.migrateDefaultUser(uid);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Integer>() {
                    public void onError(Throwable e1) {
                        if (cb != null)
                            cb.onError(e1);
                    }

                    public void onCompleted() {
                    }

                    public void onNext(Integer rs) {
                        if (cb != null)
                            cb.onSuccess(rs);
                    }
                });
    }

    /**
     * Passes the list from getTagsWithNoteCount for the current user to the callback without
     * changing it.
     */
    public void countNotesPerTag(final ResultCallback<List<TagNoteCountInfo>> cb) {
        rx.Observable.just(currentUserId())
                .map(new rx.functions.Func1<String, List<TagNoteCountInfo>>() {
                    public List<TagNoteCountInfo> call(String uid) {
                        return tagSource.getTagsWithNoteCount(uid);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<TagNoteCountInfo>>() {
                    public void onError(Throwable e1) {
                        if (cb != null)
                            cb.onError(e1);
                    }

                    public void onCompleted() {
                    }

                    public void onNext(List<TagNoteCountInfo> result) {
                        if (cb != null)
                            cb.onSuccess(result);
                    }
                });
    }

    /**
     * The uid is emitted but unused. markNotesDeleted receives the caller's list itself and reads
     * it later on the io thread, so the list should stay unchanged until the callback fires.
     */
    public void removeNotes(final List<NoteListItemInfo> notes, final ResultCallback<Boolean> cb) {
        rx.Observable.just(currentUserId())
                .map(new rx.functions.Func1<String, Boolean>() {
                    public Boolean call(String uid) {
                        return tagSource.markNotesDeleted(notes);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Boolean>() {
                    public void onError(Throwable e1) {
                        if (cb != null)
                            cb.onError(e1);
                    }

                    public void onCompleted() {
                    }

                    public void onNext(Boolean result) {
                        if (cb != null)
                            cb.onSuccess(result);
                    }
                });
    }

    /**
     * Same capture rule as removeNotes: tags is read on the io thread after this method returns,
     * so it should stay unchanged until the callback runs.
     */
    public void saveTags(final List<TagInfo> tags, final ResultCallback<Boolean> cb) {
        rx.Observable.just(currentUserId())
                .map(new rx.functions.Func1<String, Boolean>() {
                    public Boolean call(String uid) {
                        return tagSource.upsertTagsForUser(uid, tags);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Boolean>() {
                    public void onError(Throwable e1) {
                        if (cb != null)
                            cb.onError(e1);
                    }

                    public void onCompleted() {
                    }

                    public void onNext(Boolean result) {
                        if (cb != null)
                            cb.onSuccess(result);
                    }
                });
    }

    // Stores the synced tags and note-tag links locally, then passes the result on unchanged.
    public rx.functions.Func1<HttpResult<TagListSyncInfo>, HttpResult<TagListSyncInfo>> tagSyncMapper() {
        // A new function object is returned per call. It holds no state of its own and writes
        // through the shared tagSource on whatever thread the enclosing chain runs it on.
        return new rx.functions.Func1<HttpResult<TagListSyncInfo>, HttpResult<TagListSyncInfo>>() {
            @Override
            public HttpResult<TagListSyncInfo> call(HttpResult<TagListSyncInfo> res) {
                // Any non-zero code is treated as a failed response and passed through with no
                // local writes.
                if (res.getCode() != 0) {
                    return res;
                }

                // On a successful response, both tagInfoList and noteTagInfoList must be non-null;
                // iterating a null list throws a NullPointerException out of this function into
                // the enclosing chain.
                TagListSyncInfo tagSyncData = res.getData();
                // Each tag is prepared in place before storage, so the modified objects both reach
                // the DAO and remain in the returned response.
                for (TagInfo ti : tagSyncData.tagInfoList) {
                    NoteUtil.prepareTag(ti);
                }
                // kept refers to the same list as tagSyncData.tagInfoList; no entries are removed
                // before storage.
                List<TagInfo> kept = tagSyncData.tagInfoList;
                if (!kept.isEmpty()) {
                    tagSource.upsertTags(kept);
                }

                // Note-tag links are prepared and upserted only after the tags have been written,
                // so the tag rows exist when the links are stored.
                for (NoteTagInfo nti : tagSyncData.noteTagInfoList) {
                    NoteUtil.prepareNoteTag(nti);
                }
                List<NoteTagInfo> keptTagRefs = tagSyncData.noteTagInfoList;
                if (!keptTagRefs.isEmpty()) {
                    tagSource.upsertNoteTags(keptTagRefs);
                }

                // deleteMarkedTags runs only after both upserts and is skipped when the response
                // carried no tags.
                if (!kept.isEmpty()) {
                    tagSource.deleteMarkedTags(kept);
                }
                // purgeDeletedTags runs on every successful response, even when both lists were
                // empty. It uses the user id resolved at the moment this function executes.
                tagSource.purgeDeletedTags(currentUserId());
                // The same response object is returned with its tags and links prepared in place,
                // so downstream stages see the modified data.
                return res;
            }
        };
    }
}
