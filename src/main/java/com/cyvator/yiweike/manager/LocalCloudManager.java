/*
 * Reads and writes the usercloudvideo table, which links a local video id to a user, a cloud flag
 * and a fileId. A lazily created singleton sets the static DBManager in its constructor, so
 * getInstance must run before any other method. Each method then takes the SQLiteTemplate for that
 * manager and does one insert, update, delete or query. update falls back to an insert when no row
 * matched its fileId, and query turns every row into a LocalCloudBean, newest first.
 */
package com.cyvator.yiweike.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvator.yiweike.Bean.LocalCloudBean;
import com.cyvator.yiweike.db.DBManager;
import com.cyvator.yiweike.db.SQLiteTemplate;
import com.cyvator.yiweike.gloable.App;

import java.util.List;

public class LocalCloudManager {
	/**
	 * Created on the first getInstance call and returned unchanged on later calls.
	 */
	private static LocalCloudManager localCloudManager = null;
	/**
	 * Static, so every method reaches the same database through it once the constructor has run.
	 */
	private static DBManager manager = null;
	private Context context;

	private LocalCloudManager(Context context) {
		manager=DBManager.create(context);
		this.context=context;
	}

	/**
	 * Only the context from the first call is kept; contexts passed later are ignored.
	 */
	public static LocalCloudManager getInstance(Context context) {
		if(localCloudManager == null) {
			localCloudManager = new LocalCloudManager(context);
		}
		return localCloudManager;
	}

	/**
	 * 添加用户对视频是否上传云端数据
	 * @param bean
	 * @return
	 */
	public boolean add(LocalCloudBean bean) {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("userId", bean.userId);
		values.put("localVideoId", bean.localVideoId);
		// Stored as integer 1 or 0; query reads any non-zero value back as true.
		values.put("isCloud", bean.isCloud ? 1 : 0);
		values.put("fileId", bean.fileId);
		// Any result other than -1 counts as a successful insert.
		return st.insert("usercloudvideo", values)!=-1;
	}

	/**
	 * 根据id查询fileId
	 * @param localVideoId
	 * @return
	 */
	public String findFileIdById(String localVideoId) {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		Cursor cursor= st.find("usercloudvideo",localVideoId);
		// Stays empty when no row is found, so an absent row and an empty fileId look the same to
		// callers.
		String fileId = "";
		// Only the first matching row is read.
		if(cursor.moveToNext()) {
			fileId = cursor.getString(cursor.getColumnIndex("fileId"));
		}
		// Closed in every case before returning, whether or not a row was found.
		cursor.close();
		return fileId;
	}

	/**
	 * 更改用户对视频是否上传云端数据，没有对应记录时插入一条
	 * @param bean
	 * @return
	 */
	public boolean update(LocalCloudBean bean) {
		boolean update = true;
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("localVideoId", bean.localVideoId);
		// Matches on fileId and rewrites only localVideoId; userId and isCloud keep their stored
		// values.
		long c = st.update("usercloudvideo",values,"fileId=?",new String[]{bean.fileId});
		// Zero rows changed means no record exists for this fileId, so one is inserted with
		// isCloud true and the current App.user_id rather than bean.userId; false then means
		// "inserted", and the insert's own result is not checked.
		if(c<=0)
		{
			update = false;
			ContentValues valueInsert = new ContentValues();
			valueInsert.put("fileId", bean.fileId);
			valueInsert.put("isCloud", true);
			valueInsert.put("userId", App.user_id);
			valueInsert.put("localVideoId", bean.localVideoId);
			st.insert("usercloudvideo", valueInsert);
		}
		return update;
	}
	/**
	 * 根据fileId删除视频是否上传云端数据
	 * @param id
	 * @return
	 */
	public int delete(String id) {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		// Returns the number of rows removed, 0 when no row has that fileId.
		return st.deleteByCondition("usercloudvideo", "fileId=?", new String[]{id});
	}

	/**
	 * 查询用户对视频是否上传云端数据
	 * @return
	 */
	public List<LocalCloudBean> query() {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		return st.queryForList(new SQLiteTemplate.RowMapper<LocalCloudBean>() {
			@Override
			public LocalCloudBean mapRow(Cursor cursor, int index) {
				LocalCloudBean bean=new LocalCloudBean();
				// The stored localVideoId must parse as an int; a null or non-numeric value throws
				// NumberFormatException.
				bean.localVideoId=Integer.parseInt(cursor.getString(cursor.getColumnIndex("localVideoId")));
				bean.userId=cursor.getString(cursor.getColumnIndex("userId"));
				bean.fileId = cursor.getString(cursor.getColumnIndex("fileId"));
				// Any non-zero stored value reads as true, matching the 1/0 written by add.
				bean.isCloud = cursor.getInt(cursor.getColumnIndex("isCloud"))!=0;
				return bean;
			}
		}, "select * from usercloudvideo order by _id DESC",null);

	}


	/**
	 * Looks up a fileId by local video id; the int is bound as text through concatenation, e.g. 7
	 * becomes "7".
	 */
	public String getFileId(int localVideoId) {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		return st.queryForObject(new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int index) {
				String fileId = cursor.getString(cursor.getColumnIndex("fileId"));
				return fileId;
			}
		}, "select fileId from usercloudvideo  where localVideoId=?", new String[]{""+localVideoId});
	}
}
