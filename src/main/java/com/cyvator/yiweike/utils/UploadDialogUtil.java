/*
 * Shows one reusable progress dialog with a round progress bar and a status line. The constructor
 * creates the dialog, and showSizeDialog must run before setMessage, because showSizeDialog binds
 * the text view that setMessage writes to.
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

public class UploadDialogUtil {
    public Context mContext;
    Dialog roundprogressbarDialog;// 上传进度对话框
    private RoundProgressBar rps;// 圆形进度条
    private TextView tv_show; // 进度提示文本
    private int mProgress = 0;

    public UploadDialogUtil(Context mContext) {
        this.mContext = mContext;
        roundprogressbarDialog = new AlertDialog.Builder(mContext).create();
        // Only taps outside the dialog are ignored; the back key can still cancel it.
        roundprogressbarDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 进度条对话框
     */
    public void showSizeDialog() {
        RelativeLayout dialog_roundprogressbar = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.upload_dialog_roundprogressbar, null);
        roundprogressbarDialog.show();
        // The content goes on the window after show(), because the AlertDialog builds its own
        // layout on first show and would replace anything set earlier.
        roundprogressbarDialog.getWindow().setContentView(dialog_roundprogressbar);
        rps = (RoundProgressBar) dialog_roundprogressbar.findViewById(R.id.rps);
        tv_show = (TextView) dialog_roundprogressbar.findViewById(R.id.tv_show);
    }

    /**
     * @return 对话框的显示状态；
     */
    public boolean isShow() {
        return roundprogressbarDialog.isShowing();
    }

    /**
     * 设置文本提示语内容；
     */
    public void setMessage(String msg) {
        // Throws NullPointerException until showSizeDialog has bound tv_show.
        tv_show.setText(msg);
    }


    /**
     * 关闭进度对话框；
     */
    public void dismiss() {
        roundprogressbarDialog.dismiss();
    }
}
