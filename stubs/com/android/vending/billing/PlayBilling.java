/*
 * Stand-in for Google Play in-app billing, written for this project from its one caller (the Google
 * Play pane of DonationsActivity). No store is reachable here, so every purchase answers unpaid;
 * only a test's own call to setPaid makes it answer paid.
 */
package com.android.vending.billing;

import android.app.Activity;

public final class PlayBilling {

    /** Hears how a purchase ended. */
    public interface Listener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    private static boolean paid;

    private PlayBilling() {
    }

    /** For tests: the answer later purchases give. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Asks the store to sell sku; the listener hears the answer at once, on the caller's thread. */
    public static void purchase(Activity activity, String sku, Listener listener) {
        listener.onPurchaseFinished(sku, paid);
    }
}
