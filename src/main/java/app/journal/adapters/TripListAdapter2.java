/*
 * Flattens a list of day sections of work orders into one list-view sequence. Each section takes a
 * header position, followed by one position per work order. The position arithmetic in getCount,
 * getItem, getSectionIndex, getSectionOffset and getItemViewType walks the sections on every call,
 * so it follows whatever list is currently held. The adapter keeps no selection state of its own:
 * the context must implement CellActionListener, which is told of every select or toggle and is
 * asked per work order through onTripLongPressed. View holders remember their row or section so
 * click handlers can reach the right data and refresh through notifyDataSetChanged.
 */
package app.journal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortevio.vallevel.R;

import app.model2.DailyWorkOrders;
import app.model2.WorkOrder;
import app.model2.WorkOrder2;
import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class TripListAdapter2 extends BaseAdapter {

    protected final Context context;
    /**
     * Replaced wholesale by setSections; the header-plus-items layout of these sections defines
     * every position the adapter reports.
     */
    private List<DailyWorkOrders> sections;
    private LayoutInflater inflater;

    public TripListAdapter2(Context context) {
        this.context = context;
        sections = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Holds the views of one work-order row; the selected flag mirrors the icon and is reset from
     * the listener each time the row is bound.
     */
    class CellViewHolder {

        WorkOrder trip;
        TextView startAddressView;
        TextView startDetailAddressView;
        TextView endAddressView;
        TextView endDetailAddressView;
        TextView startDateView;
        TextView endDateView;
        TextView tripTimeView;
        TextView distanceView;
        ImageView selectionImageView;
        LinearLayout indicatorArea;
        /**
         * Flat list position of the row, reassigned on each getView so a recycled view's click
         * handler looks up the right section.
         */
        int position;

        boolean selected = false;

        private void bindViews(final View view) {
            startAddressView = (TextView) view.findViewById(R.id.start_address_text_view);
            startDetailAddressView = (TextView) view.findViewById(R.id.start_detail_address_text_view);
            endAddressView = (TextView) view.findViewById(R.id.end_address_text_view);
            endDetailAddressView = (TextView) view.findViewById(R.id.end_detail_address_text_view);
            startDateView = (TextView) view.findViewById(R.id.start_date_text_view);
            endDateView = (TextView) view.findViewById(R.id.end_date_text_view);
            tripTimeView = (TextView) view.findViewById(R.id.trip_time_text_view);
            distanceView = (TextView) view.findViewById(R.id.distance_text_view);
            selectionImageView = (ImageView) view.findViewById(R.id.selection_cell_image_view);

            indicatorArea = (LinearLayout) view.findViewById(R.id.indicator_cell_area_layout);
            indicatorArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the local flag and icon at once; the listener is told below whether
                    // the trip was selected or toggled off.
                    setSelected(!selected);

                    // Read before the listener is notified because isSectionSelected asks that
                    // same listener, so this captures the header state from before the click.
                    boolean sectionSelected = isSectionSelected(getSectionIndex(position));

                    if(selected) {
                        ((CellActionListener) context).onTripSelected(trip);
                    } else {
                        ((CellActionListener) context).onTripToggled(trip);
                    }

                    // refresh only when the header's selection state changed
                    if(sectionSelected != isSectionSelected(getSectionIndex(position))){
                        // For example, selecting the last unselected trip of a day turns its
                        // header on; any other click changes only this row, so the list is not
                        // redrawn.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        private void setSelected(boolean selected) {
            this.selected = selected;

            if(selected) {
                selectionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selected));
            } else {
                selectionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.not_selected));
            }
        }

        /**
         * Fills the row from the work order: times as hours and minutes, quantity through
         * WorkOrder2.formatTripTime, and distance with one decimal in the default locale, so
         * 12.345 shows as 12.3.
         */
        private void bindTrip(final WorkOrder trip) {
            this.trip = trip;
            if(this.trip != null) {
                startAddressView.setText(trip.getDriver());
                startDetailAddressView.setText(trip.getVehicle());
                endAddressView.setText(trip.getLocation());
                endDetailAddressView.setText(trip.getCategory());
                startDateView.setText(DateFormatter.format(trip.getStartDate(), "HH':'mm"));
                endDateView.setText(DateFormatter.format(trip.getEndDate(), "HH':'mm"));
                tripTimeView.setText(WorkOrder2.formatTripTime(trip.getQuantity()));
                distanceView.setText(String.format("%.1f", trip.getDistance()));

            }
        }
    }

    class HeaderViewHolder {

        TextView dateView;
        TextView weekdayView;
        ImageView selectionImageView;
        LinearLayout indicatorArea;
        /**
         * Index into sections, set on each bind; the click handler uses it to reach every work
         * order of that day.
         */
        int sectionPosition;

        boolean selected = false;

        private void bindViews(View view) {
            dateView = (TextView) view.findViewById(R.id.date_header_text_view);
            weekdayView = (TextView) view.findViewById(R.id.weekday_header_text_view);
            selectionImageView = (ImageView) view.findViewById(R.id.selection_header_image_view);

            indicatorArea = (LinearLayout) view.findViewById(R.id.indicator_header_area_layout);
            indicatorArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling the header pushes the new state to every work order of the section,
                    // then redraws so each cell icon follows the header.
                    setSelected(!selected);

                    for(WorkOrder trip : sections.get(sectionPosition).getItems()) {
                        if(selected) {
                            ((CellActionListener) context).onTripSelected(trip);
                        } else {
                            ((CellActionListener) context).onTripToggled(trip);
                        }
                    }

                    notifyDataSetChanged();
                }
            });
        }

        private void setSelected(boolean selected) {
            this.selected = selected;

            if(selected) {
                selectionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selected));
            } else {
                selectionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.not_selected));
            }
        }
    }

    /**
     * True only when the listener reports every work order of the section as selected, stopping at
     * the first one that is not; an empty section yields true, and an index past the last section
     * yields false.
     */
    private boolean isSectionSelected(int sectionIndex) {

        if(sectionIndex >= sections.size()) {
            return false;
        }

        boolean selected = true;

        for(WorkOrder trip : sections.get(sectionIndex).getItems()) {
            selected = ((CellActionListener) context).onTripLongPressed(trip);
            if(!selected){
                return false;
            }
        }
        return selected;
    }

    /**
     * Header positions and positions past the end have no work order and count as unselected;
     * otherwise the listener decides.
     */
    private boolean isItemSelected(int item){
        boolean selected = false;
        WorkOrder workOrder = getItem(item);

        if(workOrder == null){
            return false;
        }

        selected = ((CellActionListener) context).onTripLongPressed(workOrder);

        return selected;
    }

    /**
     * Maps a flat header or item position to its section, or null when the position lies past the
     * last section.
     */
    public DailyWorkOrders getSection(int position){
        int sectionPosition = getSectionIndex(position);
        if(sectionPosition == -1) {
            return null;
        }
        if(sections.size() <= sectionPosition) {
            return null;
        }
        return sections.get(sectionPosition);
    }

    /**
     * Returns the internal list itself, so changes made through it alter the adapter's data
     * without a refresh.
     */
    public List<DailyWorkOrders> getSections(){
        return sections;
    }

    @Override
    public int getCount() {
        // Each section adds one position for its header; sections of 2 and 3 work orders give
        // 1+2+1+3 = 7.
        int count = 0;
        for(DailyWorkOrders section : sections) {
            count += 1;
            count += section.getItems().size();
        }

        return count;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Header positions return null. With sections of 2 and 3 items, position 0 gives null, 2 gives
     * the second item of section 0, 3 gives null as the second header, and 5 gives item 5-3-1 = 1
     * of section 1.
     */
    @Override
    public WorkOrder getItem(int i) {
        int offset = 0;
        for(DailyWorkOrders section : sections) {
            if(i == offset) {
                return null;
            }

            if(i > offset && i <= offset + section.getItems().size()) {
                return section.getItems().get(i - offset - 1);
            }

            offset += section.getItems().size() + 1;
        }

        return null;
    }

    /**
     * Returns the header position of a section: with sizes 2 and 3, section 1 starts at 3. The
     * index must not exceed the number of sections.
     */
    public int getSectionOffset(int sectionIndex) {
        int offset = 0;
        for(int i = 0; i < sectionIndex; ++i) {
            offset += sections.get(i).getItems().size() + 1;
        }

        return offset;
    }

    /**
     * Inverse of getSectionOffset for both header and item positions: with sizes 2 and 3,
     * positions 3 through 6 give 1 and positions past 6 give -1.
     */
    public int getSectionIndex(int sectionOffset) {
        int offset = 0;
        for(int i = 0; i < sections.size(); ++i) {
            int sectionLength = sections.get(i).getItems().size();
            if(sectionOffset >= offset && sectionOffset <= offset + sectionLength) {
                return i;
            }

            offset += sectionLength + 1;
        }

        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the types 0 through 4 returned by getItemViewType, so ListView reuses views
        // only between rows of the same type.
        return 5;
    }

    // 0 = header, 1 = top cell, 2 = single cell, 3 = bottom cell, 4 = center cell
    @Override
    public int getItemViewType(int position) {
        // Positions past the end fall through as 0, the header type. For a three-item section at
        // offset 3, position 4 is top (1), 5 is center (4) and 6 is bottom (3); a one-item section
        // gives 2.
        int viewType = 0;
        int offset = 0;
        for(DailyWorkOrders section : sections) {
            if(position == offset) {
                viewType = 0;
                break;
            }
            if(position > offset && position <= offset + section.getItems().size()) {
                if(section.getItems().size() == 1) {
                    viewType = 2;
                } else if((position - offset) == 1) {
                    viewType = 1;
                } else if(section.getItems().size() == (position - offset)) {
                    viewType = 3;
                } else {
                    viewType = 4;
                }
                break;
            }

            offset += section.getItems().size() + 1;
        }

        return viewType;
    }

    /**
     * Returns true if the item at the specified position is
     * enabled.
     *
     * @param position index of the item
     * @return True if the item is enabled, false otherwise
     */
    @Override
    public boolean isEnabled(int position) {
        // Headers do not act as clickable list items; their indicator area handles selection
        // instead.
        return (getItemViewType(position) != 0);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(position);

        HeaderViewHolder headerViewHolder = null;
        CellViewHolder cellViewHolder = null;
        // A fresh view gets a holder stored under the tag key for its kind, while a reused view of
        // the same type already carries one. Types 1 to 4 share one cell layout and differ only in
        // background.
        if(view == null) {
            if(itemViewType == 0) {
                view = inflater.inflate(R.layout.wo_date_list_header, viewGroup, false);

                headerViewHolder = new HeaderViewHolder();
                headerViewHolder.bindViews(view);
                view.setTag(R.id.HEADER_TYPE_KEY, headerViewHolder);
            } else {
                view = inflater.inflate(R.layout.wo_trip_list_cell, viewGroup, false);

                cellViewHolder = new CellViewHolder();
                cellViewHolder.bindViews(view);
                view.setTag(R.id.CELL_TYPE_KEY, cellViewHolder);
            }
        } else {
            if(itemViewType == 0) {
                headerViewHolder = (HeaderViewHolder)view.getTag(R.id.HEADER_TYPE_KEY);
            } else {
                cellViewHolder = (CellViewHolder)view.getTag(R.id.CELL_TYPE_KEY);
            }
        }

        // bind the views
        if(itemViewType == 0) {
            DailyWorkOrders section = getSection(position);
            // Header shows the short weekday name and, below, the day, full month name and year of
            // the section date.
            headerViewHolder.weekdayView.setText(DateFormatter.format(section.getDate(), "EEE"));
            headerViewHolder.dateView.setText(DateFormatter.format(section.getDate(), "d' 'MMMM' 'yyyy"));
            // Selection icons are derived again from the listener on every bind, because a reused
            // holder may still show another row's state.
            headerViewHolder.setSelected(isSectionSelected(getSectionIndex(position)));
            headerViewHolder.sectionPosition = getSectionIndex(position);
        } else {
            // pick the cell background by its place in the section
            switch(itemViewType) {
                case 1:
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.top_cell_shape));
                    break;
                case 2:
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.single_cell_shape));
                    break;
                case 3:
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bottom_cell_shape));
                    break;
                case 4:
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.center_cell_shape));
                    break;
                default:
                    break;
            }

            // Binds the work order before the icon; the stored position lets the click handler
            // find this row's section.
            cellViewHolder.bindTrip(getItem(position));
            cellViewHolder.setSelected(isItemSelected(position));
            cellViewHolder.position = position;
        }


        return view;
    }

    /**
     * Copies the given sections into a new list, so later changes to the caller's list do not
     * shift positions, then redraws.
     */
    public void setSections(List<DailyWorkOrders> sections) {
        this.sections = new ArrayList<DailyWorkOrders>();
        for(DailyWorkOrders section : sections){
            this.sections.add(section);
        }
        notifyDataSetChanged();
    }
}
