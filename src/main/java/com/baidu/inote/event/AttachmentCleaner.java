/*
 * Deletes the image and audio files that notes refer to, using RxJava pipelines.
 * deleteNoteAttachments extracts media file names from each note's content on the io scheduler.
 * Then, on the main thread, it resolves each name inside the image or audio directory through
 * resolveInDir, drops names that resolve to nothing or to missing files, and deletes the rest.
 * deleteAttachment runs the same exists-then-delete steps for one given path, entirely on the io
 * scheduler.
 */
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

public class AttachmentCleaner {

    /**
     * Application handle used to classify resource names and to look up the image and audio
     * directories.
     */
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
        Observable.<List<NoteListItemInfo>>just(currentChosenNotes)
                .flatMap(new Func1<List<NoteListItemInfo>, Observable<NoteListItemInfo>>() {
                    @Override
                    public Observable<NoteListItemInfo> call(List<NoteListItemInfo> noteListItemInfos) {
                        // Splits the list into one emission per note; an empty list emits nothing
                        // and the pipeline completes without touching the disk.
                        return Observable.from(noteListItemInfos);
                    }
                })
                .map(new Func1<NoteListItemInfo, List<String>>() {
                    @Override
                    public List<String> call(NoteListItemInfo noteListItemInfo) {
                        // Runs on the io scheduler, because the subscribeOn below applies to every
                        // step above it.
                        return NoteHtmlUtil.getMediaFileNames(noteListItemInfo.content);
                    }
                })
                .filter(new Func1<List<String>, Boolean>() {
                    @Override
                    public Boolean call(List<String> list) {
                        // Notes with no media, or for which the extractor returned null, are
                        // dropped so the next flatMap never receives null.
                        return list != null && list.size() > 0;
                    }
                })
                .flatMap(new Func1<List<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(List<String> strings) {
                        // Flattens the names so each file is resolved and deleted on its own; a
                        // note holding three images yields three emissions.
                        return Observable.from(strings);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String resourceName) {
                        // From here down every step runs on the main thread, because observeOn
                        // comes before it. A name that is neither an image nor an audio resource
                        // leaves filePath null.
                        String filePath = null;
                        if (NoteUtil.isImageResource(AttachmentCleaner.this.app, resourceName)) {
                            // resolveInDir returns null for a name that would land outside the
                            // directory, such as "../x.jpg", so such names never reach the delete
                            // step.
                            filePath = resolveInDir(FileUtils.getImageDir(AttachmentCleaner.this.app),
                                    resourceName);
                        } else if (NoteUtil.isAudioResource(AttachmentCleaner.this.app, resourceName)) {
                            filePath = resolveInDir(FileUtils.getAudioDir(AttachmentCleaner.this.app),
                                    resourceName);
                        }
                        return filePath;
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String filePath) {
                        // Removes the null paths coming from unknown types or rejected names
                        // before a File is built from them.
                        return !StringUtils.isEmpty(filePath);
                    }
                })
                .map(new Func1<String, File>() {
                    @Override
                    public File call(String filePath) {
                        return new File(filePath);
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        // A path with no file behind it is dropped instead of having deletion
                        // attempted.
                        return file.exists();
                    }
                })
                .map(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        // File.delete reports failure as false rather than throwing, so one failed
                        // deletion does not end the stream for the remaining files.
                        return file.delete();
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isDeleted) {
                        // result is not used
                    }
                });
    }

    /**
     * Accepts a name only if its canonical path lies below the canonical form of dir. It walks up
     * the target's parents until one equals the base or none are left. For dir "/a/img" and name
     * "x.jpg", the first parent "/a/img" matches, and "/a/img/x.jpg" is returned, built from the
     * uncanonicalized dir. For "../x.jpg" the parents are "/a" and "/", neither matches, and the
     * result is null.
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
            // A failure while canonicalizing is printed, and the name is treated as rejected by
            // falling through to null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes one file by path. The map, the exists check and the delete all run on the io
     * scheduler, because observeOn is placed after them. A path with no file emits nothing to the
     * subscriber.
     */
    public void deleteAttachment(String filepath) {
        Observable.just(filepath)
                .map(new Func1<String, File>() {
                    @Override
                    public File call(String resourcePath) {
                        return new File(resourcePath);
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        return file.exists();
                    }
                })
                .map(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        return file.delete();
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isDeleted) {
                        // result is not used
                    }
                });
    }
}
