/*
 * Hosts the item list for one material category as a pager with one fragment per category, opened
 * at the page the caller chose. initViews reads the index, tag, title, type and edit-page flag
 * from the launching intent's extras, which must be present because getExtras() is dereferenced
 * directly. Each fragment receives this activity, a fixed mode number and whether the launch came
 * from a push notification; music and audio also receive the category type. When a child screen
 * reports an applied theme or sticker, onActivityResult either hands the result back to the
 * editing screen or starts the editor chooser with the applied id.
 */
package com.midadex.videoslide.activity;

import app.main.MainActivity2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.midadex.videoslide.ActivityStack;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.fragment.AudioFragment;
import com.midadex.videoslide.fragment.MaterialFontFragment;
import com.midadex.videoslide.fragment.MusicFragment;
import com.midadex.videoslide.fragment.StickerFragment;
import com.midadex.videoslide.fragment.TextStyleFragment;
import com.midadex.videoslide.fragment.ThemeFragment;
import com.midadex.videoslide.tool.MyViewPager;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.umengpush.PushUtil;

public class MaterialCategoryActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout, nextLayout;
    private TextView titleView;
    private MyViewPager viewPager;
    /**
     * Six pages, one per fixed category, in the same order as the store home screen's tile
     * indices.
     */
    private int pageCount = 6;
    private int categoryIndex;
    private int categoryType;
    private boolean isPushIntent = false;
    private String categoryTag = null;

    /**
     * Static, so the value is shared by every instance and outlives the activity; initViews
     * overwrites it from the extras on each launch, and onActivityResult reads it to decide where
     * an applied item goes.
     */
    public static boolean fromEditPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_list);
        initViews();
        PushAgent.getInstance(this).onAppStart();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
        nextLayout.setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_next_setting).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);

        Bundle data = getIntent().getExtras();
        categoryIndex = data.getInt("categoryIndex", 0);
        // Defaults to an empty string, and onActivityResult compares against that empty string to
        // tell whether a tag was supplied.
        categoryTag = data.getString("category_tag", "");
        fromEditPage = data.getBoolean("is_from_edit_page", false);
        String title = data.getString("categoryTitle", "");
        titleView.setText(title);
        categoryType = data.getInt("category_type", 0);

        // Set before the adapter is attached so that getItem, which reads this field when it
        // builds each fragment, passes the right value.
        isPushIntent = PushUtil.isPushIntent(getIntent());

        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCanScroll(false);
        // Opens the pager on the chosen category; ViewPager clamps an index outside 0 to 5 to the
        // nearest valid page.
        viewPager.setCurrentItem(categoryIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                VideoEditorApplication.finishActivity(this);
                break;
            case R.id.rl_next:
                // The settings screen receives the same index, so it opens on the matching
                // settings page.
                Bundle bundle = new Bundle();
                bundle.putInt("categoryIndex", categoryIndex);
                ActivityLauncher.openMaterialCategorySetting(this, bundle);
                break;
        }
    }

    class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only the first time a position is needed; the second
         * argument is 1 for theme, audio and font and 0 for the others.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ThemeFragment(MaterialCategoryActivity.this, 1, isPushIntent);
                    break;
                case 1:
                    fragment = MusicFragment.newInstance(MaterialCategoryActivity.this, 0, isPushIntent, categoryType);
                    break;
                case 2:
                    fragment = new TextStyleFragment(MaterialCategoryActivity.this, 0, isPushIntent);
                    break;
                case 3:
                    fragment = new StickerFragment(MaterialCategoryActivity.this, 0, isPushIntent);
                    break;
                case 4:
                    fragment = AudioFragment.newInstance(MaterialCategoryActivity.this, 1, isPushIntent, categoryType);
                    break;
                case 5:
                    fragment = new MaterialFontFragment(MaterialCategoryActivity.this, 1, isPushIntent);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If the main screen has not been started, it is launched before this one finishes, so
            // the app stays on screen; the key event still reaches the default handler.
            if (PrefUtil.getMainStarted(this).equals("false")) {
                Intent intent = new Intent();
                intent.setClass(MaterialCategoryActivity.this, MainActivity2.class);
                startActivity(intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no data intent are ignored entirely, whatever their code.
        if (data != null) {
            if (resultCode == 6) {//应用了专题
                if (fromEditPage) {
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_theme_id", data.getIntExtra("apply_new_theme_id", 0));
                    // From the editing screen, the received data intent itself is returned with
                    // code 6, so the caller reads apply_new_theme_id straight from it.
                    setResult(6, data);
                    finish();
                } else {
                    // Otherwise the editor chooser is opened with the applied id (0 when the extra
                    // is absent), and both this screen and MaterialActivity are closed so that
                    // back from the chooser does not return to the store.
                    Intent intent = new Intent();
                    intent.setClass(MaterialCategoryActivity.this, EditorChooseActivityNew.class);
                    intent.putExtra("type", "input");
                    intent.putExtra("load_type", "image/video");
                    intent.putExtra("bottom_show", "true");
                    intent.putExtra("editortype", "editor_video");
                    intent.putExtra("apply_new_theme_id", data.getIntExtra("apply_new_theme_id", 0));
                    startActivity(intent);
                    finish();
                    ActivityStack.getInstance().finishActivity(MaterialActivity.class);
                }
            } else if (resultCode == 7) {//应用了贴纸
                if (fromEditPage) {
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_sticker_id", data.getIntExtra("apply_new_sticker_id", 0));
                    // For stickers, the code sent back is RESULT_OK rather than 7, with the
                    // received intent passed through unchanged.
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MaterialCategoryActivity.this, EditorChooseActivityNew.class);
                    intent.putExtra("type", "input");
                    intent.putExtra("load_type", "image/video");
                    intent.putExtra("bottom_show", "true");
                    intent.putExtra("editortype", "editor_video");
                    intent.putExtra("apply_new_sticker_id", data.getIntExtra("apply_new_sticker_id", 0));
                    startActivity(intent);
                    finish();
                    ActivityStack.getInstance().finishActivity(MaterialActivity.class);
                }
            } else if (resultCode == 1) {
                // Code 1 is forwarded unchanged to whatever started this screen.
                setResult(1, data);
                finish();
            } else {
                if (!"".equals(categoryTag)) {
                    if (resultCode == 1) {
                        setResult(1, data);
                        finish();
                    }
                }
            }
        }
    }


}
