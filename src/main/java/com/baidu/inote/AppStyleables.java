package com.baidu.inote;

/**
 * Attribute arrays of the app's custom views, read with obtainStyledAttributes. The views read
 * each array by literal index, so every array lists its attributes in that index order, which is
 * also ascending id order (values/attrs.xml names them so).
 */
public final class AppStyleables {

    private AppStyleables() {
    }

    public static final class CircleBorderStyleable {

        private CircleBorderStyleable() {
        }

        /** 0: maximum height (dimension). */
        public static final int[] MaxHeightViewGroup = {
                R.attr.mhv_max_height
        };

        /** 0: layout shown by the status view (reference). */
        public static final int[] StatusView = {
                R.attr.sv_status_layout
        };

        /** 0: loading, 1: error, 2: empty, 3: no-network, 4: content layout (references). */
        public static final int[] MultipleStatusView = {
                R.attr.msv_a_loading_view,
                R.attr.msv_b_error_view,
                R.attr.msv_c_empty_view,
                R.attr.msv_d_no_network_view,
                R.attr.msv_e_content_view
        };

        /** 0: border color, 1: border width (dimension), 2: draw border (boolean). */
        public static final int[] CircleBorderImageView = {
                R.attr.cbiv_a_border_color,
                R.attr.cbiv_b_border_width,
                R.attr.cbiv_c_draw_border
        };
    }
}
