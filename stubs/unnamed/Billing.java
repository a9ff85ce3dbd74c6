/*
 * STAND-IN for the operator's billing service, which cannot be had here. It answers unpaid: a
 * payment is always required and never confirmed. Only test code may set paid.
 */
package unnamed;

final class Billing {
	static boolean paid = false;

	// Asks for payment of item id; true when it went through.
	static boolean confirm(int id) {
		return paid;
	}

	// Whether item id still has to be paid for.
	static boolean isRequired(int id) {
		return !paid;
	}
}
