/*
 * Fling scroller backed by the plain Scroller. It offers the same calls as the OverScroller-based
 * scrollers, so callers use it the same way: start a fling, call computeScroll each frame, and
 * read the current position.
 */
package com.baidu.inote.ui.camera.photoview.scroller;

import android.content.Context;
import android.widget.Scroller;

/**
 * legacy Scroller 
 * 
 */
public class LegacyScroller extends AbstractScroller {

	private final Scroller scroller;
	
	public LegacyScroller(Context context) {
		scroller = new Scroller(context);
	}
	
	/* (non-Javadoc)
	 * @see com.baidu.inote.ui.camera.photoview.scroller.AbstractScroller#computeScroll()
	 */
	@Override
	public boolean computeScroll() {
		// True while the fling is still moving; it also updates getCurrX and getCurrY for this
		// frame.
		return scroller.computeScrollOffset();
	}


	/* (non-Javadoc)
	 * @see com.baidu.inote.ui.camera.photoview.scroller.AbstractScroller#fling(int, int, int, int, int, int, int, int, int, int)
	 */
	@Override
	public void fling(int startX, int startY, int velocityX,
			int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
		// Scroller.fling has no overscroll parameters, so overX and overY are dropped and the
		// fling stops at the min and max bounds.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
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
