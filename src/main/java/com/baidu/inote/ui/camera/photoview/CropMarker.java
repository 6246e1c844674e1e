/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.baidu.inote.ui.camera.photoview;

public interface CropMarker {

}
