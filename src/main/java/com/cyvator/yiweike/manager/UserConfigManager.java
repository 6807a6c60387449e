/*
 * Keeps per-user settings in the userconfig table as a lazily created singleton, whose constructor
 * sets the static DBManager used through SQLiteTemplate. add inserts a user row, and the update
 * methods change login state, the isCurrent flag or any field chosen by the caller. query and
 * findAll map rows into UserBean objects. alterCurrentUser clears isCurrent on every row before
 * setting it on one, so that only the chosen user is marked.
 */
package com.cyvator.yiweike.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvator.yiweike.Bean.UserBean;
import com.cyvator.yiweike.db.DBManager;
import com.cyvator.yiweike.db.SQLiteTemplate;

import java.util.List;

public class UserConfigManager {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static UserConfigManager userConfigManager = null;
	private static DBManager manager = null;
	private Context context;
	private UserConfigManager(Context context) {
		manager=DBManager.create(context);
		this.context=context;
	}
	/**
	 * Only the first call's context is stored; later ones are ignored.
	 */
	public static UserConfigManager getInstance(Context context) {
		if(userConfigManager == null) {
			userConfigManager = new UserConfigManager(context);
		}
		return userConfigManager;
	}
	/**
	 * isLogin is stored as given; the readers use getInt and compare with 1, so "1" reads as
	 * logged in while text such as "true" converts to 0 and reads as logged out.
	 */
	public boolean add(String userId, String userPhone, String isLogin, String class_id) {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("userPhone", userPhone);
		values.put("isLogin", isLogin);
		values.put("userId", userId);
		values.put("classId", class_id);
		// Any result other than -1 counts as success.
		return st.insert("userconfig", values)!=-1;
	}

	public boolean updateLoginState(UserBean userBean) {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		// Written as integer 1 or 0, which query and findAll read back through getInt.
		values.put("isLogin",userBean.isLogin?1:0);
		// The update returns a row count, so a userId with no row gives 0 and still yields true.
		return st.update("userconfig",values,"userId=?",new String[]{userBean.userId})!=-1;
	}

	public UserBean query(String id) {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		// isCurrent is not mapped, so a bean never shows which user is current.
		return st.queryForObject(new SQLiteTemplate.RowMapper<UserBean>() {
			@Override
			public UserBean mapRow(Cursor cursor, int index) {
				UserBean userBean=new UserBean();
				userBean.userId=cursor.getString(cursor.getColumnIndex("userId"));
				userBean.userPhone=cursor.getString(cursor.getColumnIndex("userPhone"));
				userBean.classId=cursor.getString(cursor.getColumnIndex("classId"));
				int login = cursor.getInt(cursor.getColumnIndex("isLogin"));
				// Only exactly 1 means logged in; any other stored value gives false.
				userBean.isLogin=login == 1;
				return userBean;
			}
		}, "select * from userconfig where userId=?", new String[]{id});
	}

	/**
	 * Clears every row first and then sets the one user, so exactly that user is marked; doing the
	 * steps in reverse order would clear the new mark too. When the id matches no row, the call
	 * returns 0 and no user is current.
	 */
	public int alterCurrentUser(String id) {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		ContentValues value=new ContentValues();
		value.put("isCurrent", "1");
		alterAllNotCurrent();
		return st.update("userconfig",value,"userId=?",new String[]{id});
	}
	/**
	 * Returns how many rows were changed, normally every row in the table.
	 */
	public int alterAllNotCurrent() {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		ContentValues value=new ContentValues();
		// With no where clause, this clears isCurrent on every user row.
		value.put("isCurrent", "0");
		return st.update("userconfig",value,null,null);
	}

	/**
	 * Only one argument is wrapped, so the clause needs exactly one "?"; e.g. ("userId=?", "42",
	 * "classId", "3") sets classId to "3" for user 42.
	 */
	public int updateByField(String whereClause, String whereArgs,String fieldName,String value) {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		ContentValues value1=new ContentValues();
		value1.put(fieldName, value);
		return st.update("userconfig",value1,whereClause,new String[]{whereArgs});
	}

	/**
	 * Writes goodat and push_type in one statement, so both change together for every matching
	 * row.
	 */
	public int updateByGoodatAndPushType(String whereClause, String whereArgs,String goodat,int push_type) {

		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		ContentValues value1=new ContentValues();
		value1.put("goodat", goodat);
		value1.put("push_type", push_type);
		return st.update("userconfig",value1,whereClause,new String[]{whereArgs});
	}

	/**
	 * Same as updateByField, but the value is stored as an integer instead of text.
	 */
	public int updateByFieldInt(String whereClause, String whereArgs,String fieldName,int value) {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		ContentValues value1=new ContentValues();
		value1.put(fieldName, value);
		return st.update("userconfig",value1,whereClause,new String[]{whereArgs});
	}

	/**
	 * Returns every user row with the same mapping as query, in no stated order, since the SQL has
	 * no ORDER BY.
	 */
	public List<UserBean> findAll() {
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager);
		return st.queryForList(new SQLiteTemplate.RowMapper<UserBean>() {
			@Override
			public UserBean mapRow(Cursor cursor, int index) {
				UserBean userBean=new UserBean();
				userBean.userId=cursor.getString(cursor.getColumnIndex("userId"));
				userBean.userPhone=cursor.getString(cursor.getColumnIndex("userPhone"));
				userBean.classId=cursor.getString(cursor.getColumnIndex("classId"));
				int login = cursor.getInt(cursor.getColumnIndex("isLogin"));
				userBean.isLogin=login==1;
				return userBean;
			}
		}, "select * from userconfig",null);
	}

}
