package com.baidu.inote.event;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.editor.NoteHtmlUtil;
import com.baidu.inote.editor.NoteUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Deletes image and audio files named in note content, and single files by path.
 */
public class AttachmentCleaner {

    private NoteApplication app;

    public AttachmentCleaner(NoteApplication application) {
        app = application;
    }

    /**
     * Remove attachments.
     *
     * @param currentChosenNotes notes
     */
    public void deleteNoteAttachments(List<NoteListItemInfo> currentChosenNotes) {
        // the whole list is emitted as a single item
        e_2.<List<NoteListItemInfo>>a(currentChosenNotes)
                .b(new d_2<List<NoteListItemInfo>, e_2<NoteListItemInfo>>() {
                    @Override
                    public e_2<NoteListItemInfo> a(List<NoteListItemInfo> noteListItemInfos) {
                        return e_2.a(noteListItemInfos);
                    }
                })
                .c(new d_2<NoteListItemInfo, List<String>>() {
                    @Override
                    public List<String> a(NoteListItemInfo noteListItemInfo) {
                        // Resource names are read from the note's HTML content; each note yields
                        // one list of names.
                        return NoteHtmlUtil.getResourceNames(noteListItemInfo.content);
                    }
                })
                .a(new d_2<List<String>, Boolean>() {
                    @Override
                    public Boolean a(List<String> list) {
                        // Notes without resources are dropped here, so later steps never see a
                        // null or empty list.
                        return list != null && list.size() > 0;
                    }
                })
                .b(new d_2<List<String>, e_2<String>>() {
                    @Override
                    public e_2<String> a(List<String> strings) {
                        // From here on each name is handled on its own, so one unusable name skips
                        // only that file.
                        return e_2.a(strings);
                    }
                })
                .b(rx.schedulers.Schedulers.io())
                .a(rx.android.schedulers.AndroidSchedulers.mainThread())
                .c(new d_2<String, String>() {
                    @Override
                    public String a(String resourceName) {
                        String filePath = null;
                        // Only image and audio resources map to a directory. Any other name stays
                        // null and is dropped by the next check.
                        if (NoteUtil.isImageResource(AttachmentCleaner.this.app, resourceName)) {
                            filePath = resolveInDir(FileUtils.getImageDir(AttachmentCleaner.this.app),
                                    resourceName);
                        } else if (NoteUtil.isAudioResource(AttachmentCleaner.this.app, resourceName)) {
                            filePath = resolveInDir(FileUtils.getAudioDir(AttachmentCleaner.this.app),
                                    resourceName);
                        }
                        return filePath;
                    }
                })
                .a(new d_2<String, Boolean>() {
                    @Override
                    public Boolean a(String filePath) {
                        // Drops names that were neither image nor audio, or that resolveInDir
                        // rejected.
                        return !StringUtils.isEmpty(filePath);
                    }
                })
                .c(new d_2<String, File>() {
                    @Override
                    public File a(String filePath) {
                        return new File(filePath);
                    }
                })
                .a(new d_2<File, Boolean>() {
                    @Override
                    public Boolean a(File file) {
                        return file.exists();
                    }
                })
                .c(new d_2<File, Boolean>() {
                    @Override
                    public Boolean a(File file) {
                        // delete returns false on failure, and that result is discarded.
                        return file.delete();
                    }
                })
                .a(new b_2<Boolean>() {
                    @Override
                    public void a(Boolean isDeleted) {
                        // result is not used
                    }
                });
    }

    /**
     * Returns dir plus name only when name, once canonicalized, lies strictly inside dir;
     * otherwise it returns null. Example: "../x.jpg" resolves to dir's parent, no ancestor equals
     * base, so the result is null. A name resolving to dir itself also gives null, because the
     * search starts at the target's parent. The result is the plain join, not the canonical path.
     */
    private static String resolveInDir(String dir, String name) {
        try {
            File base = new File(String.valueOf(dir)).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            for (File p = target.getParentFile(); p != null; p = p.getParentFile()) {
                if (p.equals(base)) {
                    return dir + File.separator + name;
                }
            }
        } catch (IOException e) {
            // An I/O error while canonicalizing counts as a rejection.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No directory check here: the given path is deleted as is if it exists.
     */
    public void deleteAttachment(String filepath) {
        e_2.a(filepath)
                .c(new d_2<String, File>() {
                    @Override
                    public File a(String resourcePath) {
                        return new File(resourcePath);
                    }
                })
                .a(new d_2<File, Boolean>() {
                    @Override
                    public Boolean a(File file) {
                        return file.exists();
                    }
                })
                .c(new d_2<File, Boolean>() {
                    @Override
                    public Boolean a(File file) {
                        return file.delete();
                    }
                })
                .b(rx.schedulers.Schedulers.io())
                .a(rx.android.schedulers.AndroidSchedulers.mainThread())
                .a(new b_2<Boolean>() {
                    @Override
                    public void a(Boolean isDeleted) {
                        // result is not used
                    }
                });
    }
}
