/*
 * Shows the settings for one material category, using the same layout and pager setup as the
 * category list but with a settings fragment on each page. The starting page comes from the
 * categoryIndex extra, and the launching intent must carry extras because getExtras() is used
 * directly. The category screen's settings button passes its own index, so both screens open on
 * the same category. The title is fixed to the settings string, and the back button only finishes
 * this screen.
 */
package com.midadex.videoslide.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.fragment.AudioSettingFragment;
import com.midadex.videoslide.fragment.MaterialStickerFragment;
import com.midadex.videoslide.fragment.MaterialStickerFragment2;
import com.midadex.videoslide.fragment.MusicSettingFragment;
import com.midadex.videoslide.fragment.StickerSettingFragment;
import com.midadex.videoslide.fragment.TextStyleSettingFragment;
import com.midadex.videoslide.tool.MyViewPager;

public class MaterialCategorySettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView titleView;
    private MyViewPager viewPager;
    /**
     * Six pages in the same category order as the category screen, so a passed index lands on the
     * matching settings page.
     */
    private int pageCount = 6;
    private int categoryIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_list);
        initViews();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        Bundle data = getIntent().getExtras();
        categoryIndex = data.getInt("categoryIndex", 0);
        titleView.setText(getString(R.string.setting));

        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        SettingPagerAdapter adapter = new SettingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCanScroll(false);
        // ViewPager clamps an index outside 0 to 5 to the nearest valid page.
        viewPager.setCurrentItem(categoryIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    class SettingPagerAdapter extends FragmentPagerAdapter {

        public SettingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 builds MaterialStickerFragment2 and position 5 MaterialStickerFragment, each
         * with argument 1; the other four build their category's settings fragment with 0, and
         * getCount keeps positions within 0 to 5 so the null default is not returned.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MaterialStickerFragment2(MaterialCategorySettingActivity.this, 1);
                    break;
                case 1:
                    fragment = MusicSettingFragment.newInstance(MaterialCategorySettingActivity.this, 0);
                    break;
                case 2:
                    fragment = new TextStyleSettingFragment(MaterialCategorySettingActivity.this, 0);
                    break;
                case 3:
                    fragment = new StickerSettingFragment(MaterialCategorySettingActivity.this, 0);
                    break;
                case 4:
                    fragment = AudioSettingFragment.newInstance(MaterialCategorySettingActivity.this, 0);
                    break;
                case 5:
                    fragment = new MaterialStickerFragment(MaterialCategorySettingActivity.this, 1);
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
}
