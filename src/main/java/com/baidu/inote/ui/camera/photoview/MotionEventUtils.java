package com.baidu.inote.ui.camera.photoview;

import android.view.MotionEvent;

/**
 * MotionEvent helpers for the photoview gesture detectors.
 */
public final class MotionEventUtils {

    /**
     * Pointer index carried in the action bits, as for ACTION_POINTER_UP. Example: 0x0106 gives 1.
     */
    public static int getActionIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
