/*
 * Loads the notes of one category from the local note operator and shows them in the list view,
 * optionally showing the loading page first. It reuses PagedListController's view binding but
 * never goes through the paging listener. The callback alone chooses between the empty page, the
 * note list and the server error page.
 */
package com.baidu.inote.ui.list;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.service.bean.NoteListItemInfo;

import java.util.List;

/**
 * 文件夹下的笔记列表
 */

public class FolderNoteController extends PagedListController {
    private NoteApplication app;

    public FolderNoteController(NoteApplication app, ListContract.View2 view, Listener listener) {
        super(view, listener);
        this.app = app;
    }

    public void loadFolderNotes(boolean showLoading, long parentId) {
        if (showLoading) {
            view.showLoading();
        }

        app.getNoteOperator().loadNotesByCategory(parentId, new ResultCallback<List<NoteListItemInfo>>() {

            @Override
            public void onSuccess(List<NoteListItemInfo> result) {
                // A null list and an empty list both end on the empty page. Otherwise the notes
                // are shown with no page info and isNewNotes set to true.
                if (result == null || result.size() == 0) {
                    view.showEmpty();
                } else {
                    view.showData(result, null, true);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showServerError();
            }
        });
    }
}
