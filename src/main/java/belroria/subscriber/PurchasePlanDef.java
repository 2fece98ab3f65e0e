package belroria.subscriber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** A purchase plan: its price, the services it gives and how long they last,
 * either a number of months from the purchase or up to a fixed date.
 */
public class PurchasePlanDef {

	private String name;
	private String description;
	private String email_id;
	private String prefix;
	private double amount;
	private int months;
	private Date expiration;
	private String serviceName;

	public PurchasePlanDef(String name, String description, String email_id, String prefix, double amount, int months) {
		this(name, description, email_id, prefix, amount, months, "solution");
	}

	public PurchasePlanDef(String name, String description, String email_id, String prefix, double amount,
			String expiration) {
		this(name, description, email_id, prefix, amount, expiration, "solution");
	}

	public PurchasePlanDef(String name, String description, String email_id, String prefix, double amount,
			int months, String serviceNames) {
		this.name = name;
		this.description = description;
		this.email_id = email_id;
		this.prefix = prefix;
		this.amount = amount;
		this.months = months;
		this.serviceName = serviceNames;
	}

	/**
	 * @param expiration the last day, as yyyy-MM-dd
	 */
	public PurchasePlanDef(String name, String description, String email_id, String prefix, double amount,
			String expiration, String serviceNames) {
		this(name, description, email_id, prefix, amount, 0, serviceNames);
		try {
			this.expiration = new SimpleDateFormat("yyyy-MM-dd").parse(expiration);
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad expiration date '" + expiration + "' of plan '" + name + "'");
		}
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getEmail_id() {
		return email_id;
	}

	public String getPrefix() {
		return prefix;
	}

	public double getAmount() {
		return amount;
	}

	/** The fixed date, or the plan's months from now. */
	public Date getExpiration() {
		if (expiration != null) {
			return expiration;
		}
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, months);
		return cal.getTime();
	}

	/** The names of the plan's services, separated by commas. */
	public String getServiceName() {
		return serviceName;
	}
}
