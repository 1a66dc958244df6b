// Stand-in for the in-app billing client (selsatro.benamati.it.inappbilling.util), a billing
// service that is not rebuilt here. It answers as for a user who has not paid: a purchase fails
// and the inventory is empty. Only a test's own call to recordOwnedItemForTest gives an owned
// item; then purchase, inventory and consume behave as for a paying user.
package selsatro.benamati.it.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final List<String> ownedItems = new ArrayList<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Both arguments are ignored, where the real helper keeps the key to check purchase
	 * signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * For tests only: the user now owns sku, as if it had been paid for.
	 */
	public static void recordOwnedItemForTest(String sku) {
		synchronized (ownedItems) {
			ownedItems.add(sku);
		}
	}

	private static boolean isOwned(String sku) {
		synchronized (ownedItems) {
			return ownedItems.contains(sku);
		}
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Calls back at once, where the real helper first binds to the billing service.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// No purchase screen opens here, where the real flow starts one.
		if (isOwned(sku))
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
		else
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Not paid"), null);
	}

	/**
	 * No purchase screen is ever started, so no result belongs to this helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Calls back before returning, where the real helper queries on a background thread.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		synchronized (ownedItems) {
			for (String sku : ownedItems)
				purchases.add(new Purchase(sku));
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory(purchases));
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean consumed;
		synchronized (ownedItems) {
			consumed = ownedItems.remove(purchase.getSku());
		}
		if (consumed)
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		else
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
	}

	public void dispose() {
	}
}
