/*
 * Saves and reads a welcome-page counter under the key "welcome" in the app-private preferences
 * file "yiweike"; reads return 0 until a value has been saved.
 */
package com.cyvator.yiweike.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	
	private String table = "yiweike";
	private SharedPreferences sp;
	
	public SharedPreferencesUtil(Context context)
	{
		sp = context.getSharedPreferences(table, Context.MODE_PRIVATE);
	}
	
	// 欢迎页计数
		public int getWelcomeNum() {
			return sp.getInt("welcome", 0);
		}

		public void saveWelcomeNum(int wleNum) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("welcome", wleNum);
			// commit writes synchronously and returns only after the value is stored.
			editor.commit();
		}
	
	
	
	

}
