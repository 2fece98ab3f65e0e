package belroria.search;

import belroria.BelroRiaException;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;

/**
 * Builds one Lucene document for each textbook row.
 */
class BookIndexedDocument extends IndexedDocumentImplDefault {

	
	/**
	 * Every field is added in the constructor. The combined "content" field is searchable but not
	 * stored, and searches read "title" and "content".
	 */
	public BookIndexedDocument(String textCode,
			String textName, String author, String publisher, String ISBN, String subject, String image ) throws BelroRiaException {
		
		// Add the text code as a field named "name".  Use a
        // field that is indexed (i.e. searchable), but don't tokenize 
        // the field into separate words and don't index term frequency
        // or positional information:	
		_document.add(new StringField("type", getIndexType(), Field.Store.YES));
        // Untokenized, so the text code matches only as an exact whole value.
        _document.add(new StringField("name", textCode, Field.Store.YES));

        // Add the title of the textbook.	
        _document.add(new TextField("title", textName, Field.Store.YES));

        // Add the name, author, publisher, isbn and subject as searchable content
    	_document.add(new TextField("content", textName + " " + author + " " + publisher + " " + ISBN + " " + subject, Field.Store.NO));

        _document.add(new StringField("bookImage", image, Field.Store.YES));
        // Kept as one untokenized term, unlike the tokenized "title" that holds the same text.
        _document.add(new StringField("textName", textName, Field.Store.YES));
        _document.add(new TextField("author", author, Field.Store.YES));
        _document.add(new TextField("publisher", publisher, Field.Store.YES));
        _document.add(new TextField("isbn", ISBN, Field.Store.YES));
	}

	public String getIndexType() {
		return "book";
	}
}
