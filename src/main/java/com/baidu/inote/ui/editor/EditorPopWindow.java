/*
 * Popup offering two actions on a note, delete and OCR, each posting an event with the note id and
 * the stored content and then closing itself. Callers fill in the note, content and mode through
 * the setters before a click; the mode travels only with the OCR event.
 */
package com.baidu.inote.ui.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.OnClick;

import com.baidu.inote.R;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.base.BasePopupWindow;

public class EditorPopWindow extends BasePopupWindow {

    private NoteListItemInfo noteInfo;

    private View contentView;

    public EditorPopWindow(Context context) {
        super(context);
    }

    @Override
    public View createContentView(Context context) {
        // contentView is kept so setDividersVisible can reach child views; that method needs
        // createContentView to have run first.
        contentView = LayoutInflater.from(context).inflate(R.layout.editor_pop_ocr_layout, null);
        return contentView;
    }

    public void setNoteInfo(NoteListItemInfo info) {
        noteInfo = info;
    }

    private int mode;
    public void setMode(int mode) {
        this.mode = mode;
    }
    private String content;
    public void setContent(String content) {
        this.content = content;
    }
    public void setDividersVisible(int visibility) {
        contentView.findViewById(R.id.note_dialog_ocr).setVisibility(visibility);
        contentView.findViewById(R.id.common_divider).setVisibility(visibility);
    }


    @OnClick({R.id.note_dialog_delete, R.id.note_dialog_ocr})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.note_dialog_delete:
                // noteInfo must be set beforehand, because its id is read here without a check.
                EventPoster.postIdName(noteInfo.id, content);
                dismiss();
                break;
            case R.id.note_dialog_ocr:
                EventPoster.postLongPressOcr(noteInfo.id, content, mode);
                StatApiManager.sendEvent(view.getContext(), 150019);
                dismiss();
                break;
        }
    }
}
