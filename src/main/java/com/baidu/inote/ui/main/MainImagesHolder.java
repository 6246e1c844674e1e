/*
 * Row holder for a MainImagesView: bind hands the parsed note to the view, and applySearchKey
 * highlights the search term in the visible content text and favorite title, then shows an
 * image-search marker for image notes whose keys are not in the indexed summary.
 */
package com.baidu.inote.ui.main;

import android.view.View;
import android.widget.TextView;

import com.baidu.inote.R;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteSearchItemInfo;
import com.baidu.inote.service.bean.ParseNoteInfo;

/**
 * 图片笔记ViewHolder
 */
public class MainImagesHolder extends MainViewHolder {

    private MainImagesView imagesView;

    public MainImagesHolder(View itemView) {
        super(itemView);
        // The item view must be a MainImagesView, or this cast throws.
        this.imagesView = (MainImagesView) itemView;
    }

    @Override
    public void bind(ParseNoteInfo parseNote) {
        imagesView.setData(parseNote);
    }

    @Override
    public void applySearchKey(NoteListItemInfo noteListItemInfo, String userSearchKey) {
        //全部、文件夹中的内容部分
        if (imagesView.content.getVisibility() == View.VISIBLE) {
            // Only direct TextView children of the content area are highlighted; text nested
            // deeper is left as is.
            int size = imagesView.content.getChildCount();
            for (int i = 0; i < size; i++) {
                View child = imagesView.content.getChildAt(i);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    String contentStr = textView.getText().toString();
                    // The key is stored on search results before each highlight call, so the item
                    // carries the same key that is being highlighted.
                    if (noteListItemInfo instanceof NoteSearchItemInfo) {
                        ((NoteSearchItemInfo) noteListItemInfo).userSearchKey = userSearchKey;
                    }
                    NoteUtil.highlightSearchKeyword(noteListItemInfo, textView, contentStr, userSearchKey);
                }
            }
        }
        //收藏夹标题部分
        if (imagesView.favoriteTitle.getVisibility() == View.VISIBLE) {
            String contentStr = imagesView.favoriteTitle.getText().toString();
            if (noteListItemInfo instanceof NoteSearchItemInfo) {
                ((NoteSearchItemInfo) noteListItemInfo).userSearchKey = userSearchKey;
            }
            NoteUtil.highlightSearchKeyword(noteListItemInfo, imagesView.favoriteTitle, contentStr, userSearchKey);
        }
        if (noteListItemInfo instanceof NoteSearchItemInfo) {
            NoteSearchItemInfo searchItemInfo = (NoteSearchItemInfo) noteListItemInfo;
            //图片笔记，关键词不在摘要部分时，显示图片搜索标识
            boolean existKey = false;  //true:关键字在摘要中
            // existKey becomes true as soon as one key occurs in searchIndx, and an empty keyList
            // leaves it false; for example, key "cat" against "a cat photo" sets it, so the marker
            // is hidden.
            for (String key : searchItemInfo.keyList) {
                if (searchItemInfo.searchIndx.contains(key)) {
                    existKey = true;
                    break;
                }
            }
            if (searchItemInfo.isImage && !existKey) {
                //撑开content布局
                imagesView.contentLayout.setVisibility(View.VISIBLE);
                imagesView.imageSearch.setVisibility(View.VISIBLE);
                //重置time的padding
                int padding = imagesView.getContext().getResources().getDimensionPixelOffset(R.dimen.note_item_padding_v);
                imagesView.time.setPadding(0, padding, 0, 0);
            } else {
                // Non-image results, and image results whose key is in the summary, hide the
                // marker, so a recycled row never keeps one from an earlier bind.
                imagesView.imageSearch.setVisibility(View.GONE);
            }
        }
    }
}
