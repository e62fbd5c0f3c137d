package com.obsavel.iab;

/**
 * Billing state of one sku, as IabManager tracks it and hands it to the caller's handler.
 */
public class SkuRecord {
	public String sku;
	/**
	 * 0 is consumed when owned, 1 is saved and reported when owned.
	 */
	public int skuMode;
	public boolean owned;
	/**
	 * 0 after the inventory query, 2 after a consume attempt.
	 */
	public int state;
	public int purchaseCount;
}
