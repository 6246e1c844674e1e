/*
 * Binds each note item to one of two row holders, chosen by the item's own view type, and routes
 * taps to the editor or a favorite's detail page depending on the page mode and how many favorites
 * the note has. A per-note ParseNoteInfo cache keeps parsed image items so they are rebuilt only
 * when the note changes. Batch selection is shared state: the batchMode flag, selectedItems and
 * the BatchView are changed together, and each change calls notifyDataSetChanged so every row is
 * rebound with fresh isBatch and isCheck flags. Long-press entry into batch mode is wired only
 * after setBatchView has supplied a view.
 */
package com.baidu.inote.ui.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.editor.NoteHtmlUtil;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.service.bean.MainAnimLocationInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.ParseNoteInfo;
import com.baidu.inote.ui.IntentNavigator;
import com.baidu.inote.ui.base.PageInfoRecyclerAdapter;
import com.baidu.inote.ui.editor.EditorActivity;
import com.baidu.inote.ui.widget.BatchView;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends PageInfoRecyclerAdapter<NoteListItemInfo> {

    public Activity activity;
    public NoteApplication app;
    /**
     * Notes picked in batch mode, kept in step with batchView's addItem and removeItem calls;
     * membership is tested with contains, so it depends on NoteListItemInfo equality.
     */
    private List<NoteListItemInfo> selectedItems;
    private boolean batchMode = false;

    /**
     * Cache of parsed row data, at most one entry per note id when added through
     * findOrCreateParseInfo; entries are only appended here, and lookup is a linear scan.
     */
    private List<ParseNoteInfo> parseInfos;
    /**
     * Page mode given at construction: 3 turns off the favorite-area handlers and makes
     * handleNoteClick open with animation, and 1, 2 and 3 choose which stat events are sent.
     */
    private int viewMode;
    /**
     * Null until setBatchView is called; while null, no row gets a long-press listener, so batch
     * mode cannot be entered from the list.
     */
    private BatchView batchView;

    public MainAdapter(Activity activity, int viewMode) {
        this.activity = activity;
        this.app = (NoteApplication) NoteApplication.getInstance();
        this.viewMode = viewMode;
        this.parseInfos = new ArrayList<>();
        this.selectedItems = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 builds an images row and type 2 a favorite row; any other type leaves holder
        // null, so item view types are expected to be 1 or 2.
        MainViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = createImagesHolder();
                break;
            case 2:
                holder = createFavoriteHolder();
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getNoteViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final NoteListItemInfo noteListItemInfo = items.get(position);
        ParseNoteInfo parseNoteInfo = findOrCreateParseInfo(noteListItemInfo);
        // The flags are rewritten on every bind, so after a selection toggle the
        // notifyDataSetChanged call redraws each row's check state from selectedItems.
        parseNoteInfo.isBatch = batchMode;
        parseNoteInfo.isCheck = selectedItems.contains(noteListItemInfo);
        MainViewHolder holder = (MainViewHolder) viewHolder;
        holder.bind(parseNoteInfo);
        // 点击事件
        final int itemViewType = getItemViewType(position);
        // The favorite area exists only in some row layouts, so this lookup may return null and
        // the block below is skipped.
        View rightView = holder.itemView
                .findViewById(R.id.note_favorite_layout);

        if (rightView != null && viewMode != 3) {
            // Holders are recycled, so the listener is cleared explicitly here; otherwise a
            // long-press listener from an earlier bind would survive into batch mode or onto a row
            // with no batch view.
            if (batchView == null || batchMode) {
                rightView.setOnLongClickListener(null);
            } else {
                rightView
                        .setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                enterBatchMode(viewMode, noteListItemInfo);
                                return true;
                            }
                        });
            }
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside batch mode a tap opens the note; inside it, the tap toggles the note
                    // in both selectedItems and batchView and then rebinds every row.
                    if (!batchMode) {
                        handleNoteClick(v, noteListItemInfo);
                    } else {
                        if (selectedItems.contains(noteListItemInfo)) {
                            selectedItems.remove(noteListItemInfo);
                            batchView.removeItem(noteListItemInfo);
                        } else {
                            selectedItems.add(noteListItemInfo);
                            batchView.addItem(noteListItemInfo);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
        
        // Outside batch mode, rows of type 1 open the editor with an animation and rows of type 2
        // go through handleNoteClick; any other type does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!batchMode) {
                    switch (itemViewType) {
                        case 1:
                            openNoteWithAnimation(v, noteListItemInfo);
                            break;
                        case 2:
                            handleNoteClick(v, noteListItemInfo);
                            break;
                        default:
                            break;
                    }
                } else {
                    if (selectedItems.contains(noteListItemInfo)) {
                        selectedItems.remove(noteListItemInfo);
                        batchView.removeItem(noteListItemInfo);
                    } else {
                        selectedItems.add(noteListItemInfo);
                        batchView.addItem(noteListItemInfo);
                    }
                    notifyDataSetChanged();
                }
            }
        });
        // Same recycling reason as for the favorite area: the long-press listener is cleared
        // whenever batch mode cannot be entered from this row.
        if (batchView == null || batchMode) {
            holder.itemView.setOnLongClickListener(null);
        } else {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    enterBatchMode(viewMode, noteListItemInfo);
                    return true;
                }
            });
        }
    }

    /**
     * Sends a stat event chosen by viewMode, records the row's bounds, snapshots the row into
     * EditorActivity.cachedBitmap and then opens the editor with that location for the opening
     * animation.
     */
    private void openNoteWithAnimation(View view, NoteListItemInfo item) {
        if (viewMode == 2) {
            StatApiManager.sendEvent(view.getContext(), 100201);
        } else if (viewMode == 1) {
            // In mode 1 a note of type 1 sends 140016 in addition to 140008.
            if (1 == item.type) {
                StatApiManager.sendEvent(view.getContext(), 140016);
            }
            StatApiManager.sendEvent(view.getContext(), 140008);
        } else if (viewMode == 3) {
            StatApiManager.sendEvent(view.getContext(), 110001);
        }
        // The row's coordinates are relative to its parent, so the toolbar height dimension is
        // added to the vertical edges; for example, top 40 px with a 56 px dimension gives viewTop
        // 96.
        int statusBarHeight = app.getResources().getDimensionPixelOffset(R.dimen.main_toolbar_height);

        MainAnimLocationInfo itemLocation = new MainAnimLocationInfo();
        itemLocation.viewLeft = view.getLeft();
        itemLocation.viewRight = view.getRight();
        itemLocation.viewTop = view.getTop() + statusBarHeight;
        itemLocation.viewBottom = view.getBottom() + statusBarHeight;
        try {
            // The bitmap matches the row's size and view.draw paints the row's current look into
            // it; the result is kept in a static field of EditorActivity.
            EditorActivity.cachedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(EditorActivity.cachedBitmap);
            view.draw(canvas);
        } catch (OutOfMemoryError error) {
            EditorActivity.cachedBitmap = null;
            itemLocation = null;
        }
        IntentNavigator.openEditorWithAnim(activity, 2, item, itemLocation, viewMode);
    }

    /**
     * Mode 3 goes through the animated open. In other modes, mode 1 first logs 140016 or 140015
     * depending on item.type; a note with more than one attached favorite opens the editor, and
     * otherwise the first favorite's detail page is opened.
     */
    private void handleNoteClick(View view, final NoteListItemInfo item) {
        if (viewMode == 3) {
            openNoteWithAnimation(view, item);
        } else {
            if (viewMode == 1) {
                if (item.type == 1) {
                    StatApiManager.sendEvent(view.getContext(), 140016);
                } else {
                    StatApiManager.sendEvent(view.getContext(), 140015);
                }
            }
            //笔记中收藏夹数目大于1
            if (item.attachFavorite != null && item.attachFavorite.size() > 1) {
                IntentNavigator.openEditor(activity, 2, item, viewMode);
            } else {
                openFirstFavorite(item);
            }
        }
    }

    private void openFirstFavorite(NoteListItemInfo item) {
        // With a null or empty favorite list, nothing is opened and the tap has no visible effect.
        if (item.attachFavorite != null && item.attachFavorite.size() > 0) {
            IntentNavigator.openFavoriteDetail(activity, item, item.attachFavorite.get(0).id, 1);
        }
    }

    private ParseNoteInfo findOrCreateParseInfo(NoteListItemInfo noteListItemInfo) {
        ParseNoteInfo noteInfo = null;
        // The loop does not break, so if two cached entries share an id, the last one found is
        // used.
        for (ParseNoteInfo temp : parseInfos) {
            if (temp.noteListItemInfo.id == noteListItemInfo.id) {
                noteInfo = temp;
            }
        }

        if (noteInfo == null) {
            noteInfo = new ParseNoteInfo();
            noteInfo.noteListItemInfo = noteListItemInfo;
            parseInfos.add(noteInfo);
        }
        // 如果信息修改过就需要同步到ParseInfo
        return refreshParseInfo(noteInfo, noteListItemInfo);
    }

    /**
     * Points the cached entry at the latest item and reparses its images when none have been
     * parsed yet, when lastModifyTime differs, or when the item is a guide note; for example, a
     * cached time of 1000 against a new time of 1200 triggers a reparse.
     */
    private ParseNoteInfo refreshParseInfo(ParseNoteInfo noteInfo, NoteListItemInfo noteListItemInfo) {
        // Read before the item reference is replaced below; a newly created entry already holds
        // this same item, so the times match and only the null imgList forces the first parse.
        long lastTime = noteInfo.noteListItemInfo.lastModifyTime;

        noteInfo.noteListItemInfo = noteListItemInfo;
        //图片信息未解析、笔记修改时间变化或存在草稿时，重新解析图片信息
        if (noteInfo.imgList == null
                || lastTime != noteListItemInfo.lastModifyTime
                || app.getGuideNoteLoader().isGuideItem(noteListItemInfo)) {
            //图片预览需要解析出图片信息
            noteInfo.imgList = NoteHtmlUtil.getImageItems(app, noteListItemInfo.content);
        }
        return noteInfo;
    }

    private MainViewHolder createImagesHolder() {
        MainImagesView mainImagesView = new MainImagesView(activity);
        return new MainImagesHolder(mainImagesView);
    }

    private MainViewHolder createFavoriteHolder() {
        MainFavoriteView mainFavoriteView = new MainFavoriteView(activity);
        return new MainFavoriteHolder(mainFavoriteView);
    }

    @Override
    protected void onItemsChanged(List<NoteListItemInfo> items) {
        // The return value of sortNotesByTop is not used, so the sort has to act on the list
        // passed in.
        NoteUtil.sortNotesByTop(items);
    }
    
    public void setBatchView(BatchView batchView) {
        this.batchView = batchView;
    }

    /**
     * Does nothing when not in batch mode; it clears the selection and rebinds rows but does not
     * call batchView.
     */
    public void exitBatchMode() {
        if (batchMode) {
            batchMode = false;
            selectedItems.clear();
            notifyDataSetChanged();
        }
    }

    // 多选
    public void enterBatchMode(int panelType, NoteListItemInfo item) {
        // Maps the panel type to a batch type (1 to 0, 4 to 1, 3 to 2); any other type, including
        // viewMode 2, returns without entering batch mode.
        int batchType;
        if (panelType == 1) {
            batchType = 0;
        } else if (panelType == 4) {
            batchType = 1;
        } else if (panelType == 3) {
            batchType = 2;
        } else {
            return;
        }
        batchMode = true;
        // The selection is reset to just the long-pressed note before the rows are rebound, so it
        // starts out as the only checked row.
        selectedItems.clear();
        selectedItems.add(item);
        notifyDataSetChanged();
        EventPoster.postPositionFlag(batchType, true);
        // batchView must be set at this point; the long-press listeners that call this method are
        // only attached when it is.
        batchView.addItem(item);
        batchView.enterMode(batchType);
    }
}
