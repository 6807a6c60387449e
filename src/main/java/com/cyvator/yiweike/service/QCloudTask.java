package com.cyvator.yiweike.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.qcloud.Module.Vod;
import com.cyvator.yiweike.Bean.LocalCloudBean;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalVideoManager;
import com.cyvator.yiweike.video.Video;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import retrofit2.Response;

import okhttp3.ResponseBody;

/**
 * Uploads one lecture and its thumbnail to the video cloud, reports it to the app's server and
 * links it to the local video. Only one upload runs at a time: getqCloudTask() is the running one.
 * The handler gets 2 on start, 3 when done, 4 on any failure and 5 when nobody is logged in.
 */
public class QCloudTask extends AsyncTask<String, Integer, Integer> {
    private static QCloudTask qCloudTask;
    private Video video;
    private Context context;
    private Handler handler;
    // True for a lecture that was just saved: its local id is the newest row of localvideo.
    private boolean isNew;

    /**
     * null when no upload runs; it is cleared in onPostExecute and when nobody is logged in.
     */
    public static QCloudTask getqCloudTask() {
        return qCloudTask;
    }

    public static QCloudTask getInstance() {
        // Replaces the running reference, so call this only while getqCloudTask() is null.
        qCloudTask = new QCloudTask();
        return qCloudTask;
    }

    /**
     * Must be called before execute(), because onPreExecute reads handler and doInBackground reads
     * video.
     */
    public void init(Video video, Context context, Handler handler, boolean isNew) {
        this.video = video;
        this.context = context;
        this.handler = handler;
        this.isNew = isNew;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // cancel(false) here means doInBackground and onPostExecute never run, so 5 is the only
        // message sent.
        if (App.user_id == null || "".equals(App.user_id)) {
            qCloudTask = null;
            handler.sendEmptyMessage(5);
            cancel(false);
            return;
        }
        handler.sendEmptyMessage(2);
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            // The video goes first, because without its fileId nothing else can be linked.
            JSONObject videoResult = uploadFile(video.getPath(), "mp4");
            if (videoResult.getInt("code") != 0) {
                Log.e("QCloudTask", videoResult.toString());
                return 4;
            }
            String fileId = videoResult.getString("fileId");
            // A lecture saved without a thumbnail is uploaded without one.
            String videoImage = "";
            if (video.getThumbPath() != null && new File(video.getThumbPath()).isFile()) {
                JSONObject imageResult = uploadFile(video.getThumbPath(), "jpg");
                if (imageResult.getInt("code") != 0) {
                    Log.e("QCloudTask", imageResult.toString());
                    return 4;
                }
                videoImage = imageResult.getString("url");
            }

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userId", App.user_id);
            map.put("videoName", video.getTitle());
            // Upload time in Unix seconds, so for example 1234567 ms becomes "1234".
            map.put("createTime", "" + System.currentTimeMillis() / 1000);
            map.put("videoImage", videoImage);
            map.put("filedId", fileId);
            // getDuration is in milliseconds, so 95500 becomes "95" and the fraction is dropped.
            map.put("videoDuration", "" + video.getDuration() / 1000);
            // Runs synchronously on this background thread.
            Response<ResponseBody> response = App.retrofitService.getApiWork().uploadVideoInfo(map).execute();
            // The server answers state 0 when it has recorded the lecture.
            if (!response.isSuccessful() || new JSONObject(response.body().string()).optInt("state", 1) != 0) {
                // Also reached when the body has no state, because optInt then gives 1.
                return 4;
            }

            // For a new lecture the id is read back as the newest row, so no other row may reach
            // localvideo between saving and this line.
            int localId = isNew ? Integer.parseInt(LocalVideoManager.getInstance(context).queryId()) : video.getId();
            LocalCloudBean bean = new LocalCloudBean();
            // The lecture is linked to its local row only after the server has recorded it.
            bean.addDB(context, bean, fileId, localId);
            return 3;
        } catch (Exception e) {
            e.printStackTrace();
            return 4;
        }
    }

    /**
     * Sends one file with the cloud's upload action; the answer carries code, fileId and url.
     */
    private JSONObject uploadFile(String path, String fileType) throws Exception {
        TreeMap<String, Object> config = new TreeMap<String, Object>();
        config.put("SecretId", "YOUR_SECRET_ID");
        config.put("SecretKey", "YOUR_SECRET_KEY");
        // The SDK sends the file only with POST.
        config.put("RequestMethod", "POST");
        config.put("DefaultRegion", "gz");

        Vod module = new Vod();
        module.setConfig(config);

        TreeMap<String, Object> params = new TreeMap<String, Object>();
        // The video and its thumbnail are both uploaded under the lecture's title.
        params.put("fileName", video.getTitle());
        params.put("fileType", fileType);
        String result = module.call("MultipartUploadVodFile", params, path);
        return new JSONObject(result);
    }

    @Override
    protected void onPostExecute(Integer what) {
        super.onPostExecute(what);
        // Cleared before the handler gets its message, so the handler can start the next upload.
        qCloudTask = null;
        if (what == 3) {
            // Both lists reload on this broadcast: the local one shows the cloud mark, the cloud
            // one the new lecture.
            Intent updateIntent = new Intent();
            updateIntent.setAction("com.cyvator.yiweike.action_update_video");
            App.getInstance().sendBroadcast(updateIntent);
        }
        // 3 or 4 reaches the handler after the broadcast.
        handler.sendEmptyMessage(what);
    }
}
