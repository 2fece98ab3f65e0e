/*
 * Carries one card payment as plain values: the card number, type and verification code, the
 * expiry month and year as numbers, the billing address and name, the subscriber id, the payer's
 * IP address and the amount. The one constructor sets every field, taking its arguments in the
 * order the fields are declared, and the class has no other members.
 */
package belroria.payment;

/** A credit card payment, as handed to the payment service.
 */
public class BelroRiaPayment {

	private String ccNum;
	private String ccType;
	private String ccv2;
	private int expMonth;
	private int expYear;
	private String country;
	private String zip;
	private String state;
	private String address1;
	private String address2;
	private String city;
	private String firstName;
	private String lastName;
	private String subscriberId;
	private String ipAddress;
	private double amount;

	public BelroRiaPayment(String ccNum, String ccType, String ccv2, int expMonth, int expYear, String country,
			String zip, String state, String address1, String address2, String city, String firstName,
			String lastName, String subscriberId, String ipAddress, double amount) {
		this.ccNum = ccNum;
		this.ccType = ccType;
		this.ccv2 = ccv2;
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.country = country;
		this.zip = zip;
		this.state = state;
		this.address1 = address1;
		this.address2 = address2;
		this.city = city;
		this.firstName = firstName;
		this.lastName = lastName;
		this.subscriberId = subscriberId;
		this.ipAddress = ipAddress;
		this.amount = amount;
	}
}
