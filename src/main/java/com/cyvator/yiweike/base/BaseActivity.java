/*
 * Gives every screen a common setup: onCreate measures the screen into width and height, builds
 * the upload dialog, opens the private "yiweike" preferences with an editor, and sets context,
 * fresh request params and an HttpUtils client before handing off to the subclass's initView.
 * Subclasses share one blocking progress dialog through showProgressDialog and
 * closeProgressDialog. They post codes 2 to 5 to uploadHandler to drive the upload dialog, toasts
 * and the register screen. Back presses and finishActivity go through ActivityUtil.
 */
package com.cyvator.yiweike.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.cyvator.yiweike.ui.activity.YiTiKuRegister;
import com.cyvator.yiweike.utils.ActivityUtil;
import com.cyvator.yiweike.utils.NetworkUtil;
import com.cyvator.yiweike.utils.ToastUtil;
import com.cyvator.yiweike.utils.UploadDialogUtil;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity {
	protected SharedPreferences sp = null;  
	protected Context context = null;
	protected ProgressDialog progressDialog = null;
	protected SharedPreferences.Editor editor = null;
	protected RequestParams params = null;
	protected HttpUtils http = null;
	protected Boolean isCheck;
	protected int width;
	protected int height;
	private 	 UploadDialogUtil		m_pDialog = null;							//缓存大小提示
	/**
	 * Called at the end of onCreate, after preferences, context and the HTTP helpers are ready, so
	 * subclasses may use all of them inside it.
	 */
	public abstract void initView();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.figureScreen();
		m_pDialog	= new UploadDialogUtil(this);
		// Both branches run the same setup, so the outcome does not depend on the network flag.
		if(NetworkUtil.isNetwork){
			this.initSp(); 
			this.context = this;
			params = new RequestParams();
			http = new HttpUtils();
			initView();
		}else {
			this.initSp(); 
			this.context = this;
			params = new RequestParams();
			http = new HttpUtils();
			initView();
		}
	}
	
	public void initSp(){
		sp = this.getSharedPreferences("yiweike", MODE_PRIVATE);
		editor = sp.edit();
	}
	
	/**
	 * 获取屏幕分辨率
	 */
	public void figureScreen() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}
	@Override
	public void onBackPressed() {
		ActivityUtil.getInstance().finishThisActivity(this);
			super.onBackPressed();
	}

//********************************************Progress Dialog********************************************//		
	
	/**
	 * 显示进度条对话框只带有圆环
	 */
	protected void showProgressDialog() {
		// An existing dialog is dismissed and shown again, so repeated calls reuse one instance
		// instead of stacking several dialogs.
		if (this.progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.show();
		} else {
			progressDialog = new ProgressDialog(BaseActivity.this);
			progressDialog.show();
		}
		// Set on every call, so the back key cannot cancel the dialog; it stays up until
		// closeProgressDialog or another dismiss removes it.
		progressDialog.setCancelable(false);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 关闭进度条对话框
	 */
	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}

	/**
	 *  结束当前Activity
	 */
	protected void finishActivity() {
		ActivityUtil.getInstance().finishThisActivity(this);
	}
	 
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the activity. Code 2 shows the size dialog once, 3 reports completion and may finish
	 * the screen, 4 reports an unstable network and hides the dialog, and 5 opens the register
	 * screen; any other code is ignored.
	 */
	protected Handler uploadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:	
				if (!m_pDialog.isShow())
					m_pDialog.showSizeDialog();
				break;
			case 3:
				ToastUtil.showToast(BaseActivity.this, "上传完成",Toast.LENGTH_SHORT);
				// isCheck decides whether a finished upload also closes this screen; the
				// isDestroyed check avoids finishing a screen already torn down.
				if(isCheck){
					if(!isDestroyed()){
						finish();
					}
				}
				m_pDialog.dismiss();
				break;
			case 4:
				ToastUtil.showToast(BaseActivity.this, "网络不稳定，请稍后再试",Toast.LENGTH_SHORT);
				m_pDialog.dismiss();
				break;
			case 5:
				Intent intent = new Intent(BaseActivity.this,YiTiKuRegister.class);
				startActivity(intent);
				break;
			}
		}
	};

}
