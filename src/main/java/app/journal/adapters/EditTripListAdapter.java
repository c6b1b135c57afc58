/*
 * Adds multi-selection to the date-sectioned trip list, identifying each trip by its end time and
 * keeping the selected end times in selectedIds. Taps go through toggleSelection, which flips one
 * trip or, on a header, selects or clears a whole section, then refreshes. getView reads that
 * state to draw selected, unselected or locked icons. setData reloads sections from TripData,
 * choosing the edit-mode set when setEditMode(true) came first, and rebuilds the date table.
 */
package app.journal.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.uicontrols.VerticalLabelView;
import data.TripData;
import app.model2.WorkOrder;
import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.Date;

/**
 * A trip list adapter where single trips or whole date sections
 * can be selected.
 */
public class EditTripListAdapter extends TripListAdapter {
    /**
     * Read only by setData, so a change takes effect at the next setData call.
     */
    private boolean editMode = false;
    /**
     * End times of selected trips, each stored once; two trips with the same end time share one
     * selection state.
     */
    ArrayList<Long> selectedIds;

    public EditTripListAdapter(TripData trips, Context context) {
        super(context);

        selectedIds = new ArrayList<Long>();

        // Sections must be set and updateDates run before any row is drawn, since header rows read
        // the dates array.
        sections = trips.getSections();
        updateDates();
        // With false this only empties selectedIds, so every trip starts unselected.
        setAllSelected(false);
    }

    public void toggleSelection(int index) {
        // View type 0 marks a header row.
        if(getItemViewType(index) == 0) {
            selectSection(getSectionIndex(index));
        } else {
            toggleItem(index);
        }

        notifyDataSetChanged();
    }

    protected void selectSection(int index) {
        // A section counts as selected only when all its trips are, so a partial section is
        // completed rather than cleared. With three trips of which two are selected,
        // isSectionSelected is false and the third is added; pressing again removes all three. An
        // empty section reads as selected and the loop does nothing.
        Boolean sectionSelected = !isSectionSelected(index);
        ArrayList<WorkOrder> section = (ArrayList<WorkOrder>)sections.get(index).second;

        for(int i = 0; i < section.size(); i ++) {
            WorkOrder trip = section.get(i);

            if(sectionSelected) {
                if(!selectedIds.contains(trip.getEndTime())) {
                    selectedIds.add(trip.getEndTime());
                }
            } else {
                selectedIds.remove(trip.getEndTime());
            }
        }
    }

    protected void toggleItem(int position) {
        // position must be a trip row; getItem returns null for headers.
        WorkOrder trip = getItem(position);
        Long tripId = trip.getEndTime();

        if(selectedIds.contains(tripId)) {
            selectedIds.remove(tripId);
        } else {
            selectedIds.add(tripId);
        }
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        int viewType = getItemViewType(index);

        EditTripViewHolder tripHolder = null;
        EditHeaderViewHolder headerHolder = null;

        if(view == null) {
            // Headers and trips keep their holders under separate tag keys, and the list recycles
            // only views of the same type, so the holder read back is always the matching class.
            if(viewType != 0) {
                view = LayoutInflater.from(context).inflate(R.layout.edit_trip_list_cell,
                                                            viewGroup,
                                                            false);

                tripHolder = new EditTripViewHolder();
                tripHolder.bindViews(view);
                view.setTag(R.id.CELL_TYPE_KEY, tripHolder);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.edit_trip_list_header,
                                                            viewGroup,
                                                            false);

                headerHolder = new EditHeaderViewHolder();
                headerHolder.bindViews(view);
                view.setTag(R.id.HEADER_TYPE_KEY, headerHolder);
            }
        } else {
            if(viewType != 0) {
                tripHolder = (EditTripViewHolder)view.getTag(R.id.CELL_TYPE_KEY);
            } else{
                headerHolder = (EditHeaderViewHolder)view.getTag(R.id.HEADER_TYPE_KEY);
            }
        }

        if(viewType == 0) {
            // The header shows weekday, day, full month name and year of its section's date.
            Date date = dates[getSectionIndex(index)];
            headerHolder.dateText.setText(DateFormatter.formatDate(date, "EEE, d' 'MMMM' 'yyyy"));

            // The header icon shows whether every trip in its section is selected.
            if(isSectionSelected(getSectionIndex(index))) {
                headerHolder.selectedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.selected));
            } else {
                headerHolder.selectedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.not_selected));
            }
        } else {
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.single_cell_shape));
            WorkOrder WorkOrder = getItem(index);

            if(WorkOrder != null) {
                if(WorkOrder.getApproved()) {
                    tripHolder.attestedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.attested));
                    // Approved trips get the attested icon and a yellow background, all others a
                    // white one.
                    view.setBackgroundColor(context.getResources().getColor(R.color.Yellow));
                } else {
                    tripHolder.attestedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.not_attested));
                    view.setBackgroundColor(context.getResources().getColor(R.color.White));
                }

                // Priority 0 is labelled private; any other value is labelled work.
                if(WorkOrder.getPriority() == 0) {
                    tripHolder.tripTypeLabel.setText(context.getResources().getString(R.string.privateString));
                    tripHolder.tripTypeLabel.setTextColor(context.getResources().getColor(R.color.PrivateColor));
                } else {
                    tripHolder.tripTypeLabel.setText(context.getResources().getString(R.string.workString));
                    tripHolder.tripTypeLabel.setTextColor(context.getResources().getColor(R.color.WorkColor));
                }

                tripHolder.startAddressText.setText(WorkOrder.getDriver());
                tripHolder.startDetailText.setText(WorkOrder.getVehicle());
                tripHolder.endAddressText.setText(WorkOrder.getLocation());
                tripHolder.endDetailText.setText(WorkOrder.getCategory());
                // Times show as 24-hour hours and minutes, such as 14:05.
                tripHolder.startTimeText.setText(DateFormatter.formatDate(WorkOrder.getStartDate(), "HH':'mm"));
                tripHolder.endTimeText.setText(DateFormatter.formatDate(WorkOrder.getEndDate(), "HH':'mm"));

                // Selection takes precedence over approval: a selected approved trip shows the
                // selected icon, and only unselected approved trips show the lock.
                if (isItemSelected(index)) {
                    tripHolder.selectedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.selected));
                } else {
                    boolean approved = WorkOrder.getApproved();

                    if(approved) {
                        tripHolder.selectedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.trip_state_locked_icon));
                    } else {
                        tripHolder.selectedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.not_selected));
                    }
                }
            }
        }

        return view;
    }

    /**
     * Caches the edit cell's child views so a recycled row skips the lookups.
     */
    protected class EditTripViewHolder {
        ImageView attestedIcon;
        VerticalLabelView tripTypeLabel;
        TextView startAddressText;
        TextView startDetailText;
        TextView endAddressText;
        TextView endDetailText;
        TextView startTimeText;
        TextView endTimeText;
        ImageView selectedIcon;

        protected void bindViews(View view) {
            attestedIcon = (ImageView)view.findViewById(R.id.attestedImageView);
            tripTypeLabel = (VerticalLabelView)view.findViewById(R.id.tripTypeLabel);
            startAddressText = (TextView)view.findViewById(R.id.startAddressLabel);
            startDetailText = (TextView)view.findViewById(R.id.startDetailAddressLabel);
            endAddressText = (TextView)view.findViewById(R.id.endAddressLabel);
            endDetailText = (TextView)view.findViewById(R.id.endDetailAddressLabel);
            startTimeText = (TextView)view.findViewById(R.id.startTimeLabel);
            endTimeText = (TextView)view.findViewById(R.id.endTimeLabel);
            selectedIcon = (ImageView)view.findViewById(R.id.selectedCellImageView);
        }
    }

    /**
     * Caches the header's date text and selection icon.
     */
    protected class EditHeaderViewHolder {
        TextView dateText;
        ImageView selectedIcon;

        protected void bindViews(View view) {
            dateText = (TextView)view.findViewById(R.id.dateHeader);
            selectedIcon = (ImageView)view.findViewById(R.id.selectedHeaderImageView);
        }
    }

    public void clearSelection() {
        setAllSelected(false);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers see later changes and their edits change the selection.
     */
    public ArrayList<Long> getSelectedIds()	{return selectedIds;}

    protected void setAllSelected(Boolean selected) {
        if(sections == null) {
            return;
        }

        // Cleared first, so a call with true leaves exactly the end times of the current sections;
        // if sections is null, nothing changes, not even the clearing.
        selectedIds.clear();

        for(Pair<Date, Object> sectionPair : sections) {
            ArrayList<WorkOrder> section = (ArrayList<WorkOrder>)sectionPair.second;
            int sectionSize = section.size();

            for(int i = 0; i < sectionSize; i ++) {
                WorkOrder trip = section.get(i);
                Long tripId = trip.getEndTime();

                if(selected) {
                    if(!selectedIds.contains(tripId)) {
                        selectedIds.add(tripId);
                    }
                }
            }
        }
    }

    /**
     * Stops at the first trip whose end time is not selected.
     */
    protected Boolean isSectionSelected(int index) {
        Boolean allSelected = true;

        for(WorkOrder trip : (ArrayList<WorkOrder>)sections.get(index).second) {
            if(!selectedIds.contains(trip.getEndTime())) {
                allSelected = false;
                break;
            }
        }

        return allSelected;
    }

    /**
     * Throws NullPointerException on a header position, where getItem returns null.
     */
    protected Boolean isItemSelected(int position) {
        WorkOrder trip = getItem(position);

        if(selectedIds.contains(trip.getEndTime()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    public void selectAll() {
        setAllSelected(true);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setData(TripData tripData) {
        if(editMode) {
            // No refresh happens here and selectedIds is kept, so ids absent from the new data
            // remain in it.
            sections = tripData.getEditModeSections();
        } else {
            sections = tripData.getSections();
        }
        
        updateDates();
    }

    @Override
    public boolean isEnabled(int index) {
        // Header rows are enabled too, unlike in the base adapter, so taps on them are delivered
        // like taps on trips.
        return true;
    }
}
