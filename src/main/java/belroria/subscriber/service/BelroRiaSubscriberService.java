package belroria.subscriber.service;

import java.util.Date;

/** A service that a subscriber has, from its creation to its expiry.
 */
public class BelroRiaSubscriberService {

	private BelroRiaSubscriberServiceDef service;
	private Date dateCreated;
	private Date dateExpire;
	private String status;
	private boolean fromLinkedAcct;

	public BelroRiaSubscriberService(BelroRiaSubscriberServiceDef service) {
		this.service = service;
	}

	public BelroRiaSubscriberServiceDef getService() {
		return service;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Date getDateExpire() {
		return dateExpire;
	}

	public void setDateExpire(Date dateExpire) {
		this.dateExpire = dateExpire;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/** true when the service is the linked school account's */
	public boolean getFromLinkedAcct() {
		return fromLinkedAcct;
	}

	public void setFromLinkedAcct(boolean fromLinkedAcct) {
		this.fromLinkedAcct = fromLinkedAcct;
	}
}
