/*
 * RecyclerView adapter base holding items and the PageInfo of the latest load. setItems replaces
 * the list and addItems appends a page; both then call onItemsChanged and refresh every row.
 * notifyDataChanged can send the refresh to another adapter instead, for example one that wraps
 * this one.
 */
package com.baidu.inote.ui.base;

import android.support.v7.widget.RecyclerView;

import com.baidu.inote.mob.bean.PageInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class PageInfoRecyclerAdapter<T> extends RecyclerView.Adapter {

    protected List<T> items;

    protected PageInfo pageInfo;

    private RecyclerView.Adapter externalAdapter;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<T> items, PageInfo pageInfo) {
        this.pageInfo = pageInfo;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // Copied first so that passing getItems() itself still works; otherwise clear would also
        // empty the source before addAll reads it.
        List<T> newItems = new ArrayList<>(items);
        this.items.clear();
        this.items.addAll(newItems);
        onItemsChanged(this.items);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items, PageInfo pageInfo) {
        this.pageInfo = pageInfo;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // Appends without removing duplicates; pageInfo is overwritten with the newest page's
        // value.
        this.items.addAll(items);
        onItemsChanged(this.items);
        notifyDataSetChanged();
    }

    protected void onItemsChanged(List<T> list) {
    }

    /**
     * Returns the live list: changing it skips onItemsChanged and any refresh.
     */
    public List<T> getItems() {
        return items;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * Notifies the external adapter if one is set, otherwise this adapter.
     */
    public void notifyDataChanged() {
        if (externalAdapter != null) {
            externalAdapter.notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the adapter that {@link #notifyDataChanged()} notifies instead of this one.
     *
     * @param externalAdapter the adapter to notify
     */
    public void setExternalAdapter(RecyclerView.Adapter externalAdapter) {
        this.externalAdapter = externalAdapter;
    }
}
