/*
 * Creates subscriber services by name from a fixed list of five service definitions.
 */
package belroria.subscriber.service;

import belroria.BelroRiaException;

public class BelroRiaSubscriberServiceFactory {

	private static final BelroRiaSubscriberServiceDef[] SERVICES = {
			new BelroRiaSubscriberServiceDef("solution", "Solutions"),
			new BelroRiaSubscriberServiceDef("video_all", "Videos, all"),
			new BelroRiaSubscriberServiceDef("video_school", "Videos, school"),
			new BelroRiaSubscriberServiceDef("tutoring", "Tutoring"),
			new BelroRiaSubscriberServiceDef("catchup", "Catchup Math") };

	/**
	 * Matching is exact and case-sensitive. Each call returns a new service that shares the
	 * definition object, with dates and status unset, and an unknown or null name throws.
	 */
	public static BelroRiaSubscriberService create(String name) throws BelroRiaException {
		for (BelroRiaSubscriberServiceDef def : SERVICES) {
			if (def.getName().equals(name)) {
				return new BelroRiaSubscriberService(def);
			}
		}
		throw new BelroRiaException("Unknown service '" + name + "'");
	}
}
