/*
 * A general two-button dialog sharing the delete_video_dialog layout and alert_dialog style, so it
 * binds the same confirm_btn, cancel_btn and message views. The Builder creates it first, then
 * labels each button and sets its listener and the message on that one instance. show() displays
 * it with outside taps ignored and returns it. On start the content frame plays the modal-in
 * animation; dismiss plays the modal-out one, closes the dialog and clears both listeners.
 */
package com.cyvator.yiweike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.TextView;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.utils.OptAnimationLoader;

public class NormalDialog extends Dialog{

	/**
	 * Works here because field initializers run after super(context, theme) has built the window.
	 */
	private Window dialogWindow = getWindow();
	private View mDialogView = dialogWindow.getDecorView().findViewById(android.R.id.content);
	/**
	 * Each dialog keeps its own views; the Builder setters act on the dialog it created.
	 */
	private  Button		btn_ok;	
	private  Button		btn_cancel;	
	private  TextView		tv_content;	
	private AnimationSet mModalInAnim;
	private AnimationSet mModalOutAnim;

	public NormalDialog(Context context, int theme, int ayoutResID) {
		super(context, theme);
		setContentView(ayoutResID);
		// findViewById needs the layout set first, so initView must stay after setContentView.
		initView();
		mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in_center);
		mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out_center);
	}
	
	protected void initView(){
		btn_ok =(Button)findViewById(R.id.confirm_btn);
		btn_cancel =(Button)findViewById(R.id.cancel_btn);
		tv_content =(TextView)findViewById(R.id.message);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mDialogView.startAnimation(mModalInAnim);
	}

	@Override
	public void dismiss() {
		mDialogView.startAnimation(mModalOutAnim);
		super.dismiss();
		// The listeners are removed so the buttons hold no callbacks from this dialog.
		clearListener();
	}

	private void clearListener(){
		btn_cancel.setOnClickListener(null);
		btn_ok.setOnClickListener(null);
	}


	/**
	 * 对话框构建器
	 *
	 */
	public static class Builder {

		private Context context;

		private NormalDialog pwdDialog;
		
		public Builder(Context context) {
			this.context = context;
			// The dialog is created here so its views are bound before any setter is called.
			pwdDialog = new NormalDialog(context, R.style.alert_dialog,R.layout.delete_video_dialog);
		}

		public Builder setOkBtn(String msg,View.OnClickListener clickListener) {
			pwdDialog.btn_ok.setText(msg);
			pwdDialog.btn_ok.setOnClickListener(clickListener);
			return this;
		}
		
		public Builder setText(String msg) {
			pwdDialog.tv_content.setText(msg);
			return this;
		}
		public Builder setCancelBtn(String msg,View.OnClickListener clickListener) {
			pwdDialog.btn_cancel.setText(msg);
			pwdDialog.btn_cancel.setOnClickListener(clickListener);
			return this;
		}

		public NormalDialog show() {
			if(null!=pwdDialog) {
				pwdDialog.setCanceledOnTouchOutside(false);
				pwdDialog.show();
			}
			return pwdDialog;
		}

		/**
		 * Gives back the built dialog without showing it, so callers can show or dismiss it
		 * themselves.
		 */
		public NormalDialog getTitleDialog() {
			return pwdDialog;
		}
	}
}
