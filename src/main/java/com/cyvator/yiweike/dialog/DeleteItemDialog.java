/*
 * A two-button confirmation dialog built from the delete_video_dialog layout, whose views are the
 * confirm_btn, cancel_btn and message ids. The Builder creates the dialog at once and sets each
 * button's label and listener together. show() keeps taps outside from closing it. The content
 * view plays the modal-in animation on start and the modal-out one on dismiss, after which both
 * listeners are cleared.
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

public class DeleteItemDialog extends Dialog{

	/**
	 * Set after super(context, theme), so getWindow already returns the dialog's window; the
	 * content frame found here is what both animations run on.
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

	public DeleteItemDialog(Context context, int theme, int ayoutResID) {
		super(context, theme);
		setContentView(ayoutResID);
		// Runs after setContentView so the ids resolve inside the given layout.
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
		// Clearing the listeners keeps the buttons from holding this dialog's callbacks.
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
		private DeleteItemDialog pwdDialog;
		
		public Builder(Context context) {
			pwdDialog = new DeleteItemDialog(context, R.style.alert_dialog, R.layout.delete_video_dialog);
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

		public DeleteItemDialog show() {
			if(null!=pwdDialog) {
				// Taps outside do not close it; the back key still can, since setCancelable is
				// left untouched.
				pwdDialog.setCanceledOnTouchOutside(false);
				pwdDialog.show();
			}
			return pwdDialog;
		}

		public DeleteItemDialog getTitleDialog() {
			return pwdDialog;
		}
	}
}
