/*
 * Base for fragments that look up views in mContextView, which subclasses must set before any
 * getView call, and that register themselves as the click listener for chosen views. It reads its
 * arguments into bundle in onCreate and shows a non-cancelable progress dialog from the app's own
 * widget package. freshUI broadcasts a video-update action through the App instance. returnParams
 * packs a recorded video's details into a result intent with code 10 before finishing the host
 * activity.
 */
package com.cyvator.yiweike.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.utils.ActivityUtil;
import com.cyvator.yiweike.utils.TimestampUtil;
import com.cyvator.yiweike.widght.ProgressDialog;

public abstract class BaseFragment extends Fragment implements
		View.OnClickListener {
	protected View mContextView;
	protected SharedPreferences sp = null;
	protected SharedPreferences.Editor editor = null;
	protected RequestParams params = null;
	protected HttpUtils http = null;
	protected Bundle bundle;
	protected ProgressDialog progressDialog = null;
	
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getArguments();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * The cast is unchecked, so asking for the wrong view type fails only where the result is
	 * assigned.
	 */
	public <T extends View> T getView(int viewId) {
		return (T) mContextView.findViewById(viewId);
	}

	public <T extends View> T getView(int viewId, boolean ifSetClick) {
		View view = getView(viewId);
		if (ifSetClick) {
			view.setOnClickListener(this);
		}
		return (T) view;
	}

	/**
	 * The arrays must be the same length or nothing happens; for ids {a, b} with flags {true,
	 * false}, both views are looked up but only a gets this fragment as its click listener.
	 */
	public void findViewById(int[] viewId, boolean[] ifSetClick) {
		if (viewId.length == ifSetClick.length) {
			for (int i = 0, count = viewId.length; i < count; i++) {
				getView(viewId[i], ifSetClick[i]);
			}
		}
	}

	/**
	 * 显示进度条对话框只带有圆环
	 */
	protected void showProgressDialog() {
		if (this.progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.show();
		} else {
			// Built on the host activity, so call this only while the fragment is attached;
			// getActivity returns null otherwise.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.show();
		}
		progressDialog.setCancelable(false);
	}

	/**
	 * 关闭进度条对话框
	 */
	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * 结束当前Activity
	 */
	protected void finishActivity() {
		ActivityUtil.getInstance().finishThisActivity(getActivity());
	}
	
	/**
	 * 初始化Dialog
	 */
	public Dialog onCreateDialog(int id) {
		return null;
	}
	/**
	 * 发送广播更新UI
	 */
	public void freshUI(){
		Intent updateIntent = new Intent();
		updateIntent.setAction("com.cyvator.yiweike.action_update_video");
		App.getInstance().sendBroadcast(updateIntent);
	}

	/**
	 * 返回参数并结束Activity
	 * @param activity
	 * @param isSuc
	 * @param newName
	 * @param mlCount
	 * @param isCamereBegin
	 * @param fileId
	 * @param imageUrl
	 */
	public void returnParams(FragmentActivity activity, boolean isSuc,
			String newName, long mlCount, boolean isCamereBegin, String fileId,String imageUrl) {
		Intent intent = new Intent();
//		视频保存的地址
		intent.putExtra("filePath", App.FILE_NAME + newName + ".mp4");
//		时长
		intent.putExtra("duration", mlCount);
//		文件名称
		intent.putExtra("videoName",newName);
//		创建时间
		intent.putExtra("createTime",TimestampUtil.getCurrentDate());
//		是否是拍摄进行上传
		intent.putExtra("isCameraBegin", isCamereBegin);
//		是否成功
		intent.putExtra("isSuc", isSuc);
//		视频Id
		intent.putExtra("fileId",fileId);
//		视频封面
		intent.putExtra("imageUrl", imageUrl);
		// The caller's onActivityResult receives result code 10 with these extras once finish
		// closes the activity.
		activity.setResult(10, intent);
		activity.finish();
	}
}
