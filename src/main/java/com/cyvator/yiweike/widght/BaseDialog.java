/*
 * Dialog base class whose only constructor takes a theme resource.
 */
package com.cyvator.yiweike.widght;

import android.app.Dialog;
import android.content.Context;

/**
 * 项目中自定义对话框的基类，使用给定的主题
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
