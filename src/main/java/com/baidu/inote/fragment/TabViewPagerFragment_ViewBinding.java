/*
 * Fills and clears the three view fields of TabViewPagerFragment for ButterKnife. The constructor
 * finds root_layout, tab_layout and view_pager in the given view and casts each one, and unbind
 * sets them to null.
 */
package com.baidu.inote.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class TabViewPagerFragment_ViewBinding implements Unbinder {
  private TabViewPagerFragment target;

  public TabViewPagerFragment_ViewBinding(TabViewPagerFragment target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks that id or holds a view of another type, so every
    // subclass layout must contain all three.
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", LinearLayout.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    TabViewPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLayout = null;
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
