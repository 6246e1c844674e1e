package com.baidu.inote;

/**
 * The same attribute arrays as {@link AppStyleables}, under the name MaxHeightScrollView uses.
 */
public final class Styleables {

    private Styleables() {
    }

    public static final class CircleBorderStyleable {

        private CircleBorderStyleable() {
        }

        /** 0: maximum height (dimension). */
        public static final int[] MaxHeightViewGroup = AppStyleables.CircleBorderStyleable.MaxHeightViewGroup;
    }
}
