package com.baidu.inote.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.ScreenUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteSearchItemInfo;
import com.baidu.inote.service.bean.NoteTagInfo;
import com.baidu.inote.service.bean.TagInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 笔记相关的工具函数：id与路径、网盘地址、同步数据、列表排序合并、键盘与界面尺寸
 */
public class NoteUtil {

    private static final String PCS_APP_ID = "YOUR_PCS_APP_ID";
    private static final String PCS_FILE_URL = "file";
    private static final String PCS_THUMBNAIL_URL = "thumbnail";
    // Size asked for when a net disk image is shown without a known size.
    private static final int DEFAULT_THUMBNAIL_SIZE = 800;
    private static final int MAX_TAG_LENGTH = 10;
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#3c8cf0");
    private static final Pattern URL_PATTERN =
            Pattern.compile("(?i)https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    private static long lastNoteId = 0;

    public interface HideCallback {
        void onHidden();
    }

    /**
     * Ids are based on the current time in milliseconds and strictly increase within a run, so
     * two calls in the same millisecond still give different ids.
     */
    public static synchronized long generateNoteId() {
        long id = System.currentTimeMillis();
        if (id <= lastNoteId) {
            id = lastNoteId + 1;
        }
        lastNoteId = id;
        return id;
    }

    /**
     * A new net disk folder for a note's attachments, relative to the attachment prefix and
     * ending with a separator.
     */
    public static String generateNoteFolderPath() {
        return UUID.randomUUID().toString().replace("-", "") + "/";
    }

    /**
     * The net disk folder of a note: the attachment prefix from the settings plus relPath.
     */
    public static String resolveAbsPath(String relPath) {
        String prefix = ((NoteApplication) AMApplication.getInstance()).getAppPreferences().getNoteAbsPathPrefix();
        if (!prefix.endsWith("/")) {
            prefix += "/";
        }
        return prefix + nullToEmpty(relPath);
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String buildCookie(String bduss) {
        return "BDUSS=" + nullToEmpty(bduss);
    }

    /**
     * A net disk address: the base from the setting inote.pcs.url plus name.
     */
    public static String getPcsUrl(String name) {
        return System.getProperty("inote.pcs.url", "https://pcs.baidu.com/rest/2.0/pcs/") + name;
    }

    public static String buildThumbnailUrl(String path, int width, int height) {
        return getPcsUrl(PCS_THUMBNAIL_URL) + "?method=generate&app_id=" + PCS_APP_ID + "&path=" + encode(path)
                + "&quality=100&width=" + width + "&height=" + height;
    }

    public static String buildDefaultThumbnailUrl(String path) {
        return buildThumbnailUrl(path, DEFAULT_THUMBNAIL_SIZE, DEFAULT_THUMBNAIL_SIZE);
    }

    public static String buildDownloadUrl(String path) {
        return getPcsUrl(PCS_FILE_URL) + "?method=download&app_id=" + PCS_APP_ID + "&path=" + encode(path);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(nullToEmpty(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return nullToEmpty(text);
        }
    }

    /**
     * Notes in the form the sync API takes them.
     */
    public static JSONArray toJsonArray(List<NoteListItemInfo> notes) {
        JSONArray array = new JSONArray();
        if (notes == null) {
            return array;
        }
        for (NoteListItemInfo note : notes) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", note.id);
                obj.put("optionid", nullToEmpty(note.optionid));
                obj.put("userid", nullToEmpty(note.userId));
                obj.put("noteversion", note.version);
                obj.put("ordertime", note.orderTime);
                obj.put("lastmodified", note.lastModifyTime);
                obj.put("top", note.topState);
                obj.put("status", note.noteDeleteState);
                obj.put("type", note.type);
                obj.put("content", nullToEmpty(note.content));
                obj.put("title", nullToEmpty(note.title));
                obj.put("apath", nullToEmpty(note.relPath));
                obj.put("isremind", note.isHasRemind);
                if (note.noteRemindInfo != null) {
                    JSONObject remind = new JSONObject();
                    remind.put("content", nullToEmpty(note.noteRemindInfo.title));
                    remind.put("remindtime", note.noteRemindInfo.reminderTime);
                    remind.put("remindid", note.noteRemindInfo.remindId);
                    obj.put("remind", remind);
                }
                obj.put("tags", note.noteTags);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public static JSONArray toIdJsonArray(List<NoteListItemInfo> notes) {
        JSONArray array = new JSONArray();
        if (notes != null) {
            for (NoteListItemInfo note : notes) {
                array.put(note.id);
            }
        }
        return array;
    }

    /**
     * Note ids joined with ",".
     */
    public static String joinNoteIds(List<NoteListItemInfo> notes) {
        StringBuilder ids = new StringBuilder();
        if (notes != null) {
            for (NoteListItemInfo note : notes) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(note.id);
            }
        }
        return ids.toString();
    }

    /**
     * http and https addresses in text, in order. Null text gives an empty list.
     */
    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<String>();
        if (StringUtils.isEmpty(text)) {
            return urls;
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    /**
     * A new local note holding only the link, stored as a link card (the form
     * LinkCardFormatter.convertLinkCards saves) whose favorite id is the note id: the card has no
     * plain text, so the list shows the note as its favorite.
     */
    public static NoteListItemInfo createLinkNote(NoteApplication app, long noteId, String link) {
        NoteListItemInfo noteInfo = new NoteListItemInfo();
        noteInfo.id = noteId;
        noteInfo.userId = nullToEmpty(AccountManager.getInstance(app).getDefaultUid());
        noteInfo.optionid = app.getConfig().getOptionId();
        noteInfo.isLocalNote = true;
        noteInfo.relPath = generateNoteFolderPath();
        noteInfo.absPath = resolveAbsPath(noteInfo.relPath);
        String encoded = TextUtils.htmlEncode(nullToEmpty(link));
        noteInfo.content = "<a href=\"" + encoded + "\" guid=\"" + noteId + "\" class=\"link-card\">"
                + encoded + "</a>";
        noteInfo.contentBrief = NoteHtmlUtil.extractPlainText(noteInfo.content);
        app.getFavoriteWriter().saveNoteItem(noteInfo);
        noteInfo.searchIndx = resolveBriefTitle(noteInfo, nullToEmpty(link));
        noteInfo.noteTags = noteInfo.createTag();
        noteInfo.lastModifyTime = System.currentTimeMillis();
        noteInfo.orderTime = noteInfo.lastModifyTime;
        noteInfo.isNoteModified = true;
        return noteInfo;
    }

    /**
     * The local search text of a note: its title, if any, followed by the plain text brief.
     */
    public static String resolveBriefTitle(NoteListItemInfo note, String brief) {
        String title = note == null ? null : note.title;
        if (StringUtils.isEmpty(title)) {
            return nullToEmpty(brief);
        }
        return title + " " + nullToEmpty(brief);
    }

    /**
     * Titles and contents of the live favorites, for the local search text.
     */
    public static String concatFavoriteText(List<FavoriteInfo> favorites) {
        StringBuilder text = new StringBuilder();
        if (favorites != null) {
            for (FavoriteInfo favorite : favorites) {
                if (favorite == null || favorite.status == FavoriteInfo.STATUS_DELETE) {
                    continue;
                }
                if (!StringUtils.isEmpty(favorite.title)) {
                    text.append(" ").append(favorite.title);
                }
                if (!StringUtils.isEmpty(favorite.content)) {
                    text.append(" ").append(favorite.content);
                }
            }
        }
        return text.toString();
    }

    /**
     * Fills the local fields of a note received from the server (path, brief, media lists,
     * search text, tags), which the server does not send.
     */
    public static void prepareNoteItem(NoteListItemInfo note) {
        if (note == null) {
            return;
        }
        note.isLocalNote = false;
        note.isNoteModified = false;
        if (!StringUtils.isEmpty(note.relPath)) {
            note.absPath = resolveAbsPath(note.relPath);
        }
        if (note.noteRemindInfo == null) {
            note.noteRemindInfo = new NoteListItemInfo.RemindersInfo();
        }
        String brief = NoteHtmlUtil.extractPlainText(nullToEmpty(note.content));
        note.contentBrief = brief;
        note.originImageList = NoteHtmlUtil.getImageFileNames(nullToEmpty(note.content));
        note.originVoiceList = NoteHtmlUtil.getAudioFileNames(nullToEmpty(note.content));
        note.searchIndx = resolveBriefTitle(note, brief);
        note.noteTags = note.createTag();
    }

    /**
     * A tag from the server: sort text derived from its name, not modified locally.
     */
    public static void prepareTag(TagInfo tag) {
        tag.tagPY = SearchTextUtil.toSearchText(tag.tagName);
        tag.isModified = false;
    }

    public static void prepareNoteTag(NoteTagInfo noteTag) {
        noteTag.isModified = false;
    }

    /**
     * Sorts by order time, oldest first, so that times given out in list order keep the notes'
     * relative order.
     */
    public static void normalizeNotes(List<NoteListItemInfo> notes) {
        if (notes == null) {
            return;
        }
        Collections.sort(notes, new Comparator<NoteListItemInfo>() {
            @Override
            public int compare(NoteListItemInfo lhs, NoteListItemInfo rhs) {
                return compareLong(lhs.orderTime, rhs.orderTime);
            }
        });
    }

    /**
     * Merges changed notes into current in place and returns a copy of the merged current (the
     * list view's setItems clears its own list before adding the given one): each changed note
     * replaces the one with its id, notes no longer in normal state are removed and new ones are
     * added at the front.
     */
    public static List<NoteListItemInfo> mergeNoteLists(NoteApplication app, List<NoteListItemInfo> changed,
                                                        List<NoteListItemInfo> current) {
        if (changed == null || current == null) {
            return current;
        }
        for (NoteListItemInfo note : changed) {
            int index = current.indexOf(note);
            if (note.noteDeleteState != NoteListItemInfo.NOTE_DELETE_STATE_NORMAL) {
                if (index >= 0) {
                    current.remove(index);
                }
            } else if (index >= 0) {
                current.set(index, note);
            } else {
                current.add(0, note);
            }
        }
        return new ArrayList<NoteListItemInfo>(current);
    }

    /**
     * Pinned notes first, then by order time, newest first.
     */
    public static void sortNotesByTop(List<NoteListItemInfo> notes) {
        if (notes == null) {
            return;
        }
        Collections.sort(notes, new Comparator<NoteListItemInfo>() {
            @Override
            public int compare(NoteListItemInfo lhs, NoteListItemInfo rhs) {
                if (lhs.topState != rhs.topState) {
                    return rhs.topState - lhs.topState;
                }
                return compareLong(rhs.orderTime, lhs.orderTime);
            }
        });
    }

    public static void sortNotesByModifyTimeAsc(List<NoteListItemInfo> notes) {
        if (notes == null) {
            return;
        }
        Collections.sort(notes, new Comparator<NoteListItemInfo>() {
            @Override
            public int compare(NoteListItemInfo lhs, NoteListItemInfo rhs) {
                return compareLong(lhs.lastModifyTime, rhs.lastModifyTime);
            }
        });
    }

    public static void sortNotesByModifyTimeDesc(List<NoteListItemInfo> notes) {
        if (notes == null) {
            return;
        }
        Collections.sort(notes, new Comparator<NoteListItemInfo>() {
            @Override
            public int compare(NoteListItemInfo lhs, NoteListItemInfo rhs) {
                return compareLong(rhs.lastModifyTime, lhs.lastModifyTime);
            }
        });
    }

    private static int compareLong(long lhs, long rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    /**
     * Whether the image file is in the app image directory.
     */
    public static boolean hasLocalFile(AMApplication app, String fileName) {
        return existsIn(FileUtils.getImageDir(app), fileName);
    }

    /**
     * Whether the audio file is in the app audio directory.
     */
    public static boolean hasCachedFile(AMApplication app, String fileName) {
        return existsIn(FileUtils.getAudioDir(app), fileName);
    }

    public static boolean isImageResource(AMApplication app, String fileName) {
        return hasLocalFile(app, fileName);
    }

    public static boolean isAudioResource(AMApplication app, String fileName) {
        return hasCachedFile(app, fileName);
    }

    private static boolean existsIn(String dir, String fileName) {
        if (StringUtils.isEmpty(dir) || StringUtils.isEmpty(fileName)) {
            return false;
        }
        return new File(dir, fileName).exists();
    }

    /**
     * Shows text in textView with every occurrence of the search keys marked in color. The keys
     * are the item's server key list when it has one, else key; case is ignored.
     */
    public static void highlightSearchKeyword(NoteListItemInfo note, TextView textView, String text, String key) {
        if (text == null) {
            text = "";
        }
        List<String> keys = new ArrayList<String>();
        if (note instanceof NoteSearchItemInfo && ((NoteSearchItemInfo) note).keyList != null) {
            keys.addAll(((NoteSearchItemInfo) note).keyList);
        }
        if (!StringUtils.isEmpty(key)) {
            keys.add(key);
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase();
        for (String k : keys) {
            if (StringUtils.isEmpty(k)) {
                continue;
            }
            String lowerKey = k.toLowerCase();
            int start = lowerText.indexOf(lowerKey);
            while (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + lowerKey.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = lowerText.indexOf(lowerKey, start + lowerKey.length());
            }
        }
        textView.setText(spannable);
    }

    /**
     * Cuts a tag name being typed to the longest allowed length.
     */
    public static void limitTagLength(Context context, Editable s) {
        if (s != null && s.length() > MAX_TAG_LENGTH) {
            s.delete(MAX_TAG_LENGTH, s.length());
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideKeyboardWithCallback(activity, null);
    }

    /**
     * Hides the keyboard. Returns false when there was nothing to hide; otherwise callback, if
     * any, is called once the keyboard is hidden.
     */
    public static boolean hideKeyboardWithCallback(Activity activity, final HideCallback callback) {
        if (activity == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (imm == null || focus == null) {
            return false;
        }
        ResultReceiver receiver = null;
        if (callback != null) {
            receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == InputMethodManager.RESULT_HIDDEN
                            || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
                        callback.onHidden();
                    }
                }
            };
        }
        return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0, receiver);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return true;
        }
        return activity.isFinishing();
    }

    /**
     * Estimated editor height in dp before layout: the screen without status bar, toolbar and
     * format bar (each of the bars taken as one action bar high).
     */
    public static int getEditorHeight(Activity activity) {
        int height = ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity)
                - 2 * ScreenUtils.getActionBarHeight(activity);
        return ScreenUtils.pxToDp(activity, height);
    }

    /**
     * Editor height in dp from the laid out root height in px, without toolbar and format bar.
     */
    public static int getContentHeight(Activity activity, int rootHeight) {
        int height = rootHeight - 2 * ScreenUtils.getActionBarHeight(activity);
        return ScreenUtils.pxToDp(activity, height);
    }
}
