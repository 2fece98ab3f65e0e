/*
 * Holds one lazily created, process-wide searcher over six named indexes, each wrapped in a
 * SearchIndex. searchForAll cleans the query text and searches every index in turn over the title
 * and content fields. It keeps up to 19 results per index, drops results that share the same HTML,
 * and returns them keyed by index name. flush drops the instance, so the next getInstance builds
 * new SearchIndex objects.
 */
package belroria.search;

import belroria.BelroRiaException;
import belroria.BelroRiaLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;

public class HMIndexSearcher {
	
	Logger LOGGER = Logger.getLogger(HMIndexer.class.getName());
	
	private static HMIndexSearcher __instance;
	
	/**
	 * This is the upper limit per index; removing duplicates can leave fewer hits.
	 */
	public static final int MAX_HITS = 19;
	
	public static synchronized HMIndexSearcher getInstance() throws BelroRiaException {
		if(__instance == null) {
			__instance = new HMIndexSearcher();
		}
		return __instance;
	}
	
	/**
	 * Callers that still hold the old instance keep using it; only later getInstance calls see the
	 * new one.
	 */
	public static synchronized void flush() {
		__instance = null;
	}

	/**
	 * An index name not listed here makes get return null, so the searchFor methods fail with a
	 * NullPointerException.
	 */
	Map<String, SearchIndex> indexes = new HashMap<String, SearchIndex>(); 
	
	private HMIndexSearcher() throws BelroRiaException {
		try {
				indexes.put("inmh", new SearchIndex("inmh", "Review Lessons"));
				indexes.put("video", new SearchIndex("video", "Math Videos"));
				indexes.put("solutions", new SearchIndex("solutions", "Belroria Solutions"));
				indexes.put("book", new SearchIndex("book", "Belroria-Covered Textbooks"));
				indexes.put("pages", new SearchIndex("pages", "Belroria Pages"));
				indexes.put("activities", new SearchIndex("activities", "Belroria Activities"));
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error creating searcher");
		}
	}
	
	public IndexReader getIndexReader(String index) throws Exception {
		return indexes.get(index).getIndexSearcher().getIndexReader();
	}
	
	/**
	 * Searches every index for the term. Brackets and braces are turned into
	 * parentheses and wildcard characters are removed, as wildcard searches
	 * are not allowed.
	 * 
	 * @param searchFor the search term
	 * @return the hits of each index, keyed by index name
	 * @throws BelroRiaException if the term is null or empty or a search fails
	 */
	public Map<String, HitInfo> searchForAll(String searchFor) throws BelroRiaException {
		if (searchFor == null || searchFor.length() == 0)
			throw new BelroRiaException("Search term cannot be null or empty");
		// For example, "[1 TO 5]*?" becomes "(1 TO 5)": brackets and braces turn into parentheses,
		// and question marks, backslashes and asterisks are deleted.
		searchFor = searchFor.replace("[","(").replace("]",")");
		searchFor = searchFor.replace("{","(").replace("}",")");
		searchFor = searchFor.replace("?","").replace("\\","").replace("*","");
		BelroRiaLogger.logMessage("search", "term = [" + searchFor + "]","");
		// A HashMap, so the order of the index names in the result is not defined.
		Map<String, HitInfo> indexHits = new HashMap<String, HitInfo>();
		Iterator<String> indNames = indexes.keySet().iterator();
		if (searchFor != null && searchFor.startsWith("*"))
			throw new BelroRiaException("Search term '" + searchFor + "' cannot begin with wildcard");
			
		
		while (indNames.hasNext()) {
			// take keys 1 at a time and get Hit arrays
			String indexName = indNames.next();
			
			Hit hits[] = searchFor(indexName, searchFor);
					
			// Zero hits or a single hit cannot contain duplicates, so these skip the copy.
			if (hits.length > 1) {				
				hits = deDupHits(hits);
			}

			SearchIndex searchIndex = indexes.get(indexName);
			HitInfo hitInfo = new HitInfo(searchIndex, hits);
			indexHits.put(indexName, hitInfo);
		}
		
		BelroRiaLogger.logMessage("search", "sets = " + indexHits.size(),"");
		return indexHits;
	}
	
	/**
	 * Keeps the first hit for each HTML value in score order. For example, hits A, B and C, where
	 * A and C share the same HTML, come back as A and B.
	 */
	private Hit[] deDupHits(Hit[] hits) {
		// keep the hits in their order of relevance
		Map<String, Hit> hitMap = new LinkedHashMap<String, Hit>(hits.length);
		for (Hit hit : hits) {
			if (!hitMap.containsKey(hit.getHtml()))
				hitMap.put(hit.getHtml(), hit);
		}

		Hit[] uniqueHits = new Hit[hitMap.size()];
		int i = 0;
		for (Hit hit : hitMap.values())
			uniqueHits[i++] = hit;
		
		return uniqueHits;
	}
	
	/**
	 * Any failure, including an unknown index name, is rethrown as a BelroRiaException with the
	 * cause attached.
	 */
	public Hit[] searchFor(String index, String searchFor) throws BelroRiaException {		
		try {
			IndexSearcher is = indexes.get(index).getIndexSearcher();
			if(is==null)
				throw new BelroRiaException("index '" + index  + "' not found");
			
		    String fields[] = { "title", "content" };
		    
		    // Each search creates a new EnglishAnalyzer, and the query goes through the
		    // field-by-field parse with wildcard and fuzzy terms rejected.
		    Query query = CustomQueryParser.parse(searchFor, fields, new EnglishAnalyzer());
		    return getHits(is, query);
		} catch(Exception e) {
			throw new BelroRiaException(e,"Error searching for term");
		}
	}
	
	private Hit[] getHits(IndexSearcher is, Query query) throws IOException {
			List<Hit> list = new ArrayList<Hit>();
			// Gets the top MAX_HITS documents by score, and HitFactory turns each stored document
			// into a Hit.
			TopDocs results = is.search(query, MAX_HITS);
			ScoreDoc []hits = results.scoreDocs;
			for (int i=0;i<hits.length;i++) {
				list.add(HitFactory.getHit(is.doc(hits[i].doc)));
			}
			return list.toArray(new Hit[list.size()]);	
	}
	
	/**
	 * The caller's parser decides the syntax, the default field and the operator. Exceptions are
	 * not wrapped, and no cleanup or duplicate removal is done.
	 */
	public Hit[] searchFor(String index, String searchFor, QueryParser queryParser) throws Exception {		
			IndexSearcher is = indexes.get(index).getIndexSearcher();
			if(is==null)
				throw new BelroRiaException("index '" + index  + "' not found");
			
		    return getHits(is, queryParser.parse(searchFor));
	}
}
