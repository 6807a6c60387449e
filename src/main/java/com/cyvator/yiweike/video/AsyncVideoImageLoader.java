/*
 * Makes a 120x120 video thumbnail on a background thread for an ImageView. The caller must tag the
 * view with the video path before execute, since the bitmap is applied only while that tag still
 * matches.
 */
package com.cyvator.yiweike.video;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

public class AsyncVideoImageLoader extends AsyncTask<Object, LoadedImage, Bitmap>{
	String videoPath;
	private ImageView img;
	public AsyncVideoImageLoader(String videoPath,ImageView img){
		this.videoPath=videoPath;
		this.img=img;
	}
	@Override
	protected Bitmap doInBackground(Object... params) {
		return getVideoThumbnail(videoPath, 120, 120, MediaStore.Video.Thumbnails.MINI_KIND);
	}

	@Override
	public void onProgressUpdate(LoadedImage... value) {
	}
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// A reused view that was re-tagged with another path keeps its newer image, and a null
		// result leaves the view unchanged.
		if(result!=null && img.getTag()!=null && img.getTag().equals(videoPath)){
			img.setImageBitmap(result);
		}
	}
	/**
	 * 根据视频路径获取缩略图
	 *
	 * @param videoPathStr 视频路径
	 */
	private Bitmap getVideoThumbnail(String videoPathStr, int width, int height,
			int kind) {
		Bitmap bitmap = null;

		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPathStr, kind);
		// Center-crops the frame to the given size and recycles the full-size frame; a null frame
		// stays null.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
}
