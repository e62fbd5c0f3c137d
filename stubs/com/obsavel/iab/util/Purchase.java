// Stand-in for the Google Play in-app billing helper (com.obsavel.iab.util): the store is not
// rebuilt; a Purchase exists only where a test adds one with IabHelper.addOwnedPurchase.
package com.obsavel.iab.util;

/**
 * One bought item, named by its sku.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
