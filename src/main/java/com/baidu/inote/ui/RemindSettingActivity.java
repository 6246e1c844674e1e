/*
 * Settings screen where the user picks how early reminders fire, from three fixed offsets.
 * onCreate reads the saved choice from app preferences; a tap stores the chosen offsetMillis,
 * redraws the list so the check icon moves, and, when an account is logged in, also sends the
 * value to SettingSyncManager. The adapter serves the options array by position and marks the row
 * whose offset equals the saved one.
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

import butterknife.BindView;

import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.event.SettingSyncManager;
import com.baidu.inote.remind.ReminderManager.ReminderOffset;
import com.baidu.inote.ui.base.ToolbarActivity;

/**
 * 提醒设置界面
 */
public class RemindSettingActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.remind_listview)
    ListView languageList;

    private RemindAdapter adapter;
    private ReminderOffset selectedRemind;
    /**
     * The array order is the row order; positions index into it, and getItemId returns the
     * position.
     */
    private ReminderOffset[] remindOptions = {
            ReminderOffset.ON_TIME_VALUE, ReminderOffset.EARLY_5_VALUE, ReminderOffset.EARLY_10_VALUE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_setting);
        adapter = new RemindAdapter();
        languageList.setAdapter(adapter);
        languageList.setOnItemClickListener(this);
        // bindItemView reads selectedRemind.offsetMillis, so it must be set before any row is
        // bound.
        selectedRemind = app.getAppPreferences().getRemindEarlyTime();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.setting_reminder);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // getItem returns the matching entry of remindOptions, so this cast always holds for this
        // adapter.
        ReminderOffset selectedRemind = (ReminderOffset) adapterView.getAdapter().getItem(pos);
        this.selectedRemind = selectedRemind;
        app.getAppPreferences().setRemindEarlyTime(selectedRemind.offsetMillis);
        // Rebinding every row moves the icon and the highlighted text color to the new choice.
        adapter.notifyDataSetChanged();

        // The preference is always saved locally; the sync call is made only for a logged-in
        // account.
        if (AccountManager.getInstance(this).isLoggedIn()) {
            SettingSyncManager.getInstance().setTimeoutSetting(selectedRemind.offsetMillis);
        }
    }

    private class RemindAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getRemindOption(position);
        }

        @Override
        public int getCount() {
            return remindOptions.length;
        }

        public ReminderOffset getRemindOption(int position) {
            return remindOptions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View createItemView(ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(app);
            // Inflated against the parent for its layout params but not attached, since the
            // ListView adds the row itself; the holder is kept in the tag for reuse.
            View view = mInflater.inflate(R.layout.setting_list_item, parent, false);
            RemindViewHolder viewHolder = new RemindViewHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
            view.setTag(viewHolder);
            return view;
        }

        private void bindItemView(View convertView, ReminderOffset  remindOption) {
            RemindViewHolder viewHolder = (RemindViewHolder) convertView.getTag();
            viewHolder.titleView.setText(remindOption.labelRes);
            // Matching by offsetMillis, not by object identity, lets the value read from
            // preferences select the option with the same offset.
            if (selectedRemind.offsetMillis == remindOption.offsetMillis) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setTextColor(getResources().getColor(R.color.common_text_color));
            } else {
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.titleView.setTextColor(getResources().getColor(R.color.common_sub_text_color));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled row already carries its holder in the tag, so only new rows are inflated;
            // both kinds are rebound below.
            if (convertView == null) {
                view = createItemView(parent);
            } else {
                view = convertView;
            }

            bindItemView(view, getRemindOption(position));
            return view;
        }
    }

    private class RemindViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
