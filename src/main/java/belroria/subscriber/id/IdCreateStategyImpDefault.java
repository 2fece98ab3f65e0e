/*
 * Builds subscriber ids from the plan's prefix, or no prefix when the plan or its prefix is null,
 * followed by six characters from a SecureRandom that all instances share.
 */
package belroria.subscriber.id;

import belroria.subscriber.PurchasePlan;

import java.security.SecureRandom;

/** The plan's prefix, if any, then a random part.
 */
public class IdCreateStategyImpDefault implements IdCreateStategy {

	/**
	 * Random characters come only from these 31 characters, so six of them give 31^6 = 887,503,681
	 * possible suffixes per prefix.
	 */
	private static final String CHARS = "abcdefghjkmnpqrstuvwxyz23456789";
	private static final int RANDOM_LENGTH = 6;
	private static SecureRandom random = new SecureRandom();

	private String prefix;

	public IdCreateStategyImpDefault(PurchasePlan plan) {
		prefix = plan != null && plan.getPrefix() != null ? plan.getPrefix() : "";
	}

	@Override
	public String getNextId() {
		StringBuilder id = new StringBuilder(prefix);
		for (int i = 0; i < RANDOM_LENGTH; i++) {
			id.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return id.toString();
	}
}
