/*
 * Gives a pager pageCount guide pages, each a fragment that FragmentFactory creates from the page
 * index. The state-saving base class may destroy off-screen fragments and later recreate them
 * through getItem.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.midadex.videoslide.fragment.FragmentFactory;

public class GuideFragmentAdapter extends FragmentStatePagerAdapter {
    private Context context;
    int pageCount;

    public GuideFragmentAdapter(Context context, FragmentManager fm, int pageCount) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int i) {
        return FragmentFactory.newInstance(i);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Both overrides simply delegate to the base class.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
