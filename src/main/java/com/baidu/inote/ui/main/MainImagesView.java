/*
 * Renders one note row in the main list: a top marker, a multi-select check and highlight, a text
 * or placeholder brief, the first attached favorite, a reminder label, a relative modify time and
 * at most one image. setData drives everything in a fixed order. It calls bindFavorite before
 * choosing the time padding, because that choice reads the favorite and content visibility. It
 * ends with addImages, which builds the single image view through createImageItemView and
 * createImageView. Views are looked up once in init and reused on every setData call, so each call
 * must reset what the previous note left behind.
 */
package com.baidu.inote.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.editor.NoteHtmlUtil;
import com.baidu.inote.glide.ImageLoader;
import com.baidu.inote.mob.util.DateUtils2;
import com.baidu.inote.mob.util.ScreenUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.CheckTextItemInfo;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.ImageItem;
import com.baidu.inote.service.bean.ParseNoteInfo;

import java.util.ArrayList;
import java.util.List;

public class MainImagesView extends LinearLayout {

    @BindView(R.id.note4_top)
    View top;

    @BindView(R.id.note4_image_linear)
    LinearLayout imagLinear;

    @BindView(R.id.note_content_layout)
    View contentLayout;

    @BindView(R.id.note4_content)
    LimitLineCheckTextView content;

    @BindView(R.id.note_image_search)
    View imageSearch;

    @BindView(R.id.note_time)
    TextView time;

    @BindView(R.id.note4_remind)
    TextView remind;

    @BindView(R.id.root_layout)
    FrameLayout rootLayout;

    @BindView(R.id.main_item_check)
    View checkView;

    @BindView(R.id.note_favorite_layout)
    RelativeLayout favoriteLayout;

    @BindView(R.id.favorite_icon)
    ImageView favoriteIcon;

    @BindView(R.id.favorite_title)
    TextView favoriteTitle;

    @BindView(R.id.favorite_divider)
    View favoriteDivider;

    @BindView(R.id.favorite_item_group)
    LinearLayout favoriteItemGroup;

    private Context context;

    private NoteApplication app;

    /**
     * Screen width in pixels, read once in init; all image sizing in createImageItemView is
     * derived from it.
     */
    private int screenWidth;

    public MainImagesView(Context context) {
        super(context);
        init();
    }

    /**
     * Binding must follow inflation because the views it looks up exist only in the inflated
     * layout.
     */
    private void init() {
        context = getContext();
        screenWidth = ScreenUtils.getScreenWidth(context);
        app = (NoteApplication) NoteApplication.getInstance();
        LayoutInflater.from(context).inflate(R.layout.main_images_layout, this);
        ButterKnife.bind(this);
    }

    /**
     * Selection is shown as a colored foreground over the root layout; passing null removes it.
     */
    public void setHighlighted(boolean selected) {
        if (selected) {
            rootLayout.setForeground(getResources().getDrawable(R.color.note_item_fg));
        } else {
            rootLayout.setForeground(null);
        }
    }

    public void setData(ParseNoteInfo item) {
        // The image search marker is always hidden in this row.
        imageSearch.setVisibility(GONE);

        // 是多选模式选中的item设置前景色
        if (item.isBatch == true && item.isCheck == true) {
            setHighlighted(true);
            checkView.setVisibility(View.VISIBLE);
        } else {
            setHighlighted(false);
            checkView.setVisibility(View.GONE);
        }

        // The top marker shows only for a note with topState 1 that also has noteDeleteState 0.
        if (item.noteListItemInfo.topState == 1 && item.noteListItemInfo.noteDeleteState == 0) {
            top.setVisibility(VISIBLE);
        } else {
            top.setVisibility(GONE);
        }

        List<ImageItem> imgList = item.imgList;
        List<CheckTextItemInfo> checkTextItemItems = new ArrayList<>();

        // A non-empty brief shows items parsed from the full content. Otherwise, when there are no
        // images, a voice placeholder or a reminder placeholder is shown, and voice takes
        // priority. A note with images but no brief hides the content area entirely.
        boolean hasContent = !StringUtils.isEmpty(item.noteListItemInfo.contentBrief);
        if (hasContent) {
            contentLayout.setVisibility(VISIBLE);
            content.setVisibility(VISIBLE);
            checkTextItemItems = NoteHtmlUtil.getCheckTextItems(item.noteListItemInfo.content, 5);
            content.setData(item.noteListItemInfo, checkTextItemItems);
        } else if (imgList.size() == 0 && item.noteListItemInfo.originVoiceList.size() > 0) {
            contentLayout.setVisibility(VISIBLE);
            content.setVisibility(VISIBLE);
            CheckTextItemInfo checkTextItemInfo = new CheckTextItemInfo();
            checkTextItemInfo.type = 0;
            checkTextItemInfo.text = getResources().getString(R.string.note_item_voice_title);
            checkTextItemItems.add(0, checkTextItemInfo);
            content.setData(item.noteListItemInfo, checkTextItemItems);
        } else if (imgList.size() == 0 && item.noteListItemInfo.isHasRemind) {//无图片但有提醒时
            contentLayout.setVisibility(VISIBLE);
            content.setVisibility(VISIBLE);
            checkTextItemItems = new ArrayList<>();
            CheckTextItemInfo checkTextItemInfo = new CheckTextItemInfo();
            checkTextItemInfo.type = 0;
            checkTextItemInfo.text = getResources().getString(R.string.note_item_none_remind);
            checkTextItemItems.add(checkTextItemInfo);
            content.setData(item.noteListItemInfo, checkTextItemItems);

        } else {
            contentLayout.setVisibility(GONE);
            content.setVisibility(GONE);
        }

        bindFavorite(item);

        if (item.noteListItemInfo.isHasRemind) {
            remind.setVisibility(VISIBLE);
            int textColorId = R.color.note_item_remind_color;
            int iconId = R.drawable.remind_ring;
            // reminderTime is multiplied by 1000 before comparing with the current millisecond
            // time, so it is held in seconds; a time already passed switches to the expired color
            // and icon.
            if (item.noteListItemInfo.noteRemindInfo.reminderTime * 1000l < System.currentTimeMillis()) {
                textColorId = R.color.note_item_expired_remind_color;
                iconId = R.drawable.expired_remind_ring;
            }

            remind.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(iconId),
                    null, null, null);
            remind.setTextColor(getResources().getColor(textColorId));

            remind.setText(DateUtils2.formatMessageTime(item.noteListItemInfo.noteRemindInfo.reminderTime));
        } else {
            remind.setVisibility(GONE);
        }

        int timeMarginTop = getResources().getDimensionPixelOffset(R.dimen.note_item_time_margin_top);
        int timeMarginBtn = getResources().getDimensionPixelOffset(R.dimen.note_item_time_margin_btn);

        // The bottom margin is used only when the note has original images while both content and
        // favorite are hidden, so the image is the row's only body; every other case uses the top
        // margin. favoriteLayout must already be set by bindFavorite for this to read correctly.
        int margin = !(item.noteListItemInfo.originImageList.size() > 0
                && contentLayout.getVisibility() == GONE
                && favoriteLayout.getVisibility() == GONE) ? timeMarginTop : timeMarginBtn;
        time.setPadding(0, margin, 0, 0);
        remind.setPadding(0, margin, 0, 0);

        String timeStr = "";
        // Guide notes show a fixed hint instead of a time; for other notes a lastModifyTime of 0
        // falls back to the current time, formatted relatively.
        if (app.getGuideNoteLoader().isGuideItem(item.noteListItemInfo)) {
            timeStr = context.getString(R.string.guide_note_hint);
        } else {
            timeStr =
                    DateUtils2.formatRelativeTime(app, System.currentTimeMillis());
            String lastModifyTime = DateUtils2.formatRelativeTime(app,
                    item.noteListItemInfo.lastModifyTime);
            if (item.noteListItemInfo.lastModifyTime != 0) {
                timeStr = lastModifyTime;
            }
        }
        time.setText(timeStr);
        // The row is reused, so the previous note's image is removed before the new one is added.
        imagLinear.removeAllViews();
        addImages(imgList);
    }

    private ImageView createImageView(LinearLayout.LayoutParams layoutParams) {
        ImageView img = new ImageView(context);
        img.setLayoutParams(layoutParams);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        img.setBackgroundColor(context.getResources().getColor(R.color.common_image_bg));
        return img;
    }

    /**
     * Only the first image in the list is shown; an empty list hides the image container.
     */
    private void addImages(List<ImageItem> imgList) {
        if (imgList.size() > 0) {
            imagLinear.setVisibility(VISIBLE);
            ImageItem imageItem = imgList.get(0);
            ImageView img = createImageItemView(imageItem);
            imagLinear.addView(img);
        } else {
            imagLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Height starts at 0.43125 of the available width, shrinks to the image's aspect ratio when
     * the scaled height is smaller, and never goes below minHeight. The width passed to the loader
     * is the image's own width, swapped with its height for 90 or 270 rotation. Example: a screen
     * of 1080 with both padding dimensions at 40 gives a default of 1040 by 448. A 4000 by 1000
     * image then has scale 0.25 and calHeight 260, so the height becomes 260, and cropping is on
     * because 4000 exceeds 2160.
     */
    private ImageView createImageItemView(ImageItem imageItem) {
        ImageView img = null;

        boolean needCrop = false;

        int marginLeftAndRight = getResources()
                .getDimensionPixelOffset(R.dimen.note_item_image_margin);
        int oneImageWidth = screenWidth - marginLeftAndRight;
        int oneImageHeight = (int) (oneImageWidth * 0.43125);
        int minHeight = getResources().getDimensionPixelOffset(
                R.dimen.note_item_image_height_1_min);

        int leftAndRightPadding = getResources().getDimensionPixelOffset(
                R.dimen.note_item_divider_padding_1);

        int width = oneImageWidth;
        int height = oneImageHeight;
        // When the dimensions are unknown, the default size is kept and cropping is always
        // requested.
        if (imageItem.height > 0 && imageItem.width > 0) {
            float scale;
            int imageHeight;
            if (imageItem.imageRotation == 90
                    || imageItem.imageRotation == 270) {
                scale = (imageItem.width * 1.0f) / imageItem.height;
                width = imageItem.height;
                imageHeight = imageItem.width;
            } else {
                scale = (imageItem.height * 1.0f) / imageItem.width;
                width = imageItem.width;
                imageHeight = imageItem.height;
            }

            // 过长或过宽的图片需要裁剪
            boolean extremeScale = scale > 3.0f || scale < 0.3;
            // calHeight is the height the image would take across the padded screen width. When it
            // is below the default height, the row shrinks to it and cropping is needed only for
            // extreme ratios wider than twice the screen. Otherwise the default height stays, and
            // cropping needs an extreme ratio taller than the screen.
            int calHeight = (int) (scale * (screenWidth - leftAndRightPadding));
            if (calHeight > 0 && oneImageHeight > calHeight) {
                needCrop = extremeScale && width > screenWidth * 2;
                height = calHeight;
            } else {
                needCrop = extremeScale && imageHeight > screenWidth;
            }
        } else {
            needCrop = true;
        }

        // The minimum applies after every branch, including a very wide image whose scaled height
        // is tiny.
        if (height < minHeight) {
            height = minHeight;
        }

        // The view always fills the row width; only its height varies.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        img = createImageView(layoutParams);

        ImageLoader.getInstance().loadCroppedImage(getContext(), imageItem.getImagePath(),
                imageItem.imageRotation, needCrop, width, height, img);

        return img;
    }

    /**
     * A null or empty favorite list hides the whole block. With two or more favorites the divider
     * and item group appear too, but only the first favorite's title and icon are bound here, and
     * its path is shown when its title is empty.
     */
    private void bindFavorite(ParseNoteInfo item) {
        List<FavoriteInfo> favorites = item.noteListItemInfo.attachFavorite;
        if (favorites == null || favorites.size() == 0) {
            favoriteLayout.setVisibility(GONE);
        } else {
            favoriteLayout.setVisibility(VISIBLE);

            if (favorites.size() > 1) {
                favoriteDivider.setVisibility(VISIBLE);
                favoriteItemGroup.setVisibility(VISIBLE);
            } else {
                favoriteDivider.setVisibility(GONE);
                favoriteItemGroup.setVisibility(GONE);
            }

            FavoriteInfo favoriteInfo = favorites.get(0);
            if (!StringUtils.isEmpty(favoriteInfo.title)) {
                favoriteTitle.setText(favoriteInfo.title);
            } else {
                favoriteTitle.setText(favoriteInfo.path);
            }

            favoriteIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader.getInstance().loadFavoriteImage(context, favoriteInfo.imageUrl, favoriteIcon);
        }
    }

}
