/*
 * Records, for one local video id, which cloud file id and user it is linked to and whether it is
 * marked as uploaded, and stores that record through LocalCloudManager. addDB and addDBF fill the
 * bean passed to them in the same way and differ only in the isCloud flag; neither touches the
 * bean it is called on. Equality and hashing rest on localVideoId alone, so the manager sees
 * records with the same local id as the same entry wherever it compares them.
 */
package com.cyvator.yiweike.Bean;

import android.content.Context;

import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalCloudManager;

import java.io.Serializable;

public class LocalCloudBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int localVideoId;
    public String fileId;
    public String userId;
    public boolean isCloud;

    /**
     * Identity is localVideoId alone, so two beans with different fileId or userId still compare
     * equal. hashCode follows it.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LocalCloudBean other = (LocalCloudBean) obj;
        if (localVideoId != other.localVideoId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return localVideoId;
    }
    /**
     * 本地视频上传云空间
     * @param context
     * @param localCloudBean
     * @param fileId
     * @param localId
     */
    public void addDB(Context context, LocalCloudBean localCloudBean,String fileId,int localId) {
        // isCloud true marks the local video as uploaded. userId is read from App.user_id at call
        // time, so the record belongs to whoever is signed in at that moment.
        localCloudBean.isCloud = true;
        localCloudBean.userId= App.user_id;
        localCloudBean.localVideoId =localId;
        localCloudBean.fileId = fileId;
        LocalCloudManager.getInstance(context).add(localCloudBean);
    }

    public void addDBF(Context context, LocalCloudBean localCloudBean,String fileId,int localId) {
        // Same fill as addDB, but isCloud is false, so the record is stored as not uploaded.
        localCloudBean.isCloud = false;
        localCloudBean.userId= App.user_id;
        localCloudBean.localVideoId =localId;
        localCloudBean.fileId = fileId;
        LocalCloudManager.getInstance(context).add(localCloudBean);
    }
}
