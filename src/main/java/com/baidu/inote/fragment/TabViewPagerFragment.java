/*
 * Abstract base for a tab strip above a ViewPager; it only declares the root, TabLayout and
 * ViewPager fields bound from a subclass's layout.
 */
package com.baidu.inote.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;

public abstract class TabViewPagerFragment extends BaseFragment<NoteApplication> {

    @BindView(R.id.root_layout)
    LinearLayout mRootLayout;

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

}
