/*
 * Lets the user choose tags for the note given by the note_id intent extra. onCreate loads all
 * tags and, inside that callback, the note's tags, and only then builds the list: a TagAddHeadView
 * header above one checkable row per tag. Tapping a row flips its check mark, updates selectedTags
 * and headView, and writes a NoteTagInfo change through the tag repository; a TagInfoHolder event
 * selects its tag the same way and puts it at the top. allTags and selectedTags are shared by the
 * adapter, the header and the event handlers.
 */
package com.baidu.inote.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.inote.R;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.model.NoteTagChangedEvent;
import com.baidu.inote.model.TagInfoHolder;
import com.baidu.inote.service.bean.NoteTagInfo;
import com.baidu.inote.service.bean.TagInfo;
import com.baidu.inote.ui.base.ToolbarActivity;
import com.baidu.inote.ui.widget.recyclerview.HeaderFooterAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagAddActivity extends ToolbarActivity {

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    /**
     * Tag rows only; wrappedAdapter adds the header around it.
     */
    TagAddActivity.TagAddAdapter tagAddAdapter;
    /**
     * The adapter set on the RecyclerView; notifyDataSetChanged goes to it so the header and rows
     * rebind together.
     */
    HeaderFooterAdapter wrappedAdapter;
    /**
     * -1 when the intent has no note_id extra.
     */
    long noteId;
    /**
     * Every tag, with tags from TagInfoHolder events inserted at index 0; null until the first
     * load succeeds.
     */
    List<TagInfo> allTags;
    /**
     * Tags on the note, the same list instance handed to headView.setTags; null until the second
     * load succeeds.
     */
    List<TagInfo> selectedTags;

    TagAddHeadView headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_add_layout);
        ButterKnife.bind(this);
        EventPoster.register(this);

        noteId = getIntent().getLongExtra("note_id", -1L);
        headView = new TagAddHeadView(this);
        headView.setNoteId(noteId);
        // The note's tags are fetched only after all tags arrive, so allTags is set before the
        // adapter reads it; both error callbacks are empty, so a failed load leaves the list
        // without an adapter.
        app.getTagRepository()
                .loadAllTags(new ResultCallback<List<TagInfo>>() {
                    @Override
                    public void onSuccess(List<TagInfo> data) {
                        allTags = data;
                        app.getTagRepository()
                                .loadTagsForNote(noteId, new ResultCallback<List<TagInfo>>() {
                                    @Override
                                    public void onSuccess(List<TagInfo> data) {
                                        selectedTags = data;
                                        headView.setTags(selectedTags);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(TagAddActivity.this);
                                        recyclerView.setLayoutManager(layoutManager);

                                        tagAddAdapter = new TagAddActivity.TagAddAdapter();
                                        wrappedAdapter = new TagScrollAdapter(layoutManager, tagAddAdapter);
                                        wrappedAdapter.addHeaderView(headView);
                                        recyclerView.setAdapter(wrappedAdapter);
                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventPoster.unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit hides the keyboard and starts uploadTagList, so tag changes made here are synced.
        NoteUtil.hideKeyboard(this);
        app.getTagInitializer().uploadTagList();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTagAddEvent(TagInfoHolder tagEvent) {
        TagInfo tag = tagEvent.tag;
        selectedTags.add(tag);
        NoteTagInfo ntTemp = new NoteTagInfo();
        ntTemp.noteId = noteId;
        ntTemp.tagId = tag.tagId;
        // status keeps NoteTagInfo's default here, whereas a row click sets it to 0 or -1.
        ntTemp.isModified = true;
        // With a null callback, postEmptyB below is posted without waiting for the write.
        app.getTagRepository().updateNoteTag(ntTemp, null);
        EventPoster.postEmptyB();
        // Index 0 makes it the first row under the header.
        allTags.add(0,tag);
        wrappedAdapter.notifyDataSetChanged();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTagAddActivityRefreshEvent(NoteTagChangedEvent event) {
        // Only rebinds the rows; neither list is reloaded.
        wrappedAdapter.notifyDataSetChanged();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkBox;
        public View itemLayout;
        public TextView tagNameView;

        public TagViewHolder(View itemView) {
            super(itemView);
            checkBox = (ImageView) itemView.findViewById(R.id.check_box);
            itemLayout = itemView.findViewById(R.id.item_layout);
            tagNameView = (TextView) itemView.findViewById(R.id.tag_name);
        }
    }

    private class TagAddAdapter extends RecyclerView.Adapter<TagViewHolder> {
        @Override
        public void onBindViewHolder(TagViewHolder viewHolder, int position) {
            bindTagItem(viewHolder, position);
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTagItemView(parent, viewType);
        }

        public TagViewHolder createTagItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(TagAddActivity.this).inflate(R.layout.tag_add_item
                            , parent, false);
            return new TagViewHolder(itemView);
        }

        public void bindTagItem(final TagViewHolder holder, int position) {
            // contains and remove match by TagInfo.equals, since allTags and selectedTags come
            // from separate loads.
            final TagInfo tag = allTags.get(position);
            holder.tagNameView.setText(tag.tagName);
            if (null != selectedTags && selectedTags.contains(tag)) {
                holder.checkBox.setSelected(true);
            } else {
                holder.checkBox.setSelected(false);
            }
            // A fresh listener is set on every bind, capturing this row's tag and holder.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoteTagInfo ntTemp = new NoteTagInfo();
                    ntTemp.noteId = noteId;
                    ntTemp.tagId = tag.tagId;
                    ntTemp.isModified = true;
                    // The check mark on the view decides the direction: selected rows are removed
                    // with status -1 and stat 190002, others added with status 0 and stat 190001.
                    if (holder.checkBox.isSelected()) {
                        holder.checkBox.setSelected(false);
                        selectedTags.remove(tag);
                        ntTemp.status = -1;

                        StatApiManager.sendEvent(TagAddActivity.this, 190002);
                    } else {
                        holder.checkBox.setSelected(true);
                        selectedTags.add(tag);
                        ntTemp.status = 0;

                        StatApiManager.sendEvent(TagAddActivity.this, 190001);
                    }
                    // postEmptyB is posted only after a successful write; on error the toggled
                    // check mark and list stay as they are.
                    app.getTagRepository().updateNoteTag(ntTemp, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean listBundle) {
                            EventPoster.postEmptyB();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });

                    // Header and rows update at once, without waiting for the repository.
                    headView.setTags(selectedTags);
                    wrappedAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows while allTags is null or empty.
            return allTags != null && !allTags.isEmpty() ? allTags.size() : 0;
        }
    }


    /**
     * Each rebind of the header position, such as one caused by notifyDataSetChanged, queues
     * another headView.refreshTags call 100 ms later.
     */
    private class TagScrollAdapter extends HeaderFooterAdapter {
        public TagScrollAdapter(RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter wrappedAdapter) {
            super(layoutManager, wrappedAdapter);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            super.onBindViewHolder(viewHolder, position);
            if (isHeaderPosition(position)) {
                // Refresh the header's tags shortly after the header is bound
                headView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        headView.refreshTags();
                    }
                }, 100L);
            }
        }
    }
}
