package app.journal.adapters;

import android.content.Context;

import data.TripData;

/**
 * List adapter backed by TripData.
 */
public class ItemListAdapter extends TripListAdapter
{

    /**
     * Constructs a new adapter with the given TripData.
     * @param trips The data to display in the list.
     */
    public ItemListAdapter(TripData trips, Context context) 
    {
        super(context);

        // The actual data to show
        sections = trips.getSections();
        
        updateDates();
    }

    /**
     * Replaces the shown sections, then calls updateDates, in the same order as the constructor.
     */
    public void updateItems (TripData tripData)
    {
        sections = tripData.getSections();
        
        updateDates();
    }
}
