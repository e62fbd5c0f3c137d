/*
 * Sets a fixed list of tutorial and menu preference keys to true, then brings MainActivity2 to the
 * front. Keys not listed here keep their stored values.
 */
package com.midadex.videoslide.activity;

import app.main.MainActivity2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.tool.LogUtil;

class ResetTutorialListener implements OnClickListener {
    final SettingActivity activity;

    ResetTutorialListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        SharedPreferences shre = VideoEditorApplication
                .getAppPreferences();
        // Each key gets its own editor and a synchronous commit, so each write reaches storage
        // before the next one starts.
        shre.edit().putBoolean("main_menu", true).commit();
        shre.edit().putBoolean("choose_menu", true).commit();
        shre.edit().putBoolean("choose_menu_new", true).commit();
        shre.edit().putBoolean("choose_menu_new_one", true).commit();
        shre.edit().putBoolean("editop_menu", true).commit();
        shre.edit().putBoolean("editop_trim", true).commit();
        shre.edit().putBoolean("editop_text", true).commit();
        shre.edit().putBoolean("editor_voice", true).commit();
        shre.edit().putBoolean("editor_voice_set", true).commit();

        shre.edit().putBoolean("editop_music", true).commit();
        shre.edit().putBoolean("editop_fx", true).commit();
        shre.edit().putBoolean("editor_text", true).commit();

        LogUtil.info("dev", "--------------");
        Intent intent = new Intent();
        intent.setClass(activity.context, MainActivity2.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity2 is already in the task, the activities
        // above it, including this settings screen, are finished and that instance gets the
        // intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
