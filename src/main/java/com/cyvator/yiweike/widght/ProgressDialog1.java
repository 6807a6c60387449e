/*
 * Same waiting dialog as ProgressDialog, differing only in its default theme and inflated layout.
 * It animates an image from construction and again on each show, blocks the back key, and closes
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

public class ProgressDialog1 extends BaseDialog {

	private ImageView progressImage;

	private TextView content;

	private View contextView;

	public ProgressDialog1(Context context) {
		this(context, R.style.transparentDialog2);
	}

	public ProgressDialog1(Context context, int theme) {
		super(context, theme);

		contextView = LayoutInflater.from(context).inflate(R.layout.dialog_progress1, null);
		setContentView(contextView);

		progressImage = (ImageView) findViewById(R.id.dialog_iv_progress);
		content = (TextView) findViewById(R.id.dialog_tv_content);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
				R.anim.dialog_progress_anim);
		progressImage.startAnimation(hyperspaceJumpAnimation);
		content.setText("发送中");

		// Back key cancelling is off, so the dialog stays until dismissed in code or by losing
		// focus.
		setCancelable(false);// 不可取消
	}

	@Override
	public void show() {

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.dialog_progress_anim);
		// Reloading the animation here restarts it on each showing.
		progressImage.startAnimation(hyperspaceJumpAnimation);

		super.show();

	}

	/**
	 * 设置内容
	 * 
	 * @param contentStr
	 */
	public void setContent(String contentStr) {
		// Null or empty input hides the text view; any other text shows it.
		if (TextUtils.isEmpty(contentStr)) {
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
			content.setText(contentStr);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Sets the status line text without making it visible again.
		content.setText(title);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Dismisses on any focus loss, not only on user action.
		if (!hasFocus) {
			this.dismiss();
		}
	}

}
