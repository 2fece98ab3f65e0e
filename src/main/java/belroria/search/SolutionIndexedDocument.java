/*
 * Builds a Lucene document for one solution from its statement, label, book title and the HTML of
 * its step units. A solution with a missing or empty statement, or fewer than three step units, is
 * marked invalid and gets no fields. Image paths in the statement are made absolute against the
 * solution's image location before it is indexed.
 */
package belroria.search;

import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.StepUnit;
import belroria.solution.Solution;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.htmlparser.Parser;

class SolutionIndexedDocument extends IndexedDocumentImplDefault {

    static Parser htmlParser = new Parser();

    public SolutionIndexedDocument(Solution solution) throws BelroRiaException {

        String statement = solution.getID().getStatement();
        StepUnit steps[] = solution.getStepUnits();
        // With two step units the constructor returns here and the document stays empty, so
        // isValid being false is the only sign that it should be skipped.
        if (statement == null || statement.length() == 0 || steps.length < 3) {
            isValid = false;
            return;
        }

        String book = BookInfoManager.getInstance().getBookInfo(solution.getID().getBook()).getTitle();
        String title = solution.getLabel();
        String guid = solution.getGUID();

        // Base for relative paths in the statement: the solution image URI, then the solution
        // path, then the GUID.
        String path = BelroRiaProperties.getInstance().getSoulutionImageURI() + "/"
                + solution.getID().getSolutionPath() + "/" + guid;
        statement = BelroRiaUtilities.makeAbsolutePaths(path, statement);

        _document.add(new StringField("type", "solution", Field.Store.YES));
        _document.add(new StringField("name", solution.getGUID(), Field.Store.YES));

        _document.add(new TextField("title", title, Field.Store.YES));
        _document.add(new StringField("book_title", book, Field.Store.YES));
        // The statement goes in twice: as unstored searchable content and as the stored summary
        // returned with results.
        _document.add(new TextField("content", statement, Field.Store.NO));
        _document.add(new TextField("summary", statement, Field.Store.YES));
        
        // Each step adds another value to the same content field, so a search term found in any
        // step matches the solution.
        for (int i = 0; i < steps.length; i++) {
            _document.add(new TextField("content", steps[i].getHTML(), Field.Store.NO));
        }
    }

    @Override
    public String getIndexType() {
        return "solution";
    }
    
    private String normalizesHTML(String html) {
        return html;
    }

}
