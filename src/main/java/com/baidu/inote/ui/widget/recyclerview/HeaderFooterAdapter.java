/*
 * Wraps an inner RecyclerView.Adapter so that header views come before its items and footer views
 * after them, all in one position space. The position checks map each adapter position to a header
 * index, an inner index or a footer index. Header and footer rows get view types 1001 and 1002 and
 * a FrameLayout holder built here, and bind moves the stored view into that holder. The layout
 * manager given at construction is configured so these rows fill a whole row in grid and staggered
 * layouts.
 */
package com.baidu.inote.ui.widget.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象的头部和尾部适配器，用于支持在一般的RecyclerView.Adapter中添加头部View和尾部View
 * 本适配器会包装外部的适配器
 */
public abstract class HeaderFooterAdapter extends RecyclerView.Adapter {
    /**
     * 内部适配器对象
     */
    private RecyclerView.Adapter innerAdapter;
    /**
     * 布局的管理器
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * 当前的布局类型，主要是根据当前的布局管理器判断的
     */
    private int layoutType;

    /**
     * 头部视图
     */
    private List<View> headerViews = new ArrayList<View>();

    /**
     * 尾部视图
     */
    private List<View> footerViews = new ArrayList<View>();


    /**
     * 一个更好的网格布局的spanSizeLookup对象，使得header和footer能够占据一行的位置
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int i) {
            // The anonymous lookup delegates to getSpanSize, so a subclass that overrides
            // getSpanSize changes the grid spans too.
            return HeaderFooterAdapter.this.getSpanSize(i);
        }
    };

    /**
     * 默认的构造器
     */
    public HeaderFooterAdapter(RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter innerAdapter) {
        setLayoutManager(layoutManager);
        this.innerAdapter = innerAdapter;
    }

    /**
     * 设置布局管理器
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        configureLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * 根据布局管理器配置布局的相关配置
     *
     * @param layoutManager 布局管理器
     */
    private void configureLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // GridLayoutManager extends LinearLayoutManager, so the grid test below must come first.
        // Otherwise a grid would get layoutType 1 and no full-width header and footer spans.
        this.layoutManager = layoutManager;
        // 根据类型不同，类型不同的布局管理器有着不同的设置
        if (this.layoutManager instanceof GridLayoutManager) {
            // 网格布局
            layoutType = 2;
            ((GridLayoutManager) this.layoutManager).setSpanSizeLookup(spanSizeLookup);
        } else if (this.layoutManager instanceof LinearLayoutManager) {
            // 线性布局
            layoutType = 1;
        } else if (this.layoutManager instanceof StaggeredGridLayoutManager) {
            // 瀑布流布局
            layoutType = 3;
            ((StaggeredGridLayoutManager) this.layoutManager).setGapStrategy(2);
        } else {
            // 其它布局管理器
            layoutType = 0;
        }
    }

    /**
     * 根据当前的位置计算它的span的大小
     */
    public int getSpanSize(int position) {
        // 对于header和footer处理
        return isHeaderPosition(position) || isFooterPosition(position) ? getSpanCount() : 1;
    }

    /**
     * 针对网格布局和瀑布流布局计算它们自己的span的数量
     */
    private int getSpanCount() {
        // Returns 1 for any other layout manager. In a 3-span grid, for example, headers and
        // footers take span size 3 and inner items take 1.
        return layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() :
                layoutManager instanceof StaggeredGridLayoutManager ?
                        ((StaggeredGridLayoutManager) layoutManager).getSpanCount() : 1;
    }

    /**
     * 头部位置判定
     */
    protected boolean isHeaderPosition(int position) {
        // Positions run headers first, then inner items, then footers. With 2 headers, an inner
        // getItemCount() of 5 and 1 footer: 0 and 1 are headers, 2 to 6 map to inner 0 to 4, and 7 is footer
        // 0.
        return position < headerViews.size();
    }

    /**
     * 尾部位置判定
     */
    protected boolean isFooterPosition(int position) {
        // The inner count is read on every call, so footer positions move as the inner adapter
        // grows or shrinks.
        return position >= headerViews.size() + innerAdapter.getItemCount();
    }

    // 覆盖父类的视图类型方法，头部为1001，尾部为1002
    @Override
    public int getItemViewType(int pos) {
        // 1001 marks header rows and 1002 marks footer rows. onCreateViewHolder builds a
        // header/footer holder for either value.
        int itemViewType = 1001;
        if (isHeaderPosition(pos)) {
            itemViewType = 1001;
        } else if (isFooterPosition(pos)) {
            itemViewType = 1002;
        } else {
            // 内部适配器的视图类型
            itemViewType = innerAdapter.getItemViewType(pos - headerViews.size());
            // An inner type equal to 1001 or 1002 would get a header/footer holder instead of the
            // inner adapter's own holder, so such types are rejected.
            if (itemViewType == 1001 || itemViewType == 1002) {
                throw new IllegalArgumentException("Item type cannot equal 1001 or 1002");
            }
        }
        return itemViewType;
    }

    /**
     * 添加头部视图
     *
     * @param view 头部视图
     */
    public void addHeaderView(View view) {
        // Null and views already present are ignored. notifyItemInserted is given the new header's position.
        if (view != null && !headerViews.contains(view)) {
            headerViews.add(view);
            notifyItemInserted(headerViews.size() - 1);
        }
    }

    /**
     * 添加底部视图
     */
    public void addFooterView(View view) {
        if (view != null && !footerViews.contains(view)) {
            footerViews.add(view);
            // The new footer is last in the list. For example, with 1 header, 5 items and the
            // second footer just added, the position is 1 + 5 + 2 - 1 = 7.
            notifyItemInserted(headerViews.size() + innerAdapter.getItemCount() + footerViews.size() - 1);
        }
    }

    /**
     * 移除底部视图
     */
    public void removeFooterView(View view) {
        if (footerViews.contains(view)) {
            // The position is computed and announced while the view is still in the list, because
            // indexOf cannot find it after remove.
            notifyItemRemoved(headerViews.size() + innerAdapter.getItemCount() + footerViews.indexOf(view));
            footerViews.remove(view);
        }
    }

    // 这个方法也要劫持父类提供的方法
    @Override
    public int getItemCount() {
        // The total counts headers, inner items and footers, in the same order the position checks
        // use.
        return headerViews.size() + innerAdapter.getItemCount() + footerViews.size();
    }

    /**
     * 获取内部的数据项的总数量
     */
    public int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }

    /**
     * 重载绑定数据项的方法
     *
     * @param vh 数据项视图
     * @param i  数据项的编号
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        // 注意下面的位置问题，因为游标和总面的内部适配器不在同一个尺度上，头部和尾部的数量是不同的
        if (isHeaderPosition(i)) {
            // 头部视图的绑定处理
            View header = headerViews.get(i);
            // The cast holds because header positions report type 1001, and onCreateViewHolder
            // builds a HeaderFooterViewHolder for that type.
            bindHeaderFooterView((HeaderFooterViewHolder) vh, header);
        } else if (isFooterPosition(i)) {
            // 尾部视图的绑定处理
            View footer = footerViews.get(i - innerAdapter.getItemCount() - headerViews.size());
            // The footer index comes from subtracting inner items and headers. For example, with 2
            // headers and 5 items, position 8 maps to footer 8 - 5 - 2 = 1.
            bindHeaderFooterView((HeaderFooterViewHolder) vh, footer);
        } else {
            // 实际数据项的绑定
            innerAdapter.onBindViewHolder(vh, i - headerViews.size());
        }
    }

    /**
     * 绑定的方法
     *
     * @param vh   对应的虚拟化视图处理器
     * @param view 数据视图
     */
    private void bindHeaderFooterView(HeaderFooterViewHolder vh, View view) {
        // 瀑布流处理
        if (layoutType == 3) {
            // 注意，这里，对于瀑布流需要单独设置一下布局
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // For a staggered grid, a full-span parameter is what makes the row cover every
            // column. Grids get the same effect from spanSizeLookup instead.
            params.setFullSpan(true);
            vh.itemView.setLayoutParams(params);
        }
        // 从老的父容器中移除
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // 新的父容器处理
        vh.container.removeAllViews();
        // A View can have only one parent, and addView throws IllegalStateException for a child
        // that still has one. That is why the view is first detached from any earlier holder.
        // Clearing the container first keeps exactly one header or footer per holder.
        vh.container.addView(view);
    }

    // 注意，这个是获取视图的方法，这里是劫持方法
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // 如果是1001和1002，意即为头部和尾部的视图处理
        RecyclerView.ViewHolder holder = null;
        // Both header and footer rows start as an empty full-width FrameLayout. Their content is
        // added later, in bindHeaderFooterView.
        if (i == 1001 || i == 1002) {
            // 实例化一个容器
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new HeaderFooterViewHolder(container);
        } else {
            // 正常处理
            holder = innerAdapter.onCreateViewHolder(parent, i);
        }
        return holder;
    }

    /**
     * 头部视图实现的ViewHolder
     */
    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * 容器视图
         */
        public FrameLayout container;

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            // The cast relies on itemView being the FrameLayout that onCreateViewHolder creates
            // for types 1001 and 1002.
            this.container = (FrameLayout) itemView;
        }
    }

    /**
     * 获取内部的适配器
     */
    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }
}
