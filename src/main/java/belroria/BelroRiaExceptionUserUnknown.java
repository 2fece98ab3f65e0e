package belroria;

/** No subscriber has the given key.
 */
public class BelroRiaExceptionUserUnknown extends BelroRiaException {

	private static final long serialVersionUID = 1L;

	public BelroRiaExceptionUserUnknown(String key) {
		super("Unknown subscriber '" + key + "'");
	}
}
