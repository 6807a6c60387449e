/*
 * Queries the media store for all external videos, most recently modified first. Each row becomes
 * a Video holding its metadata, plus the thumbnail path and decoded bitmap when the thumbnail
 * table has an entry for that id. Only videos whose file path contains "/Movies/YiWeiKe/" are
 * kept. The list is returned and, when a fragment was given, also passed to it through setDatas.
 * The result is null when there is no context or the query returns no cursor.
 */
package com.cyvator.yiweike.video;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cyvator.yiweike.fragment.LocalNewFragment;
import com.cyvator.yiweike.utils.BitmapUtil;
import com.cyvator.yiweike.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoProvider implements AbstructProvider {
	private Context context;
	private LocalNewFragment localFragment;
	public VideoProvider(Activity instance,LocalNewFragment fragment){
		this.context=instance;
		this.localFragment=fragment;
	}
	/**
	 * Without a fragment, getList only returns the list.
	 */
	public VideoProvider(Context context) {
		this.context=context;
	}

	@Override
	public List<Video> getList() {
		List<Video> list = null;
		if(context!=null){
			Cursor cur = context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] {
							MediaStore.Video.Media._ID, 
							MediaStore.Video.Media.TITLE,
							MediaStore.Video.Media.ALBUM, 
							MediaStore.Video.Media.ARTIST,
							MediaStore.Video.Media.DISPLAY_NAME, 
							MediaStore.Video.Media.MIME_TYPE,
							MediaStore.Video.Media.DATA, 
							MediaStore.Video.Media.DURATION,
							MediaStore.Video.Media.SIZE, 
							MediaStore.Video.Media.DATE_MODIFIED
					},
					null, 
					null,
					MediaStore.Video.Media.DATE_MODIFIED + " DESC");
			if (cur != null) {
				list = new ArrayList<Video>();
				while (cur.moveToNext()) {
					long size = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
					Video video = new Video();
					// Columns are read by position in projection order; SIZE alone is looked up by
					// name.
					int id = cur.getInt(0);
					video.setId(id);
					String title = cur.getString(1);
					video.setTitle(title);
					String album = cur.getString(2);
					video.setAlbum(album);
					String artist = cur.getString(3);
					video.setArtist(artist);
					String name = cur.getString(4);
					video.setDisplayName(name);
					String mime_type = cur.getString(5);
					video.setMimeType(mime_type);
					String path = cur.getString(6);
					video.setPath(path);
					long duration = cur.getInt(7);
					video.setDuration(duration);
					// DATE_MODIFIED is seconds since the epoch, kept as a string; the adapter
					// turns it into milliseconds by appending "000".
					String time=cur.getString(9);
					video.setDayTime(time);
					video.setSize(size);
					String[] thumb = { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
					String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
					String[] selectionArgs = { id + "" };
					try{
						// One thumbnail query runs per video. Any failure, including a null
						// cursor, is logged and the video is kept without a thumbnail.
						Cursor thumbCursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb, selection, selectionArgs, null);
						if (thumbCursor.moveToFirst()) {
							String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
								video.setThumbPath(thumbPath);
							video.bitmap= BitmapUtil.getLoacalBitmap(thumbPath,context);
						}
						thumbCursor.close();
					}catch (Exception e){
						LogUtil.e("yxj","查询异常");
					}
					// only keep videos recorded by this app
					if(path.contains("/Movies/YiWeiKe/"))
					list.add(video);
				}
				LogUtil.i("yxj",list.size()+"---");
				// The fragment receives the same list object that is returned.
				if (localFragment != null) {
					localFragment.setDatas(list);
				}
				cur.close();
			}

		}
		
		return list;
	}


}
