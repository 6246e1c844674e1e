/*
 * Fills MainActivity's four view fields from the layout by id, checking each view's type, and
 * clears them again in unbind.
 */
package com.baidu.inote.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;
import com.baidu.inote.ui.main.DrawerMenuView;
import com.baidu.inote.ui.main.MainToolBar;
import com.baidu.inote.ui.widget.BatchView;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or the view is not of the given class, so after
        // a successful binding these fields are non-null until unbind.
        target.mainToolBarView = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'mainToolBarView'", MainToolBar.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.main_drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.drawerMenu = Utils.findRequiredViewAsType(source, R.id.main_drawer_menu, "field 'drawerMenu'", DrawerMenuView.class);
        target.mainBatchView = Utils.findRequiredViewAsType(source, R.id.main_batch, "field 'mainBatchView'", BatchView.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // unbind may run only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainToolBarView = null;
        target.drawerLayout = null;
        target.drawerMenu = null;
        target.mainBatchView = null;
    }
}
