/*
 * Runs a search screen whose toolbar holds a SearchView and whose search_container swaps a history
 * fragment for a result fragment. Main-thread bus events for history, tag, note-type and other
 * search clicks go through doSearch, searchByTag or searchByNoteType into showSearchResult.
 * currentFragmentTag tracks the fragment last placed, so back leaves results for history before it
 * leaves the screen. Saved keywords are loaded into app.getSearchHistory() at start and written
 * back after each keyword search.
 */
package com.baidu.inote.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.inote.R;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.model.IntStringHolder;
import com.baidu.inote.model.LongStringHolder;
import com.baidu.inote.model.EmptyModelH;
import com.baidu.inote.model.PhotoInfo;
import com.baidu.inote.model.TextWrapper;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.ApkInstaller;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.ui.base.ToolbarActivity;
import com.baidu.inote.ui.search.SearchHistoryFragment;
import com.baidu.inote.ui.search.SearchResultFragment;
import com.baidu.inote.ui.search.SearchView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends ToolbarActivity {
    private SearchView searchView;

    private FragmentManager fragmentManager;

    private String currentFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_frame);

        EventPoster.register(this);

        initToolbarLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventPoster.unregister(this);
    }

    /**
     * Order matters: setupToolbar must create searchView before showSearchHistoryFragment shows
     * the keyboard on its edit text, and fragmentManager must be set before that fragment
     * transaction.
     */
    private void initToolbarLayout() {
        setupToolbar();
        fragmentManager = getSupportFragmentManager();
        configureToolbar();
        showSearchHistoryFragment();
    }

    // Restores the saved, comma separated search keywords into the keyword cache
    private void configureToolbar() {
        try {
            String saved = app.getAppPreferences().getSearchHistory();
            if (saved != null) {
                // Entries are added from last to first, so for "a,b,c" the add calls receive c,
                // then b, then a; a string of only commas splits to an empty array, which the size
                // check skips.
                String[] histories = saved.split(",");
                int size = histories.length;
                if (size > 0) {
                    for (int i = size - 1; i >= 0; i--) {
                        app.getSearchHistory().add(histories[i]);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading or adding is only printed; the screen still opens with
            // whatever the cache already held.
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        searchView = new SearchView(this);
        Toolbar toolbar = getToolbar();
        // Zero insets and no icon or title leave nothing in front of the SearchView added below.
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setNavigationIcon(null);
        toolbar.setTitle("");
        toolbar.addView(searchView);
    }

    @Override
    public void onBackPressed() {
        if (!backToSearchHistory()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // From results the back key returns to history and returns true to consume the event;
        // elsewhere finish() is called before the default key handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (backToSearchHistory()) {
                ret = true;
            } else {
                finish();
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private boolean backToSearchHistory() {
        boolean ret;
        if (currentFragmentTag != null &&
                currentFragmentTag.equals("fragment_search_single_result")) {
            showSearchHistoryFragment();
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    // Stores at most the first six cached keywords as a comma separated string
    private void saveSearchHistory(String key) {
        try {
            app.getSearchHistory().add(key);
            List<String> keywordSet = app.getSearchHistory().getHistory();
            int size = keywordSet.size();
            String histories;
            if (size > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    // The loop walks the whole list but appends only indexes 0 to 5; eight entries
                    // k0..k7 give "k0,k1,k2,k3,k4,k5,".
                    if (i < 6) {
                        buffer.append(keywordSet.get(i) + ",");
                    }
                }
                // Drops the last trailing comma, turning "k0,k1," into "k0,k1"; size > 0
                // guarantees the buffer holds at least one entry here.
                histories = buffer.substring(0, buffer.length() - 1);
                app.getAppPreferences().setSearchHistory(histories);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchByTag(long tagId, String tagName) {
        ApkInstaller.hideKeyboard(app, searchView.getEditText());
        int net = app.isAccountReady() ? 1 : 0;
        EventPoster.postNamedCount(tagName, tagId, 2);
        // The keyword is whatever is in the search box, not the tag name; the tag id fills the
        // type slot and the code 2 fills cloud.
        showSearchResult(searchView.getSearchKey(), net, 2, tagId, tagName);
    }

    private void searchByNoteType(int type, String title) {
        ApkInstaller.hideKeyboard(app, searchView.getEditText());
        int net = app.isAccountReady() ? 1 : 0;
        EventPoster.postNamedCount(title, type, 1);
        showSearchResult(searchView.getSearchKey(), net, 1, type, title);
    }

    private void doSearch(String key, int cloud, long type, String title) {
        // Callers set the search box to key first, so the getSearchKey() value passed on matches
        // the checked key; an empty key only shows a toast and saves nothing.
        if (!StringUtils.isEmpty(key)) {
            ApkInstaller.hideKeyboard(app, searchView.getEditText());
            int net = app.isAccountReady() ? 1 : 0;
            showSearchResult(searchView.getSearchKey(), net, cloud, type, title);
            saveSearchHistory(key);
        } else {
            Toast.makeText(app, getResources().getString(R.string.search_input_key), Toast.LENGTH_SHORT).show();
        }
    }

    private void showSearchHistoryFragment() {
        // Posts an empty name, -1 and code 0, where the tag and note-type searches post codes 2
        // and 1.
        EventPoster.postNamedCount("", -1L, 0);
        // An existing history fragment found by its tag is reused; otherwise a new one is made,
        // and replace puts it in the container under the same tag.
        SearchHistoryFragment fragment = (SearchHistoryFragment) fragmentManager.findFragmentByTag("fragment_search_hot");
        if (fragment == null) {
            fragment = new SearchHistoryFragment();
        }
        currentFragmentTag = "fragment_search_hot";

        // Nothing goes on the back stack; going back is handled through currentFragmentTag
        // instead.
        fragmentManager.beginTransaction().replace(R.id.search_container,
                fragment, "fragment_search_hot").commit();
        ApkInstaller.showKeyboard(app, searchView.getEditText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchHistoryClick(TextWrapper key) {
        String input = key.getText();
        searchView.setKeyword(input);
        // Only history clicks send stat event 100101; the search then uses cloud 0, type -1 and an
        // empty title.
        StatApiManager.sendEvent(this, 100101);
        doSearch(input, 0, -1L, "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchTagClick(LongStringHolder pair) {
        searchByTag(pair.time, pair.label);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchNoteTypeClick(IntStringHolder holder) {
        int type = holder.code;
        String title = holder.message;
        searchByNoteType(type, title);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchClick(PhotoInfo pi) {
        // PhotoInfo carries the search arguments: path is the keyword, type the cloud code, size
        // the type and name the title.
        String key = pi.path;
        searchView.setKeyword(key);
        doSearch(key, pi.type, pi.size, pi.name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showSearchHistory(EmptyModelH event) {
        showSearchHistoryFragment();
    }


    private void showSearchResult(String key, int net, int cloud, long type, String title) {
        // A new result fragment is built for every search, unlike the history fragment, which is
        // reused.
        SearchResultFragment fragment =
                SearchResultFragment.newInstance(key, net, cloud, type, title);
        currentFragmentTag = "fragment_search_single_result";
        fragmentManager.beginTransaction().replace(R.id.search_container,
                fragment, "fragment_search_single_result").commit();
    }
}
