/*
 * Keeps favorites by id plus two-way links between notes and the favorites their content
 * references. putFavorite stores favorite metadata under favoriteLock. updateNoteFavorites parses
 * a note's content, rewrites both link maps under noteLock, and fills each parsed favorite from
 * the stored metadata. getNoteIdsForFavorite reads a copy of the reverse links, and wherever both
 * locks are held, noteLock is taken before favoriteLock.
 */
package com.baidu.inote.database;

import com.baidu.inote.editor.NoteHtmlUtil;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 收藏夹缓存，用于关联笔记的收藏引用和收藏夹内容。
 */
public class FavoriteCache {

    private final android.support.v4.util.LongSparseArray<FavoriteInfo> favorites = new android.support.v4.util.LongSparseArray<>();
    private final android.support.v4.util.LongSparseArray<List<Long>> favoriteIdsByNote = new android.support.v4.util.LongSparseArray<>();
    private final android.support.v4.util.LongSparseArray<List<Long>> notesByFavorite = new android.support.v4.util.LongSparseArray<>();
    private final ReadWriteLock favoriteLock = new ReentrantReadWriteLock();
    private final ReadWriteLock noteLock = new ReentrantReadWriteLock();

    public void putFavorite(FavoriteInfo favorite) {
        Lock writeLock = favoriteLock.writeLock();
        writeLock.lock();
        FavoriteInfo cached = favorites.get(favorite.id);
        // A server copy always wins, and a local copy only replaces another local copy or fills an
        // empty slot: a cached server entry plus an incoming local one keeps the cached entry,
        // while an incoming server entry replaces either.
        if (favorite.isFromServer || cached == null || !cached.isFromServer) {
            favorites.put(favorite.id, favorite);
        }
        writeLock.unlock();
    }

    public void updateNoteFavorites(NoteListItemInfo note) {
        List<FavoriteInfo> favorites = NoteHtmlUtil.getFavoriteInfos(note.content);
        noteLock.writeLock().lock();
        // Creates an empty forward list if the note had none; the else branch below removes it
        // again when the content links no favorites.
        List<Long> existFavoriteIds = getOrCreateIds(favoriteIdsByNote, note.id);
        // First unlinks the note from every favorite it pointed to before, so favorites dropped
        // from the content lose the note.
        for (Long favoriteId : existFavoriteIds) {
            List<Long> existNoteIds = getOrCreateIds(notesByFavorite, favoriteId);
            // Long.valueOf selects remove(Object), so the id is removed by value, not by index.
            existNoteIds.remove(Long.valueOf(note.id));
        }
        if (favorites != null && favorites.size() > 0) {
            existFavoriteIds.clear();
            for (FavoriteInfo favorite : favorites) {
                existFavoriteIds.add(favorite.id);
                List<Long> existNoteIds = getOrCreateIds(notesByFavorite, favorite.id);
                // The reverse list is kept free of duplicates; the forward list gets one entry per
                // parsed favorite.
                if (!existNoteIds.contains(note.id)) {
                    existNoteIds.add(note.id);
                }
                // Parsed entries only carry what the content holds; this copies the cached
                // metadata into them.
                fillFromCache(favorite);
            }
        } else {
            favoriteIdsByNote.remove(note.id);
        }
        noteLock.writeLock().unlock();
        // The note receives the parsed list itself, which may be null or empty.
        note.attachFavorite = favorites;
    }

    private void fillFromCache(FavoriteInfo favEntry) {
        favoriteLock.readLock().lock();
        try {
            FavoriteInfo cacheEntry = favorites.get(favEntry.id);
            if (cacheEntry != null) {
                favEntry.title = cacheEntry.title;
                favEntry.content = cacheEntry.content;
                favEntry.createTime = cacheEntry.createTime;
                favEntry.domain = cacheEntry.domain;
                favEntry.imageUrl = cacheEntry.imageUrl;
                favEntry.isFromServer = cacheEntry.isFromServer;
                favEntry.source = cacheEntry.source;
                favEntry.status = cacheEntry.status;
                favEntry.type = cacheEntry.type;
                favEntry.userId = cacheEntry.userId;
            }
        } finally {
            favoriteLock.readLock().unlock();
        }
    }


    private List<Long> getOrCreateIds(android.support.v4.util.LongSparseArray<List<Long>> idsMap, long id) {
        List<Long> idsFound = idsMap.get(id);
        if (idsFound == null) {
            idsFound = new ArrayList<>();
            idsMap.put(id, idsFound);
        }
        return idsFound;
    }

    public List<Long> getNoteIdsForFavorite(long favoriteId) {
        Lock readLock = noteLock.readLock();
        readLock.lock();
        List<Long> found = notesByFavorite.get(favoriteId);
        // Returns a copy, so callers don't see later edits and can't alter the cache; an unknown
        // favorite gives an empty list.
        List<Long> result = found == null ? new ArrayList<Long>() : new ArrayList<>(found);
        readLock.unlock();
        return result;
    }

}
