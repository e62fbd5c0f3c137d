/*
 * Pages between exported videos and drafts with a two-page ViewPager, recoloring the two tabs on
 * every page change and on tab clicks. The start page comes from the intent, and returnFromShare
 * overrides it once and is then cleared. The adapter keeps the two fragments as they are attached,
 * so back first leaves a page's selection or edit mode before closing the screen.
 */
package com.midadex.videoslide.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.fragment.DraftBoxFragment;
import com.midadex.videoslide.fragment.ExportFragment;

/**
 * My studio: the exported videos (ExportFragment, page 0) and the saved drafts (DraftBoxFragment,
 * page 1). The home screen opens it on the videos; the clip chooser, after saving a draft, passes
 * "REQUEST_CODE" 1 and it opens on the drafts; ShareResultActivity's back sets returnFromShare and
 * finishes any open instance first, and it opens on the videos.
 */
public class MyStudioActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The open studio, cleared in onDestroy only while it still is this one.
     */
    public static MyStudioActivity instance;
    /**
     * Set before the studio starts; onCreate reads it once and resets it.
     */
    public static boolean returnFromShare = false;

    private ViewPager viewPager;
    private TextView videosTab;
    private TextView draftsTab;
    private ExportFragment exportFragment;
    private DraftBoxFragment draftBoxFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_my_studio);
        findViewById(R.id.rl_back).setOnClickListener(this);
        videosTab = (TextView) findViewById(R.id.tv_studio_videos);
        draftsTab = (TextView) findViewById(R.id.tv_studio_drafts);
        videosTab.setOnClickListener(this);
        draftsTab.setOnClickListener(this);

        // REQUEST_CODE 1 opens the drafts; any other value, or none, opens the videos.
        int page = getIntent().getIntExtra("REQUEST_CODE", 0) == 1 ? 1 : 0;
        if (returnFromShare) {
            returnFromShare = false;
            page = 0;
        }
        viewPager = (ViewPager) findViewById(R.id.vp_studio);
        viewPager.setAdapter(new StudioPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });
        // setCurrentItem does not report the page already shown, so the tabs are colored here as
        // well.
        viewPager.setCurrentItem(page);
        showTab(page);
    }

    private void showTab(int position) {
        // The shown page's tab gets the text color and the other gets the off color: page 1 colors
        // drafts on and videos off.
        videosTab.setTextColor(getResources().getColor(position == 0 ? R.color.studio_text_color : R.color.studio_tab_off_color));
        draftsTab.setTextColor(getResources().getColor(position == 1 ? R.color.studio_text_color : R.color.studio_tab_off_color));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.tv_studio_videos:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_studio_drafts:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves a page's selection mode; only then does it close the studio.
        if (draftBoxFragment != null && draftBoxFragment.selectMode) {
            draftBoxFragment.exitSelectMode();
        } else if (exportFragment != null && exportFragment.editMode) {
            exportFragment.exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    class StudioPagerAdapter extends FragmentPagerAdapter {

        public StudioPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the videos page and every other position the drafts page; getCount
            // limits positions to 0 and 1.
            return position == 0 ? new ExportFragment() : new DraftBoxFragment(MyStudioActivity.this);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated activity gets its pages back from the fragment manager, not from getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                exportFragment = (ExportFragment) fragment;
            } else {
                draftBoxFragment = (DraftBoxFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
