/*
 * Two-level logging contract taking a tag and a message.
 */
package com.baidu.inote.ui.camera.photoview.logging;

/**
 * logger
 * 
 */
public interface Logger2 {

	int debug(String tag, String msg);

	int info(String tag, String msg);
}
