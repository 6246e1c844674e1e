/*
 * Shows a note card whose content is a saved favorite. setData first sets the pinned marker and
 * the batch-selection highlight, then hides the favorite area when the note has no favorites.
 * Otherwise it fills the reminder label, the title and the icon from the first favorite.
 */
package com.baidu.inote.ui.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.inote.R;
import com.baidu.inote.glide.ImageLoader;
import com.baidu.inote.mob.util.DateUtils2;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.ParseNoteInfo;

import java.util.List;

public class MainFavoriteView extends LinearLayout {
    /**
     * Context from getContext(), kept for inflating the layout and for image loading.
     */
    private Context context;
    @BindView(R.id.note4_top)
    View top;
    @BindView(R.id.favorite_root_layout)
    FrameLayout rootLayout;
    @BindView(R.id.favorite_icon)
    ImageView favoriteIcon;
    @BindView(R.id.favorite_title)
    TextView favoriteTitle;
    @BindView(R.id.favorite_divider)
    View favoriteDivider;
    @BindView(R.id.favorite_item_group)
    LinearLayout favoriteItemGroup;
    @BindView(R.id.note_guide)
    TextView noteGuide;
    @BindView(R.id.note_remind)
    TextView noteRemind;
    @BindView(R.id.main_item_check)
    ImageView checkView;

    public MainFavoriteView(Context context) {
        super(context);
        init();
    }

    public MainFavoriteView(
            Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainFavoriteView(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The foreground overlay draws over the whole favorite area; passing null removes it.
     */
    public void setHighlighted(boolean highlighted){
        if(highlighted){
            rootLayout.setForeground(getResources().getDrawable(R.color.note_item_fg));
        }else{
            rootLayout.setForeground(null);
        }
    }
    private void init() {
        this.context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.main_favorite_layout, this);
        ButterKnife.bind(MainFavoriteView.this);
    }

    public void setData(ParseNoteInfo info) {
        // The pinned marker shows only for notes with topState 1 that are also not marked deleted
        // (noteDeleteState 0).
        if (info.noteListItemInfo.topState == 1 && info.noteListItemInfo.noteDeleteState == 0) {
            top.setVisibility(VISIBLE);
        } else {
            top.setVisibility(GONE);
        }
        // Highlight and check mark appear only when the list is in batch mode and this note is
        // selected; both branches set both views, so an earlier state is overwritten.
        if(info.isBatch && info.isCheck){
            setHighlighted(true);
            checkView.setVisibility(VISIBLE);
        }else{
            setHighlighted(false);
            checkView.setVisibility(GONE);
        }
        List<FavoriteInfo> infoList = info.noteListItemInfo.attachFavorite;
        // With no favorites the whole area is hidden, and the reminder, title and icon are left as
        // they were.
        if (infoList == null || infoList.size() == 0) {
            rootLayout.setVisibility(GONE);
            return;
        }
        rootLayout.setVisibility(VISIBLE);
        // The divider and extra item group appear only when there are at least two favorites; the
        // title and icon below always come from the first one.
        if (infoList.size() > 1) {
            favoriteDivider.setVisibility(VISIBLE);
            favoriteItemGroup.setVisibility(VISIBLE);
        } else {
            favoriteDivider.setVisibility(GONE);
            favoriteItemGroup.setVisibility(GONE);
        }

        if (info.noteListItemInfo.isHasRemind) {
            noteRemind.setVisibility(VISIBLE);
            int color = R.color.note_item_remind_color;
            int image = R.drawable.remind_ring;
            // reminderTime counts seconds while currentTimeMillis counts milliseconds; the L
            // suffix keeps the product in long arithmetic so it cannot overflow an int. A reminder
            // whose time has already passed switches to the expired color and ring.
            if(info.noteListItemInfo.noteRemindInfo.reminderTime * 1000L < System.currentTimeMillis()){
                color = R.color.note_item_expired_remind_color;
                image = R.drawable.expired_remind_ring;
            }
            Drawable mini = getResources().getDrawable(image);
            noteRemind.setCompoundDrawablesWithIntrinsicBounds(mini,null,null,null);
            noteRemind.setTextColor(getResources().getColor(color));
            noteRemind.setText(DateUtils2.formatMessageTime(info.noteListItemInfo.noteRemindInfo.reminderTime));
        } else {
            noteRemind.setVisibility(GONE);
        }

        FavoriteInfo favoriteInfo = infoList.get(0);
        // An empty title falls back to the favorite's path.
        if (!StringUtils.isEmpty(favoriteInfo.title)) {
            favoriteTitle.setText(favoriteInfo.title);
        } else {
            favoriteTitle.setText(favoriteInfo.path);
        }

        // Notes of type 1 show the guide label and a fixed default icon instead of loading the
        // favorite's image.
        if (info.noteListItemInfo.type == 1) {
            noteGuide.setVisibility(VISIBLE);
            favoriteIcon.setImageResource(R.drawable.favorite_guide_default_icon);
        } else {
            noteGuide.setVisibility(GONE);
            // Other notes load the image from imageUrl through the shared ImageLoader, scaled to
            // fit inside the icon without cropping.
            favoriteIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader.getInstance().loadFavoriteImage(context, favoriteInfo.imageUrl, favoriteIcon);
        }
    }
}
