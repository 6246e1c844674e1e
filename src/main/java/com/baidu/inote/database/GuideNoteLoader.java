/*
 * Imports the guide notes listed in the bundled guide_note.json into the note database, and keeps
 * a stored list of their ids so that each id is imported at most once. The constructor seeds that
 * list from app preferences. importGuideNotes parses the JSON with Gson into GuideNoteEntry
 * records and hands each unseen id to writeGuideNote, which builds a NoteListItemInfo through
 * buildNoteInfo and stores any attached favorites. It then writes the enlarged id list back to
 * preferences. readAssetText reads asset contents whole, and the remaining public methods test
 * membership in the id list or a type of 1.
 */
package com.baidu.inote.database;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.editor.NoteHtmlUtil;
import com.baidu.inote.editor.NoteUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideNoteLoader {
    private NoteApplication mApp;
    private NoteDao mNoteDao;
    /**
     * Ids already handled as guide notes. The list is seeded from preferences, extended during
     * import, written back at the end of import, and consulted by isGuideNote.
     */
    private List<Long> mGuideNoteIds = new ArrayList<>();
    /**
     * Lookup from favorite id to asset path, used for entries whose ids list names favorites. It
     * gets its single entry only when importGuideNotes runs.
     */
    private Map<Long, String> guideNoteFavoriteContentMap = new HashMap<>();

    public GuideNoteLoader(NoteApplication application) {
        mApp = application;
        mNoteDao = application.getNoteDao();
        loadExistingNoteIds();
    }

    private void loadExistingNoteIds() {
        List<Long> noteIds = mApp.getAppPreferences().getAssetNoteIds();
        mGuideNoteIds.addAll(noteIds);
    }

    /**
     * Any exception, whether from a missing asset, bad JSON or a DAO call, ends the import without
     * a trace. setAssetNoteIds is then skipped, so ids added in memory during this run are not
     * stored in preferences.
     */
    public void importGuideNotes(int localVersion) {
        try {
            guideNoteFavoriteContentMap.put(-100L, "guide/favorite/baiji_guide_clip/index.html");
            InputStream inputStream = mApp.getAssets().open("guide_note.json");
            List<GuideNoteEntry> entriesList;
            try {
                entriesList = new GsonBuilder().create().fromJson(new InputStreamReader(inputStream), new TypeToken<List<GuideNoteEntry>>(){}.getType());
            } finally {
                inputStream.close();
            }
            int count = 0;
            for (GuideNoteEntry noteEntry : entriesList) {
                // An id is recorded before writeGuideNote runs, so an entry skipped for its
                // version still counts as imported and is not offered again.
                if (!mGuideNoteIds.contains(noteEntry.id)) {
                    mGuideNoteIds.add(noteEntry.id);
                    writeGuideNote(localVersion, noteEntry, count);
                    // count grows only for entries handed on, which gives buildNoteInfo a 0-based
                    // sequence for timestamps.
                    count++;
                }
            }
            mApp.getAppPreferences().setAssetNoteIds(mGuideNoteIds);
        } catch (Exception e) {
            // ignore
        }
    }

    private void writeGuideNote(int localVersion, GuideNoteEntry noteEntry, int count) throws Exception {
        // Version -1 is always written; any other version is written only when it is at least
        // localVersion. With localVersion 3, an entry of version 2 is skipped, while versions 3
        // and 5 are written.
        if (noteEntry.version != -1 && noteEntry.version < localVersion) {
            return;
        }

        NoteListItemInfo noteDescInfo = buildNoteInfo(noteEntry, count);
        mNoteDao.saveNote(noteDescInfo.id, noteDescInfo);

        if (noteEntry.ids != null && noteEntry.ids.size() > 0) {
            for (Long favoriteId : noteEntry.ids) {
                // Favorite content is read from the asset path mapped to this id. The favorite is
                // stored with type 1 and a localized hint title, first through the DAO and then
                // through the FavoriteWriter.
                String content = guideNoteFavoriteContentMap.get(favoriteId);

                FavoriteInfo favoriteInfo = new FavoriteInfo();
                favoriteInfo.id = favoriteId;
                favoriteInfo.content = readAssetText(content);
                favoriteInfo.type = 1;

                favoriteInfo.title = mApp.getString(R.string.guide_favorite_hint);
                mNoteDao.insertFavorite(favoriteInfo);
                mApp.getFavoriteWriter().saveFavorite(favoriteInfo);
            }
        }
    }

    private NoteListItemInfo buildNoteInfo(GuideNoteEntry noteEntry, int count) throws Exception {
        String noteContent = readAssetText(noteEntry.path);

        NoteListItemInfo noteInfo = new NoteListItemInfo();
        noteInfo.id = noteEntry.id;
        noteInfo.type = 1;
        noteInfo.userId = NoteUtil.nullToEmpty(AccountManager.getInstance(mApp).getDefaultUid());
        noteInfo.optionid = mApp.getConfig().getOptionId();
        noteInfo.isLocalNote = true;
        noteInfo.content = noteContent;

        // The plain text extracted from the HTML feeds both the searchIndx built by
        // resolveBriefTitle and contentBrief. Image and audio file names are taken from the raw
        // HTML.
        String plainTextConversion = NoteHtmlUtil.extractPlainText(noteInfo.content);
        noteInfo.searchIndx = NoteUtil.resolveBriefTitle(noteInfo, plainTextConversion);

        noteInfo.originImageList = NoteHtmlUtil.getImageFileNames(noteInfo.content);
        noteInfo.originVoiceList = NoteHtmlUtil.getAudioFileNames(noteInfo.content);
        noteInfo.contentBrief = plainTextConversion;
        // type为1时按序号递增使用固定的起始时间，其余使用当前时间
        noteInfo.lastModifyTime = noteEntry.type == 1 ? 1498752000000L + count * 1000L : System.currentTimeMillis();
        // For type 1 entries, lastModifyTime is the fixed base plus count seconds. Counts 0, 1 and
        // 2 give base, base+1000 and base+2000 ms, which keeps the JSON order; other types get the
        // current time. orderTime copies that value.
        noteInfo.orderTime = noteInfo.lastModifyTime;

        return noteInfo;
    }

    /**
     * Reads the whole asset into memory in 8 KB chunks and closes the stream even if a read fails.
     * toString decodes the bytes with the platform default charset.
     */
    private String readAssetText(String fileName) throws IOException {
        InputStream inputStream = mApp.getAssets().open(fileName);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8192);
        byte[] buffer = new byte[8192];
        int length;
        try {
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } finally {
            inputStream.close();
        }

        String content = outputStream.toString();
        return content;
    }

    public boolean isGuideNote(long noteId) {
        return mGuideNoteIds.contains(noteId);
    }

    public boolean isGuideItem(NoteListItemInfo noteInfo) {
        // Tests only the type field, independently of mGuideNoteIds.
        return noteInfo.type == 1;
    }

    /**
     * 从列表中移除引导页条目，列表为null时返回空列表。
     */
    public List<NoteListItemInfo> removeGuideItems(List<NoteListItemInfo> list) {
        // A non-null list is edited in place and returned, so the caller's list must support
        // remove. Walking from the end keeps the indexes of not-yet-checked items stable after
        // each removal.
        if (list == null) {
            list = Collections.emptyList();
        } else {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).type == 1) {
                    list.remove(i);
                }
            }
        }
        return list;
    }

    /**
     * Gson-mapped record of one guide_note.json entry. Fields missing from the JSON keep their
     * Java defaults, so version and type read as 0 and ids as null.
     */
    private static class GuideNoteEntry {
        @SerializedName("id")
        public long id;
        @SerializedName("version")
        public int version;
        @SerializedName("type")
        public int type = 0;
        @SerializedName("path")
        public String path;
        @SerializedName("ids")
        public List<Long> ids;
    }
}
