package belroria.subscriber.service;

/** A kind of service that a plan can give: solution, video_all, video_school, tutoring, catchup.
 */
public class BelroRiaSubscriberServiceDef {

	private String name;
	private String description;

	public BelroRiaSubscriberServiceDef(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
