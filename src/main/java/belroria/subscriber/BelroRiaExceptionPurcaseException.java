/*
 * Signals a purchase whose payment was refused and carries the PaymentResult, so callers can read
 * its order number; the message embeds the result's toString.
 */
package belroria.subscriber;

import belroria.BelroRiaException;
import belroria.payment.PaymentResult;

/** A purchase whose payment was not approved.
 */
public class BelroRiaExceptionPurcaseException extends BelroRiaException {

	private static final long serialVersionUID = 1L;

	private PaymentResult result;

	public BelroRiaExceptionPurcaseException(PaymentResult result) {
		super("Payment not approved (" + result + ")");
		this.result = result;
	}

	public PaymentResult getResult() {
		return result;
	}
}
