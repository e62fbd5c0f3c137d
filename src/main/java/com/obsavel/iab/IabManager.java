/*
 * Runs an in-app billing check through IabHelper: set up the helper, query the inventory once,
 * then for each known SKU either consume it or record ownership. getInstance returns a shared
 * instance and refills skuMap from the parallel skus and skuModes arrays. startSetup creates the
 * helper and chains into the inventory listener, which for mode 0 chains into the consume
 * listener. Results reach the caller through the Handler given to startSetup: what 0 for an owned
 * or consumed SKU, 1 for a failed consume. Owned mode-1 SKUs are also written to the sku_watermark
 * preferences, where loadSku reads them back.
 */
package com.obsavel.iab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.tool.LogUtil;
import com.obsavel.iab.util.IabHelper;
import com.obsavel.iab.util.IabResult;
import com.obsavel.iab.util.Inventory;
import com.obsavel.iab.util.Purchase;

import java.util.HashMap;

public class IabManager {
	private static final String TAG = "ObsaVelIABManager";

	public static IabManager instance = null;

	/**
	 * Static and keyed by SKU string; both listeners read and update its records.
	 */
	static HashMap<String, SkuRecord> skuMap = new HashMap<String, SkuRecord>();

	static public boolean isEnabled() {
		return false;
	}

	/**
	 * Parallel arrays: skuModes[i] is the mode of skus[i], and loadSkus indexes both by the length
	 * of skus. Mode 0 SKUs are consumed, mode 1 ones saved as owned.
	 */
	static final String[] skus = { "android.xvideostdio.billing.wipeoffad" };
	static final int[] skuModes = { 1 };
	public static Boolean billingSupported = null;

	private IabHelper helper;
	private boolean setupComplete = false;
	private boolean setupInProgress = false;
	private boolean inventoryQueried = false;
	/**
	 * Key passed to IabHelper; replaced by defaultPublicKey before the helper is built when the
	 * alternate build flag is set.
	 */
	private String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmBHKLbgBuzrkVwJCUhNb9Xp6eAQjGHJdDUXWJpAA7/OQOnaXAvOwi64Aqp9QCrKz7sHOs82tSERdXK1OYPX1MKimoqaCnG3S6BvyLffn6UKERoXcav4WTllRf78f0vkpm6RYMNj0IsehZNHqbOuaNfANMThTiWvwTrgoUsvblocvFkABqrwE+tJMVASFlu6ZUpN8rnnkpnihF+6yxjSjwLv9duBQF0rGferq/Eng8CG9u28SZCZjsfuLb8HfbyhGrxl9VoEl6cBiatsoDlP2zy9LSLaUUNIjweOdITI3sf/COXbMc7MRmYmKiezsylDRim/ln7NrHY1iFoRaGXmsIQIDAQAB";
	private final String defaultPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArR0HnarzS/f3309hXJMvOzVjoMvStsSWPcwE5lh5ppqDvMIjPvQju4c+Vvh8D33O/pDXNaayHdQNA8XxYh6uHNZt/YJbar34yZ5fjSm1qGtYKqpY8tCOmrOmHM3sR9JSSGlwRhqoZRwdqtkbXSjlkpxWzoqqvtGRLDjf+egZV96IWI5iBzFXPylodmGSNsxukVrOYGP4X5smAC/BK3R2ifNcWA97wHSdfixyLEAlXwjG1ucJn1nmuJ1lEHgbVtuLo4+iC1Q5ckuKGIcUT7F09h3LrjOrmLKNltFG5kmvWHp3TfCSjLOw6MqUSXAZZIQqjcZyCNhsOaMjvUsBr/iVnQIDAQAB";
	Activity activity;
	private Handler handler = null;
	private boolean flowFinished = false;

	public IabManager() {
	}

	/**
	 * Puts a new SkuRecord per SKU into skuMap, so each call replaces existing records and drops
	 * values such as purchaseCount set on the old ones.
	 */
	private static void loadSkus() {
		for (int i = 0; i < skus.length; i++) {
			SkuRecord record = new SkuRecord();
			record.sku = skus[i];
			record.skuMode = skuModes[i];
			skuMap.put(record.sku, record);
		}
	}

	/**
	 * Creates the shared instance on first call; loadSkus runs on every call, not only the first.
	 */
	public static IabManager getInstance() {
		if (instance == null) {
			instance = new IabManager();
		}
		IabManager.loadSkus();
		return instance;
	}

	public void startSetup(Activity activity, Handler handle, int requestCode2) {
		LogUtil.debug(TAG, "Creating IAB helper.");
		
		// Goes on only when no setup is running and there is no helper or one that has not
		// completed setup; once setup has succeeded, repeat calls do nothing.
		if (setupInProgress == false
				&& (helper == null || setupComplete == false)) {
			setupInProgress = true;
			// A leftover helper that has not completed setup has flagEndAsync called and is
			// disposed before being replaced.
			if (helper != null) {
				helper.flagEndAsync();
				helper.dispose(); // release resource;
				helper = null;
			}
			if(VideoEditorApplication.isAlternateBuild()){
				publicKey = defaultPublicKey;
			}
			helper = new IabHelper(activity, publicKey);

			// saveSku, showAlert and the listeners use these stored references, so they depend on
			// startSetup having run first.
			this.activity = activity;
			this.handler = handle;
			// debug logging stays off
			helper.enableDebugLogging(false);
			LogUtil.debug(TAG, "Starting setup.");
			helper.startSetup(new IabHelper.SetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					LogUtil.debug(TAG, "Setup finished.");
					if (!result.isSuccess()) {
						// Only request code 5 logs the error and shows a dialog; any other code
						// fails with just the debug line above.
						if (requestCode2 == 5) {
							logError("Problem setting up in-app billing: "
									+ result);
						}
						// Dropping the helper and clearing setupInProgress lets a later startSetup
						// call start over.
						helper = null;
						flowFinished = true;
						setupInProgress = false;
						return;
					}
					LogUtil.debug(TAG,
							"Setup successful. Querying inventory.");
					setupComplete = true;
					setupInProgress = false;
					try {
						// inventoryQueried is never reset, so the inventory is queried at most
						// once for the life of this instance.
						if(helper != null){
							helper.flagEndAsync();
							if (!inventoryQueried) {
								helper.queryInventoryAsync(inventoryListener);
								inventoryQueried = true;
							}
						}
						
					} catch (IllegalStateException ex) {
						// The exception is logged and not rethrown; setupComplete stays true, so
						// later startSetup calls do nothing.
						LogUtil.debug(TAG, "Creating IAB helper error,exception message:" + ex.getMessage());
						if(helper != null){
							helper.flagEndAsync();
						}
					}
				}
			});
		}
	}

	/**
	 * Releases the helper only once a flow has ended and does nothing before that; flowFinished is
	 * never reset, so after one finished flow every call releases.
	 */
	public void dispose() {
		if (flowFinished) {
			if (helper != null)
				helper.dispose();
			helper = null;
			setupComplete = false;
		}
	}

	/**
	 * For each skuMap record it sets owned from the inventory and state to 0, then acts by the
	 * record's mode.
	 */
	IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory i) {
			LogUtil.debug(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				logError("Failed to query inventory: " + result);
				flowFinished = true;
				return;
			}
			LogUtil.debug(TAG,"Query inventory was successful.");
			for (String key : skuMap.keySet()) {
				SkuRecord record = skuMap.get(key);
				record.owned = i.hasPurchase(record.sku);
				record.state = 0;
				// Example: with the single mode-1 SKU, an owned purchase is saved and a what 0
				// message sent, while an unowned one only ends the flow. Mode 0 leaves
				// flowFinished to the consume listener and sets it nowhere when the SKU is not
				// owned.
				switch (record.skuMode) {
				case 0: {
					if (record.owned && helper != null) {
						helper.consumeAsync(i.getPurchase(record.sku),
								consumeListener);
					}
					break;
				}
				case 1: {
					if (record.owned) {
						saveSku(record.sku);
						if (handler != null) {
							Message msg = new Message();
							msg.obj = record;
							msg.what = 0;
							handler.sendMessage(msg);
						}
					}
					flowFinished = true;
					break;
				}
				case 2: {
					flowFinished = true;
					break;
				}
				default: {
					flowFinished = true;
					break;
				}
				}
			}
			LogUtil.debug(TAG,"Initial inventory query finished; enabling main UI.");
		}
	};

	IabHelper.ConsumeFinishedListener consumeListener = new IabHelper.ConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			LogUtil.debug(TAG, "Consumption finished. Purchase: "
					+ purchase + ", result: " + result);
			// state is set to 2 whether the consume succeeded or failed.
			SkuRecord record = IabManager.skuMap.get(purchase
					.getSku());
			record.state = 2;
			if (result.isSuccess()) {
				LogUtil.debug(TAG,
						"Consumption successful. Provisioning.");
				// purchaseCount grows by one per successful consume; the record is put back under
				// the same key.
				record.purchaseCount += 1;
				IabManager.skuMap.put(purchase.getSku(), record);

				if (handler != null) {
					Message msg = new Message();
					msg.obj = record;
					msg.what = 0;
					handler.sendMessage(msg);
				}
			} else {
				logError("Error while consuming: " + result);
				if (handler != null) {
					Message msg = new Message();
					msg.obj = record;
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
			flowFinished = true;
			LogUtil.debug(TAG,"End consumption flow.");
		}
	};

	/**
	 * Stores the SKU as both key and value, using the activity saved by startSetup; commit writes
	 * the change synchronously.
	 */
	void saveSku(String sku) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(
				"sku_watermark", 0).edit();
		editor.putString(sku, sku);// key, value
		editor.commit();
		LogUtil.debug(TAG, "Saved data: sku = " + sku);
	}

	/**
	 * Returns the SKU itself when saveSku has recorded it, and the empty string otherwise.
	 */
	public String loadSku(Activity activity, String sku) {
		SharedPreferences prefs = activity.getSharedPreferences(
				"sku_watermark", 0);
		String skuValue = prefs.getString(sku, "");
		LogUtil.debug(TAG, "Loaded data: skuValue = " + skuValue);
		return skuValue;
	}

	/**
	 * Logs and then shows a dialog on the activity saved by startSetup.
	 */
	void logError(String msg) {
		LogUtil.error(TAG, "**** Error: " + msg);
		showAlert("Error: " + msg);
	}

	void showAlert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		LogUtil.debug(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
}
