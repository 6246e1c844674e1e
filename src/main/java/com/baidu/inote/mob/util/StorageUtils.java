package com.baidu.inote.mob.util;

/**
 * Storage paths; the same helpers as FileUtils (getImageDir and the rest) under this name.
 * 
 */

public class StorageUtils extends FileUtils {
}
