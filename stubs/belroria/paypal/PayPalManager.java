/* Stand-in for the PayPal payment service (billing is not rebuilt here): it declines every payment;
 * only a test's own call to approvePayments(true) makes it approve them. */
package belroria.paypal;

import java.util.concurrent.atomic.AtomicInteger;

import belroria.payment.BelroRiaPayment;
import belroria.payment.PaymentResult;

public class PayPalManager {

	private static PayPalManager __instance;
	private static boolean approving;
	private static AtomicInteger orders = new AtomicInteger();

	public static synchronized PayPalManager getInstance() {
		if (__instance == null) {
			__instance = new PayPalManager();
		}
		return __instance;
	}

	/** For tests only. */
	public static void approvePayments(boolean approve) {
		approving = approve;
	}

	public PaymentResult doDirectPayment(BelroRiaPayment payment) {
		return new PaymentResult("STANDIN-" + orders.incrementAndGet(), approving);
	}
}
