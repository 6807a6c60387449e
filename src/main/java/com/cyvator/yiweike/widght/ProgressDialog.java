/*
 * Non-cancelable waiting dialog with an animated image and a status line that starts as 发送中. The
 * animation starts in the constructor and is reloaded on every show, and the dialog dismisses
 * itself when its window loses focus.
 */
package com.cyvator.yiweike.widght;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvator.yiweike.R;

public class ProgressDialog extends BaseDialog {

	private ImageView progressImage;

	private TextView content;

	private View contextView;

	public ProgressDialog(Context context) {
		this(context, R.style.transparentDialog);
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);

		contextView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		setContentView(contextView);

		progressImage = (ImageView) findViewById(R.id.dialog_iv_progress);
		content = (TextView) findViewById(R.id.dialog_tv_content);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
				R.anim.dialog_progress_anim);
		progressImage.startAnimation(hyperspaceJumpAnimation);
		content.setText("发送中");

		// The back key won't close it; callers must dismiss it, or focus loss does in
		// onWindowFocusChanged.
		setCancelable(false);// 不可取消
	}

	@Override
	public void show() {

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.dialog_progress_anim);
		// A fresh animation each time restarts the spin on every showing, not only the first.
		progressImage.startAnimation(hyperspaceJumpAnimation);

		super.show();

	}

	/**
	 * 设置内容
	 * 
	 * @param contentStr
	 */
	public void setContent(String contentStr) {
		// Null or empty text hides the status line instead of leaving a blank row.
		if (TextUtils.isEmpty(contentStr)) {
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
			content.setText(contentStr);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes into the status line, not a window title, and leaves its visibility untouched, so
		// the text stays hidden after an empty setContent.
		content.setText(title);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Any loss of window focus closes the dialog.
		if (!hasFocus) {
			this.dismiss();
		}
	}

}
