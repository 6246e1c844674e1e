/*
 * Binds the language list view and loads the key and value string arrays from resources into
 * VoiceLanguageSettingActivity. unbind clears only the list field, leaves the arrays in place, and
 * throws if called a second time.
 */
package com.baidu.inote.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class VoiceLanguageSettingActivity_ViewBinding implements Unbinder {
  private VoiceLanguageSettingActivity target;

  public VoiceLanguageSettingActivity_ViewBinding(VoiceLanguageSettingActivity target,
      View source) {
    this.target = target;

    target.languageList = Utils.findRequiredViewAsType(source, R.id.language_list, "field 'languageList'", ListView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    // Read once at bind time; the activity indexes both arrays by the same list position.
    target.languageValues = res.getStringArray(R.array.lanuage_value);
    target.languageKeys = res.getStringArray(R.array.lanuage_key);
  }

  @Override
  public void unbind() {
    VoiceLanguageSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.languageList = null;
  }
}
