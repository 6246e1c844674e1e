/*
 * Connects SearchHistoryFragment's annotated fields and click handler to the inflated layout. The
 * constructor assigns six view fields and attaches debounced listeners to seven ids, all routed to
 * target.onClick. It also reads two dimension resources into pixel fields. unbind nulls the fields
 * and removes the listeners, and a second call throws.
 */
package com.baidu.inote.ui.search;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.CrossView;

public class SearchHistoryFragment_ViewBinding implements Unbinder {

    /**
     * Non-null while bound; unbind sets it to null and uses that to refuse a repeated call.
     */
    private SearchHistoryFragment target;

    /**
     * Click views are kept here only so unbind can remove their listeners.
     */
    private View noteTypeVoiceView;
    private View noteTypeImageView;
    private View noteTagMoreView;
    private View noteTypeChecklistView;
    private View noteTypeRemindView;
    private View noteTypeLinkView;
    private View clearSearchHistoryView;

    public SearchHistoryFragment_ViewBinding(final SearchHistoryFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // text names the field in that message.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
        target.searchHistoryView = Utils.findRequiredViewAsType(source, R.id.search_history, "field 'searchHistoryView'", CrossView.class);
        target.searchHistoryLayout = Utils.findRequiredViewAsType(source, R.id.search_history_layout, "field 'searchHistoryLayout'", RelativeLayout.class);
        target.tagLayout = Utils.findRequiredViewAsType(source, R.id.note_tag_layout, "field 'tagLayout'", LinearLayout.class);
        target.searchTags = Utils.findRequiredViewAsType(source, R.id.note_tag_cross, "field 'searchTags'", CrossView.class);
        // note_tag_more_text is both a field and a click target, so it is looked up once and then
        // cast for the field.
        view = Utils.findRequiredView(source, R.id.note_tag_more_text, "field 'tagMoreView' and method 'onClick'");
        target.tagMoreView = Utils.castView(view, R.id.note_tag_more_text, "field 'tagMoreView'", TextView.class);
        noteTagMoreView = view;
        // All seven listeners call the same onClick, which tells the buttons apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.note_type_remind, "method 'onClick'");
        noteTypeRemindView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.note_type_image, "method 'onClick'");
        noteTypeImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.note_type_link, "method 'onClick'");
        noteTypeLinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.note_type_checklist, "method 'onClick'");
        noteTypeChecklistView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.note_type_voice, "method 'onClick'");
        noteTypeVoiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.clear_search_history, "method 'onClick'");
        clearSearchHistoryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // getDimensionPixelSize rounds to whole pixels and turns any non-zero size into at least
        // one pixel.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.horizontalSspace = res.getDimensionPixelSize(R.dimen.current_tag_horizontal_space);
        target.verticalSpace = res.getDimensionPixelSize(R.dimen.current_tag_space);
    }

    @Override
    public void unbind() {
        // A local copy lets this.target be cleared first while the fragment's fields are still
        // reachable.
        SearchHistoryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scrollView = null;
        target.searchHistoryView = null;
        target.searchHistoryLayout = null;
        target.tagLayout = null;
        target.searchTags = null;
        target.tagMoreView = null;


        // Listeners are removed before the views are dropped, so the views stop calling into the
        // fragment.
        noteTagMoreView.setOnClickListener(null);
        noteTagMoreView = null;
        noteTypeRemindView.setOnClickListener(null);
        noteTypeRemindView = null;
        noteTypeImageView.setOnClickListener(null);
        noteTypeImageView = null;
        noteTypeLinkView.setOnClickListener(null);
        noteTypeLinkView = null;
        noteTypeChecklistView.setOnClickListener(null);
        noteTypeChecklistView = null;
        noteTypeVoiceView.setOnClickListener(null);
        noteTypeVoiceView = null;
        clearSearchHistoryView.setOnClickListener(null);
        clearSearchHistoryView = null;
    }
}
