/*
 * ListView adapter base holding a list of items plus the PageInfo they came with; setItems
 * replaces the contents, lets the subclass react, then refreshes the list.
 */
package com.baidu.inote.ui.base;

import android.widget.BaseAdapter;

import com.baidu.inote.mob.bean.PageInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class PageInfoListAdapter<T> extends BaseAdapter {

    private List<T> items;

    private PageInfo pageInfo;

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 设置数据源
     */
    public void setItems(List<T> items, PageInfo pageInfo) {
        this.pageInfo = pageInfo;
        // Created lazily, so getCount returns 0 until the first setItems; the list passed in must
        // not be null, or addAll throws.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        onItemsChanged(this.items);
        notifyDataSetChanged();
    }

    protected void onItemsChanged(List<T> items) {
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

}
