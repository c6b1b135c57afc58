package results;

import java.util.ArrayList;
import java.util.List;

import app.model2.JournalNote;

/**
 * Docs.asmx/GetDocItemsForAll: the documents of the account.
 */
public class DocumentListResult {

    private final List<JournalNote> documents = new ArrayList<>();

    public void addDocument(JournalNote document) {
        documents.add(document);
    }

    public List<JournalNote> getDocuments() {
        return documents;
    }
}
