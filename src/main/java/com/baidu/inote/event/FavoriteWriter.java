/*
 * Stores favorites and note-to-favorite links by fetching the application's FavoriteCache on every
 * call and forwarding entries to it one at a time. It keeps no state of its own besides the
 * application handle.
 */
package com.baidu.inote.event;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.database.FavoriteCache;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;

import java.util.List;

/**
 * Writes favorites and note-to-favorite links into the FavoriteCache returned by getFavoriteCache.
 */
public class FavoriteWriter {

    private NoteApplication app;

    public FavoriteWriter(NoteApplication application) {
        app = application;
    }

    /**
     * Delegates straight to insertFavorites, so the two methods behave the same.
     */
    public void saveFavorites(List<FavoriteInfo> favoriteInfos) {
        insertFavorites(favoriteInfos);
    }

    public void insertFavorites(List<FavoriteInfo> favoriteInfos) {
        FavoriteCache favoriteManager = app.getFavoriteCache();
        // A null or empty list makes no cache call at all.
        if (favoriteInfos != null && favoriteInfos.size() > 0) {
            for (FavoriteInfo favorite : favoriteInfos) {
                favoriteManager.putFavorite(favorite);
            }
        }
    }

    public void saveFavorite(FavoriteInfo favoriteInfo) {
        FavoriteCache favoriteManager = app.getFavoriteCache();
        favoriteManager.putFavorite(favoriteInfo);
    }

    public void saveNoteItems(List<NoteListItemInfo> noteListItemInfos) {
        FavoriteCache favoriteManager = app.getFavoriteCache();
        // Same null and empty guard as insertFavorites; each note is passed on to
        // updateNoteFavorites.
        if (noteListItemInfos != null && noteListItemInfos.size() > 0) {
            for (NoteListItemInfo noteListItemInfo : noteListItemInfos) {
                favoriteManager.updateNoteFavorites(noteListItemInfo);
            }
        }
    }

    public void saveNoteItem(NoteListItemInfo noteListItemInfo) {
        FavoriteCache favoriteManager = app.getFavoriteCache();
        favoriteManager.updateNoteFavorites(noteListItemInfo);
    }

    /**
     * Forwards noteId to getNoteIdsForFavorite and returns that list unchanged.
     */
    public List<Long> getFavoriteIds(long noteId) {
        FavoriteCache favoriteManager = app.getFavoriteCache();
        return favoriteManager.getNoteIdsForFavorite(noteId);
    }
}
