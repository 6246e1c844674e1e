/*
 * Popup of actions for a single note: top, unstick and delete. viewsOnClick handles each button,
 * records analytics and dismisses the popup. Top and unstick only post a changed-note event.
 * Delete changes the note in place, writes it through the note operator and finishes the rest in a
 * callback. The note is fixed at construction, and mode, set from outside, picks which selection
 * event a successful delete posts.
 */
package com.baidu.inote.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.analytics.AnalyticsManager;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.model.NoteSelection;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.base.BasePopupWindow;

public class MainPopupWindow extends BasePopupWindow {

    @BindView(R.id.note_dialog_top)
    View btnTop;

    @BindView(R.id.note_dialog_unstick)
    View btnUnstick;

    @BindView(R.id.divider_line)
    View divider;

    /**
     * Only 1 and 4 have an effect, posting single or multi selection after a delete; any other
     * value, including the default 0, posts none.
     */
    int mode;

    private NoteListItemInfo note;

    @Override
    public View createContentView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.main_pop_window_layout, null);
        return contentView;
    }

    @OnClick({
            R.id.note_dialog_unstick,
            R.id.note_dialog_top,
            R.id.note_dialog_dele,
    })
    public void viewsOnClick(View view) {
        switch (view.getId()) {
            // Unstick and top differ only in the first argument to postNoteItemChanged, 0 and 1,
            // and in their event ids.
            case R.id.note_dialog_unstick: {
                EventPoster.postNoteItemChanged(0, note);
                StatApiManager.sendEvent(view.getContext(), 140011);
                AnalyticsManager.onEventId(view.getContext(),
                        140011);
                dismiss();
            }
                break;
            case R.id.note_dialog_top: {
                EventPoster.postNoteItemChanged(1, note);
                StatApiManager.sendEvent(view.getContext(), 140010);
                AnalyticsManager.onEventId(view.getContext(),
                        140010);
                dismiss();
            }
                break;
            case R.id.note_dialog_dele: {
                final NoteApplication app = (NoteApplication) NoteApplication.getInstance();
                StatApiManager.sendEvent(view.getContext(), 140009);
                AnalyticsManager.onEventId(view.getContext(),
                        140009);

                // The old values are saved so onError can put the note back as it was, since the
                // fields are changed before the write completes.
                final int oldDeleteState = note.noteDeleteState;
                final boolean oldModified = note.isNoteModified;
                final long oldModifyTime = note.lastModifyTime;
                note.noteDeleteState = -2;
                // Guide notes keep their modified flag and timestamp; only the delete state
                // changes for them.
                boolean isGuide = app.getGuideNoteLoader().isGuideItem(note);
                if (!isGuide) {
                    note.isNoteModified = true;
                    note.lastModifyTime = System.currentTimeMillis();
                }
                app.getNoteOperator().updateNote(note,
                        new ResultCallback<Boolean>() {

                            @Override
                            public void onSuccess(Boolean result) {
                                if (mode == 1) {
                                    EventPoster.postNoteSelection(note, NoteSelection.MODE_SINGLE);

                                } else if (mode == 4) {
                                    EventPoster.postNoteSelection(note, NoteSelection.MODE_MULTI);
                                }

                                if (note.isHasRemind) {
                                    app.getReminderManager().cancelReminder(app, note);
                                }

                                if (app.isAccountReady()) {
                                    app.getNoteUploader().syncNoteItem(note,
                                            app.remoteNoteCallback);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                note.noteDeleteState = oldDeleteState;
                                note.isNoteModified = oldModified;
                                note.lastModifyTime = oldModifyTime;
                            }
                        });
                // The popup closes at once, without waiting for the write callback.
                dismiss();
            }
                break;
            default:
                break;
        }
    }

    /**
     * The note is kept for all three buttons, which act on it.
     */
    protected MainPopupWindow(Context context, NoteListItemInfo note) {
        super(context);
        this.note = note;
    }

}
