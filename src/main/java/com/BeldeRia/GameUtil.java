/*
 * Copies the music flag and three best results between the Setting fields and the "knifethrow"
 * preferences file. Separately, it reads or sets an "ispinglun" flag in a "sushishop" file.
 */
package com.BeldeRia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class GameUtil
{

	public static float w;
	public static float h;
	public static float beishu;

	// 从sharedpreference中获取变量
	public static void getParams(Context c)
	{
		// Absent keys give defaults of music on and best results 0, so a first run starts from
		// zero scores.
		SharedPreferences share = c.getSharedPreferences("knifethrow",
				Context.MODE_PRIVATE);
		Setting.music = share.getBoolean("music", true);
		Setting.best_result_1 = share.getInt("best_result_1", 0);
		Setting.best_result_2 = share.getInt("best_result_2", 0);
		Setting.best_result_3 = share.getInt("best_result_3", 0);
	}

	// 保存变量
	public static void saveParams(Context c)
	{
		SharedPreferences share = c.getSharedPreferences("knifethrow",
				Context.MODE_PRIVATE);
		// Makes four separate edits, each committed synchronously on the calling thread.
		share.edit().putBoolean("music", Setting.music).commit();
		share.edit().putInt("best_result_1", Setting.best_result_1).commit();
		share.edit().putInt("best_result_2", Setting.best_result_2).commit();
		share.edit().putInt("best_result_3", Setting.best_result_3).commit();
	}
	
	
	public static boolean getPinglun(Context c)
	{
		boolean ispinglun = false;
		try {
			SharedPreferences share = c.getSharedPreferences("sushishop",
					Context.MODE_PRIVATE);
			ispinglun = share.getBoolean("ispinglun", false);
		} catch (Exception e) {
			Log.e("============", "getPinglun");
		}
		
		return ispinglun;
	}
	
	// 保存变量
	public static void savePinglun(Context c)
	{
		try {
			SharedPreferences share = c.getSharedPreferences("sushishop",
					Context.MODE_PRIVATE);
			// Only ever writes true. Failures are logged and swallowed, and getPinglun likewise
			// returns false if reading fails.
			share.edit().putBoolean("ispinglun", true).commit();
		} catch (Exception e) {
			Log.e("============", "savePinglun");
		}
		
	}
	

}
