package belroria.subscriber.service;

/** The video services of a subscriber shown as one entry, expiring with the last of them.
 */
public class BelroRiaSubscriberServiceVideoCombined extends BelroRiaSubscriberService {

	public BelroRiaSubscriberServiceVideoCombined() {
		super(new BelroRiaSubscriberServiceDef("video", "Videos"));
	}

	public void addService(BelroRiaSubscriberService service) {
		if (getDateExpire() == null || service.getDateExpire().after(getDateExpire())) {
			setDateCreated(service.getDateCreated());
			setDateExpire(service.getDateExpire());
			setStatus(service.getStatus());
			setFromLinkedAcct(service.getFromLinkedAcct());
		}
	}
}
