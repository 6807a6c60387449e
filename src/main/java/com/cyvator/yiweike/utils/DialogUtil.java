/*
 * Shows a download progress dialog with a round bar and a percent label. Construct it, call
 * showSizeDialog to show it at 0%, call setProgress as the download advances, then call
 * dismissDialog.
 */
package com.cyvator.yiweike.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.view.RoundProgressBar;

/**
 * 下载进度对话框, like UploadDialogUtil's.
 */
public class DialogUtil {
    private Context mContext;
    private Dialog dialog;
    private RoundProgressBar rps;
    private TextView tv_show;

    public DialogUtil(Context context) {
        this.mContext = context;
        // One dialog is created per DialogUtil and reused by each show and dismiss; touching
        // outside it does not close it.
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
    }

    public void showSizeDialog() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.upload_dialog_roundprogressbar, null);
        dialog.show();
        // The custom layout is set on the window after show(), which replaces the content the
        // AlertDialog puts there when shown.
        dialog.getWindow().setContentView(layout);
        rps = (RoundProgressBar) layout.findViewById(R.id.rps);
        tv_show = (TextView) layout.findViewById(R.id.tv_show);
        // A max of 100 makes each progress value a percent: 42 fills 42/100 of the ring.
        rps.setMax(100);
        setProgress(0);
    }

    /** @param progress percent downloaded */
    public void setProgress(int progress) {
        // Before showSizeDialog the views are not yet found, so calls made then change nothing.
        if (rps != null) {
            rps.setProgress(progress);
            tv_show.setText("正在下载 " + progress + "%");
        }
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
