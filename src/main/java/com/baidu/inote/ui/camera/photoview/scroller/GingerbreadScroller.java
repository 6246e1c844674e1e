/*
 * Fling scroller built on OverScroller, so a fling can run past its bounds by overX and overY.
 * Callers start a fling, then call computeScroll each frame and read getCurrX and getCurrY until
 * it returns false. forceFinished stops the fling early. The remaining members pass straight
 * through to the OverScroller.
 */
package com.baidu.inote.ui.camera.photoview.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class GingerbreadScroller extends AbstractScroller {

    /**
     * When set, computeScroll advances one extra step before the real one and clears the flag, so
     * the extra step happens only once.
     */
    private boolean restartPending = false;
    /**
     * Protected so the subclass can step the OverScroller directly.
     */
    protected final OverScroller scroller;

    public GingerbreadScroller(Context context) {
        scroller = new OverScroller(context);
    }

    /* (non-Javadoc)
     * @see com.baidu.inote.ui.camera.photoview.scroller.AbstractScroller#computeScroll()
     */
    @Override
    public boolean computeScroll() {
    	// do restart computing first time
    	if (restartPending) {
    		scroller.computeScrollOffset();
    		restartPending = false;
    	}
        // True while the fling is still running, after moving the current position to this frame.
        return scroller.computeScrollOffset();
    }

    /* (non-Javadoc)
     * @see com.baidu.inote.ui.camera.photoview.scroller.AbstractScroller#fling(int, int, int, int, int, int, int, int, int, int)
     */
    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // overX and overY are the overscroll distances allowed beyond the min and max bounds.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }
    
    /* (non-Javadoc)
     * @see com.baidu.inote.ui.camera.photoview.scroller.AbstractScroller#forceFinished(boolean)
     */
    @Override
    public void forceFinished(boolean finished) {
    	scroller.forceFinished(finished);
    }
    
    /* (non-Javadoc)
     * @see com.baidu.inote.ui.camera.photoview.scroller.AbstractScroller#isFinished()
     */
    @Override
    public boolean isFinished() {
    	return scroller.isFinished();
    }
    
    /* (non-Javadoc)
     * @see com.baidu.inote.ui.camera.photoview.scroller.AbstractScroller#getCurrX()
     */
    @Override
    public int getCurrX() {
    	return scroller.getCurrX();
    }
    
    /* (non-Javadoc)
     * @see com.baidu.inote.ui.camera.photoview.scroller.AbstractScroller#getCurrY()
     */
    @Override
    public int getCurrY() {
    	return scroller.getCurrY();
    }
}
