/*
 * Flattens date sections of trips into one list, where each section takes a header row followed by
 * one row per trip. Every position method walks the sections in order to map a flat position back
 * to a header or a trip, so getCount, getItem, getItemViewType and getSectionIndex all depend on
 * that layout. Header rows read their date from the dates array that updateDates builds in step
 * with sections. Rows come from a trip cell layout or a header layout, with their view holders
 * kept under separate tag keys.
 */
package app.journal.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.uicontrols.VerticalLabelView;
import app.model2.WorkOrder;
import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Custom adapter for use with a trip list view, sectioned by date
 */
public class TripListAdapter extends BaseAdapter {
    /**
     * Each pair holds a section date and an ArrayList of WorkOrder, and the second value is cast
     * to that type everywhere. It must be set before the adapter is used, as no method checks it
     * for null.
     */
    ArrayList<Pair<Date, Object>> sections;
    /**
     * Parallel to sections: dates[i] is the date of section i.
     */
    Date[] dates;
    Context context;

    public TripListAdapter(Context context) {
        super();

        this.context = context;
    }

    @Override
    public WorkOrder getItem(int index) {
        // With sections of 2 and 1 trips, position 0 is a header, 1 and 2 are trips, 3 is a header
        // and 4 is a trip. For index 4 the first section matches nothing and tripIndex moves to 3;
        // in the second, 4 lies in 4..4 and trips.get(0) is returned. Headers and positions past
        // the end give null.
        int tripIndex = 0;

        for(Pair<Date, Object> section : sections) {
            ArrayList<WorkOrder> trips = (ArrayList<WorkOrder>)section.second;

            if(index == tripIndex) {
                return null;
            }

            if(index > tripIndex && index <= (tripIndex+trips.size())) {
                return trips.get((index - tripIndex) - 1);
            }

            tripIndex += trips.size() + 1;
        }

        return null;
    }

    /**
     * Returns the flat position of a section's header, the sum of size + 1 over earlier sections;
     * with sizes 2 and 1, section 1 starts at 3. section may be at most sections.size().
     */
    public int getSectionOffset(int section) {
        int offset = 0;

        for(int i = 0; i < section; i ++) {
            ArrayList<WorkOrder> trips = (ArrayList<WorkOrder>)sections.get(i).second;
            offset += trips.size() + 1;
        }

        return offset;
    }

    /**
     * Finds the section owning a position, header or trip, by testing tripCount..tripCount + size
     * for each section. With sizes 2 and 1, position 2 gives 0, position 3 gives 1, and position 5
     * runs past the end and gives -1.
     */
    public int getSectionIndex(int position) {
        int tripCount = 0;
        int sectionIndex = -1;

        for(sectionIndex = 0; sectionIndex < sections.size(); sectionIndex ++) {
            if(position >= tripCount &&
               position <=  tripCount + ((ArrayList<WorkOrder>)sections.get(sectionIndex).second).size()) {
                break;
            }

            tripCount += ((ArrayList<WorkOrder>)sections.get(sectionIndex).second).size() + 1;
        }

        return sectionIndex >= sections.size() ? -1 : sectionIndex;
    }

    protected void updateDates() {
        // Must run after every change to sections, since header rows index this array by section.
        dates = new Date[sections.size()];

        for(int i = 0; i < sections.size(); i ++) {
            dates[i] = sections.get(i).first;
        }
    }

    @Override
    public int getCount() {
        int count = 0;

        for(Pair<Date, Object> section : sections) {
            // One header row plus the trips, so sizes 2 and 1 give 5.
            count += ((ArrayList<WorkOrder>)section.second).size() + 1;
        }

        return count;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a header and 1 to 4 are top, single, bottom and middle trips; getView draws
        // all four trip types with the same cell layout.
        return 5;
    }

    @Override
    public int getItemViewType(int index) {
        int itemIndex = 0;
        int viewType = 0;

        // viewType starts at 0, so headers and positions beyond the last row report type 0. With
        // sizes 3 and 1, position 1 is top (1), 2 middle (4), 3 bottom (3) and 5 single (2).
        for(Pair<Date, Object> section : sections) {
            if(index == itemIndex) {
                break;
            }

            ArrayList<WorkOrder> trips = (ArrayList<WorkOrder>)section.second;

            if(index > itemIndex && index <= (itemIndex+trips.size())) {
                int tripCount = trips.size();
                int tripIndex = index - itemIndex;

                if(tripCount == 1) {
                    // The trip is both the first and last in the
                    // section.
                    viewType = 2;
                } else if(tripIndex == 1) {
                    // The trip is the top of the section.
                    viewType = 1;
                } else if(tripCount == tripIndex) {
                    // The trip is the bottom of the section.
                    viewType = 3;
                } else {
                    // The trip is in the middle of the section.
                    viewType = 4;
                }

                break;
            }

            itemIndex += trips.size() + 1;
        }

        return viewType;
    }

    @Override
    public boolean isEnabled(int index) {
        // Header rows cannot be clicked.
        return getItemViewType(index) != 0;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        int viewType = getItemViewType(index);

        TripViewHolder tripHolder = null;
        HeaderViewHolder headerHolder = null;

        if(view == null) {
            // Any non-zero type gets the trip cell, so a recycled view of that type carries a
            // TripViewHolder under CELL_TYPE_KEY.
            if(viewType != 0) {
                view = LayoutInflater.from(context).inflate(R.layout.trip_list_cell,
                                                            viewGroup,
                                                            false);

                tripHolder = new TripViewHolder();
                tripHolder.bindViews(view);
                view.setTag(R.id.CELL_TYPE_KEY, tripHolder);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.expense_list_header,
                                                            viewGroup,
                                                            false);

                headerHolder = new HeaderViewHolder();
                headerHolder.bindViews(view);
                view.setTag(R.id.HEADER_TYPE_KEY, headerHolder);
            }
        } else {
            if(viewType != 0) {
                tripHolder = (TripViewHolder)view.getTag(R.id.CELL_TYPE_KEY);
            } else{
                headerHolder = (HeaderViewHolder)view.getTag(R.id.HEADER_TYPE_KEY);
            }
        }

        if(viewType == 0) {
            // Looks up the header's date through its section; the text shows weekday, day, full
            // month name and year.
            Date date = dates[getSectionIndex(index)];
            headerHolder.dateText.setText(DateFormatter.formatDate(date, "EEE, d' 'MMMM' 'yyyy"));
        } else {
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.single_cell_shape));
            WorkOrder WorkOrder = getItem(index);

            if(WorkOrder != null) {
                // Approved trips get the attested icon and a yellow background; priority 0 is
                // labelled private and any other value work.
                if(WorkOrder.getApproved()) {
                    tripHolder.attestedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.attested));
                    view.setBackgroundColor(context.getResources().getColor(R.color.Yellow));
                } else {
                    tripHolder.attestedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.not_attested));
                    view.setBackgroundColor(context.getResources().getColor(R.color.White));
                }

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
                tripHolder.startTimeText.setText(DateFormatter.formatDate(WorkOrder.getStartDate(), "HH':'mm"));
                tripHolder.endTimeText.setText(DateFormatter.formatDate(WorkOrder.getEndDate(), "HH':'mm"));
                tripHolder.tripTimeText.setText(WorkOrder.formatQuantity());
                // Distance shows one decimal in the default locale followed by km, so 12.34
                // becomes 12.3km.
                tripHolder.distanceText.setText(String.format("%.1f", WorkOrder.getDistance()) + "km");
                tripHolder.intentText.setText(WorkOrder.getTitle());
                tripHolder.commentText.setText(WorkOrder.getReference());

                // The identification line shows the description when a network is available and
                // the customer otherwise.
                if (AppState.isNetworkAvailable(context)) {
                    tripHolder.identificationText.setText(WorkOrder.getDescription());
                } else {
                    tripHolder.identificationText.setText(WorkOrder.getCustomer());
                }

                // Visibility is set in both branches because recycled rows keep their previous
                // state; blank or whitespace-only text hides the line.
                if(tripHolder.identificationText.getText().toString().trim().isEmpty()) {
                    tripHolder.identificationText.setVisibility(View.GONE);
                } else {
                    tripHolder.identificationText.setVisibility(View.VISIBLE);
                }
            }
        }

        return view;
    }

    /**
     * Caches the trip cell's child views so a recycled row skips the lookups.
     */
    class TripViewHolder {
        ImageView attestedIcon;
        VerticalLabelView tripTypeLabel;
        TextView startAddressText;
        TextView startDetailText;
        TextView endAddressText;
        TextView endDetailText;
        TextView startTimeText;
        TextView endTimeText;
        TextView tripTimeText;
        TextView distanceText;
        TextView intentText;
        TextView commentText;
        TextView identificationText;

        private void bindViews(View view) {
            attestedIcon = (ImageView)view.findViewById(R.id.attestedImageView);
            tripTypeLabel = (VerticalLabelView)view.findViewById(R.id.tripTypeLabel);
            startAddressText = (TextView)view.findViewById(R.id.startAddressLabel);
            startDetailText = (TextView)view.findViewById(R.id.startDetailAddressLabel);
            endAddressText = (TextView)view.findViewById(R.id.endAddressLabel);
            endDetailText = (TextView)view.findViewById(R.id.endDetailAddressLabel);
            startTimeText = (TextView)view.findViewById(R.id.startTimeLabel);
            endTimeText = (TextView)view.findViewById(R.id.endTimeLabel);
            tripTimeText = (TextView)view.findViewById(R.id.tripTimeLabel);
            distanceText = (TextView)view.findViewById(R.id.tripDistanceLabel);
            intentText = (TextView)view.findViewById(R.id.intent_txt);
            commentText = (TextView)view.findViewById(R.id.comment_txt);
            identificationText = (TextView)view.findViewById(R.id.tripIdentificationLabel);
        }
    }

    /**
     * Caches the header's date text.
     */
    class HeaderViewHolder {
        TextView dateText;

        private void bindViews(View view) {
            dateText = (TextView)view.findViewById(R.id.date_txt);
        }
    }
}
