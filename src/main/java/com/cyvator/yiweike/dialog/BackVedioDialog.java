/*
 * A three-button confirmation dialog (ok, cancel, save) with a message text that animates in on
 * start and out on dismiss. Its Builder creates the dialog up front and wires click listeners and
 * text onto that dialog's own views. show() then displays it with a fixed width taken from the
 * d300 dimension. Dismissing clears all three button listeners.
 */
package com.cyvator.yiweike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.TextView;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.utils.OptAnimationLoader;

public class BackVedioDialog extends Dialog{

	/**
	 * Field initializers run after super(context, theme), so the window already exists here;
	 * mDialogView is the window's content frame, the view both animations play on.
	 */
	private Window dialogWindow = getWindow();
	private View mDialogView = dialogWindow.getDecorView().findViewById(android.R.id.content);
	/**
	 * Each dialog keeps its own views; the Builder setters act on the dialog it created.
	 */
	private  Button		btn_ok;	
	private  Button		btn_cancel;	
	private  Button		btn_save;	
	private  TextView		tv_content;	
	private AnimationSet mModalInAnim;
	private AnimationSet mModalOutAnim;

	public BackVedioDialog(Context context, int theme, int ayoutResID) {
		super(context, theme);
		// initView must follow setContentView, since findViewById only finds the layout's buttons
		// once it is set.
		setContentView(ayoutResID);
		initView();
		mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in_center);
		mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out_center);
	}
	
	protected void initView(){
		btn_ok =(Button)findViewById(R.id.btn_ok);
		btn_cancel =(Button)findViewById(R.id.btn_cancel);
		tv_content =(TextView)findViewById(R.id.tv_content);
		btn_save =(Button)findViewById(R.id.btn_save);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mDialogView.startAnimation(mModalInAnim);
	}

	@Override
	public void dismiss() {
		// The out animation is started before super.dismiss removes the window.
		mDialogView.startAnimation(mModalOutAnim);
		super.dismiss();
		// Listeners are cleared after dismissal so the buttons hold no callbacks from this dialog.
		clearLisener();
	}

	private void clearLisener(){
		btn_ok.setOnClickListener(null);
		btn_cancel.setOnClickListener(null);
		btn_save.setOnClickListener(null);
	}


	/**
	 * 对话框构建器
	 *
	 */
	public static class Builder {

		private Context context;

		private BackVedioDialog pwdDialog;
		
		public Builder(Context context) {
			// The dialog is created at once, so its views exist before any setter is called.
			pwdDialog = new BackVedioDialog(context, R.style.alert_dialog, R.layout.dialog_back_vedio);
			this.context = context;
		}

		public Builder setOkBtn(View.OnClickListener clickListener) {
			pwdDialog.btn_ok.setOnClickListener(clickListener);
			return this;
		}
		public Builder setSave(View.OnClickListener clickListener) {
			pwdDialog.btn_save.setOnClickListener(clickListener);
			return this;
		}
		public Builder setText(String msg) {
			pwdDialog.tv_content.setText(msg);
			return this;
		}
		
		public Builder setCancelBtn(View.OnClickListener clickListener) {
			pwdDialog.btn_cancel.setOnClickListener(clickListener);
			return this;
		}

		public BackVedioDialog show() {
			if(null!=pwdDialog) {
				pwdDialog.setCanceledOnTouchOutside(false);
				pwdDialog.show();
				// 设置对话框的大小
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				Window window = pwdDialog.getWindow();
				lp.copyFrom(window.getAttributes());
				int width = this.context.getResources().getDimensionPixelSize(R.dimen.d300);
				lp.width = width;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 			
				window.setAttributes(lp);
			}
			return pwdDialog;
		}

		/**
		 * Returns the same dialog without showing it, for callers that show it themselves.
		 */
		public BackVedioDialog getTitleDialog() {
			return pwdDialog;
		}
	}
}
