/*
 * Static helpers that build an explicit Intent for a target activity, attach an optional Bundle of
 * extras and start it. The open* methods fix the target class and choose either a plain start or a
 * start-for-result.
 */
package com.midadex.videoslide.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {
    /**
     * Delegates with a null bundle, so the intent carries no extras.
     */
    public static void startActivity(Context context, Class<? extends Activity> clazz) {
        startActivityWithBundle(context, clazz, null);
    }

    public static void startActivityWithBundle(Context context, Class<? extends Activity> clazz, Bundle data) {
        Intent i = new Intent(context, clazz);
        // A null bundle means the intent carries no extras.
        if (data != null) {
            i.putExtras(data);
        }
        context.startActivity(i);
    }

    /**
     * The context must be an Activity, because the cast is needed to get a result back; any other
     * context fails the cast with ClassCastException.
     */
    public static void startActivityForResult2(Context context, Class<? extends Activity> clazz, Bundle data, int requestCode) {
        Intent i = new Intent(context, clazz);
        if (data != null) {
            i.putExtras(data);
        }
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    // 打开设置页面
    public static void openSettings(Context context) {
        startActivity(context, SettingActivity.class);
    }

    // 打开主题素材管理页面
    public static void openMaterialCategory(Context context, Bundle data) {
        startActivityWithBundle(context, MaterialCategoryActivity.class, data);
    }

    // 打开主题素材管理页面，等待返回结果
    public static void openMaterialCategoryForResult(Context context, Bundle data, int requestCode) {
        startActivityForResult2(context, MaterialCategoryActivity.class, data, requestCode);
    }

    // 打开主题素材设置页面
    public static void openMaterialCategorySetting(Context context, Bundle data) {
        startActivityWithBundle(context, MaterialCategorySettingActivity.class, data);
    }

    // 打开本地音乐
    public static void openAudioPicker(Context context, Bundle data,  int requestCode) {
    	startActivityForResult2(context, AudioPickerActivity.class, data, requestCode);
    }
    
    // 打开素材商店音乐
 	public static void openMaterialMusic(Context context, Bundle data) {
 		// Started for a result with request code 0, so the caller's onActivityResult sees
 		// requestCode 0 for this screen.
 		startActivityForResult2(context, MaterialMusicActivity.class, data, 0);
 	}

 	// 打开素材商店音乐
    public static void openMaterialMusicForResult(Context context, Bundle data, int requestCode) {
   	    startActivityForResult2(context, MaterialMusicActivity.class, data, requestCode);
   	}
    
    // 打开素材商店音效
    public static void openMaterialSounds(Context context, Bundle data) {
      	  // Same as the music screen: started for a result with the fixed request code 0.
      	  startActivityForResult2(context, MaterialSoundsActivity.class, data, 0);
    }

   	// 打开素材商店音效
   	public static void openMaterialSoundsForResult(Context context, Bundle data, int requestCode) {
   		 startActivityForResult2(context, MaterialSoundsActivity.class, data, requestCode);
   	}
}
