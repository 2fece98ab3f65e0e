/*
 * Pairs a named Lucene index with a display label and opens a searcher for it on first request.
 * The index lives in a subdirectory, named by the index name, of the configured text index
 * directory, and the searcher is then cached in the instance so later calls reuse the same reader.
 */
package belroria.search;

import belroria.BelroRiaProperties;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class SearchIndex {
    String name;
    String label;
    IndexSearcher indexSearcher;
    
    public SearchIndex(String name, String label) {
        this.name = name;
        this.label = label;
    }
    
    public String getLabel() {
        return label;
    }
    
    public String getName() {
        return name;
    }
    
    public IndexSearcher getIndexSearcher() throws IOException {
        if (indexSearcher == null) {
            // For example, an index named video is read from the text index directory followed by
            // /video.
            String name = BelroRiaProperties.getInstance().getTextIndexDirectory() + "/" + this.name;
            Path path = FileSystems.getDefault().getPath(name);
            Directory directory = FSDirectory.open(path);
            DirectoryReader reader = DirectoryReader.open(directory);
            indexSearcher = new IndexSearcher(reader);            
        }
        return indexSearcher;
    }
}
