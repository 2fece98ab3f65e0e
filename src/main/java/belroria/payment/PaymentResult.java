/*
 * Holds the order number and approval flag of one payment; toString renders them as 'order_id=...,
 * approved=...' for messages such as the purchase exception's.
 */
package belroria.payment;

/** The answer of the payment service to one payment.
 */
public class PaymentResult {

	private String orderNumber;
	private boolean success;

	public PaymentResult(String orderNumber, boolean success) {
		this.orderNumber = orderNumber;
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	@Override
	public String toString() {
		return "order_id=" + orderNumber + ", approved=" + success;
	}
}
