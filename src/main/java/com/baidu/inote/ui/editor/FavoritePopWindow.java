/*
 * Popup for a saved link with two actions: copy the link to the system clipboard with a
 * confirmation toast, or post a delete event for the note id. setNoteIdAndLink must be called
 * before a click, since both actions read the stored values, and each action dismisses the popup.
 */
package com.baidu.inote.ui.editor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.OnClick;

import com.baidu.inote.R;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.ui.base.BasePopupWindow;

public class FavoritePopWindow extends BasePopupWindow {

    public FavoritePopWindow(Context context) {
        super(context);
    }

    private String link;      // 收藏的链接
    /**
     * Stays 0 until setNoteIdAndLink is called.
     */
    private long noteId;

    @Override
    public View createContentView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.editor_pop_favorite_layout, null);
        return contentView;
    }

    public void setNoteIdAndLink(long noteId, String link) {
        this.noteId = noteId;
        this.link = link;
    }

    @OnClick({R.id.fav_pop_copy_link, R.id.fav_pop_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fav_pop_copy_link:
                // The clip is labelled with the app name and carries the link as its text.
                ClipboardManager clipboardManager =(ClipboardManager)view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText(view.getContext().getString(R.string.app_name), link);
                // 将ClipData内容放到系统剪贴板里。
                clipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(view.getContext(), R.string.favorite_copy_link_success, Toast.LENGTH_SHORT).show();
                dismiss();
                break;
            case R.id.fav_pop_delete:
                // Only the note id is posted for delete; the link is not part of the event.
                EventPoster.postId(noteId);
                dismiss();
                break;
        }
    }
}
