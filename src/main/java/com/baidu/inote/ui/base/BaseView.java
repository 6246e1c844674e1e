package com.baidu.inote.ui.base;

/**
 * Lifecycle steps a screen hands on to its controller, each called from the activity callback of
 * the same moment.
 */
public interface BaseView {

    void start();

    void clearSaveFlags();

    void onResume();

    void scheduleAutoSave();

    void onStop();

    void onDestroy();
}
