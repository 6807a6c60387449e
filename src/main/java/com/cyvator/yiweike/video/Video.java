/*
 * Serializable bean for one video file. Path, title, length, size, day text and thumbnail path go
 * through getters and setters, while bitmap and isCloud are public fields set and read directly by
 * callers.
 */
package com.cyvator.yiweike.video;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A lecture file: from MediaStore, the localvideo table or a download.
 */
public class Video implements Serializable {
    /**
     * A fixed UID keeps serialized Videos readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String path;
    /** Length in milliseconds. */
    private long duration;
    private String dayTime;
    private long size;
    private String thumbPath;
    /**
     * Transient, so it is not serialized: a Video read back from a stream has a null bitmap until
     * it is set again.
     */
    public transient Bitmap bitmap;
    /**
     * A plain public flag; nothing in this class sets or reads it.
     */
    public boolean isCloud;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
