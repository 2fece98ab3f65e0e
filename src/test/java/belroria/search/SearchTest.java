/*
 * Runs searches through the HMIndexSearcher singleton against the indexes written before the run:
 * per-index results from searchForAll, results of one index from searchFor, the AND/OR default
 * read from the properties, a caller's own parser, and the HTML a hit renders. Each search takes
 * its searcher from searcher(), which flushes first, so a property changed by a test is seen.
 */
package belroria.search;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;

import junit.framework.TestCase;

import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;

/** HMIndexSearcher on the indexes that TestEnvironment had HMIndexer write. */
public class SearchTest extends TestCase {

	/**
	 * Flushing before getInstance gives each call a searcher built after any change the test made.
	 */
	private HMIndexSearcher searcher() throws Exception {
		HMIndexSearcher.flush();
		return HMIndexSearcher.getInstance();
	}

	public void testSearchForAllGivesEachIndexItsMergedHits() throws Exception {
		// Bracket and brace characters in the term must not stop the search; each of the six
		// indexes gets an entry, video one with no hits.
		Map<String, HitInfo> all = searcher().searchForAll("[algebra] {equations}");
		assertEquals(6, all.size());
		assertEquals("Belroria-Covered Textbooks", all.get("book").getSearchIndex().getLabel());
		assertEquals("alg1", all.get("book").getHits()[0].getName());
		assertEquals(0, all.get("video").getHits().length);
		// searchFor gives two video hits for solving while the merged result keeps one, so
		// searchForAll does not simply return each index's own list.
		assertEquals(2, searcher().searchFor("video", "solving").length);
		assertEquals(1, searcher().searchForAll("solving").get("video").getHits().length);
		// Wildcards * and ? are accepted in a term.
		assertEquals("Measuring Length", searcher().searchForAll("len*gth?").get("inmh").getHits()[0].getTitle());
		Hit[] ranked = searcher().searchFor("video", "angle");
		Hit[] merged = searcher().searchForAll("angle").get("video").getHits();
		assertEquals(2, merged.length);
		// For angle both lists hold two hits, and the merged list keeps the order searchFor ranked
		// them in.
		assertEquals(ranked[0].getTitle() + ", " + ranked[1].getTitle(), merged[0].getTitle() + ", " + merged[1].getTitle());
	}

	public void testSearchForAllRefusesEmptyTerms() throws Exception {
		// Null and empty terms are both refused before any index is searched.
		for (String term : new String[] { null, "" }) {
			try {
				searcher().searchForAll(term);
				fail();
			} catch (BelroRiaException e) {
				assertTrue(e.getMessage().contains("null or empty"));
			}
		}
	}

	public void testSearchForNeedsAllWordsOnlyWhileDefaultIsAnd() throws Exception {
		assertEquals(1, searcher().searchFor("pages", "belroria students").length);
		assertEquals(0, searcher().searchFor("pages", "belroria zebra").length);
		// The searcher reads the property from the private properties field, so the test changes
		// it there by reflection and restores AND in finally for the later tests.
		Field field = BelroRiaProperties.class.getDeclaredField("properties");
		field.setAccessible(true);
		Properties properties = (Properties) field.get(BelroRiaProperties.getInstance());
		properties.setProperty("search.default_is_AND", "false");
		try {
			// With OR as default either word is enough, and two pages match.
			assertEquals(2, searcher().searchFor("pages", "belroria fraction").length);
		} finally {
			properties.setProperty("search.default_is_AND", "true");
		}
	}

	public void testSearchForUnknownIndexIsAnError() throws Exception {
		try {
			// An unknown index comes back as an error with this message, not as an empty result.
			searcher().searchFor("nosuch", "belroria");
			fail();
		} catch (BelroRiaException e) {
			assertTrue(e.getMessage().startsWith("Error searching for term"));
		}
	}

	public void testSearchForWithTheCallersParser() throws Exception {
		// A CustomQueryParser on group_title: linear finds the two videos of that group, while
		// wildcard and fuzzy terms are rejected as not allowed.
		QueryParser parser = new CustomQueryParser("group_title", new EnglishAnalyzer());
		Hit[] hits = searcher().searchFor("video", "linear", parser);
		assertEquals(2, hits.length);
		assertEquals("Solving for x", hits[0].getTitle());
		for (String term : new String[] { "lin?ar", "linear~" }) {
			try {
				searcher().searchFor("video", term, parser);
				fail(term);
			} catch (ParseException e) {
				assertTrue(e.getMessage().contains("not allowed"));
			}
		}
	}

	public void testHitHtmlHasTitleAndLink() throws Exception {
		Hit hit = searcher().searchFor("pages", "students")[0];
		// The students search's first hit is the about page; its HTML must link that url with the
		// title and hold the summary.
		assertEquals("/about.html", hit.getUrl());
		String html = hit.getHtml();
		assertTrue(html.contains("<a href=\"/about.html\">About Belroria</a>"));
		assertTrue(html.contains(hit.getSummary()));
	}
}
