package com.baidu.inote.ui.camera.photoview.scroller;

import android.content.Context;
import android.os.Build;

/**
 * Fling scroller used by the zoomable photo view, picked by API level.
 */
public abstract class AbstractScroller {

    public static AbstractScroller getScroller(Context context) {
        // Plain Scroller before Gingerbread, OverScroller after it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return new LegacyScroller(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new GingerbreadScroller(context);
        } else {
            return new IceCreamSandwichScroller(context);
        }
    }

    /**
     * Advances the animation; returns true while it is still running.
     */
    public abstract boolean computeScroll();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
            int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
