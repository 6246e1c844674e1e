/*
 * Seeds a new user's tag list and uploads tag names to the server. syncTags loads all tags, and
 * only when there are none and the preference flag is still unset does it save three default tags,
 * setting the flag once that save succeeds. uploadTagList reads a tag-name string from the
 * repository and sends it with the repository's sync mapper and the last sync time. It then stores
 * the sync time the server returns for the next upload.
 */
package com.baidu.inote.event;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database.AppPreferences;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.editor.SearchTextUtil;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.request.HttpCallback;
import com.baidu.inote.service.bean.TagInfo;
import com.baidu.inote.service.bean.TagListSyncInfo;

import java.util.ArrayList;
import java.util.List;

public class TagInitializer {
    private NoteApplication application;

    public TagInitializer(NoteApplication app){
        application = app;
    }

    public void syncTags() {
        final AppPreferences prefs = application.getAppPreferences();
        // The flag is set only after defaults are saved, so a user who already had tags never sets
        // it, and each call reloads the tag list.
        if (!prefs.isTagAddThreeTags()) {
            application.getTagRepository().loadAllTags(new ResultCallback<List<TagInfo>>() {
                @Override
                public void onSuccess(List<TagInfo> result) {
                    // A null result counts as empty.
                    if (result == null || result.size() == 0) {
                        createDefaultTags(prefs);
                    }
                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        }
    }

    private void createDefaultTags(final AppPreferences prefs) {
        List<TagInfo> tagsToInsert = new ArrayList<>();

        TagInfo tag1 = new TagInfo();
        // Each tag gets its own generated id, a name from string resources, and search text
        // derived from that name.
        tag1.tagId = NoteUtil.generateNoteId();
        tag1.tagName = application.getString(R.string.tag_create_default_learn);
        tag1.tagPY = SearchTextUtil.toSearchText(tag1.tagName);
        TagInfo tag2 = new TagInfo();
        tag2.tagId = NoteUtil.generateNoteId();
        tag2.tagName = application.getString(R.string.tag_create_default_work);
        tag2.tagPY = SearchTextUtil.toSearchText(tag2.tagName);
        TagInfo tag3 = new TagInfo();
        tag3.tagId = NoteUtil.generateNoteId();
        tag3.tagName = application.getString(R.string.tag_create_default_life);
        tag3.tagPY = SearchTextUtil.toSearchText(tag3.tagName);

        tagsToInsert.add(tag1);
        tagsToInsert.add(tag2);
        tagsToInsert.add(tag3);
        application.getTagRepository().saveTags(tagsToInsert, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // On a failed save the flag stays false, so the next syncTags tries again if the
                // list is still empty.
                prefs.setTagAddThreeTags(true);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    public void uploadTagList() {
        application.getTagRepository().getTagName(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                application.getNoteRequester().syncTagList(new HttpCallback<HttpResult>() {
                    @Override
                    public void onSuccess(HttpResult resultObject) {
                        // The reply's data is cast to TagListSyncInfo, and its synctime becomes
                        // the time sent with the next upload.
                        TagListSyncInfo syncInfo = (TagListSyncInfo) resultObject.getData();
                        application.getAppPreferences().setLastTagSyncTime(syncInfo.synctime);
                    }

                    @Override
                    public void onFinish() {

                    }

                    // Errors from either step are dropped, leaving the stored sync time unchanged.
                    @Override
                    public void onError(int statusCode, HttpResult errorResponse, Throwable throwable) {

                    }
                }, application.getTagRepository().tagSyncMapper(), application.getAppPreferences().getLastTagSyncTime(), result);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }
}
