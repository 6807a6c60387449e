/*
 * Runs one video-on-demand DeleteVodFile request on a worker thread and reports the outcome
 * through the isDeleted flag. doInBackground builds the module config and request parameters,
 * calls the service synchronously and parses its JSON reply. onPostExecute then reads the flag on
 * the UI thread to decide whether to report failure. Like any AsyncTask, an instance can be
 * executed only once.
 */
package com.cyvator.yiweike.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qcloud.Module.Vod;
import com.qcloud.QcloudApiModuleCenter;
import com.cyvator.yiweike.utils.ToastUtil;
import com.cyvator.yiweike.utils.UploadDialogUtil;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Deletes one cloud video by fileId on a worker thread and broadcasts the update action when the
 * service returns code 0; otherwise closes the dialog and shows that the deletion failed.
 */
public class DeleteCloudVideoTask extends AsyncTask<Void,Void,Void> {
    private String fileId;
    private UploadDialogUtil dialogUtil;
    private Context context;
    /**
     * Set only by doInBackground. AsyncTask makes that write visible to onPostExecute, which runs
     * afterwards on the UI thread.
     */
    private boolean isDeleted;

    public DeleteCloudVideoTask(String fileId,UploadDialogUtil dialogUtil,Context context) {
        this.fileId = fileId;
        this.dialogUtil = dialogUtil;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        TreeMap<String, Object> config = new TreeMap<String, Object>();
        config.put("SecretId", "YOUR_SECRET_ID");
        config.put("SecretKey", "YOUR_SECRET_KEY");
        config.put("RequestMethod", "GET");
        config.put("DefaultRegion", "gz");

        QcloudApiModuleCenter module = new QcloudApiModuleCenter(new Vod(), config);

        TreeMap<String, Object> params1 = new TreeMap<String, Object>();
        params1.put("fileId", fileId);
        params1.put("priority", 0);
        try {
            // A reply that is not JSON, or has no integer code, throws here and lands in the
            // catch, leaving isDeleted false.
            String result = module.call("DeleteVodFile", params1);

            JSONObject json_result = new JSONObject(result);
            int code = json_result.getInt("code");
            // Any non-zero code or any exception sends no broadcast; onPostExecute reports it.
            if(code == 0){
                isDeleted = true;
                dialogUtil.dismiss();
                Intent updateIntent = new Intent();
                updateIntent.setAction("com.cyvator.yiweike.action_update_video");
                // Receivers registered for this action learn of the deletion here. onPostExecute
                // does nothing more when isDeleted is true.
                context.sendBroadcast(updateIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (!isDeleted) {
            dialogUtil.dismiss();
            ToastUtil.showToast(context, "删除失败", Toast.LENGTH_SHORT);
        }
    }
}
