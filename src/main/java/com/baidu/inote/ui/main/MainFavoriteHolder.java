/*
 * Adapts a MainFavoriteView as a list row holder: bind hands the parsed note to the view, and
 * applySearchKey highlights the search key inside the favorite title the view already shows.
 */
package com.baidu.inote.ui.main;

import android.view.View;

import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteSearchItemInfo;
import com.baidu.inote.service.bean.ParseNoteInfo;

public class MainFavoriteHolder extends MainViewHolder {

    private MainFavoriteView favoriteView;

    public MainFavoriteHolder(View view) {
        super(view);
        this.favoriteView = (MainFavoriteView) view;
    }

    @Override
    public void bind(ParseNoteInfo item) {
        this.favoriteView.setData(item);
    }

    @Override
    public void applySearchKey(NoteListItemInfo note, String userSearchKey) {
        // Only a visible title is highlighted, and the text is read back from the view, so bind
        // must run first; search items also keep the key they were highlighted with.
        if (favoriteView.favoriteTitle.getVisibility() == View.VISIBLE) {
            String title = favoriteView.favoriteTitle.getText().toString();
            if (note instanceof NoteSearchItemInfo) {
                ((NoteSearchItemInfo) note).userSearchKey = userSearchKey;
            }
            NoteUtil.highlightSearchKeyword(note, favoriteView.favoriteTitle, title, userSearchKey);
        }
    }
}
