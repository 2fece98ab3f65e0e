/*
 * Writes and reads subscribers' service rows in SUBSCRIBERS_SERVICES through pooled connections.
 * addNewService inserts one row, and getServices turns a subscriber's rows into service objects
 * through the service factory. getAllServices appends the linked account's rows to the
 * subscriber's own. getLatestServices reduces that list to the latest expiry per service name and
 * origin. The single instance is created lazily under a lock.
 */
package belroria.subscriber.service;

import belroria.BelroRiaException;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.PurchasePlan;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps the subscribers' services in SUBSCRIBERS_SERVICES.
 */
public class HmServiceManager {

	private static HmServiceManager __instance;

	public static synchronized HmServiceManager getInstance() {
		if (__instance == null) {
			__instance = new HmServiceManager();
		}
		return __instance;
	}

	public void addNewService(BelroRiaSubscriber subscriber, BelroRiaSubscriberService service, PurchasePlan plan)
			throws BelroRiaException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement("INSERT INTO SUBSCRIBERS_SERVICES(subscriber_id, service_name, date_created, "
					+ "date_expire, status) VALUES(?,?,?,?,?)");
			ps.setString(1, subscriber.getId());
			ps.setString(2, service.getService().getName());
			// Both dates must be set before the call; a null date throws inside the try and is
			// reported as an error adding the service.
			ps.setTimestamp(3, new Timestamp(service.getDateCreated().getTime()));
			ps.setTimestamp(4, new Timestamp(service.getDateExpire().getTime()));
			ps.setString(5, service.getStatus());
			ps.executeUpdate();
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error adding service '" + service.getService().getName() + "' of plan '"
					+ plan.getName() + "'");
		} finally {
			// No result set was opened, so null is passed in its place.
			SqlUtilities.releaseResources(null, ps, conn);
		}
	}

	/** The subscriber's own services, oldest first. */
	public List<BelroRiaSubscriberService> getServices(String subscriberId) throws BelroRiaException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement("SELECT * FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = ? ORDER BY date_created");
			ps.setString(1, subscriberId);
			rs = ps.executeQuery();
			List<BelroRiaSubscriberService> services = new ArrayList<BelroRiaSubscriberService>();
			while (rs.next()) {
				// A service_name outside the factory's list throws a BelroRiaException, which the
				// first catch rethrows as is, so one unknown row fails the whole read.
				BelroRiaSubscriberService service = BelroRiaSubscriberServiceFactory.create(rs.getString("service_name"));
				service.setDateCreated(rs.getTimestamp("date_created"));
				service.setDateExpire(rs.getTimestamp("date_expire"));
				service.setStatus(rs.getString("status"));
				services.add(service);
			}
			return services;
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error reading services of '" + subscriberId + "'");
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}

	/** The subscriber's services, then those of its linked school account, marked as such. */
	public List<BelroRiaSubscriberService> getAllServices(String subscriberId) throws BelroRiaException {
		List<BelroRiaSubscriberService> services = getServices(subscriberId);
		// Linked-account services are appended after the subscriber's own, each flagged, only when
		// this returns non-null.
		String linkedAccount = new BelroRiaSubscriber(subscriberId).getLinkedAccount();
		if (linkedAccount != null) {
			for (BelroRiaSubscriberService service : getServices(linkedAccount)) {
				service.setFromLinkedAcct(true);
				services.add(service);
			}
		}
		return services;
	}

	/** Of getAllServices, the one expiring last of each service, the subscriber's own and the linked account's apart. */
	public List<BelroRiaSubscriberService> getLatestServices(String subscriberId) throws BelroRiaException {
		Map<String, BelroRiaSubscriberService> latest = new LinkedHashMap<String, BelroRiaSubscriberService>();
		for (BelroRiaSubscriberService service : getAllServices(subscriberId)) {
			// The key joins the name and the flag, for example 'solutiontrue' for the linked
			// account's solution and 'solutionfalse' for the subscriber's own, so both survive
			// side by side.
			String key = service.getService().getName() + service.getFromLinkedAcct();
			BelroRiaSubscriberService other = latest.get(key);
			// Only a strictly later expiry replaces the stored one. With equal expiry the first
			// seen is kept, which within one origin is the earliest created. LinkedHashMap keeps
			// each key at its first insertion position.
			if (other == null || service.getDateExpire().after(other.getDateExpire())) {
				latest.put(key, service);
			}
		}
		return new ArrayList<BelroRiaSubscriberService>(latest.values());
	}
}
