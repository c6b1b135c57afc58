/*
 * Collects the account's documents in the order they are added.
 */
package results;

import java.util.ArrayList;

import app.model2.JournalNote;

/**
 * Docs.asmx/GetDocItemsForAll: the documents of the account.
 */
public class DocumentListResult {

    private final ArrayList<JournalNote> documents = new ArrayList<>();

    public void addDocument(JournalNote document) {
        documents.add(document);
    }

    /**
     * Returns the list itself, so changes made through it show in this result.
     */
    public ArrayList<JournalNote> getDocuments() {
        return documents;
    }
}
