/*
 * Contract for a view that can be switched between numbered statuses.
 */
package com.baidu.inote.ui.widget.uistatus;

import android.view.View;

/**
 * title: 主页的状态
 */
public interface StatusHost {
    void setStatus(int status);

    View getView();
}
