package belroria.subscriber;

/** What a subscriber gave at signup; it belongs to one subscriber id.
 */
public class BelroRiaSubscriberSignupInfo {

	private String subscriberId;

	public BelroRiaSubscriberSignupInfo(BelroRiaSubscriber subscriber) {
		this.subscriberId = subscriber.getId();
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}
}
