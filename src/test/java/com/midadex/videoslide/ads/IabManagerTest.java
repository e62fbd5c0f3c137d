/*
 * Sets up IabManager on a plain activity with a handler that keeps a copy of each message it gets.
 * The tests then check what loadSku returns and what was posted, with and without an owned
 * remove-ads purchase registered on IabHelper. reset clears the owned purchases and nulls the
 * IabManager.instance singleton after each test, so the next getInstance starts fresh.
 */
package com.midadex.videoslide.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.midadex.videoslide.VideoEditorApplication;
import com.obsavel.iab.IabManager;
import com.obsavel.iab.SkuRecord;
import com.obsavel.iab.util.IabHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Restoring the remove-ads purchase through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IabManagerTest {
    private static final String REMOVE_ADS = "android.xvideostdio.billing.wipeoffad";
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the original message once handleMessage
            // returns.
            messages.add(Message.obtain(msg));
        }
    };

    @After
    public void reset() {
        IabHelper.clearOwnedPurchases();
        IabManager.instance = null;
    }

    private Activity restore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Idled twice so that work posted by callbacks during the first idle also runs before the
        // checks.
        IabManager.getInstance().startSetup(activity, handler, 4);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void unpaidSetupSavesNothingAndAdsStayOn() {
        Activity activity = restore();

        // With no purchase, loadSku gives an empty string, nothing is posted and ads stay enabled.
        assertEquals("", IabManager.getInstance().loadSku(activity, REMOVE_ADS));
        assertTrue(messages.isEmpty());
        assertFalse(VideoEditorApplication.adsRemoved);
        assertTrue(VideoEditorApplication.isAdsEnabled());
    }

    @Test
    public void ownedRemoveAdsIsSavedAndReported() {
        IabHelper.addOwnedPurchase(REMOVE_ADS);
        Activity activity = restore();

        // An owned purchase makes loadSku return the SKU and posts one message, with what 0 and a
        // SkuRecord marked owned as obj.
        assertEquals(REMOVE_ADS, IabManager.getInstance().loadSku(activity, REMOVE_ADS));
        assertEquals(1, messages.size());
        assertEquals(0, messages.get(0).what);
        assertTrue(((SkuRecord) messages.get(0).obj).owned);
    }
}
