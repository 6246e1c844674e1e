/*
 * Shows a full-width dialog anchored to the bottom of the screen with a grid of share targets, and
 * passes the chosen target to ShareHelper. The inner adapter rebuilds its rows from shareTypeList
 * each time it is created or notified. It first syncs each target's enabled flag with whether QQ
 * or WeChat is installed, then keeps only the enabled targets and sets the column count. Before
 * any click, callers supply either text plus a bitmap (mode 1) or title, content, url, site,
 * prefix and image (mode 0, the default). A click shows a progress dialog and dispatches on mode,
 * and losing window focus after that cancels both dialogs.
 */
package com.baidu.inote.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.inote.R;
import com.baidu.inote.mob.analytics.AnalyticsManager;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.share.ShareHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private ShareHelper shareManager;
    private Context context;
    private GridView gridView;
    private ShareAdapter adapter;
    private ProgressDialog progressDialog;

    private String shareText;
    private Bitmap shareBitmap;

    private Bitmap image;
    private String title;
    private String content;
    private String url;
    private String site;
    private String prefix;

    /**
     * Default targets in grid order; setShareTypes replaces both this array and the list view over
     * it.
     */
    private ShareHelper.ShareTarget[] shareTypes = new ShareHelper.ShareTarget[] {
            ShareHelper.ShareTarget.WEIXIN,
            ShareHelper.ShareTarget.WEIXIN_FRIEND,
            ShareHelper.ShareTarget.QQ, ShareHelper.ShareTarget.SINA };

    /**
     * Arrays.asList gives a fixed-size list backed by the array. The adapter, show() and
     * updateInstallStatus all read this list, not the array.
     */
    private List<ShareHelper.ShareTarget> shareTypeList = Arrays.asList(shareTypes);

    /**
     * Read in the adapter's onClick: 1 routes to shareDirect, 0 to shareWithDetails.
     */
    private int mode;

    public ShareDialog(Context context) {
        super(context, R.style.ShareTheme);
        this.context = context;
        mode = 0;
        // initView builds the adapter here, so the grid starts from the default target list. A
        // list set later appears only after the next adapter refresh.
        initView(context);
    }

    public void setMode(int newMode) {
        mode = newMode;
    }

    /**
     * Only read by shareDirect, so it matters only in mode 1.
     */
    public void setShareContent(String text, Bitmap bitmap) {
        shareText = text;
        shareBitmap = bitmap;
    }

    /**
     * Only read by shareWithDetails (mode 0). For Sina, prefix is joined in front of content.
     */
    public void setShareDetails(String title, String content, String url, String site, String prefix,
                                Bitmap image) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.site = site;
        this.prefix = prefix;
        this.image = image;
    }

    /**
     * Does not refresh the grid. show() sees the new list at once, but the rows change only on the
     * next notifyDataSetChanged, for example when the window regains focus.
     */
    public void setShareTypes(ShareHelper.ShareTarget[] shareTypes) {
        this.shareTypes = shareTypes;
        shareTypeList = Arrays.asList(shareTypes);
    }

    private void initView(Context context) {
        shareManager = ShareHelper.getInstance(context);

        View contentView = LayoutInflater.from(this.context).inflate(R.layout.share_main_view, null);

        gridView = (GridView) contentView.findViewById(R.id.share_gridview);
        adapter = new ShareAdapter();
        gridView.setAdapter(adapter);

        // The window attributes are changed before setContentView, so the dialog opens against the
        // bottom edge.
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        setCanceledOnTouchOutside(true);

        // The content width is set to the display's pixel width so the sheet spans the screen; the
        // height wraps the grid.
        WindowManager windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;

        setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Caps the grid at five columns. For example, 7 targets give 5 columns and two rows, while 3
     * targets give 3 columns in one row.
     */
    private void updateColumns(List<ShareHelper.ShareTarget> shareTypeList) {
        int count = shareTypeList.size();
        if (count > 5) {
            gridView.setNumColumns(5);
        } else {
            gridView.setNumColumns(count);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus rebuilds the rows, so an app installed or removed while away is
        // reflected. Losing focus once a progress dialog exists cancels it and this dialog.
        if (hasFocus && adapter != null) {
            adapter.notifyDataSetChanged();
        } else if (progressDialog != null) {
            progressDialog.cancel();
            cancel();
        }
    }

    @Override
    public void show() {
        // Opens only if QQ or WeChat is installed or Sina is in the list; Sina needs no install
        // check here. Otherwise it shows a toast instead.
        if (shareManager.isQQInstalled() || shareManager.isWeChatInstalled() || containsSina()) {
            super.show();
        } else {
            Toast.makeText(getContext(), R.string.share_no_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Linear scan of the current target list; it returns false for an empty list.
     */
    private boolean containsSina() {
        for (ShareHelper.ShareTarget shareTarget : shareTypeList) {
            if (shareTarget == ShareHelper.ShareTarget.SINA) {
                return true;
            }
        }

        return false;
    }

    /**
     * Caches a row's views; the holder is stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    private static final class ViewHolder {
        private ViewGroup itemLayout;
        private ImageView icon;
        private TextView text;
    }

    @Override
    public void onClick(View v) {
        // Any click routed to the dialog itself simply dismisses it through cancel.
        cancel();
    }

    private class ShareAdapter extends BaseAdapter implements View.OnClickListener {
        private List<ShareHelper.ShareTarget> items;

        /**
         * Install status is refreshed before reloadItems, so the first filter uses current enabled
         * flags.
         */
        public ShareAdapter() {
            items = new ArrayList<>();
            updateInstallStatus();
            reloadItems();
            updateColumns(items);
        }

        @Override
        public void notifyDataSetChanged() {
            // Every notify repeats the full refresh: install check, filter, then column count.
            updateInstallStatus();
            reloadItems();
            updateColumns(items);
            super.notifyDataSetChanged();
        }

        /**
         * Keeps the order of shareTypeList and drops disabled targets; an empty list yields no
         * rows.
         */
        private void reloadItems() {
            items.clear();
            for (ShareHelper.ShareTarget target : shareTypeList) {
                if (target.isEnabled()) {
                    items.add(target);
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ShareHelper.ShareTarget getShareType(int index) {
            return items.get(index);
        }

        @Override
        public Object getItem(int index) {
            return getShareType(index);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * Reuses convertView when given. Otherwise it inflates share_item and stores a new holder
         * on it.
         */
        public View getView(int index, View convertView, ViewGroup arg2) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.share_item, arg2, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.itemLayout = (ViewGroup) convertView.findViewById(R.id.item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShareHelper.ShareTarget target = getShareType(index);
            holder.icon.setImageResource(target.getIconRes());
            holder.text.setText(target.getLabelRes());

            int imageSize;
            // A lone target gets the big icon size. With two or more, every row uses
            // share_image_size.
            if (getCount() == 1) {
                imageSize = context.getResources().getDimensionPixelOffset(
                        R.dimen.share_image_size_big);
            } else {
                imageSize = context.getResources()
                        .getDimensionPixelOffset(R.dimen.share_image_size);
            }

            holder.icon.getLayoutParams().width = imageSize;
            holder.icon.getLayoutParams().height = imageSize;

            // The target is re-tagged on every bind, so a recycled row always carries the target
            // it currently shows.
            holder.itemLayout.setOnClickListener(this);
            holder.icon.setTag(target);
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // The holder is read from the clicked view's tag, and that tag is set on the row view.
            // This needs item_layout to be the row view itself.
            ViewHolder holder = (ViewHolder) view.getTag();
            ShareHelper.ShareTarget shareTarget = (ShareHelper.ShareTarget) holder.icon.getTag();

            progressDialog = ProgressDialog.show(getContext(), null,
                    context.getResources().getString(R.string.share_loading), true, false);

            // A mode other than 0 or 1 shows the progress dialog but shares nothing.
            if (mode == 1) {
                shareDirect(shareTarget);
            } else if (mode == 0) {
                shareWithDetails(shareTarget);
            }
        }
    }

    /**
     * Each case fires the same event id to both analytics managers. The QQ case casts context, so
     * the dialog must be built with an Activity for QQ sharing.
     */
    private void shareDirect(ShareHelper.ShareTarget target) {
        switch (target) {
            case WEIXIN:
                shareManager.shareWeChatImage(shareText, shareBitmap);
                StatApiManager.sendEvent(context, 170001);
                AnalyticsManager.onEventId(context, 170001);
                break;
            case WEIXIN_FRIEND:
                shareManager.shareWeChatLocalImage(shareText);
                StatApiManager.sendEvent(context, 170002);
                AnalyticsManager.onEventId(context, 170002);
                break;
            case QQ:
                shareManager.shareToQQLocalImage((Activity) context, shareText);
                StatApiManager.sendEvent(context, 170003);
                AnalyticsManager.onEventId(context, 170003);
                break;
            case SINA:
                shareManager.shareToSina(context.getString(R.string.share_sina_default_title),
                        shareText);
                StatApiManager.sendEvent(context, 170004);
                AnalyticsManager.onEventId(context, 170004);
                break;
            default:
                break;
        }
    }

    /**
     * Shares the fields stored by setShareDetails. QQ also casts context to Activity.
     */
    private void shareWithDetails(ShareHelper.ShareTarget target) {
        switch (target) {
            case WEIXIN:
                shareManager.shareWeChatSession(title, url, image, content);
                break;
            case WEIXIN_FRIEND:
                shareManager.shareWeChatMoments(title, url, image, content);
                break;
            case QQ:
                shareManager.shareToQQ((Activity) context, title, site, image, content);
                break;
            case SINA:
                // If prefix was never set, Java string concatenation puts the text "null" before
                // content.
                shareManager.shareToSinaWithBitmap(prefix + content, image);
                break;
            default:
                break;
        }
    }

    /**
     * ShareTarget constants are enum singletons, so these flags are shared by every list that
     * holds them. indexOf returns -1 for a target not in the list, and that target is skipped.
     */
    private void updateInstallStatus() {
        int iQQ = shareTypeList.indexOf(ShareHelper.ShareTarget.QQ);
        if (shareManager.isQQInstalled()) {
            if (iQQ >= 0) {
                shareTypeList.get(iQQ).setEnabled(true);
            }
        } else {
            if (iQQ >= 0) {
                shareTypeList.get(iQQ).setEnabled(false);
            }
        }

        int iWeChat = shareTypeList.indexOf(ShareHelper.ShareTarget.WEIXIN);
        int iWeChatFriend = shareTypeList.indexOf(ShareHelper.ShareTarget.WEIXIN_FRIEND);
        if (shareManager.isWeChatInstalled()) {
            if (iWeChat >= 0) {
                shareTypeList.get(iWeChat).setEnabled(true);
            }
            if (iWeChatFriend >= 0) {
                shareTypeList.get(iWeChatFriend).setEnabled(true);
            }
        } else {
            if (iWeChat >= 0) {
                shareTypeList.get(iWeChat).setEnabled(false);
            }
            if (iWeChatFriend >= 0) {
                shareTypeList.get(iWeChatFriend).setEnabled(false);
            }
        }
    }
}
