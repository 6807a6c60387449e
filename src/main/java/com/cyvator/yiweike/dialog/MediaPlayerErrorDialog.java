/*
 * A two-button message dialog built from the dialog_call_service layout with the transparentDialog
 * style, finding btn_ok, btn_cancel and tv_content in it. The Builder makes the dialog in its
 * constructor, then sets each button's label and listener and the message text on that instance.
 * show() displays it with outside taps disabled. Starting the dialog plays the modal-in animation
 * on its content frame; dismissing plays the modal-out one and then clears both listeners.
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

public class MediaPlayerErrorDialog extends Dialog{

	/**
	 * Valid because field initializers run after the Dialog constructor has created the window.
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

	public MediaPlayerErrorDialog(Context context, int theme, int ayoutResID) {
		super(context, theme);
		setContentView(ayoutResID);
		// Must come after setContentView; before it the ids would not resolve and the fields would
		// stay null.
		initView();
		mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in_center);
		mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out_center);
	}
	
	protected void initView(){
		btn_ok =(Button)findViewById(R.id.btn_ok);
		btn_cancel =(Button)findViewById(R.id.btn_cancel);
		tv_content =(TextView)findViewById(R.id.tv_content);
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
		// The listeners are removed so the buttons do not keep callbacks from this dialog.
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
		private MediaPlayerErrorDialog pwdDialog;
		
		public Builder(Context context) {
			// The dialog is created in the constructor so its views are bound before any setter
			// runs.
			pwdDialog = new MediaPlayerErrorDialog(context, R.style.transparentDialog, R.layout.dialog_call_service);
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
		/**
		 * Label and listener are set together; passing a null listener removes any click handling
		 * from the button.
		 */
		public Builder setCancelBtn(String msg,View.OnClickListener clickListener) {
			pwdDialog.btn_cancel.setText(msg);
			pwdDialog.btn_cancel.setOnClickListener(clickListener);
			return this;
		}

		public MediaPlayerErrorDialog show() {
			if(null!=pwdDialog) {
				pwdDialog.setCanceledOnTouchOutside(false);
				pwdDialog.show();
			}
			return pwdDialog;
		}

		public MediaPlayerErrorDialog getTitleDialog() {
			return pwdDialog;
		}
	}
}
