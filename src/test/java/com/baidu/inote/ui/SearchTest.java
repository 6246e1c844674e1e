/*
 * Covers search with no account logged in, at two levels. The first test goes through the UI: from
 * the main screen's search button into SearchActivity, typing keywords, reading the
 * SearchResultFragment that takes over the search container, and returning to the history page to
 * use its type and tag filters. The second test calls the note operator's query methods directly,
 * then checks how many keywords the history keeps across a reopened activity. Notes and tags are
 * written through the app's note operator and tag repository, and each asynchronous result becomes
 * a return value by polling with AppTestSupport.waitFor.
 */
package com.baidu.inote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteTagInfo;
import com.baidu.inote.service.bean.TagInfo;
import com.baidu.inote.ui.search.SearchResultFragment;
import com.baidu.inote.ui.widget.recyclerview.LoadMoreRecyclerView;
import com.baidu.inote.ui.widget.uistatus.UIRecyclerStatusView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local search of SearchActivity (logged out): keyword results with count and
 * highlight, the empty view, blank keywords, the history, the type filters and a tag filter.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private NoteApplication app;

    @Before
    public void freshAccount() throws Exception {
        // Reassigned before each test, because Robolectric creates a new application per test.
        app = (NoteApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void keywordsHistoryAndFiltersFindTheirNotes() throws Exception {
        // Each note carries the content mark for one filter: an image tag, a link plus a reminder,
        // an audio tag, and the editor's checklist markup.
        NoteListItemInfo pie = saveNote("Apple pie recipe", "<img src=\"/apps/note/pie.jpg\">", false);
        NoteListItemInfo juice = saveNote("fresh apple juice", "<a href=\"http://juice.example\">shop</a>", true);
        NoteListItemInfo bread = saveNote("banana bread", "<audio src=\"a.mp3\"></audio>", false);
        // The checklist markup is read from the editor page itself, so it matches what the editor
        // writes.
        NoteListItemInfo todo = saveNote("to buy", editorChecklist("milk"), false);
        TagInfo tag = new TagInfo();
        tag.tagName = "fruit";
        // Only the juice note gets the tag "fruit", which filter(search, 0) then selects.
        saveTag(tag, juice);

        app.getSearchHistory().add("before the first sync");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's first sync empties the in-memory history (NoteListSyncer); it runs before the searches.
        AppTestSupport.waitFor(() -> app.getSearchHistory().getHistory().isEmpty());
        main.findViewById(R.id.main_toolbar_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();

        // A keyword finds the notes holding it, whatever the case, with count and highlight.
        List<NoteListItemInfo> found = search(search, "APPLE");
        // The uppercase keyword finds both notes that contain "apple" in any case; juice, saved
        // after pie, comes first.
        assertEquals(Arrays.asList(juice, pie), found);
        View window = search.getWindow().getDecorView();
        // The result count line for two notes has to be among the visible texts.
        assertTrue(AppTestSupport.visibleTexts(window).contains("共找到2条结果"));
        // Position 1 holds the pie note, whose "Apple" is spanned; the comparison ignores case, so
        // it matches "apple".
        assertTrue(highlighted(resultList(search), 1, "apple"));

        // No match: the empty view. A blank keyword searches nothing.
        assertTrue(search(search, "cherry").isEmpty());
        assertEquals(2, resultView(search).getViewStatus());
        // Fragments are compared by identity: if the same instance is still shown after typing
        // spaces, no new search replaced it.
        Fragment before = current(search);
        type(search, "   ");
        assertTrue(before == current(search));

        // The history lists the keywords newest first; tapping one searches again.
        search.onBackPressed();
        idle();
        // The history holds both real keywords, newest first; the blank keyword was not added.
        assertEquals(Arrays.asList("cherry", "APPLE"), historyTexts(search));
        // Tapping an entry searches again and moves that keyword to the front, which the check
        // after the next back press shows.
        historyItem(search, "APPLE").performClick();
        AppTestSupport.waitFor(() -> resultView(search) != null && resultView(search).getData().size() == 2);
        search.onBackPressed();
        idle();
        assertEquals(Arrays.asList("APPLE", "cherry"), historyTexts(search));

        // Type filters and the tag filter, with the keyword still in the field and then without it.
        assertEquals(Arrays.asList(pie), filter(search, R.id.note_type_image));
        assertEquals(Arrays.asList(juice), filter(search, R.id.note_type_link));
        assertTrue(filter(search, R.id.note_type_voice).isEmpty());
        // Clearing the field lets the remaining filters run without a keyword.
        search.findViewById(R.id.search_top_clear).performClick();
        idle();
        assertEquals(Arrays.asList(bread), filter(search, R.id.note_type_voice));
        assertEquals(Arrays.asList(todo), filter(search, R.id.note_type_checklist));
        assertEquals(Arrays.asList(juice), filter(search, R.id.note_type_remind));
        // 0 selects the tag filter for "fruit" in the helper, and only juice carries that tag.
        assertEquals(Arrays.asList(juice), filter(search, 0));

        // Clearing the history hides it.
        search.onBackPressed();
        idle();
        search.findViewById(R.id.clear_search_history).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.search_history_layout).getVisibility());
        assertTrue(app.getSearchHistory().getHistory().isEmpty());
    }

    @Test
    public void queriesMatchTextTypeAndTagAndHistoryKeepsSixNewestFirst() throws Exception {
        NoteListItemInfo latin = saveNote("Hello World notes", "", false);
        NoteListItemInfo chinese = saveNote("今天的苹果很好吃", "<img src=\"/apps/note/a.jpg\">", false);
        NoteListItemInfo list = saveNote("shopping list world",
                "<ul class=\"custom_checkbox list-paddingleft-1\"><li>milk</li></ul>", false);
        NoteListItemInfo binned = saveNote("world in the bin", "", false);
        binned.noteDeleteState = -2;
        // The binned note is saved again with state -2 and no callback, so nothing waits for this
        // save.
        app.getNoteOperator().saveNotes(new ArrayList<>(Arrays.asList(binned)), null);
        TagInfo tag = new TagInfo();
        tag.tagName = "shop";
        saveTag(tag, list);

        // Latin text matches whatever the case, Chinese text by its characters; binned notes never.
        assertEquals(Arrays.asList(list, latin), query(cb -> app.getNoteOperator().loadNotesByGroup("WORLD", cb)));
        assertEquals(Arrays.asList(chinese), query(cb -> app.getNoteOperator().loadNotesByGroup("苹果", cb)));
        assertTrue(query(cb -> app.getNoteOperator().loadNotesByGroup("香蕉", cb)).isEmpty());
        // Types: the content marks of image and checklist, with the keyword.
        assertEquals(Arrays.asList(chinese),
                query(cb -> app.getNoteOperator().searchNotesFiltered("", "<img src=\"/apps", false, cb)));
        assertEquals(Arrays.asList(list), query(cb -> app.getNoteOperator().searchNotesFiltered("world",
                "class=\"custom_checkbox list-paddingleft-1\"", false, cb)));
        assertTrue(query(cb -> app.getNoteOperator().searchNotesFiltered("hello", "<img src=\"/apps", false, cb))
                .isEmpty());
        // Tag: with a keyword only the tag's notes holding it, without one all of the tag's notes.
        assertEquals(Arrays.asList(list), query(cb -> app.getNoteOperator().loadNotesByLabel("world", tag.tagId, cb)));
        assertTrue(query(cb -> app.getNoteOperator().loadNotesByLabel("hello", tag.tagId, cb)).isEmpty());
        assertEquals(Arrays.asList(list), query(cb -> app.getNoteOperator().loadNotesByCategory(tag.tagId, cb)));

        // History: seven searches keep the six newest, newest first, also after reopening.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        // Worked example: after k1 to k7 the history is k7, k6, k5, k4, k3, k2, because k1 falls
        // out once there are more than six.
        for (String key : Arrays.asList("k1", "k2", "k3", "k4", "k5", "k6", "k7")) {
            search(search, key);
        }
        // Searching k3 again moves it to the front instead of adding a duplicate, which gives k3,
        // k7, k6, k5, k4, k2.
        search(search, "k3");
        search.finish();
        // The expected list must survive both finishing the activity and clearing the app's
        // history object.
        app.getSearchHistory().clear();
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        idle();
        assertEquals(Arrays.asList("k3", "k7", "k6", "k5", "k4", "k2"), historyTexts(again));
    }

    /**
     * Lets any operator query that takes a list callback be passed in as a lambda to query().
     */
    private interface Query {
        void run(ResultCallback<List<NoteListItemInfo>> callback);
    }

    /**
     * Blocks until the query reports a list; errors are ignored, so a failure leaves waitFor
     * polling.
     */
    private static List<NoteListItemInfo> query(Query query) throws Exception {
        final List<List<NoteListItemInfo>> box = new ArrayList<>();
        query.run(new ResultCallback<List<NoteListItemInfo>>() {
            @Override
            public void onSuccess(List<NoteListItemInfo> result) {
                box.add(result);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        AppTestSupport.waitFor(() -> !box.isEmpty());
        return box.get(0);
    }

    // ---------------------------------------------------------------- helpers

    private List<NoteListItemInfo> search(SearchActivity search, String key) throws Exception {
        type(search, key);
        AppTestSupport.waitFor(() -> current(search) instanceof SearchResultFragment
                && ((SearchResultFragment) current(search)).getArguments().getString("searchKey").equals(key)
                && resultView(search) != null && resultView(search).getViewStatus() != 1
                && (resultView(search).getViewStatus() == 2 || !resultView(search).getData().isEmpty()));
        // Copied, so later changes to the adapter's data do not alter the list the test holds.
        return new ArrayList<NoteListItemInfo>(resultView(search).getData());
    }

    /**
     * Sets the field and presses the search button, then drains the looper so the fragment change
     * has taken place.
     */
    private static void type(SearchActivity search, String key) {
        ((EditText) search.findViewById(R.id.search_top_edit)).setText(key);
        search.findViewById(R.id.search_top_search).performClick();
        idle();
    }

    /** Runs a type filter (a view id of the history page) or, for 0, the tag "fruit". */
    private List<NoteListItemInfo> filter(final SearchActivity search, int viewId) throws Exception {
        if (!(current(search) instanceof SearchResultFragment)) {
            idle();
        } else {
            search.onBackPressed();
            idle();
        }
        if (viewId != 0) {
            search.findViewById(viewId).performClick();
        } else {
            // The tag entry appears only after the tags have loaded, so it is polled for under the
            // tag container.
            AppTestSupport.waitFor(() -> historyItemOrNull(search, R.id.note_tag_cross, "fruit") != null);
            historyItemOrNull(search, R.id.note_tag_cross, "fruit").performClick();
        }
        idle();
        // Unlike search(), no key is checked here, because the filter carries whatever keyword is
        // in the field.
        AppTestSupport.waitFor(() -> current(search) instanceof SearchResultFragment && resultView(search) != null
                && resultView(search).getViewStatus() != 1
                && (resultView(search).getViewStatus() == 2 || !resultView(search).getData().isEmpty()));
        // Returns a copy, for the same reason as in search().
        return new ArrayList<NoteListItemInfo>(resultView(search).getData());
    }

    private static Fragment current(SearchActivity search) {
        return search.getSupportFragmentManager().findFragmentById(R.id.search_container);
    }

    /**
     * Null until a SearchResultFragment is shown and has its view, which lets the waits above poll
     * it safely.
     */
    private static UIRecyclerStatusView resultView(SearchActivity search) {
        Fragment fragment = current(search);
        return fragment instanceof SearchResultFragment && fragment.getView() != null
                ? (UIRecyclerStatusView) fragment.getView().findViewById(R.id.swipe_refresh) : null;
    }

    private static LoadMoreRecyclerView resultList(SearchActivity search) {
        return resultView(search).getLoadMoreRecyclerView();
    }

    /**
     * Binds a fresh holder at the given position and scans its TextViews whose text is Spanned for
     * any ForegroundColorSpan covering text equal to the key, ignoring case.
     */
    private static boolean highlighted(RecyclerView list, int position, String key) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        for (View view : AppTestSupport.views(holder.itemView)) {
            if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
                Spanned text = (Spanned) ((TextView) view).getText();
                for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
                    String marked = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
                    if (marked.equalsIgnoreCase(key)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects the history texts in view-tree order, which the tests compare against newest first.
     */
    private static List<String> historyTexts(SearchActivity search) {
        List<String> texts = new ArrayList<>();
        View history = search.findViewById(R.id.search_history);
        for (View view : AppTestSupport.views(history)) {
            if (view.getId() == R.id.search_history_text) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static View historyItem(SearchActivity search, String text) {
        View item = historyItemOrNull(search, R.id.search_history, text);
        assertTrue(item != null);
        return item;
    }

    /**
     * Searches under the given container id; it returns the text view itself when that view has a
     * click listener, otherwise its parent row, and null if no entry has that text.
     */
    private static View historyItemOrNull(SearchActivity search, int crossId, String text) {
        View cross = search.findViewById(crossId);
        for (View view : AppTestSupport.views(cross)) {
            if (view.getId() == R.id.search_history_text && text.equals(((TextView) view).getText().toString())) {
                return view.hasOnClickListeners() ? view : (View) view.getParent();
            }
        }
        return null;
    }

    private static void idle() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Marks the note with a reminder only when asked, and sets its time an hour from now, in
     * seconds.
     */
    private NoteListItemInfo saveNote(String text, String html, boolean remind) throws Exception {
        NoteListItemInfo note = NoteUtil.createLinkNote(app, NoteUtil.generateNoteId(), text);
        note.content = "<p>" + text + "</p>" + html;
        note.contentBrief = text;
        note.isHasRemind = remind;
        if (remind) {
            note.noteRemindInfo.reminderTime = System.currentTimeMillis() / 1000 + 3600;
            note.noteRemindInfo.isSetReminder = true;
        }
        final boolean[] saved = new boolean[1];
        app.getNoteOperator().saveNotes(new ArrayList<>(Arrays.asList(note)), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                saved[0] = result;
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        // Waits until the save reports true; an error or a false result never ends the wait.
        AppTestSupport.waitFor(() -> saved[0]);
        return note;
    }

    /** A checklist of one item as the editor page writes it (insertChecklist in assets/index.html). */
    private String editorChecklist(String item) throws Exception {
        // The \A delimiter makes next() return the whole asset as a single string.
        String page = new java.util.Scanner(app.getAssets().open("index.html"), "UTF-8").useDelimiter("\\A").next();
        // Captures the first two single-quoted strings after insertChecklist; they are joined and
        // the <br> in them is replaced with the item text.
        java.util.regex.Matcher markup = java.util.regex.Pattern.compile("insertChecklist[^']*'([^']*)'[^']*'([^']*)'").matcher(page);
        // Fails at once if the editor page no longer contains a call that matches the pattern.
        assertTrue(markup.find());
        return (markup.group(1) + markup.group(2)).replace("<br>", item);
    }

    private void saveTag(TagInfo tag, NoteListItemInfo note) throws Exception {
        // Both callbacks share one counter, so the waits check that it has reached 1 and then 2.
        final int[] done = new int[1];
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                done[0]++;
            }

            @Override
            public void onError(Throwable e) {
            }
        };
        app.getTagRepository().updateTag(tag, callback);
        AppTestSupport.waitFor(() -> done[0] == 1);
        // The link is built only after the first callback, because it reads tag.tagId after
        // updateTag has run.
        NoteTagInfo link = new NoteTagInfo();
        link.noteId = note.id;
        link.tagId = tag.tagId;
        link.isModified = true;
        app.getTagRepository().updateNoteTag(link, callback);
        AppTestSupport.waitFor(() -> done[0] == 2);
    }
}
