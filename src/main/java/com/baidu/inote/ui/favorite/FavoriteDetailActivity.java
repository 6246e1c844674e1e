/*
 * Shows one favorite attached to a note inside a web view and offers a drop-down menu to add it to
 * a note or open its link. onCreate binds the views with ButterKnife, then initData reads the
 * intent extras and looks up the favorite by id in note.attachFavorite. A type-1 favorite is
 * loaded directly as HTML; any other type goes to showFavorite, which loads stored HTML or falls
 * back to treating the path as a URL. The activity finishes if the note, its favorite list or a
 * matching favorite is missing. The note, favorite and favoriteFromType fields set there are later
 * read by the click handler and the popup callbacks.
 */
package com.baidu.inote.ui.favorite;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.inote.R;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.IntentNavigator;
import com.baidu.inote.ui.PermissionRequestActivity;
import com.baidu.inote.ui.widget.uistatus.NoteWebStatusView;

/**
 * 收藏内容详情页
 */

public class FavoriteDetailActivity extends PermissionRequestActivity implements View.OnClickListener {

    @BindView(R.id.web_view)
    NoteWebStatusView webStatusView;
    @BindView(R.id.tag_icon)
    ImageView tagIcon;
    @BindView(R.id.menu_more)
    ImageView menuMore;
    @BindView(R.id.common_toolbar)
    Toolbar commonToolbar;
    /**
     * Pixel sizes filled in by the binding; showMorePopup uses them as negative drop-down offsets.
     */
    @BindDimen(R.dimen.editor_pop_top_padding)
    int popTop;
    @BindDimen(R.dimen.editor_pop_cancel_left_padding)
    int popLeft;


    /**
     * The note passed in the intent; its id is used when opening tag adding and editing.
     */
    private NoteListItemInfo note;
    /**
     * The entry of note.attachFavorite whose id matches the "favorite_id" extra; it stays null if
     * none matches.
     */
    private FavoriteInfo favorite;
    /**
     * Defaults to 2 when the extra is absent; only the value 1 makes "add to note" open the
     * editor.
     */
    private int favoriteFromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_detail_view);
        // Must run before initData, which touches commonToolbar, tagIcon, menuMore and
        // webStatusView.
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        // The toolbar's navigation icon is routed to onClick at the bottom, which finishes the
        // activity.
        commonToolbar.setNavigationOnClickListener(this);
        // When the extra is absent the id is 0, so only a favorite whose id is 0 would match.
        long favoriteId = getIntent().getLongExtra("favorite_id", 0);
        note = (NoteListItemInfo)getIntent().getSerializableExtra("note_info");
        favoriteFromType = getIntent().getIntExtra("favorite_from_type", 2);
        if (note != null && note.attachFavorite != null) {
            // Linear search that keeps the first match, so with duplicate ids the earliest entry
            // wins.
            for (FavoriteInfo fav : note.attachFavorite) {
                if (fav.id == favoriteId) {
                    favorite = fav;
                    break;
                }
            }
            if (favorite != null) {
                // 剪藏类型：隐藏标签与更多菜单，直接展示内容
                if (favorite.type == 1) {
                    tagIcon.setVisibility(View.GONE);
                    menuMore.setVisibility(View.GONE);
                    // The clip-guide asset folder is the base URL, so relative references in the
                    // stored HTML resolve against it; return skips showFavorite.
                    webStatusView.loadData("file:///android_asset/guide/favorite/baiji_guide_clip/",
                                           favorite.content, "text/html", "utf-8", "");
                    return;
                } else {
                    showFavorite(favorite);
                }
            } else {
                // No favorite with the requested id, so there is nothing to show.
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Loads non-empty stored HTML with the asset root as base; otherwise it loads favorite.path as
     * a web address.
     */
    private void showFavorite(FavoriteInfo favorite) {
        if (!StringUtils.isEmpty(favorite.content)) {
            webStatusView.loadData("file:///android_asset/", favorite.content, "text/html", "utf-8", "");
        } else {
            String url = favorite.path;
            if (url != null && !url.startsWith("http")) {
                url = "http://" + url;
            }
            webStatusView.loadUrl(url);
        }
    }

    /**
     * Reached through the binding's debounced listeners on tag_icon and menu_more.
     */
    @OnClick({R.id.menu_more, R.id.tag_icon})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tag_icon:
                StatApiManager.sendEvent(view.getContext(), 200001);
                IntentNavigator.openTagAdd(this, note.id);
                break;
            case R.id.menu_more:
                StatApiManager.sendEvent(view.getContext(), 200002);
                showMorePopup();
                break;
        }
    }

    private void showMorePopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.favorite_pop_window_layout, null);
        // The final true makes the popup focusable; together with the background drawable and
        // outside-touchable flag, a touch outside dismisses it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_window_bg));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.Animation_Pop_DropDownDown);

        final TextView addToNote = (TextView)contentView.findViewById(R.id.fav_dialog_add_note);
        TextView openURL = (TextView)contentView.findViewById(R.id.fav_dialog_open_link);
        // Anchored below menuMore and shifted left by popLeft and up by popTop pixels.
        popupWindow.showAsDropDown(menuMore, -popLeft, -popTop);
        addToNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the OnDismissListener below, so choosing this item sends event
                // 200005 as well as 200003.
                popupWindow.dismiss();
                StatApiManager.sendEvent(v.getContext(), 200003);
                // The editor opens only when favoriteFromType is 1, but the activity finishes
                // either way.
                if (favoriteFromType == 1) {
                    IntentNavigator.openEditor(FavoriteDetailActivity.this, 2, note, 0);
                }
                finish();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                StatApiManager.sendEvent(FavoriteDetailActivity.this, 200005);
            }
        });
        openURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                StatApiManager.sendEvent(FavoriteDetailActivity.this, 200004);
                IntentNavigator.openBrowser(FavoriteDetailActivity.this, favorite.path);
            }
        });
    }

    @Override
    public void onClick(View v) {
        finish();
    }

}
