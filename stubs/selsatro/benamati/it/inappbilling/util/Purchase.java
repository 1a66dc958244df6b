// Stand-in for the in-app billing client (selsatro.benamati.it.inappbilling.util): an item the
// user owns.
package selsatro.benamati.it.inappbilling.util;

public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
