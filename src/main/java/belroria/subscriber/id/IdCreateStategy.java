package belroria.subscriber.id;

/** Makes candidate subscriber ids; BelroRiaSubscriber.createUniqueIDByStategy
 * asks again while one is taken.
 */
public interface IdCreateStategy {

	/**
	 * Need not be unique; a taken id only costs another call.
	 */
	String getNextId();
}
