/*
 * Directory drawer for the gallery. It lists the presenter's live dirs list below a spacer header
 * and marks the current directory. It takes the presenter from its hosting GalleryActivity, which
 * must already have created it, and registers as a data listener so presenter changes refresh the
 * adapter. Tapping a row switches the presenter to that directory and logs an analytics event. An
 * optional styled maximum caps the view's height.
 */
package com.baidu.inote.ui.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.inote.AppStyleables;
import com.baidu.inote.R;
import com.baidu.inote.glide.ImageLoader;
import com.baidu.inote.mob.analytics.StatApiManager;

public class GalleryDirListView extends FrameLayout implements GalleryManager.OnDataChangedListener {
    @BindView(R.id.list)
    ListView list;
    private GalleryManager presenter;
    private DirAdapter adapter;
    private int maxHeight;

    public GalleryDirListView(Context context) {
        this(context, null);
    }

    public GalleryDirListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryDirListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only attribute index 0 of the styleable is read. A default of 0 means no height cap.
        TypedArray arr = context.obtainStyledAttributes(attrs, AppStyleables.CircleBorderStyleable.MaxHeightViewGroup);
        maxHeight = arr.getDimensionPixelOffset(0, 0);
        arr.recycle();

        inflate(context, R.layout.gallery_dir_list, this);
        ButterKnife.bind(this, this);

        // The context must be a GalleryActivity whose presenter is already set, or this line
        // throws.
        presenter = ((GalleryActivity)context).presenter;
        presenter.addDataListener(this);

        // A non-selectable spacer row gives top padding inside the scrolling list. Because it is a
        // header, list positions are shifted by one relative to the dirs list.
        View view = new View(getContext());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.gallery_dir_list_padding));
        view.setLayoutParams(lp);
        list.addHeaderView(view, null, false);

        adapter = new DirAdapter();
        list.setAdapter(adapter);
        list.setDivider(null);
        list.setSelector(R.drawable.common_selector);
        list.setVerticalScrollBarEnabled(false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int type = parent.getAdapter().getItemViewType(position);

                // -2 is the view type of header and footer rows
                if (type != -2) {
                    // parent.getAdapter() is the list's header-wrapping adapter, so getItem
                    // subtracts the header: position 1 maps to dirs.get(0).
                    GalleryManager.ImageDir dir =
                            (GalleryManager.ImageDir)parent.getAdapter().getItem(position);
                    presenter.switchDir(dir);
                    StatApiManager.sendEvent(getContext(), 130004);
                }
            }
        });
    }

    // Caps the height at the styled maximum, when one is set.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cap also turns an EXACTLY spec into AT_MOST. For example, with maxHeight 600 px, a
        // spec of 1000 becomes AT_MOST 600, while a spec of 400 is left unchanged.
        if (maxHeight != 0 && MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDataChanged() throws Exception {
        // The adapter keeps no copy, so notifying is enough for it to re-read presenter.dirs.
        adapter.notifyDataSetChanged();
    }

    protected class DirAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return presenter.dirs.size();
        }

        @Override
        public Object getItem(int position) {
            return presenter.dirs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its DirViewHolder tag from createView, which bindView relies
            // on.
            convertView = convertView != null ? convertView : createView(parent);
            GalleryManager.ImageDir item = (GalleryManager.ImageDir)getItem(position);

            if (item != null) {
                bindView(convertView, item);
            }

            return convertView;
        }

        private View createView(ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.gallery_dir_list_item, parent, false);

            DirViewHolder holder = new DirViewHolder(view);
            view.setTag(holder);

            return view;
        }

        private void bindView(View convertView, GalleryManager.ImageDir item) {
            DirViewHolder holder = (DirViewHolder)convertView.getTag();

            // A directory with a null imgDir is labelled as the all-images entry.
            if (item.imgDir != null) {
                holder.nameView.setText(item.imgDir.getName());
            } else {
                holder.nameView.setText(R.string.gallery_dir_all);
            }

            // For example, a directory with 12 images fills gallery_dir_contains_img_count with
            // 12.
            holder.contentView.setText(getContext().getString(R.string.gallery_dir_contains_img_count, item.imgCount));

            // EMPTY is compared by identity; that sentinel gets the placeholder drawable instead
            // of a loaded cover image.
            if (item.imgItem == GalleryManager.GalleryImage.EMPTY) {
                holder.imageView.setImageResource(R.drawable.default_little);
            } else {
                ImageLoader.getInstance().loadCameraImage(getContext(), item.imgItem, holder.imageView);
            }

            // The check mark uses INVISIBLE rather than GONE, so rows keep the same layout whether
            // or not they are checked.
            holder.checkedView.setVisibility(presenter.isCurrentDir(item) ? VISIBLE : INVISIBLE);
        }
    }

    protected static class DirViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView contentView;
        public View checkedView;

        /**
         * The child views are looked up once per inflated row and then reused on every bind.
         */
        public DirViewHolder(View root) {
            imageView = (ImageView)root.findViewById(R.id.img);
            nameView = (TextView)root.findViewById(R.id.name);
            contentView = (TextView)root.findViewById(R.id.content);
            checkedView = root.findViewById(R.id.dir_checked);
        }
    }
}
