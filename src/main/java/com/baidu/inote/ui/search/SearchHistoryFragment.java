/*
 * Builds the search landing page: recent search keywords, tags that have notes, and note-type
 * shortcuts. initViews gives each of two CrossView widgets its own adapter. The history adapter
 * reads the application's search history live on every call. The tag adapter holds a list loaded
 * asynchronously from the tag repository. Taps become EventPoster events plus StatApiManager
 * analytics; the fragment runs no search itself. After the history changes, refreshHistory must be
 * called so the section's visibility and items are rebuilt.
 */
package com.baidu.inote.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.fragment.BaseFragment;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.service.bean.TagInfo;
import com.baidu.inote.service.bean.TagNoteCountInfo;
import com.baidu.inote.ui.widget.CrossView;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryFragment extends BaseFragment<NoteApplication> implements View.OnClickListener {

    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    @BindView(R.id.search_history)
    CrossView searchHistoryView;

    @BindView(R.id.search_history_layout)
    RelativeLayout searchHistoryLayout;

    @BindView(R.id.note_tag_layout)
    LinearLayout tagLayout;

    @BindView(R.id.note_tag_cross)
    CrossView searchTags;

    @BindView(R.id.note_tag_more_text)
    TextView tagMoreView;

    /**
     * Pixel size read from the dimension resource by the generated binding; it is used as the
     * horizontal gap in both cross views.
     */
    @BindDimen(R.dimen.current_tag_horizontal_space)
    int horizontalSspace;

    @BindDimen(R.dimen.current_tag_space)
    int verticalSpace;

    /**
     * Keeps no copy of the history, so clearing the application's history is enough to empty it.
     */
    HistoryAdapter historyAdapter;

    TagAdapter tagAdapter;

    /**
     * Kept only until the first tag fill reports back, when the callback clears the field itself.
     */
    CrossView.OnFillDataListener fillListener;

    @Override
    protected int getLayoutId() {
        return R.layout.search_history_view;
    }

    @Override
    protected void initViews(View view, ViewGroup container, Bundle savedInstanceState) {
        historyAdapter = new HistoryAdapter();
        searchHistoryView.setHorizontalSpace(horizontalSspace);
        searchHistoryView.setVerticalSpace(verticalSpace);
        // Both views start limited to two lines; the tag "more" toggle switches searchTags between
        // 2 and 0.
        searchHistoryView.setLimitLine(2);
        searchHistoryView.setCrossViewAdapter(historyAdapter);
        // Visibility is decided from the history size before anything is drawn, so an empty
        // history never shows its section.
        updateHistoryVisibility();

        tagAdapter = new TagAdapter();
        searchTags.setHorizontalSpace(horizontalSspace);
        searchTags.setVerticalSpace(verticalSpace);
        searchTags.setCrossViewAdapter(tagAdapter);
        searchTags.setLimitLine(2);
        application.getTagRepository().countNotesPerTag(new ResultCallback<List<TagNoteCountInfo>>() {
            @Override
            public void onSuccess(List<TagNoteCountInfo> tagNoteCountInfos) {
                List<TagInfo> filterInfos = new ArrayList<>();
                for (TagNoteCountInfo info : tagNoteCountInfos) {
                    // Tags with no notes are dropped. For example, counts 3, 0 and 1 leave two
                    // tags to show.
                    if (info.noteCount != 0) {
                        filterInfos.add(info);
                    }
                }

                // With no remaining tags the whole tag section is hidden and the adapter stays
                // empty.
                if (filterInfos.size() == 0) {
                    tagLayout.setVisibility(View.GONE);
                } else {
                    tagAdapter.setTags(filterInfos);

                    fillListener = new CrossView.OnFillDataListener() {
                        @Override
                        public void onFillFinished(int i, boolean hasNext) {
                            // The "more" link is shown only when the fill reports items left
                            // beyond the drawn lines; nothing here hides it again.
                            if (hasNext) {
                                tagMoreView.setVisibility(View.VISIBLE);
                            }
                            fillListener = null;
                        }
                    };

                    searchTags.setFillDataListener(fillListener);

                    // reset redraws from the adapter; this is needed because the tags were set
                    // after setCrossViewAdapter.
                    searchTags.reset();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @OnClick({R.id.note_type_remind, R.id.note_type_image, R.id.note_type_link,
            R.id.note_type_checklist, R.id.note_type_voice, R.id.note_tag_more_text, R.id.clear_search_history})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_search_history:
                // Clears both the in-memory history and the stored preference. refreshHistory then
                // hides the empty section and redraws it.
                application.getSearchHistory().clear();
                application.getAppPreferences().setSearchHistory(null);
                refreshHistory();
                StatApiManager.sendEvent(getContext(), 100102);
                break;
            case R.id.note_type_remind:
                StatApiManager.sendEvent(application, 100103);
                // Each type button posts a code with its label. Codes 6, 3, 5, 4 and 2 match the
                // searchSubId cases that SearchResultFragment's local search turns into content
                // filters.
                EventPoster.postIntString(6, getString(R.string.search_note_type_remind));
                break;
            case R.id.note_type_image:
                StatApiManager.sendEvent(application, 100103);
                EventPoster.postIntString(3, getString(R.string.search_note_type_image));
                break;
            case R.id.note_type_link:
                StatApiManager.sendEvent(application, 100103);
                EventPoster.postIntString(5, getString(R.string.search_note_type_link));
                break;
            case R.id.note_type_checklist:
                StatApiManager.sendEvent(application, 100103);
                EventPoster.postIntString(4, getString(R.string.search_note_type_checklist));
                break;
            case R.id.note_type_voice:
                StatApiManager.sendEvent(application, 100103);
                EventPoster.postIntString(2, getString(R.string.search_note_type_voice));
                break;
            case R.id.note_tag_more_text:
                // A limit of 0 is the expanded state, so tapping collapses back to two lines.
                // Otherwise it lifts the limit, and the label text follows the state.
                if (searchTags.getLimitLine() == 0) {
                    searchTags.setLimitLine(2);
                    tagMoreView.setText(R.string.search_note_tag_open);
                } else {
                    searchTags.setLimitLine(0);
                    tagMoreView.setText(R.string.search_note_tag_closs);
                }
                // Redraws the tags under the new line limit; without it the toggle only changes
                // the label.
                searchTags.reset();
                break;
        }
    }

    private void updateHistoryVisibility() {
        if (application.getSearchHistory().getHistory().size() != 0) {
            showHistoryLayout();
        } else {
            hideHistoryLayout();
        }
    }

    public void refreshHistory() {
        updateHistoryVisibility();
        searchHistoryView.reset();
    }

    public void showHistoryLayout() {
        // Visibility is written only when it differs from the wanted state.
        if (searchHistoryLayout.getVisibility() == View.GONE) {
            searchHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideHistoryLayout() {
        if (searchHistoryLayout.getVisibility() == View.VISIBLE) {
            searchHistoryLayout.setVisibility(View.GONE);
        }
    }

    private View createItemView() {
        // Inflated with no parent, so the item's root layout parameters from XML are not applied
        // here.
        return LayoutInflater.from(activity).inflate(R.layout.search_history_item_view, null);
    }

    private class HistoryAdapter extends CrossView.CrossViewAdapter {

        @Override
        public int getCount() {
            // Reads the live history size, so after a clear the count is 0 on the next reset.
            return application.getSearchHistory().getHistory().size();
        }

        @Override
        public View createView() {
            return createItemView();
        }

        @Override
        public View bindView(View convertView, int position) {
            TextView textView = (TextView) convertView.findViewById(R.id.search_history_text);
            // The history entry is cast to CharSequence; an element of another type would throw
            // ClassCastException here.
            textView.setText((CharSequence) application.getSearchHistory().getHistory().get(position));

            // The listener is replaced on every bind, and it reads the keyword back from the
            // view's own text. A reused view therefore posts the keyword it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatApiManager.sendEvent(application, 100101);

                    TextView tv = (TextView) v.findViewById(R.id.search_history_text);
                    String keyword = tv.getText().toString();
                    EventPoster.postTextWrapper(keyword);
                }
            });
            return convertView;
        }
    }

    private class TagAdapter extends CrossView.CrossViewAdapter {

        /**
         * Starts empty, so getCount is 0 until onSuccess supplies the filtered tags.
         */
        public List<TagInfo> tags = new ArrayList<>();

        public TagAdapter() {
        }

        public void setTags(List<TagInfo> tags) {
            this.tags = tags;
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public View createView() {
            return createItemView();
        }

        @Override
        public View bindView(View convertView, int position) {
            // Captured as final, so the click posts the id and name of the tag bound at this
            // position.
            final TagInfo tagInfo = tags.get(position);
            TextView textView = (TextView) convertView.findViewById(R.id.search_history_text);
            textView.setText(tagInfo.tagName);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatApiManager.sendEvent(application, 100104);
                    EventPoster.postLongString(tagInfo.tagId, tagInfo.tagName);
                }
            });
            return convertView;
        }
    }
}
