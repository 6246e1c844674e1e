/*
 * Base holder for main-list rows: subclasses must supply bind, and may override applySearchKey,
 * which by default leaves the row unchanged.
 */
package com.baidu.inote.ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.ParseNoteInfo;

public abstract class MainViewHolder extends RecyclerView.ViewHolder {

    public MainViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(ParseNoteInfo parseNoteInfo);

    public void applySearchKey(NoteListItemInfo noteListItemInfo, String userSearchKey) {
        //默认没有搜索关键字，不做处理
    }
}
