/*
 * Shows journal notes in a flat list, one cell per note with its title and summary. setDocuments
 * swaps in the backing list, and the standard adapter calls read from it, treating a null list as
 * empty.
 */
package app.journal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import app.model2.JournalNote;

import java.util.ArrayList;

/**
 * Custom adapter for use with a document list view
 */
public class DocumentListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty; setDocuments can replace it with the caller's own list, null included.
     */
    private ArrayList<JournalNote> documents;


    public DocumentListAdapter(Context context) {
        super();

        this.context = context;
        documents = new ArrayList<JournalNote>();
    }

    @Override
    public JournalNote getItem(int index) {
        // Returns null for a null list or an index at or past the end; a negative index still
        // throws from ArrayList.get.
        if (documents == null) {
            return null;
        }

        if (index >= documents.size()) {
            return null;
        }

        return documents.get(index);
    }

    public void setDocuments(ArrayList<JournalNote> inDocuments)
    {
       // Keeps the given list itself rather than a copy and triggers no refresh, so later edits to
       // that list show up here.
       this.documents = inDocuments  ;
    }

    @Override
    public int getCount() {
        if (documents != null) {
            return documents.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int index) {
        JournalNote item = getItem(index);

        if (item == null) {
            return -1;
        } else {
            // The note's creation time serves as its row id; -1 marks a position with no note.
            return item.getCreatedAt();
        }
    }


    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        DocumentViewHolder holder = null;

        if (view == null) {
            LayoutInflater inflater;

            inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.document_list_cell, null);

            holder = new DocumentViewHolder();

            holder.categoryView = (TextView) view.findViewById(R.id.textViewDocumentCategory);
            holder.nameView = (TextView) view.findViewById(R.id.textViewDocumentName);
            view.setTag(holder);
        } else {
            holder = (DocumentViewHolder) view.getTag();
        }

        // Reads the list directly; the list view asks only for positions below getCount, which is
        // zero when the list is null.
        JournalNote noteData = documents.get(index);

        // The title goes into the category view and the summary into the name view.
        holder.categoryView.setText(noteData.getTitle());
        holder.nameView.setText(noteData.getSummary());

        return view;
    }

    // This class provides caching of the document cell views.
// These views are expensive to find, and this caching reduces the total number of view lookups.
    static class DocumentViewHolder {
        TextView categoryView;
        TextView nameView;
    }

}
