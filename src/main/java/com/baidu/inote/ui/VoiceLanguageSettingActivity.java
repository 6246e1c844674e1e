/*
 * Lets the user pick a voice input language from a list. languageKeys supplies the rows shown, and
 * the selected row is matched by key; languageValues is a parallel array read at the same index
 * when a pick is saved. A click stores both key and value in AppPreferences, redraws the check
 * marks, and for a logged-in account also pushes the value to SettingSyncManager. With no stored
 * key, the first key is treated as selected.
 */
package com.baidu.inote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.database.AppPreferences;
import com.baidu.inote.event.SettingSyncManager;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.ui.base.ToolbarActivity;

public class VoiceLanguageSettingActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.language_list)
    ListView languageList;
    /**
     * Must have the same length and order as languageKeys, since onItemClick indexes both arrays
     * with one position.
     */
    @BindArray(R.array.lanuage_value)
    String[] languageValues;
    @BindArray(R.array.lanuage_key)
    String[] languageKeys;
    private LanguageAdapter adapter;
    private String selectedLanguage;
    private AppPreferences languageSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_language_setting_frame);
        ButterKnife.bind(this);
        adapter = new LanguageAdapter();
        languageList.setAdapter(adapter);
        languageList.setOnItemClickListener(this);
        languageSettings = app.getAppPreferences();
        selectedLanguage = languageSettings.getVoiceLanguageKey();
        if (StringUtils.isEmpty(selectedLanguage)) {
            // Sets the default for display only; nothing is written to preferences until the user
            // picks a row.
            selectedLanguage = languageKeys[0];
        }
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.toolbar_title_voice_language_setting);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the key, so the selection is held as a key, which is what bindItemView
        // compares against.
        selectedLanguage = (String) parent.getAdapter().getItem(position);
        languageSettings.setVoiceLanguage(languageKeys[position], languageValues[position]);
        adapter.notifyDataSetChanged();

        // Only the value is synced, not the key; picks made while logged out stay local.
        if (AccountManager.getInstance(VoiceLanguageSettingActivity.this).isLoggedIn()) {
            SettingSyncManager.getInstance().setLanguageSetting(languageValues[position]);
        }
    }

    private class LanguageItemHolder {
        TextView titleView;
        ImageView checkIcon;
    }

    private class LanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from the keys array alone.
            return languageKeys.length;
        }

        @Override
        public Object getItem(int position) {
            return getLanguageKey(position);
        }

        public String getLanguageKey(int position) {
            return languageKeys[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View createItemView(ViewGroup container) {
            // Inflates a row and caches its title and icon in a holder set as the tag, so recycled
            // rows skip findViewById.
            View itemView = LayoutInflater.from(app).inflate(R.layout.setting_list_item, container, false);
            LanguageItemHolder holder = new LanguageItemHolder();
            holder.titleView = (TextView) itemView.findViewById(R.id.title);
            holder.checkIcon = (ImageView) itemView.findViewById(R.id.icon);
            itemView.setTag(holder);
            return itemView;
        }

        private void bindItemView(View view, String languageKey) {
            LanguageItemHolder holder = (LanguageItemHolder) view.getTag();
            holder.titleView.setText(languageKey);
            // The row whose key equals selectedLanguage shows the check icon and the main text
            // color; every other row hides the icon and uses the sub text color.
            if (languageKey.equals(selectedLanguage)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(VoiceLanguageSettingActivity.this.getResources().getColor(R.color.common_text_color));
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                holder.titleView.setTextColor(VoiceLanguageSettingActivity.this.getResources().getColor(R.color.common_sub_text_color));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createItemView(parent);
            }
            String language = getLanguageKey(position);
            // An empty key leaves the row unchanged, including anything left from a recycled view.
            if (!StringUtils.isEmpty(language)) {
                bindItemView(convertView, language);
            }
            return convertView;
        }
    }
}
