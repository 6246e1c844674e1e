package com.baidu.inote.mob.util;

/**
 * Constant tables
 * 
 */

public class ImageConstants {

    /**
     * Char codes of the device DES key, joined in order by AMApplication.fillDeviceInfo.
     * Placeholder values of this build (no key of the original app).
     */
    public static final int[] codes = { 0x70, 0x6c, 0x61, 0x63, 0x65, 0x6b, 0x65, 0x79 };
}
