/*
 * Connects the reminder settings activity to its layout by finding the list view in the root view
 * and assigning it to languageList. unbind clears that field and throws if it is called again.
 */
package com.baidu.inote.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class RemindSettingActivity_ViewBinding implements Unbinder {
  private RemindSettingActivity target;

  public RemindSettingActivity_ViewBinding(RemindSettingActivity target, View source) {
    this.target = target;

    target.languageList = Utils.findRequiredViewAsType(source, R.id.remind_listview, "field 'languageList'", ListView.class);
  }

  @Override
  public void unbind() {
    RemindSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.languageList = null;
  }
}
