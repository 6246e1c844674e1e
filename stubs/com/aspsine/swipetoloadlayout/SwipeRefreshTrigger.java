// Stand-in for SwipeToLoadLayout (com.github.Aspsine:SwipeToLoadLayout, not served by Maven
// Central): the refresh header is told when refreshing starts.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
