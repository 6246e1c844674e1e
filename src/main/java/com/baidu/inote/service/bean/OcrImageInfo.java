package com.baidu.inote.service.bean;

/**
 * An image position waiting on an OCR result: the image path, the note and the image index in
 * it (-1 when not in the note). Equal when all three match.
 */
public class OcrImageInfo {

    public String mPath;

    public long mNoteId;

    public int mIndex;

    public OcrImageInfo(String path, long noteId, int index) {
        this.mPath = path;
        this.mNoteId = noteId;
        this.mIndex = index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OcrImageInfo that = (OcrImageInfo) o;

        if (mNoteId != that.mNoteId) return false;
        if (mIndex != that.mIndex) return false;
        return mPath != null ? mPath.equals(that.mPath) : that.mPath == null;
    }

    @Override
    public int hashCode() {
        int result = mPath != null ? mPath.hashCode() : 0;
        result = 31 * result + (int) (mNoteId ^ (mNoteId >>> 32));
        result = 31 * result + mIndex;
        return result;
    }
}
