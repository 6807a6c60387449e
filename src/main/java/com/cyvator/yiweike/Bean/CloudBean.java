package com.cyvator.yiweike.Bean;

/**
 * A lecture in the user's cloud list.
 */
public class CloudBean {
    private String videoName;
    /** Upload time, Unix seconds as text. */
    private String createTime;
    private String videoImage;
    /**
     * Spelled filedId, the same key QCloudTask sends when it reports an upload, so keep both in
     * step.
     */
    private String filedId;
    /** Length in seconds, as text. */
    private String videoDuration;

    public String getVideoName() {
        return videoName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public String getFiledId() {
        return filedId;
    }

    public String getVideoDuration() {
        return videoDuration;
    }
}
