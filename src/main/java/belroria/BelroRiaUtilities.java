package belroria;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BelroRiaUtilities {

	/* a src or href value that is neither absolute, a fragment, nor has a scheme */
	private static final Pattern RELATIVE_LINK = Pattern.compile(
			"(\\b(?:src|href)\\s*=\\s*[\"']?)(?![\"'/#]|[a-z][a-z0-9+.-]*:)", Pattern.CASE_INSENSITIVE);

	/** Put the path in front of each relative src and href value in the html. */
	public static String makeAbsolutePaths(String path, String html) {
		return RELATIVE_LINK.matcher(html).replaceAll("$1" + Matcher.quoteReplacement(path + "/"));
	}
}
