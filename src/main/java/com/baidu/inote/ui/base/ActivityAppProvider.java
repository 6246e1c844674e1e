/*
 * Gives callers an Activity and the NoteApplication through one interface.
 */
package com.baidu.inote.ui.base;

import android.app.Activity;

import com.baidu.inote.NoteApplication;

public interface ActivityAppProvider {
    Activity getActivity();
    NoteApplication getNoteApplication();
}
