/*
 * Builds the application's shared helpers on request. createComponent matches the requested class
 * against a fixed list and constructs a new instance for it, mostly by passing the application to
 * its constructor. Any class it does not know goes to the base AppComponentProvider. The typed
 * getters at the end route through the base class's getComponent with the matching class, so
 * callers can write getNoteDao() instead of passing a class object. Adding a component takes a
 * branch here and, if wanted, a getter below.
 */
package com.baidu.inote.event;

import com.baidu.inote.ChannelConfig;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.database.FavoriteCache;
import com.baidu.inote.database.GuideNoteLoader;
import com.baidu.inote.database.NoteDao;
import com.baidu.inote.database.NoteListRepository;
import com.baidu.inote.database.NoteSyncer;
import com.baidu.inote.database.SearchHistory;
import com.baidu.inote.database.TagNoteDao;
import com.baidu.inote.database.TagRepository;
import com.baidu.inote.database.UploadResDao;
import com.baidu.inote.database.UploadResRepository;
import com.baidu.inote.mob.AppComponentProvider;
import com.baidu.inote.ocr.ImageCorrector;
import com.baidu.inote.ocr.OcrManager;
import com.baidu.inote.remind.ReminderManager;
import com.baidu.inote.service.NetDiskClient;
import com.baidu.inote.service.NoteApiFactory;
import com.baidu.inote.service.request.NoteRequester;

public class ComponentProvider extends AppComponentProvider<NoteApplication> {

    public ComponentProvider(NoteApplication app) {
        super(app);
    }

    /**
     * serviceName is not read by any branch here; it only reaches the base class.
     */
    @Override
    protected <T> T createComponent(Class<T> clazz, String serviceName) {
        // Classes are compared with ==, so only an exact match hits a branch; asking for a
        // subclass or an interface of a listed type falls through to the base class. Each cast to
        // T holds because every branch returns an instance of exactly the class it tested.
        if (clazz == NoteRequester.class) {
            // The note API is the only component obtained from a factory instead of a constructor.
            return (T) NoteApiFactory.createNoteService(application);
        }

        // ChannelConfig, SearchHistory and FavoriteCache are built without the application; every
        // other listed component receives it.
        if (clazz == ChannelConfig.class) {
            return (T) new ChannelConfig();
        }

        // Database access objects and the repositories built over them.
        if (clazz == NoteDao.class){
            return (T) new NoteDao(application);
        }
        if (clazz == NoteListRepository.class) {
            return (T) new NoteListRepository(application);
        }
        if (clazz == UploadResDao.class) {
            return (T) new UploadResDao(application);
        }
        if (clazz == UploadResRepository.class) {
            return (T) new UploadResRepository(application);
        }
        if (clazz == NoteSyncer.class) {
            return (T) new NoteSyncer(application);
        }
        if (clazz == NetDiskClient.class) {
            return (T) new NetDiskClient(application);
        }
        if (clazz == SearchHistory.class) {
            return (T) new SearchHistory();
        }
        if (clazz == NoteListSyncer.class) {
            return (T) new NoteListSyncer(application);
        }

        if (clazz == ReminderManager.class) {
            return (T) new ReminderManager(application);
        }
        if (clazz == UpdateNotifier.class) {
            return (T) new UpdateNotifier(application);
        }

        // The three queues, like NoteListSyncer, AttachmentCleaner, TagInitializer,
        // ClipboardHelper and FavoriteWriter, are not imported and so live in this same event
        // package.
        if (clazz == ResUploadQueue.class) {
            return (T) new ResUploadQueue(application);
        }
        if (clazz == NetDiskDownloadQueue.class) {
            return (T) new NetDiskDownloadQueue(application);
        }
        if (clazz == NetDiskSyncQueue.class) {
            return (T) new NetDiskSyncQueue(application);
        }
        if (clazz == OcrManager.class) {
            return (T) new OcrManager(application);
        }

        if (clazz == AttachmentCleaner.class) {
            return (T) new AttachmentCleaner(application);
        }

        if (clazz == ImageCorrector.class) {
            return (T) new ImageCorrector(application);
        }

        if (clazz == TagNoteDao.class) {
            return (T) new TagNoteDao(application);
        }

        if (clazz == TagRepository.class) {
            return (T) new TagRepository(application);
        }

        // TagInitializer keeps the application to reach the tag repository, preferences and note
        // requester.
        if (clazz == TagInitializer.class) {
            return (T) new TagInitializer(application);
        }
        if (clazz == GuideNoteLoader.class) {
            return (T) new GuideNoteLoader(application);
        }

        // Constructing ClipboardHelper looks up the clipboard service and creates its popup right
        // away.
        if (clazz == ClipboardHelper.class) {
            return (T) new ClipboardHelper(application);
        }
        if (clazz == FavoriteWriter.class) {
            return (T) new FavoriteWriter(application);
        }

        if (clazz == FavoriteCache.class) {
            return (T) new FavoriteCache();
        }

        // Unlisted classes are left to the base provider, whose handling is defined there.
        return super.createComponent(clazz, serviceName);
    }

    /**
     * The getters below are typed shortcuts over getComponent, each named after the type it hands
     * back.
     */
    public NoteRequester getNoteRequester() {
        return getComponent(NoteRequester.class);
    }

    public ChannelConfig getChannelConfig() {
        return getComponent(ChannelConfig.class);
    }
    public NoteDao getNoteDao() {
        return  getComponent(NoteDao.class);
    }

    /**
     * Returns the NoteListRepository despite the shorter name.
     */
    public NoteListRepository getNoteRepository() {
        return getComponent(NoteListRepository.class);
    }
    public NoteSyncer getNoteSyncer() {
        return getComponent(NoteSyncer.class);
    }
    public UploadResDao getUploadResDao() {
        return  getComponent(UploadResDao.class);
    }
    public UploadResRepository getUploadResRepository() {
        return getComponent(UploadResRepository.class);
    }
    public NetDiskClient getNetDiskClient() {
        return getComponent(NetDiskClient.class);
    }
    public SearchHistory getSearchHistory(){
        return getComponent(SearchHistory.class);
    }
    public NoteListSyncer getNoteListSyncer() {
        return getComponent(NoteListSyncer.class);
    }

    public ReminderManager getReminderManager() {
        return getComponent(ReminderManager.class);
    }

    public UpdateNotifier getUpdateNotifier() {
        return getComponent(UpdateNotifier.class);
    }



    public ResUploadQueue getResUploadQueue() {
        return getComponent(ResUploadQueue.class);
    }


    public NetDiskDownloadQueue getNetDiskDownloadQueue() {
        return getComponent(NetDiskDownloadQueue.class);
    }

    public NetDiskSyncQueue getNetDiskSyncQueue() {
        return getComponent(NetDiskSyncQueue.class);
    }

    public OcrManager getOcrManager() {
        return getComponent(OcrManager.class);
    }

    public AttachmentCleaner getAttachmentCleaner() {
        return getComponent(AttachmentCleaner.class);
    }
    public ImageCorrector getImageCorrector() {
        return getComponent(ImageCorrector.class);
    }
    public TagNoteDao getTagNoteDao() {
        return getComponent(TagNoteDao.class);
    }
    public TagRepository getTagRepository() {
        return getComponent(TagRepository.class);
    }
    public TagInitializer getTagInitializer() {
        return getComponent(TagInitializer.class);
    }

    public GuideNoteLoader getGuideNoteLoader() {
        return getComponent(GuideNoteLoader.class);
    }

    public ClipboardHelper getClipboardHelper() {
        return getComponent(ClipboardHelper.class);
    }

    public FavoriteCache getFavoriteCache() { return getComponent(FavoriteCache.class); }

    public FavoriteWriter getFavoriteWriter() { return getComponent(FavoriteWriter.class); }
}
