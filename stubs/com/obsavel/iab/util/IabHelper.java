// Stand-in for the Google Play in-app billing helper (com.obsavel.iab.util): the store is not
// rebuilt. Setup succeeds and the inventory holds no purchase; only a test's own call to
// addOwnedPurchase puts one there. Results are posted on the main looper, as the store's are.
package com.obsavel.iab.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the store for one app key.
 */
public class IabHelper {
    public interface SetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * What the store holds for this user. Empty unless a test adds to it.
     */
    private static final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean setupDone;
    private boolean disposed;
    private boolean asyncInProgress;

    /**
     * The key is kept but never used to verify purchase signatures, unlike the sample helper.
     */
    public IabHelper(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;
    }

    /**
     * Test hook: the store now reports the sku as bought.
     */
    public static void addOwnedPurchase(String sku) {
        synchronized (ownedPurchases) {
            ownedPurchases.put(sku, new Purchase(sku));
        }
    }

    /**
     * Test hook: the store forgets every purchase.
     */
    public static void clearOwnedPurchases() {
        synchronized (ownedPurchases) {
            ownedPurchases.clear();
        }
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Setup always reports success here and a second call is not rejected, while the Google sample
     * helper binds to the Play billing service, can report failure and throws when it is already
     * set up.
     */
    public void startSetup(final SetupFinishedListener listener) {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(IabResult.RESPONSE_OK, "Setup successful."));
                }
            }
        });
    }

    /**
     * The inventory is a copy of the static test map, taken when the call is made; the store is
     * never asked.
     */
    public void queryInventoryAsync(final QueryInventoryListener listener) {
        checkReady("queryInventory");
        asyncInProgress = true;
        final Inventory inventory;
        synchronized (ownedPurchases) {
            inventory = new Inventory(ownedPurchases);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                if (!disposed && listener != null) {
                    listener.onQueryInventoryFinished(new IabResult(IabResult.RESPONSE_OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        checkReady("consume");
        asyncInProgress = true;
        final boolean owned;
        synchronized (ownedPurchases) {
            owned = ownedPurchases.remove(purchase.getSku()) != null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                if (!disposed && listener != null) {
                    IabResult result = owned
                            ? new IabResult(IabResult.RESPONSE_OK, "Successful consume of sku " + purchase.getSku())
                            : new IabResult(8, "Item not owned: " + purchase.getSku());
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    private void checkReady(String operation) {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot perform " + operation + ".");
        }
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform " + operation + ".");
        }
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation is in progress.");
        }
    }
}
