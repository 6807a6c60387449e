/*
 * Downloads one cloud video to local storage and records it. onPreExecute copies the name,
 * thumbnail, fileId and duration out of the CloudBean on the UI thread and sends message 1 to the
 * caller's handler. doInBackground asks the video-on-demand service for play URLs, sending message
 * 2 on success or 3 on failure. On success it starts an xUtils download to App.FILE_NAME plus the
 * name plus .mp4. The download callbacks drive a progress dialog. When the download succeeds they
 * save the video to both local tables, broadcast a refresh and open VideoPlayer; when it fails
 * they send message 3 and delete the partial file.
 */
package com.cyvator.yiweike.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.qcloud.Module.Vod;
import com.qcloud.QcloudApiModuleCenter;
import com.cyvator.yiweike.Bean.CloudBean;
import com.cyvator.yiweike.Bean.LocalCloudBean;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalCloudManager;
import com.cyvator.yiweike.manager.LocalVideoManager;
import com.cyvator.yiweike.ui.activity.VideoPlayer;
import com.cyvator.yiweike.utils.DialogUtil;
import com.cyvator.yiweike.utils.TimestampUtil;
import com.cyvator.yiweike.video.Video;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownLoadTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Filled by getVideoInfo and stays empty until a play URL is read.
     */
    String downloadUrl = "";
    private Context context;
    private CloudBean cloudBean;
    private String downloadName, downloadImage, downloadId;
    private Handler handler;
    private DialogUtil dialogUtil;
    private String downloadDuration;//时长

    public DownLoadTask(Context context, CloudBean cloudBean, Handler downHandler) {
        this.context = context;
        this.cloudBean = cloudBean;
        this.handler = downHandler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // 本地视频名字
        downloadName = cloudBean.getVideoName();
        downloadImage = cloudBean.getVideoImage();
        downloadId = cloudBean.getFiledId();
        downloadDuration = cloudBean.getVideoDuration();
        handler.sendEmptyMessage(1);
        dialogUtil = new DialogUtil(context);

    }

    @Override
    protected Void doInBackground(Void... params) {

        // The download starts only after a play URL has been resolved. On failure the handler has
        // already been sent message 3.
        boolean isSuccess = getVideoInfo();
        if (isSuccess) {
            DownloadVideo(downloadUrl);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    //根据fileId获取真实的url
    private boolean getVideoInfo() {
        boolean isSuccess = false;
        TreeMap<String, Object> config = new TreeMap<String, Object>();
        config.put("SecretId", "YOUR_SECRET_ID");
        config.put("SecretKey", "YOUR_SECRET_KEY");
        config.put("RequestMethod", "GET");
        config.put("DefaultRegion", "gz");

        QcloudApiModuleCenter module = new QcloudApiModuleCenter(new Vod(), config);

        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("fileId", cloudBean.getFiledId());

        try {
            String result = module.call("DescribeVodPlayUrls", params);
            JSONObject json_result = new JSONObject(result);
            int code = json_result.getInt("code");
            Log.i("e", json_result.toString());
            if (code == 0) {
                JSONArray jsonArray = json_result.getJSONArray("playSet");
                // Each entry overwrites downloadUrl, so the last one wins: with three entries in
                // playSet the third url is used. An empty playSet leaves the initial value and
                // still counts as success.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    downloadUrl = jsonObject.getString("url");
                }
                isSuccess = true;
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
                // Removes any file already at the target path so no stale copy remains.
                deleteErrorFile(App.FILE_NAME + downloadName + ".mp4");
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(3);
            e.printStackTrace();
        }
        return isSuccess;
    }

    private void DownloadVideo(String downloadUrl) {
        //下载
        HttpUtils httpUtils = new HttpUtils();
        // The two flags are xUtils autoResume true and autoRename false. A partial file already at
        // the target is resumed, and the file name is kept as given.
        httpUtils.download(downloadUrl, App.FILE_NAME + downloadName + ".mp4", true,
                false, new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialogUtil.showSizeDialog();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        progressHandler.sendEmptyMessage(1);
                        // The percentage comes from bytes: 512 of 2048 gives 0.25 * 100 = 25. When
                        // both current and total are 0 the division yields NaN, which the int cast
                        // turns into 0.
                        progress = (int) ((double) current / (double) total * 100);
                        Log.i("YUHBN", "" + progress);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        dialogUtil.dismissDialog();
                        App.notication(context, R.string.nocation_download);
                        // Order matters here. addToDB writes the local video row before
                        // addToCloudeDB links it, and freshUI broadcasts only after both rows are
                        // written.
                        addToDB();
                        freshUI();
                        Intent intent = new Intent(context, VideoPlayer.class);
                        intent.putExtra("Uri", App.FILE_NAME + downloadName + ".mp4");
                        intent.putExtra("title", downloadName);
                        intent.putExtra("imageUrl", downloadImage);
                        intent.putExtra("isCloud", true);
                        intent.putExtra("fileId", downloadId);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failure reuses message 3, the same one getVideoInfo sends, and removes
                        // the partial file, so a later attempt starts from zero.
                        dialogUtil.dismissDialog();
                        handler.sendEmptyMessage(3);
                        deleteErrorFile(App.FILE_NAME + downloadName + ".mp4");
                    }
                });
    }

    private void deleteErrorFile(String p) {
        File file = new File(p);
        if (file.exists()) {
            file.delete();
        }
    }

    private void addToDB() {
        Video video = new Video();
        video.setTitle(downloadName);
        video.setPath(App.FILE_NAME + downloadName + ".mp4");
        video.setThumbPath(downloadImage);
        video.setDayTime(TimestampUtil.getCurrentDate());
        // The duration string is parsed as whole seconds and stored as milliseconds: "90" becomes
        // 90000. A non-numeric string makes parseInt throw NumberFormatException.
        video.setDuration(Integer.parseInt(downloadDuration) * 1000);
        video.isCloud = true;
        Log.e("downloadDuration", "" + Integer.parseInt(downloadDuration) * 1000);
        LocalVideoManager videoManager = LocalVideoManager.getInstance(context);
        videoManager.add(video);
        addToCloudeDB();
    }

    private void addToCloudeDB() {

        LocalCloudBean bean = new LocalCloudBean();
        bean.fileId = downloadId;
        // Pairs the cloud fileId with the id string from LocalVideoManager.queryId, parsed to int.
        // This runs right after the add in addToDB.
        bean.localVideoId = Integer.parseInt(LocalVideoManager.getInstance(context).queryId());
        LocalCloudManager cloudManager = LocalCloudManager.getInstance(context);
        cloudManager.update(bean);
    }

    private int progress;//进度

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task.
     * Construction must therefore happen on a thread with a Looper, and setProgress then runs on
     * that thread.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dialogUtil.setProgress(progress);
                    break;
            }
        }
    };

    public void freshUI() {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.cyvator.yiweike.action_update_video");
        // Uses the same action string as DeleteCloudVideoTask, but sends it through the
        // application instance instead of the task's context.
        App.getInstance().sendBroadcast(updateIntent);
    }
}
