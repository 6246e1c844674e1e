// Stand-in for SwipeToLoadLayout (com.github.Aspsine:SwipeToLoadLayout, not served by Maven
// Central): the header follows the swipe through these steps.
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    /** A pull starts. */
    void onPrepare();

    /** The header is y pixels out; isComplete while a finished refresh scrolls back. */
    void onMove(int y, boolean isComplete, boolean automatic);

    /** The finger was lifted far enough to refresh. */
    void onRelease();

    /** The refresh has finished. */
    void onComplete();

    /** The header is hidden again. */
    void onReset();
}
