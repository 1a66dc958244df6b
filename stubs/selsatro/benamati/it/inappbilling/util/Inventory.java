// Stand-in for the in-app billing client (selsatro.benamati.it.inappbilling.util): the items the
// user owns and has not consumed.
package selsatro.benamati.it.inappbilling.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	private final List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = purchases;
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases);
	}
}
