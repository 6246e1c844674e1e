/*
 * A panel, hidden by default, for acting on several selected notes at once. Callers call enterMode
 * with a mode, then addItem and removeItem as notes are picked; these refresh a count title and
 * choose the left button's action through getType. The left button pins, unpins or batch-posts the
 * selection. The delete button marks notes deleted locally and syncs them, or in mode 2 only posts
 * them. Each button path ends by posting postPositionFlag(mode, false). exitMode clears the
 * selection and hides the panel.
 */
package com.baidu.inote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.model.NoteSelection;
import com.baidu.inote.service.bean.NoteListItemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Batch menu panel.
 */
public class BatchView extends RelativeLayout {
    @BindView(R.id.batch_btn_left)
    TextView btnLeft;

    @BindView(R.id.batch_number)
    TextView numView;

    private NoteApplication app;

    /**
     * The current selection in the order items were added; addItem does not check for duplicates,
     * and removeItem removes one matching entry.
     */
    private List<NoteListItemInfo> selectedItems;

    /**
     * currentType caches getType's result (0 top, 1 clear top, 2 recover label) so updateButtons
     * redraws only on change; mode holds the value last passed to enterMode.
     */
    private int currentType = 0;
    private int mode = 0;

    public BatchView(Context context) {
        super(context);
        init();
    }

    public BatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        app = (NoteApplication) NoteApplication.getInstance();
        selectedItems = new ArrayList<NoteListItemInfo>();

        LayoutInflater.from(getContext()).inflate(R.layout.batch_view, this);
        // Binding must come after the inflate so the bound ids exist.
        ButterKnife.bind(this);

        setVisibility(View.GONE);
    }

    @OnClick({R.id.batch_cancel, R.id.batch_btn_left_layout, R.id.batch_delete_layout})
    public void viewsOnClick(final View v) {
        switch (v.getId()) {
            case R.id.batch_cancel:
                exitMode();
                EventPoster.postPositionFlag(mode, false);
                break;
            case R.id.batch_btn_left_layout: {
                // The selection is copied so later changes to selectedItems don't alter the list
                // handed to the uploader and the events.
                final List<NoteListItemInfo> itemInfos = new ArrayList<NoteListItemInfo>();
                itemInfos.addAll(selectedItems);
                // currentType 0 sets top state 1 on every copied note, 1 sets it to 0, and 2 posts
                // the notes with postNoteItemBatch. Statistics are sent only in mode 0.
                switch (currentType) {
                    case 0: {
                        app.getNoteUploader().updateTopState(1, itemInfos);
                        EventPoster.postNoteListChanged(1, itemInfos);
                        if (mode == 0) {
                            StatApiManager.sendEvent(v.getContext(), 140010);
                        }
                        EventPoster.postPositionFlag(mode, false);
                    }
                    break;
                    case 1: {
                        app.getNoteUploader().updateTopState(0, itemInfos);
                        EventPoster.postNoteListChanged(0, itemInfos);
                        if (mode == 0) {
                            StatApiManager.sendEvent(v.getContext(), 140011);
                        }
                        EventPoster.postPositionFlag(mode, false);
                    }
                    break;
                    case 2: {
                        EventPoster.postNoteItemBatch(itemInfos);
                        EventPoster.postPositionFlag(mode, false);
                    }
                    break;
                }

            }
            break;
            case R.id.batch_delete_layout: {
                final List<NoteListItemInfo> itemInfos = new ArrayList<NoteListItemInfo>();
                itemInfos.addAll(selectedItems);
                // Sorting oldest-modified first, then stamping new times in that order, keeps the
                // notes' relative modify order.
                NoteUtil.sortNotesByModifyTimeAsc(itemInfos);

                // Modes 0 and 1 delete locally, and mode 2 only posts the notes. Any other mode
                // does neither, though all modes post the position flag.
                if (mode == 0 || mode == 1) {
                    if (mode == 0) {
                        StatApiManager.sendEvent(v.getContext(), 140009);
                    }
                    // Mark as deleted, giving each note a distinct modify time
                    long timeNow = System.currentTimeMillis();
                    // Each note's delete state, modified flag and modify time are saved by index
                    // so onError can restore them.
                    final int[] oldDeleteStates = new int[itemInfos.size()];
                    final boolean[] oldModifiedFlags = new boolean[itemInfos.size()];
                    final long[] oldModifyTimes = new long[itemInfos.size()];
                    for (int i = 0; i < itemInfos.size(); i++) {
                        final NoteListItemInfo selected = itemInfos.get(i);
                        oldDeleteStates[i] = selected.noteDeleteState;
                        oldModifiedFlags[i] = selected.isNoteModified;
                        oldModifyTimes[i] = selected.lastModifyTime;
                        selected.noteDeleteState = -2;
                        selected.isNoteModified = true;
                        // Pre-increment makes every time distinct and strictly increasing: with
                        // timeNow at 1000, three notes get 1001, 1002 and 1003.
                        selected.lastModifyTime = ++timeNow;
                    }

                    app.getNoteOperator().saveNotes(itemInfos, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            // On success the notes are posted with a selection mode that matches
                            // the batch mode, reminders on them are cancelled, and they are synced
                            // only if the account is ready.
                            if (mode == 0) {
                                EventPoster.postNoteSelection(itemInfos, NoteSelection.MODE_SINGLE);
                            } else if (mode == 1) {
                                EventPoster.postNoteSelection(itemInfos, NoteSelection.MODE_MULTI);
                            }

                            for (NoteListItemInfo selected : itemInfos) {
                                // cancel the reminder of a deleted note
                                if (selected.isHasRemind) {
                                    app.getReminderManager().cancelReminder(app, selected);
                                }
                            }

                            if (app.isAccountReady()) {
                                app.getNoteUploader().syncNoteList(itemInfos, app.remoteNoteCallback);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // The local save failed, so the notes keep their previous state.
                            for (int i = 0; i < itemInfos.size(); i++) {
                                NoteListItemInfo selected = itemInfos.get(i);
                                selected.noteDeleteState = oldDeleteStates[i];
                                selected.isNoteModified = oldModifiedFlags[i];
                                selected.lastModifyTime = oldModifyTimes[i];
                            }
                        }
                    });

                } else if (mode == 2) {
                    EventPoster.postNoteItems(itemInfos);
                }
                EventPoster.postPositionFlag(mode, false);
            }
            break;
        }
    }

    /**
     * 进入该模式
     *
     * @param mode 模式
     */
    public void enterMode(int mode) {
        // Statistics are sent only in mode 0. mode is stored before updateButtons because getType
        // reads it; with an empty selection the button shows top, or recover in mode 2.
        if (mode == 0) {
            StatApiManager.sendEvent(getContext(), 230001);
        }
        this.mode = mode;
        updateButtons();
        showPanel();
    }

    private void showPanel() {
        setVisibility(View.VISIBLE);
    }

    /**
     * 退出该模式
     */
    public void exitMode() {
        // mode and currentType are left as they are; the next enterMode or selection change works
        // out the button again.
        if (mode == 0) {
            StatApiManager.sendEvent(getContext(), 230002);
        }
        clearSelection();
        setVisibility(View.GONE);
    }

    private void clearSelection() {
        selectedItems.clear();
        updateTitle();
    }

    private void updateButtons() {
        int type = getType();
        if (currentType != type) {
            currentType = type;

            switch (currentType) {
                case 0:
                    btnLeft.setText(getResources().getString(R.string.action_top));
                    // The icon goes on the left of the text at its intrinsic size.
                    btnLeft.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.batch_top), null, null, null);
                    break;
                case 1:
                    btnLeft.setText(getResources().getString(R.string.action_clear_top));
                    btnLeft.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.batch_clear_top), null, null, null);
                    break;
                case 2:
                    btnLeft.setText(getResources().getString(R.string.action_recover));
                    btnLeft.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.batch_recover), null, null, null);
                    break;
            }
        }
    }

    public void removeItem(NoteListItemInfo item) {
        selectedItems.remove(item);
        // Removing the last item exits the mode. The title and buttons are still refreshed
        // afterwards, against the now empty list.
        if (selectedItems.size() == 0) {
            exitMode();
            EventPoster.postPositionFlag(mode, false);
        }
        updateTitle();
        updateButtons();
    }

    public void addItem(NoteListItemInfo item) {
        selectedItems.add(item);
        updateTitle();
        updateButtons();
    }

    private void updateTitle() {
        numView.setText(getResources().getString(R.string.batch_title_str, selectedItems.size()));
    }

    /**
     * Mode 2 always gives 2. In modes 0 and 1 the result is 0 if the selection is empty or any
     * note has topState 0, otherwise 1; any other mode gives 0. For example, notes with topState 1
     * and 0 give 0, while two with topState 1 give 1.
     */
    private int getType() {
        if (mode == 2) {
            return 2;
        } else if (mode == 0 || mode == 1) {
            if (selectedItems.size() != 0) {
                boolean hasTop = false;
                Iterator<NoteListItemInfo> iterator = selectedItems.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().topState == 0) {
                        hasTop = true;
                        break;
                    }
                }

                return hasTop ? 0 : 1;
            } else {
                return 0;
            }

        } else {
            return 0;
        }
    }
}
