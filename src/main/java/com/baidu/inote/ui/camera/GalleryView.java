/*
 * Shows the current gallery folder as a three-column thumbnail grid and turns taps into selection
 * changes. It takes its GalleryManager from the hosting GalleryActivity, so it can only be created
 * inside that activity. It registers itself as a data listener, so each reload or folder switch
 * redraws the grid. The adapter reads the manager's live image list and selection on every bind,
 * without copying them. A tap logs two analytics events and toggles the tapped image in the
 * manager, which then redraws the grid.
 */
package com.baidu.inote.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.inote.R;
import com.baidu.inote.glide.ImageLoader;
import com.baidu.inote.mob.analytics.AnalyticsManager;
import com.baidu.inote.mob.analytics.StatApiManager;

public class GalleryView extends FrameLayout implements AdapterView.OnItemClickListener, GalleryManager.OnDataChangedListener {

    private GalleryManager manager;

    private GalleryAdapter adapter;

    public GalleryView(Context context) {
        this(context, null);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Throws ClassCastException for any other context, and the activity's presenter must
        // already be set, because it is used right away.
        manager = ((GalleryActivity) context).presenter;
        manager.addDataListener(this);
        initGridView();
    }

    @Override
    public void onDataChanged() throws Exception {
        // Enough to redraw, since the adapter has no cached data and getCount reads the manager's
        // list each time.
        adapter.notifyDataSetChanged();
    }

    private void initGridView() {
        GridView gridView = new GridView(getContext());
        addView(gridView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));

        adapter = new GalleryAdapter();
        gridView.setAdapter(adapter);

        gridView.setHorizontalSpacing(getResources().getDimensionPixelOffset(R.dimen.gallery_horizontal_spacing));
        gridView.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.gallery_vertical_spacing));

        // With STRETCH_COLUMN_WIDTH, the three columns share whatever width is left after the
        // horizontal spacing.
        gridView.setNumColumns(3);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        gridView.setOnItemClickListener(this);
        gridView.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same event id is reported to both analytics services for every tap.
        StatApiManager.sendEvent(getContext(), 130003);
        AnalyticsManager.onEventId(getContext(), 130003);

        GalleryManager.GalleryImage image = (GalleryManager.GalleryImage) adapter.getItem(position);
        // The manager handles the nine-image cap and the redraw, so this view holds no selection
        // state of its own.
        manager.toggleSelection(image);
    }

    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes live from the manager's list, so that list must only change on the
            // main thread, followed by a notify.
            return manager.images.size();
        }

        @Override
        public Object getItem(int index) {
            return manager.images.get(index);
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GalleryItemHolder holder;
            if (convertView == null) {
                // Inflated with no parent, so the root layout params in the item layout are not
                // applied.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.gallery_item, null);
                holder = new GalleryItemHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.gallery_item_img);
                holder.numberView = (TextView) convertView.findViewById(R.id.gallery_item_number);
                convertView.setTag(holder);

            } else {
                holder = (GalleryItemHolder) convertView.getTag();
            }

            // Views are recycled, so the image and the badge are set on every bind, including when
            // convertView is reused.
            GalleryManager.GalleryImage image = (GalleryManager.GalleryImage) getItem(position);
            ImageLoader.getInstance().loadCameraImage(getContext(), image, holder.imageView);

            if (manager.selectedImages.contains(image)) {
                // The badge shows the selection order: the third image picked shows "3", and
                // removing the first renumbers the rest.
                int selectIndex = manager.selectedImages.indexOf(image);
                holder.numberView.setText(String.valueOf(selectIndex + 1));
                holder.numberView.setSelected(true);

            } else {
                // Clearing the text and selected state erases a badge left on a recycled view.
                holder.numberView.setText("");
                holder.numberView.setSelected(false);
            }

            return convertView;
        }
    }

    private static class GalleryItemHolder {
        ImageView imageView;
        TextView numberView;
    }
}
