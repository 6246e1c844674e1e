/*
 * A top search bar that inflates its layout into itself and holds a one-line input capped at 15
 * characters. A key press or a tap on the search button becomes a posted search event. While
 * attached to a window it is registered with EventPoster, so onSearchViewHintUpdateClick can set
 * the sub-filter fields subType, subId and subName. doSearch and clearSearch forward those fields
 * with each event they post. afterTextChanged shows the clear icon only while the trimmed text is
 * non-empty.
 */
package com.baidu.inote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.inote.R;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.ApkInstaller;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.model.NamedCountHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 顶部搜索模块
 */
public class SearchView extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnKeyListener {
    /**
     * Cast from the constructor's context, so the view must be created with an Activity; the back
     * button uses it.
     */
    private Activity activity;

    private EditText searchEdit;
    private ImageView clearButton;
    private ImageView backButton;


    /**
     * Only onSearchViewHintUpdateClick sets these. They stay at 0, 0 and null until the first
     * event, so clearSearch takes the subType 0 branch before then.
     */
    private int subType;
    private long subId;
    private String subName;

    public SearchView(Context context) {
        super(context);
        // A non-Activity context makes this cast throw ClassCastException.
        activity = (Activity) context;
        initViews();
    }

    private void initViews() {
        String hintStr = getResources().getString(R.string.search_input_hint_default);
        LayoutInflater.from(getContext()).inflate(R.layout.search_top_view, this);

        searchEdit = (EditText) findViewById(R.id.search_top_edit);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnKeyListener(this);
        // Replaces any filters from the layout with the single length filter defined below.
        searchEdit.setFilters(new InputFilter[]{new LengthFilter(getContext())});
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setHint(hintStr);
        searchEdit.setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.search_top_clear);
        clearButton.setOnClickListener(this);
        // Hidden at first because the field starts empty; afterTextChanged toggles it from then
        // on.
        clearButton.setVisibility(View.GONE);

        backButton = (ImageView) findViewById(R.id.search_back_icon);
        backButton.setOnClickListener(this);

        TextView searchButton = (TextView) findViewById(R.id.search_top_search);
        searchButton.setOnClickListener(this);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment and is undone on detach, so events arrive only
        // while the view is in a window.
        EventPoster.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventPoster.unregister(this);
    }

    public EditText getEditText() {
        return searchEdit;
    }

    /**
     * Sets the text and puts the cursor at its end, capped at 15. setText passes through the
     * length filter, so a 20-character key is cut to 15 and the cursor lands at 15. Math.min
     * covers the filter leaving the field shorter than key, as when it drops half of a surrogate
     * pair.
     */
    public void setKeyword(String key) {
        searchEdit.setText(key);
        int maxLength = 15;
        int len = maxLength;
        if (key.length() <= maxLength) {
            len = key.length();
        }
        searchEdit.setSelection(Math.min(len, searchEdit.length()));
    }

    public String getSearchKey() {
        return searchEdit.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The search button also sends a statistics event
        // after the search runs, and a tap in the input sends one too.
        int id = v.getId();
        switch (id) {
            case R.id.search_back_icon:
                activity.onBackPressed();
                break;
            case R.id.search_top_clear:
                clearSearch();
                break;
            case R.id.search_top_search:
                doSearch();
                StatApiManager.sendEvent(getContext(), 100002);
                break;
            case R.id.search_top_edit:
                StatApiManager.sendEvent(getContext(), 100001);
                break;
        }
    }


    private void doSearch() {
        // The trimmed text decides, so whitespace-only input counts as empty, and the field is
        // cleared to remove the stray spaces.
        String key = searchEdit.getText().toString().trim();
        if (StringUtils.isEmpty(key)) {
            searchEdit.setText("");
            Toast.makeText(AMApplication.getInstance(), getResources().getString(R.string.search_input_key),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Sends the current sub-filter fields along with the key.
            EventPoster.postPhotoInfo(key, subType, subId, subName);
        }
    }

    private void clearSearch() {
        searchEdit.setText("");
        // Reopens the soft keyboard on the emptied field. The event posted next depends on
        // subType: 0 posts postEmptyH, 2 posts subId as a long with subName, 1 narrows subId to
        // int, and any other value posts nothing.
        ApkInstaller.showSoftInput(getContext(), searchEdit);
        if (subType == 0) {
            EventPoster.postEmptyH();
        } else if (subType == 2) {
            EventPoster.postLongString(subId, subName);
        } else if (subType == 1) {
            EventPoster.postIntString((int) subId, subName);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        String str = s.toString().trim();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trims before testing, so spaces alone keep the clear icon hidden.
        if (s == null || s.toString().trim().length() == 0) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter and the search key are consumed on both down and up, but the search runs only on
        // ACTION_UP, so one press searches once. Other keys return false and pass on.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SEARCH:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    doSearch();
                }
                return true;
            default:
                return false;
        }
    }


    /**
     * Limits the input to 15 characters without splitting a surrogate pair.
     */
    private static class LengthFilter implements InputFilter {
        private Context context;

        public LengthFilter(Context context) {
            this.context = context;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Characters that may still be inserted: the limit minus what stays in dest once the
            // replaced range dstart..dend is removed. For example, 13 existing chars with 2 being
            // replaced gives 15 - 11 = 4.
            int keep = 15 - (dest.length() - (dend - dstart));

            // No room left: show a toast and reject the whole insertion by returning an empty
            // string.
            if (keep <= 0) {
                Toast.makeText(AMApplication.getInstance(), context.getString(R.string.search_text_too_long), Toast.LENGTH_SHORT).show();
                return "";
            } else if (keep >= end - start) {
                // Returning null tells the framework to accept the source unchanged.
                return null;
            } else {

                // Cuts the source to keep chars. If the last kept char is a high surrogate it is
                // dropped so the pair stays whole. For example, keep 1 with an emoji pair at start
                // moves realEnd from start+1 back to start, which returns "".
                int realEnd = keep + start;
                if (Character.isHighSurrogate(source.charAt(realEnd - 1))) {
                    if (--realEnd == start) {
                        return "";
                    }
                }

                return source.subSequence(start, realEnd);
            }
        }
    }

    /**
     * Runs on the main thread. The holder's timestamp, count and name become subId, subType and
     * subName. The hint then shows the name through a format string, or the default hint when the
     * name is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchViewHintUpdateClick(NamedCountHolder info) {
        subId = info.timestamp;
        subType = info.count;
        subName = info.name;
        if (StringUtils.isEmpty(subName)) {
            searchEdit.setHint(getResources().getString(R.string.search_input_hint_default));
        } else {
            searchEdit.setHint(getResources().getString(R.string.search_input_hint_sub_name, info.name));
        }
    }
}
