/*
 * Same OverScroller-based scroller, but each computeScroll is a single offset step with no
 * pending-restart handling.
 */
package com.baidu.inote.ui.camera.photoview.scroller;

import android.annotation.TargetApi;
import android.content.Context;

/**
 * ics scroller
 * 
 */
@TargetApi(14)
public class IceCreamSandwichScroller extends GingerbreadScroller {

	public IceCreamSandwichScroller(Context context) {
		super(context);
	}

	@Override
	public boolean computeScroll() {
		return scroller.computeScrollOffset();
	}
}
