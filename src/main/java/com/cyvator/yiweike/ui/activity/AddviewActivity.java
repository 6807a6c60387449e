/*
 * A whiteboard screen where the user draws, loads a picture from the album as the background,
 * switches to a camera preview, and drives a screen-recorder service by sending it action intents.
 * Recording state lives in isStart and isPause: clicks change them locally, and the service's
 * status broadcast sets them again. The status receiver is registered in onResume and unregistered
 * in onPause, so answers that arrive while the screen is paused are never seen. Recording only
 * starts after the system capture-permission activity returns RESULT_OK; its result code and
 * extras are then passed to the service as the start request.
 */
package com.cyvator.yiweike.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.base.BaseActivity;
import com.cyvator.yiweike.service.ScreenRecorderService;
import com.cyvator.yiweike.utils.LogUtil;
import com.cyvator.yiweike.utils.ToastUtil;
import com.cyvator.yiweike.view.CameraPreview;
import com.cyvator.yiweike.view.MySurfaceView;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class AddviewActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MainActivity";
	/**
	 * Request code for the capture-permission activity; onActivityResult uses it, and 200 for the
	 * album picker, to tell the two results apart.
	 */
	private static final int REQUEST_CODE_SCREEN_CAPTURE = 1;
	private ImageView iv_fanhui;// 返回
	private ImageView iv_huanse;// 换颜色
	private ImageView iv_luzhi_baocun;// 录制保存
	private ImageView iv_start_pause;// 开始暂停
	private ImageView iv_tupian;// 图片
	private ImageView iv_shuoxie_change;// 说写转换
	private TextView tv_time;// 计时
	/**
	 * Set as soon as the capture permission dialog is launched, before the user answers; the status
	 * answer on resume sets it back when the dialog was refused or cancelled.
	 */
	public boolean isStart = false;//是否开始
	public boolean isPause = false;// 是否暂停
	public boolean isChanged = false;
	private CameraPreview mPreview;
	private RelativeLayout camera_preview;
	private LinearLayout ll_left;
	/**
	 * Static, so it keeps the value from the last initView across instances; it is the left
	 * panel's wanted width before any layout pass.
	 */
	public static float lrWidth;// 左边布局的宽，
	private ImageView iv_xiangche;
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
	private MySurfaceView mSurfaceview;// 画图类
	private AlertDialog mPaintDialog;
	private AlertDialog mColorDialog;
	private AlertDialog mShapeDialog;


	@Override
	public void initView() {
		setContentView(R.layout.addview);
		iv_fanhui = (ImageView) findViewById(R.id.iv_fanhui);
		iv_huanse = (ImageView) findViewById(R.id.iv_huanse);
		iv_luzhi_baocun = (ImageView) findViewById(R.id.iv_luzhi_baocun);
		iv_start_pause = (ImageView) findViewById(R.id.iv_start_pause);
		iv_tupian = (ImageView) findViewById(R.id.iv_tupian);
		iv_shuoxie_change = (ImageView) findViewById(R.id.iv_shuoxie_change);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		// Both measure specs are 0, which means UNSPECIFIED, so the measured width is the width
		// the panel wants with no parent limit.
		ll_left.measure(0, 0);
		lrWidth = ll_left.getMeasuredWidth();
		Log.e("lrWidth", lrWidth + "");
		camera_preview = (RelativeLayout) findViewById(R.id.camera_preview);
		iv_xiangche = (ImageView) findViewById(R.id.iv_xiangche);
		iv_start_pause.setOnClickListener(this);
		iv_fanhui.setOnClickListener(this);
		iv_huanse.setOnClickListener(this);
		iv_luzhi_baocun.setOnClickListener(this);
		iv_tupian.setOnClickListener(this);
		iv_shuoxie_change.setOnClickListener(this);
		
		mSurfaceview = (MySurfaceView) findViewById(R.id.surfaceview);
		// The starting pen width of 2 dp matches the first choice of the size dialog.
		mSurfaceview.setSize(dip2px(2));
	}


	@Override
	public void onResume() {
		super.onResume();
		final IntentFilter filter = new IntentFilter();
		// This action string must match the one the service broadcasts with its status, or the
		// receiver never fires.
		filter.addAction("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS_RESULT");
		registerReceiver(mStatusReceiver, filter);
		// The query is sent after registering so its answer is caught; this lets the button show a
		// recording that kept running while the screen was away.
		queryRecordingStatus();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(mStatusReceiver);
		StatService.onPause(this);
	}

	/** The service's answer to the status query: the flags and the button follow it. */
	private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// A missing extra counts as false, so an answer without extras resets the button to
			// the record icon.
			isStart = intent.getBooleanExtra(ScreenRecorderService.EXTRA_QUERY_RESULT_RECORDING, false);
			isPause = intent.getBooleanExtra(ScreenRecorderService.EXTRA_QUERY_RESULT_PAUSING, false);
			// The pause icon shows only while recording and not paused; every other state shows
			// the record icon.
			iv_start_pause.setBackground(getResources().getDrawable(
					isStart && !isPause ? R.mipmap.luzhi_zanting : R.mipmap.lz));
		}
	};

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_SCREEN_CAPTURE == requestCode) {
			if (resultCode == RESULT_OK) {
				// Runs only when the user grants capture; the permission intent's data is needed
				// by the service to start projecting.
				startScreenRecorder(resultCode, data);
				iv_start_pause.setBackground(getResources().getDrawable(
						R.mipmap.luzhi_zanting));
				LogUtil.e("AddviewActivity.class", "开始录屏");
				LogUtil.e("AddviewActivity.class", "onActivityResult:resultCode="
						+ resultCode + ",data=" + data);
			}
		} else if (requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE) {// 从相册获取图片
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					// The query result is a file path; it can also be the URI's own path when the
					// query fails.
					String path = getRealPathFromURI(uri);
					LogUtil.e("AddviewActivity.class", "获取图片成功，path=" + path);
					setImageView(path);
				} else {
					LogUtil.e("AddviewActivity.class", "从相册获取图片失败");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fanhui:
			finish();
			break;
		case R.id.iv_huanse:
			showColorDialog();
			break;
		case R.id.iv_tupian:
			openAlbum();
			break;
		case R.id.iv_shuoxie_change:
			// Switches to camera mode: a new preview is added to the container and the drawing
			// surface is hidden.
			mPreview = new CameraPreview(this);
			camera_preview.addView(mPreview);
			mSurfaceview.setVisibility(View.GONE);
			break;
		case R.id.iv_start_pause://录屏、暂停，继续
			// The button has three states: not started asks for capture permission, started and
			// paused sends resume, and started and running sends pause.
			if(!isStart){
				// 录屏
				final MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
				final Intent permissionIntent = manager.createScreenCaptureIntent();
				startActivityForResult(permissionIntent, REQUEST_CODE_SCREEN_CAPTURE);
				LogUtil.i("AddviewActivity.class", "start");
				ToastUtil.showToast(context, "开始录屏", Toast.LENGTH_SHORT);
				isStart = true;
			}else {
				if(isPause){
					// 设置继续录屏
					final Intent intent = new Intent(this, ScreenRecorderService.class);
					intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
					startService(intent);
					iv_start_pause.setBackground(getResources().getDrawable(
							R.mipmap.luzhi_zanting));
					ToastUtil.showToast(context, "继续", Toast.LENGTH_SHORT);
					LogUtil.i("AddviewActivity.class", "继续");
					isPause = false;
				}else {
					// 设置暂停录屏
					final Intent intent = new Intent(this, ScreenRecorderService.class);
					intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
					startService(intent);
					ToastUtil.showToast(context, "暂停录屏", Toast.LENGTH_SHORT);
					iv_start_pause.setBackground(getResources().getDrawable(
							R.mipmap.lz));
					LogUtil.i("AddviewActivity.class", "暂停录屏");
					isPause = true;
				}
			}

			break;
		// Sends stop even when no recording was started; the status query after it sets isStart
		// and isPause back from the service's answer.
		case R.id.iv_luzhi_baocun:// 录屏保存停止录屏
			// 停止录屏
			final Intent intentStop = new Intent(this, ScreenRecorderService.class);
			intentStop.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
			startService(intentStop);
			// Asking for status right after stop lets the broadcast answer reset isStart and
			// isPause.
			queryRecordingStatus();
			LogUtil.i("AddviewActivity.class", "stop");
			ToastUtil.showToast(context, "停止录屏,保存视屏", Toast.LENGTH_SHORT);

			break;

		}
	}

	private void openAlbum() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The picked image comes back through onActivityResult under request code 200.
		startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/** 録画・録音状態を調べるためにサービスに対して#QUERY_STATUSアクションを送信する。 */
	private void queryRecordingStatus() {
		final Intent intent = new Intent(this, ScreenRecorderService.class);
		intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
		startService(intent);
	}

	/** 録画開始要求 */
	private void startScreenRecorder(final int resultCode, final Intent data) {
		// サービスへ録画開始要求
		final Intent intent = new Intent(this, ScreenRecorderService.class);
		intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
		intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", resultCode);
		// The permission result's extras are copied alongside the result code, because the service
		// needs both to begin capture.
		intent.putExtras(data);
		startService(intent);
		LogUtil.i("AddviewActivity.class", "startScreenRecorder");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch the activity gets goes to the drawing surface; the surface's return value
		// decides whether the event counts as consumed.
		return mSurfaceview.onTouchEvent(event);
	}

	private void showSizeDialog() {
		// The dialog is built once and then reused, so it keeps the last checked item between
		// openings.
		if (mPaintDialog == null) {
			mPaintDialog = new AlertDialog.Builder(AddviewActivity.this)
					.setTitle("选择画笔粗细")
					.setSingleChoiceItems(new String[] { "细", "中", "粗" }, 0,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// Choices map to 2, 3 and 5 dp, turned into pixels at the
										// current density.
										mSurfaceview.setSize(dip2px(2));
										break;

									case 1:
										mSurfaceview.setSize(dip2px(3));
										break;
									case 2:
										mSurfaceview.setSize(dip2px(5));
										break;
									}
									dialog.dismiss();
								}
							}).create();
		}
		mPaintDialog.show();
	}

	private void showColorDialog() {
		// The dialog is created lazily once; later calls show the same instance with its last
		// choice still checked.
		if (mColorDialog == null) {
			mColorDialog = new AlertDialog.Builder(AddviewActivity.this)
					.setTitle("选择颜色")
					.setSingleChoiceItems(
							new String[] { "黑色", "红色", "绿色", "蓝色" }, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										mSurfaceview.setColor("#000000");
										break;

									case 1:
										mSurfaceview.setColor("#ff0000");
										break;

									case 2:
										mSurfaceview.setColor("#00ff00");
										break;

									case 3:
										mSurfaceview.setColor("#0000ff");
										break;
									}
									dialog.dismiss();
								}
							}).create();
		}
		mColorDialog.show();
	}



	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single menu item is added in group 0 with id 1, order 1, titled with the save label.
		menu.add(0, 0x1, 1, "保存");
		return super.onCreateOptionsMenu(menu);
	}

	// 返回键点击事件
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * 从系统相册获取图片时，获取图片的真实路径
	 */
	public String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// The DATA column holds the file path of the media row; any failure here, such as a
			// null cursor or a missing column, drops to the catch.
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			return path;
		} catch (Exception e) {
			// The fallback uses the URI's own path, which is only a file path for file-style URIs.
			String path = contentUri.getPath();
			return path;
		}

	}

	private void setImageView(String path) {
		// The bitmap is decoded no larger than needed: halved while it still covers the screen.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and loads no
		// pixels.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// width and height come from the base class. Example with a 4000×3000 image and a 1000×700
		// target: halving gives 2000×1500, so the sample becomes 2; 1000×750 still covers, so 4;
		// 500 is below 1000, so it stops at 4 and decodes 1000×750.
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		// The flag must be cleared, or the second decode would also return no bitmap.
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		// The EXIF orientation is read from the file, because the decoded pixels carry no
		// rotation.
		int degree = readPictureDegree(path);

		if (degree <= 0)
			iv_xiangche.setBackground(new BitmapDrawable(getResources(), bm));
		else {
			// 旋转图片
			Log.e("SCREEN", "rotate:" + degree);
			Matrix m = new Matrix();
			m.postRotate(degree);
			// Rotating with the matrix creates a new bitmap whose width and height swap for 90 and
			// 270; filtering smooths the result.
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m,
					true);
			iv_xiangche.setBackground(new BitmapDrawable(getResources(), bm));
		}
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees: 90, 180 and 270 are returned as is. Any
	 * other value, including flips or a missing tag, gives 0, and so does an IOException while
	 * reading the file.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
