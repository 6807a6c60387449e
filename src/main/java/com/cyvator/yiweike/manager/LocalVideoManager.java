/*
 * Stores local video files in the localvideo table and reads them back as Video objects. It is a
 * lazily created singleton whose constructor sets the static DBManager, and each method uses the
 * SQLiteTemplate for that manager. add inserts a row, and update changes only its isCloud column.
 * query returns every row newest first. queryAll left-joins usercloudvideo on the video id and
 * App.user_id, so it shows the cloud status for the current user only, and queryId reads the last
 * autoincrement id from sqlite_sequence.
 */
package com.cyvator.yiweike.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvator.yiweike.db.DBManager;
import com.cyvator.yiweike.db.SQLiteTemplate;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.video.Video;

import java.util.List;

public class LocalVideoManager {
	private static LocalVideoManager localVideoManager = null;
	/**
	 * Static and set by the constructor, so getInstance must be called before any query.
	 */
	private static DBManager manager = null;
	private Context context;
	private LocalVideoManager(Context context) {
		manager=DBManager.create(context);
		this.context=context;
	}

	/**
	 * Only the first caller's context is kept; later contexts are ignored.
	 */
	public static LocalVideoManager getInstance(Context context) {
		if(localVideoManager == null) {
			localVideoManager = new LocalVideoManager(context);
		}
		return localVideoManager;
	}

	/**
	 * 添加视频文件
	 * @param bean
	 * @return
	 */
	public boolean add(Video bean) {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("videoName", bean.getTitle());
		values.put("imageUrl", bean.getThumbPath());
		values.put("duration", bean.getDuration());
		values.put("createTime", bean.getDayTime());
		// The column name vidoPath is used the same way in every query of this class, so any
		// schema change must keep them all in line.
		values.put("vidoPath", bean.getPath());
		// Any result other than -1 counts as success.
		return st.insert("localvideo", values)!=-1;
	}


	/**
	 * 更新本地视频是否上传到云端
	 * @param bean
	 * @return
	 */
	public boolean update(Video bean) {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();

		// Stored here as the text "1" or "0".
		values.put("isCloud", bean.isCloud?"1":"0");
		// Only isCloud is changed, on the row whose _id equals the bean's id; any result other
		// than -1 reports success.
		return st.updateById("localvideo",String.valueOf(bean.getId()),values)!=-1;
	}

	/**
	 * 删除视频文件
	 * @param id
	 * @return
	 */
	public int delete(String id) {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);

		// Returns the count of deleted rows, 0 when the id is absent.
		return st.deleteByCondition("localvideo", "_id=?", new String[]{id});
	}

	/**
	 * 查询视频文件
	 * @return
	 */
	public List<Video> query() {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		// Rows come back newest first; isCloud is not read here, so each bean keeps its default.
		return st.queryForList(new SQLiteTemplate.RowMapper<Video>() {
			@Override
			public Video mapRow(Cursor cursor, int index) {
				Video bean=new Video();
	            bean.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
				bean.setTitle(cursor.getString(cursor.getColumnIndex("videoName")));
				bean.setDayTime(cursor.getString(cursor.getColumnIndex("createTime")));
				// Duration is stored so that it reads back as text and is parsed; a null or
				// non-numeric value throws NumberFormatException.
				bean.setDuration(Long.parseLong(cursor.getString(cursor.getColumnIndex("duration"))));
				bean.setPath(cursor.getString(cursor.getColumnIndex("vidoPath")));
				bean.setThumbPath(cursor.getString(cursor.getColumnIndex("imageUrl")));
				return bean;
			}
		}, "select * from localvideo order by _id DESC",null);

	}

	/**
	 * 查询本地视频文件及当前用户的上传云端状态
	 * @return
	 */
	public List<Video> queryAll() {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		return st.queryForList(new SQLiteTemplate.RowMapper<Video>() {
			@Override
			public Video mapRow(Cursor cursor, int index) {
				Video bean=new Video();
				bean.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
				bean.setTitle(cursor.getString(cursor.getColumnIndex("videoName")));
				bean.setDayTime(cursor.getString(cursor.getColumnIndex("createTime")));
				bean.setDuration(Long.parseLong(cursor.getString(cursor.getColumnIndex("duration"))));
				bean.setPath(cursor.getString(cursor.getColumnIndex("vidoPath")));
				bean.setThumbPath(cursor.getString(cursor.getColumnIndex("imageUrl")));
				// True whenever the join found a row for this user, whatever value it holds; e.g.
				// a joined row with isCloud 0 still gives true, while no joined row gives null and
				// so false.
				bean.isCloud = cursor.getString(cursor.getColumnIndex("isCloud"))==null?false:true;
				return bean;
			}
		}, "select localvideo._id,localvideo.videoName,localvideo.createTime,localvideo.duration,localvideo.vidoPath,localvideo.imageUrl," +
				"usercloudvideo.isCloud from localvideo left outer join usercloudvideo on localvideo._id = usercloudvideo.localVideoId and "
				+ "? =usercloudvideo.userId order by localvideo._id DESC", new String[]{String.valueOf(App.user_id)});

	}

	/**
	 * 查询id，
	 * seq 为当前 id的最大值
	 * @return
	 */
	public String queryId() {
		// sqlite_sequence holds the last AUTOINCREMENT value per table, so right after add this
		// gives the new row's _id as text; the table only gets an entry there after its first
		// insert.
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		return st.queryForObject(new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(cursor.getColumnIndex("seq"));
			}
		}, "Select seq from sqlite_sequence where name = 'localvideo'", null);

	}
}
