/*
 * Integration tests that query the built inmh and pages indexes through HMIndexSearcher, so they
 * pass only once those indexes have been written. testPagePrint prints the matching titles and
 * asserts nothing.
 */
package belroria.search;

import junit.framework.TestCase;

public class HMSearcherTest extends TestCase {

	public HMSearcherTest(String title) {
		super(title);
	}
	
	
	public void testInmh() throws Exception {
		Hit[] hits = HMIndexSearcher.getInstance().searchFor("inmh", "length");
		assertTrue(hits.length > 0);
	}
	
	public void testPages() throws Exception {
		
		Hit[] hits = HMIndexSearcher.getInstance().searchFor("pages", "about belroria");
		assertTrue(hits.length>0);
	}
	
	public void testPagePrint() throws Exception {
		Hit[] hits = HMIndexSearcher.getInstance().searchFor("pages", "about belroria");
		System.out.println("Hits: " + hits.length);
		for(int i=0;i<hits.length;i++) {
			String title = hits[i].getTitle();
			System.out.println("Found: " + title);
		}
	}
}
