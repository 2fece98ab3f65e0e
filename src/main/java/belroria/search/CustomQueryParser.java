/*
 * Builds Lucene queries whose default operator comes from the "search.default_is_AND" property.
 * Only the exact value "true" gives AND, and any other value gives OR. The static parse method
 * parses the same text once per field and joins the results as SHOULD clauses. Wildcard and fuzzy
 * terms make parsing fail.
 */
package belroria.search;

import belroria.BelroRiaProperties;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

public class CustomQueryParser extends QueryParser {
	
	public CustomQueryParser(String field, Analyzer analyzer) {
		super(field, analyzer);
		
		// use property to set this
		String isAnd = BelroRiaProperties.getInstance().getProperty("search.default_is_AND", "true");
		
		if(isAnd.equals("true")) {
			setDefaultOperator(Operator.AND);
		}
		else {
			setDefaultOperator(Operator.OR);
		}
	}
	
	/**
	 * A document matches if any one field's parse matches; for example, with AND as the default,
	 * both words must appear in title, or both in content.
	 */
	public static Query parse(String query, String fields[], Analyzer analyzer) throws ParseException {
		BooleanQuery bQuery = new BooleanQuery();
		
		for(int i=0;i<fields.length;i++) {
			QueryParser parser = new CustomQueryParser(fields[i], analyzer);
			Query q = parser.parse(query);
			bQuery.add(q, BooleanClause.Occur.SHOULD);
		}
		return bQuery;		
	}

	/**
	 * Declared final so that subclasses cannot turn wildcard terms back on.
	 */
	protected final Query getWildcardQuery(String field, String term) throws ParseException {			
		throw new ParseException("Wildcard Query not allowed.");
	}

	protected final Query getFuzzyQuery(String field, String term, float minSimilarity) throws ParseException {			
		throw new ParseException("Fuzzy Query not allowed.");
	}
}
