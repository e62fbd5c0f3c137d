package com.midadex.videoslide.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.midadex.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The big ad slot of the share page, one channel each. */
@RunWith(RobolectricTestRunner.class)
public class ShareAdsFragmentTest {

    private static View show(String channel) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareAdsFragment slot = ShareAdsFragment.newInstance(channel);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, slot).commitNow();
        return slot.getView();
    }

    @Test
    public void slotShowsOnlyForChannelsWithAnAd() {
        // an ad network with nothing to give hides the slot; the others keep it with a 2:1 picture
        assertEquals(View.GONE, show("MOBVISTA").getVisibility());
        for (String channel : new String[]{"FACEBOOK", "PINGSTART", "OTHER"}) {
            View slot = show(channel);
            assertEquals(channel, View.VISIBLE, slot.getVisibility());
            View picture = slot.findViewById(R.id.iv_big_ad);
            int width = slot.getResources().getDisplayMetrics().widthPixels;
            assertEquals(width, picture.getLayoutParams().width);
            assertEquals(width / 2, picture.getLayoutParams().height);
        }
    }
}
