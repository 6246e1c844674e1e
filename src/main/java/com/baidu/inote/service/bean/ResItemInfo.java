/*
 * Tracks one local resource file tied to a note, with its upload state. The full constructor
 * stamps the current user, the current time and the not-uploaded state, and takes the file name
 * from the last path segment.
 */
package com.baidu.inote.service.bean;

import com.baidu.inote.account.AccountManager;
import com.baidu.inote.mob.AMApplication;

import java.io.Serializable;

/**
 * Resource Item Info
 *
 */
public class ResItemInfo implements Serializable {

    public long noteid;

    //若为默认的，则固定为'default_user'
    public String userId = "default_user";

    public String absPath;

    //资源文件名，取本地路径的最后一段
    public String fileName;

    //本地完整路径
    public String localPath;

    public long resUpdateTime;

    public int resUploadState;

    public static final int RES_NOTE_DEF_ID = -1;
    //未上传
    public static final int RES_UPLOAD_STATE_NOT_UPLOAD = 0;
    //用于记录用户正在上传图片或语音
    public static final int RES_UPLOAD_STATE_UPLOADING = 1;
    //记录已经上传成功的图片或语音状态
    public static final int RES_UPLOAD_STATE_UPLOADED = 2;
    //记录用户未上传成功的图片或语音状态
    public static final int RES_UPLOAD_STATE_UPLOAD_FAIL = 3;

    /**
     * Leaves userId at the placeholder and every other field at its default, for callers that fill
     * fields themselves.
     */
    public ResItemInfo() {
    }

    public ResItemInfo(long noteid, String localPath, String absPath) {
        // The user id comes from the account manager of the running application, so this
        // constructor needs that application instance.
        userId = AccountManager.getInstance(AMApplication.getInstance()).getDefaultUid();
        this.noteid = noteid;
        this.absPath = absPath;
        this.localPath = localPath;
        resUpdateTime = System.currentTimeMillis();
        resUploadState = RES_UPLOAD_STATE_NOT_UPLOAD ;
        // For "/sdcard/note/a.jpg" the split gives ["", "sdcard", "note", "a.jpg"] and fileName is
        // "a.jpg"; a path with no slash becomes its own name, and "/" alone splits to an empty
        // array, leaving fileName null.
        String[] fileNameList = localPath.split("/");
        if (fileNameList != null && fileNameList.length > 0)
            fileName = fileNameList[fileNameList.length - 1];
    }

}
