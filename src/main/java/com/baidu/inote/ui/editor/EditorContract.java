/*
 * Groups the interfaces the editor screen's parts talk through: one that supplies the script
 * bridge, and the view surface a caller uses to refresh the page, change note state, switch pages
 * and show images or downloads.
 */
package com.baidu.inote.ui.editor;

import com.baidu.inote.service.bean.NetDiskDownloadItem;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.base.ActivityAppProvider;
import com.baidu.inote.ui.base.BaseView;

import java.util.List;

public class EditorContract {

    public interface EditorPresenterHost extends ActivityAppProvider {
        EditorScriptBridge getPresenter();
    }


    public interface EditorView extends BaseView {

        void refreshView();

        void updateNoteState(boolean checked, String contentTitle, boolean isNewNote);

        void showPage(int page);

        void hideOverlay(int height);

        NoteListItemInfo getNoteInfo();

        void showImagePaths(String[] images);

        void showNetDiskDownloads(List<NetDiskDownloadItem> netDiskDownloadItems);

        int getMode();

        boolean isEditable();

        void deleteImages(String[] imageNames);
    }
}
