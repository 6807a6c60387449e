/*
 * Posts a phone number to the verification-code endpoint through xUtils and reports the result
 * with toasts. The Context used for those toasts is a static field set by the constructor, so an
 * instance must be created before sendMsg is called. The response is handled in an asynchronous
 * callback that writes the returned code into the static codeMsg field, which sendMsg then
 * returns.
 */
package com.cyvator.yiweike.utils;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyvator.yiweike.Bean.BaseBean;

public class HttpCommonGetData {
	private static Context context;
	private static String codeMsg = "";
	private static String tagId = "";
	protected static HttpUtils http = null;

	public HttpCommonGetData(Context context) {
		super();
		this.context = context;
	}

	public static String sendMsg(String fogetName) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", fogetName);
		ToastUtil.showToast(context, fogetName, Toast.LENGTH_SHORT);
		// Each call creates a new HttpUtils and replaces the shared static one.
		http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				HttpActionUtil.getInstance().getRegisterCode(), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtil.e("arg1", arg1 + "");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						BaseBean registercode;
						// Cleared first so that a failed or unparseable response leaves codeMsg
						// empty.
						codeMsg = "";
						try {
							registercode = GsonUtils.getSingleBean(
									arg0.result, BaseBean.class);
							// A state of 0 marks success; only in that case is the pwd value from
							// the response kept as the code.
							if (registercode.getState() == 0) {
								ToastUtil
										.showToast(context, "发送成功",
												Toast.LENGTH_SHORT);
								LogUtil.e("arg0", arg0 + "");
								codeMsg = registercode.getPwd();
							} else {
								ToastUtil.showToast(context, "发送失败",
										Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(context, "发送失败",
									Toast.LENGTH_SHORT);
						}
					}
				});

		return codeMsg;
	}

}
