/*
 * A splash screen that shows its layout, starts the analytics reporter with a real-time send
 * policy, and posts client data. After a 2000 ms delay it opens MainActivity and finishes itself.
 * Both analytics services get matching resume and pause calls.
 */
package com.cyvator.yiweike.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.baidu.mobstat.StatService;
import com.wbtech.ums.UmsAgent;
import com.cyvator.yiweike.R;

public class FlashiActivity extends FragmentActivity {

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.first_layout);
		UmsAgent.init(this, "http://analytics.example/index.php?");
		UmsAgent.setDefaultReportPolicy(this, UmsAgent.SendPolicy.REALTIME);
		UmsAgent.postClientData(this);
		Tiaozhuan();
	}

	public void initView() {

	}

	private void Tiaozhuan() {
		// 创建Handler对象
		handler = new Handler();
		// 延迟执行Runnable
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(FlashiActivity.this,
						MainActivity.class));
				// Finishing removes the splash from the back stack, so Back from the main screen
				// does not return here.
				finish();
			}
		}, 2000);
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		UmsAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		UmsAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left within the delay: the main screen is not opened.
		handler.removeCallbacksAndMessages(null);
	}

}
