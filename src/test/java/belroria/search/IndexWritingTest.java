/*
 * Checks the search indexes that TestEnvironment had HMIndexer write before the run, reading their
 * stored documents back and looking them up by stored name. Two book tests instead take a writer
 * from HMIndexWriterFactory and hand it an in-memory directory, so the index files written before
 * the run stay as they are. One test runs the inmh writer's own main, which writes that index
 * again. The test pages and rows decide every expected count, title and field.
 */
package belroria.search;

import belroria.BelroRiaException;
import belroria.TestEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.RAMDirectory;

/** The indexes that TestEnvironment had HMIndexer write from the test pages and rows. */
public class IndexWritingTest extends TestCase {

	/**
	 * Keys each document by its stored name, so a later document with the same name replaces an
	 * earlier one and the map can hold fewer entries than the index.
	 */
	private static Map<String, Document> byName(String index) throws Exception {
		Map<String, Document> docs = new HashMap<String, Document>();
		for (Document doc : TestEnvironment.documents(index))
			docs.put(doc.get("name"), doc);
		return docs;
	}

	public void testPagesTakeContentPagesWithHeadingsOutsideSkippedFolders() throws Exception {
		Map<String, Document> pages = byName("pages");
		Document about = pages.get("/about.html");
		assertEquals("About Belroria", about.get("title"));
		// The expected content ends in a space, so the exact joining of heading texts is pinned
		// down.
		assertEquals("About Belroria Math help for students ", about.get("content"));
		assertEquals("about, math help", about.get("keywords"));
		assertTrue(about.get("summary").startsWith("About Belroria"));
		// An activity page is also a page, so it is expected in the pages index as well as in
		// activities.
		assertTrue(pages.containsKey("/help/activities/fractions.html"));
		// plain.html and noheadings.html are expected to be left out, as are pages under
		// help/solutions and help/temp.
		assertFalse(pages.containsKey("/plain.html"));
		assertFalse(pages.containsKey("/noheadings.html"));
		assertFalse(pages.containsKey("/help/solutions/hidden.html"));
		assertFalse(pages.containsKey("/help/temp/draft.html"));
	}

	public void testActivitiesTakeActivityPagesAndTheirFlashLinks() throws Exception {
		Map<String, Document> activities = byName("activities");
		// Three documents: the activity page and one for each flash link on it, each named by the
		// movie player url with the movie file and url-encoded title as parameters.
		assertEquals(3, activities.size());
		assertEquals("Fraction Activities", activities.get("/help/activities/fractions.html").get("title"));
		Document adding = activities.get("/util/hm_flash_movie.html?movie=fractions.swf&title=Adding%20Fractions");
		assertEquals("Adding Fractions", adding.get("title"));
		assertEquals("Common denominators", adding.get("summary"));
		Document decimals = activities.get("/util/hm_flash_movie.html?movie=decimals.swf&title=Decimal%20Places");
		assertEquals("Decimal Places", decimals.get("title"));
	}

	public void testInmhFromHMIndexerAndItsOwnMain() throws Exception {
		Map<String, Document> inmh = byName("inmh");
		assertEquals("Measuring Length", inmh.get("/belroria_help/length.html").get("title"));
		assertTrue(inmh.get("/belroria_help/glossary.html").get("content").contains("<p>A perimeter is the distance"));
		// Running the writer's own main writes inmh again; two documents afterwards, and not more,
		// expects that run to start the index over rather than add to it.
		HMInmhIndexWriterImpl.main(new String[0]);
		assertEquals(2, TestEnvironment.documents("inmh").size());
	}

	/**
	 * Only the two loaded books; alg1 is expected to get its long title and author, geo its short
	 * title and publisher.
	 */
	public void testBookTakesLoadedBooksPreferringFullColumns() throws Exception {
		Map<String, Document> books = byName("book");
		assertEquals(2, books.size());
		assertEquals("Algebra 1: A Course in Equations", books.get("alg1").get("title"));
		assertEquals("John Smith", books.get("alg1").get("author"));
		assertEquals("Geometry", books.get("geo").get("title"));
		assertEquals("Small Press", books.get("geo").get("publisher"));
	}

	public void testBookRowThatFailsStopsTheIndexAndCommitsNothing() throws Exception {
		// An extra row meant to make the book writer fail; it is deleted in finally so the other
		// tests still see two books.
		TestEnvironment.update("INSERT INTO BOOKINFO(textcode, textname, imagefile, loadorder) VALUES ('trig', 'Trigonometry', NULL, 3)");
		RAMDirectory directory = new RAMDirectory();
		HMIndexWriter writer = HMIndexWriterFactory.getHMIndexWriter("book");
		// A fresh in-memory directory, so after the failure the test can check that nothing at all
		// was committed there.
		writer.setIndexWriter(new IndexWriter(directory, new IndexWriterConfig(new EnglishAnalyzer())));
		try {
			writer.writeIndex();
			fail();
		} catch (IllegalArgumentException e) {
			assertFalse(DirectoryReader.indexExists(directory));
		} finally {
			TestEnvironment.update("DELETE FROM BOOKINFO WHERE textcode = 'trig'");
		}
	}

	/**
	 * Four documents, one per video; read in index order, the video numbers of the first two
	 * joined give 13, the first in the Linear Equations group.
	 */
	public void testVideoTakesEachOnlineGroupedVideoOnce() throws Exception {
		List<Document> videos = TestEnvironment.documents("video");
		assertEquals(4, videos.size());
		assertTrue(byName("video").containsKey("12"));
		assertEquals("13", videos.get(0).get("video_number") + videos.get(1).get("video_number"));
		assertEquals("Linear Equations", videos.get(0).get("group_title"));
	}

	public void testSetIndexWriterWritesIntoTheCallersWriter() throws Exception {
		RAMDirectory directory = new RAMDirectory();
		HMIndexWriter writer = HMIndexWriterFactory.getHMIndexWriter("book");
		writer.setIndexWriter(new IndexWriter(directory, new IndexWriterConfig(new EnglishAnalyzer())));
		writer.writeIndex();
		// A reader of the caller's directory sees both books, so writeIndex is expected to commit
		// into the writer it was given.
		assertEquals(2, DirectoryReader.open(directory).numDocs());
	}

	/**
	 * The factory's error names the unknown writer.
	 */
	public void testUnknownWriterIsNamed() throws Exception {
		try {
			HMIndexWriterFactory.getHMIndexWriter("nosuch");
			fail();
		} catch (BelroRiaException e) {
			assertTrue(e.getMessage().contains("nosuch"));
		}
	}
}
