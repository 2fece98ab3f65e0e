package belroria;

import belroria.search.HMIndexer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Before the test run: a database belroria_test made from db/schema.sql and test-data.sql,
 * and the six indexes written by HMIndexer from it and the test pages. Helpers for the tests.
 */
public class TestEnvironment extends RunListener {

	/**
	 * Only the first run start in a JVM prepares; a second would drop the database under tests
	 * already using it.
	 */
	private static boolean prepared;

	@Override
	public void testRunStarted(Description description) throws Exception {
		if (prepared)
			return;
		prepared = true;
		BelroRiaProperties settings = BelroRiaProperties.getInstance();
		String url = settings.getProperty("belroria.db.url", null);
		// Connects to the server, not to a database: the url is cut after its last '/', so one
		// ending /belroria_test ends / instead.
		try (Connection conn = DriverManager.getConnection(url.substring(0, url.lastIndexOf('/') + 1),
				settings.getProperty("belroria.db.user", null), settings.getProperty("belroria.db.password", null));
				Statement st = conn.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS belroria_test");
			st.execute("CREATE DATABASE belroria_test");
		}
		// The schema goes in before the data that fills its tables.
		for (String file : new String[] { "db/schema.sql", "src/test/resources/test-data.sql" }) {
			// Splits only at a ';' that ends a line, so a ';' inside a line stays in its
			// statement.
			for (String sql : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).split(";\\s*\n")) {
				// Skips the blank pieces, such as the one after the final ';'.
				if (sql.trim().length() > 0)
					update(sql);
			}
		}
		// Old mail is removed so that waitForMail finds only this run's messages.
		for (File mail : mailFiles())
			mail.delete();
		// A count above zero stops the run before any test reads an index.
		if (HMIndexer.writeIndexes() > 0)
			throw new IllegalStateException("test indexes not written");
	}

	public static void update(String sql) throws Exception {
		try (Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
				Statement st = conn.createStatement()) {
			st.executeUpdate(sql);
		}
	}

	/** The first column of each row of the query. */
	public static List<String> query(String sql) throws Exception {
		List<String> values = new ArrayList<String>();
		try (Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
				Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next())
				values.add(rs.getString(1));
		}
		return values;
	}

	/** Every document of the index. */
	public static List<Document> documents(String index) throws Exception {
		List<Document> documents = new ArrayList<Document>();
		try (DirectoryReader reader = DirectoryReader.open(FSDirectory.open(Paths.get(
				BelroRiaProperties.getInstance().getTextIndexDirectory(), index)))) {
			// Documents come back in index order; the video test relies on it.
			for (int i = 0; i < reader.maxDoc(); i++)
				documents.add(reader.document(i));
		}
		return documents;
	}

	/** The connections that the database server holds open, once those that earlier code lost are collected. */
	public static int openConnections() throws Exception {
		// Gives connections dropped without close a chance to be collected and closed before
		// counting.
		System.gc();
		Thread.sleep(200);
		// With MAX_VALUE the first count is returned, without waiting.
		return openConnections(Integer.MAX_VALUE);
	}

	/** The connections that the database server holds open, waiting up to three seconds for those
	 * being closed to go until there are no more than the given number. */
	public static int openConnections(int atMost) throws Exception {
		for (int wait = 0;; wait++) {
			// The server's count of connected threads, which includes the connection this query
			// holds.
			int open = Integer.parseInt(query("select variable_value from information_schema.global_status "
					+ "where variable_name = 'THREADS_CONNECTED'").get(0));
			// After 30 waits of 100 ms, about three seconds, the count is returned even if still
			// above atMost.
			if (open <= atMost || wait == 30)
				return open;
			Thread.sleep(100);
		}
	}

	public static File[] mailFiles() {
		File[] files = new File(BelroRiaProperties.getInstance().getProperty("belroria.mail_directory", null))
				.listFiles((dir, name) -> name.endsWith(".txt"));
		// listFiles gives null when the folder is missing; that counts as no mail.
		return files != null ? files : new File[0];
	}

	/** The text of the first message written that holds all the given texts, waiting up to ten seconds. */
	public static String waitForMail(String... texts) throws Exception {
		// 100 tries 100 ms apart is about ten seconds; null when no message matches.
		for (int wait = 0; wait < 100; wait++) {
			for (File file : mailFiles()) {
				String mail = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				boolean all = true;
				// With no texts given, the first file matches.
				for (String text : texts)
					all &= mail.contains(text);
				if (all)
					return mail;
			}
			Thread.sleep(100);
		}
		return null;
	}
}
