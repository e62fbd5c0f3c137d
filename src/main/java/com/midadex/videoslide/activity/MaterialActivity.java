/*
 * Shows the material store's home screen: a grid of category tiles, each of which opens the list
 * for that category. initViews builds the tile labels and two parallel drawable arrays and hands
 * them, with categoryClickListener, to MaterialCategoryAdapter. The adapter calls that listener
 * back with the tile's index stored as the view tag. A tap sends an analytics event and saves the
 * store's current version code for that category when it is newer than the saved one. It then
 * opens the category screen through ActivityLauncher with the index and title. Analytics sessions
 * are opened in onResume and closed in onPause.
 */
package com.midadex.videoslide.activity;

import app.main.MainActivity2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.MaterialCategoryAdapter;
import com.midadex.videoslide.loader.MaterialStoreConfig;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.PrefUtil;

import java.util.ArrayList;

public class MaterialActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private RelativeLayout backLayout, nextLayout;
    private TextView titleView;
    private GridView gridView;
    private MaterialCategoryAdapter adapter;
    private Context context;

    private final String TAG = "MaterialActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material);
        // Kept as a field so initViews and the anonymous click listener can both use this activity
        // as the Context for preferences and push setup.
        context = this;
		initViews();
        PushAgent.getInstance(context).onAppStart();
	}


    public void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
        nextLayout.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.material_new_shop_title));

        gridView = (GridView) findViewById(R.id.material_gridview);
        // The order of these labels fixes each tile's index (0 theme, 1 music, 2 text effect, 3
        // sticker, 4 audio, 5 font), and categoryClickListener's cases rely on that same order.
        ArrayList<String> list = new ArrayList<String>();
        list.add(getString(R.string.material_category_theme));
        list.add(getString(R.string.toolbox_music));
        list.add(getString(R.string.config_text_toolbox_effect));
        list.add(getString(R.string.material_category_sticker));
        list.add(getString(R.string.material_category_audio));
        list.add(getString(R.string.material_category_font));
        // A seventh label, the store channel string from UserPrefs, is added only when the app is
        // neither ad-free nor ad-blocked; the drawable arrays below keep six entries, one per
        // fixed category.
        if (!VideoEditorApplication.isAdFree() && !VideoEditorApplication.isAdBlocked()) {
            list.add(UserPrefs.getMaterialStoreChannel(context));
        }
        // The image and background arrays run parallel to the first six labels, so reordering a
        // category means reordering all three in step.
        int[] gridImgArray = {R.drawable.img_material_theme_new, R.drawable.img_material_music_new,
                R.drawable.img_material_subtitle_new,
                R.drawable.img_material_sticker_new,
                R.drawable.img_material_audio_new, R.drawable.img_material_font_new};
        int[] gridImgBackground = {R.drawable.bg_material_corners_theme, R.drawable.bg_material_corners_music,
                R.drawable.bg_material_corners_text_style, R.drawable.bg_material_corners_sticker,
                R.drawable.bg_material_corners_audio, R.drawable.bg_material_corners_font};
        adapter = new MaterialCategoryAdapter(this, list, gridImgArray, gridImgBackground, categoryClickListener);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * The adapter invokes this with the tapped tile as v; its tag must hold an Integer index, or
     * the unboxing cast below throws.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int categoryIndex = (Integer) v.getTag();
            LogUtil.d(TAG, "" + categoryIndex);
            // Store the latest material version of the chosen category as seen
            switch (categoryIndex) {
                case 0:
                    MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_THEME");

                    // Example: the store reports themeVerCode 5 and the saved value is 3, so 5 is
                    // saved; a saved value of 5 or more is left alone, so the stored code never
                    // goes down.
                    if(MaterialStoreConfig.themeVerCode > UserPrefs.getThemeVerCode(context)){
                        UserPrefs.setThemeVerCode(context, MaterialStoreConfig.themeVerCode);
                    }
                    break;
                case 1:
                    MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_MUSIC");
                    if(MaterialStoreConfig.musicVerCode > UserPrefs.getMusicVerCode(context)){
                        UserPrefs.setMusicVerCode(context, MaterialStoreConfig.musicVerCode);
                    }
                    break;
                case 2:
                    MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_TEXT_STYLE");
                    if(MaterialStoreConfig.subtitleVerCode > UserPrefs.getSubtitleVerCode(context)){
                        UserPrefs.setSubtitleVerCode(context, MaterialStoreConfig.subtitleVerCode);
                    }
                    break;
                case 3:
                    MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_STICKER");
                    if(MaterialStoreConfig.stickerVerCode > UserPrefs.getStickerVerCode(context)){
                        UserPrefs.setStickerVerCode(context, MaterialStoreConfig.stickerVerCode);
                    }
                    break;
                case 4:
                    MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_AUDIO");
                    if(MaterialStoreConfig.soundVerCode > UserPrefs.getSoundVerCode(context)){
                        UserPrefs.setSoundVerCode(context, MaterialStoreConfig.soundVerCode);
                    }
                    break;
                // Font has no version code here, so only the analytics event is sent before the
                // screen opens.
                case 5:
                    MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_FONT");
                    break;
            }
            // The title is looked up from the adapter by the same index, so the category screen
            // shows that tile's own label.
            Bundle bundle = new Bundle();
            bundle.putInt("categoryIndex", categoryIndex);
            bundle.putString("categoryTitle", adapter.getCategoryName(categoryIndex));
            ActivityLauncher.openMaterialCategory(MaterialActivity.this, bundle);
        }
    };


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.rl_back:
            // getMainStarted returns a string; when it is "false", the main screen is started
            // before this one finishes, so closing the store still leaves the app on screen.
            if (PrefUtil.getMainStarted(this).equals("false")) {
                Intent intent = new Intent();
                intent.setClass(MaterialActivity.this, MainActivity2.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
			break;
		case R.id.rl_next:
			Intent intent = new Intent();
			intent.setClass(MaterialActivity.this, SettingActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.log("MaterialActivity", "MaterialActivity requestCode:" + requestCode
				+ "  resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
		// Asks the grid to rebind every tile each time this screen comes back to the foreground.
		adapter.notifyDataSetChanged();
	}

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is first passed to VideoEditorApplication.finishActivity, and the event still goes
		// on to the default handler afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
            VideoEditorApplication.finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
