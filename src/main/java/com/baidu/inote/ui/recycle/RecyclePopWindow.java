/*
 * Shows a pop-up for one note in the recycle list. It inflates its layout, and when either of its
 * two buttons is tapped it posts an event carrying that note through EventPoster, then dismisses
 * itself.
 */
package com.baidu.inote.ui.recycle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.OnClick;

import com.baidu.inote.R;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.base.BasePopupWindow;

public class RecyclePopWindow extends BasePopupWindow {
    /**
     * Set once by the constructor and sent unchanged with the event of either button.
     */
    private NoteListItemInfo noteInfo;
    @Override
    public View createContentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycle_pop_window_layout, null);
        return view;
    }

    /**
     * The generated binding attaches debounced listeners to both ids. Each case dismisses right
     * after posting, so the window closes whichever button is chosen. Any other id falls through
     * and does nothing.
     */
    @OnClick({R.id.note_dialog_delete, R.id.note_dialog_recover})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.note_dialog_delete:
                EventPoster.postNoteItems(noteInfo);
                dismiss();
                break;
            case R.id.note_dialog_recover:
                EventPoster.postNoteItemBatch(noteInfo);
                dismiss();
                break;
        }
    }

    protected RecyclePopWindow(Context context, NoteListItemInfo noteInfo) {
        super(context);
        this.noteInfo = noteInfo;
    }
}
