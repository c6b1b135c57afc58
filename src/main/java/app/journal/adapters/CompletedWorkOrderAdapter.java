/*
 * Builds the child rows of an expandable work order detail list for a completed order, in five
 * groups: time registrations, name, urgency and location, attachments, and action buttons. The
 * constructor stores the context and the time registration rows, then passes the session from
 * AppState to setWorkOrder. getChildView later reads this.workOrder to decide which edit icons and
 * buttons appear. Row and button clicks reach the host activity by casting context, so a context
 * of another type throws ClassCastException when clicked.
 */
package app.journal.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.activities.workorder.wodetail.WODetailActivity;
import com.tortevio.unified.activities.workorder.wodetail.WODetailCompletedActivityNew;
import com.tortevio.unified.amazonS3.S3UploaderActivity;
import app.model2.PhotoRecord;

import java.util.ArrayList;

public class CompletedWorkOrderAdapter extends WorkOrderDetailAdapter {
    /**
     * Each inner list in listDataChild is one time registration and must hold at least six
     * strings, which getChildView reads by index; the outer list is stored by reference, not
     * copied.
     */
    public CompletedWorkOrderAdapter(Context context, ArrayList<ArrayList<String>> listDataChild) {
        super();
        this.context = context;
        this.childRows = listDataChild;
        setWorkOrder(AppState.getUserSession());
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, final ViewGroup parent) {
        // Every branch below inflates or builds a fresh view, so convertView is never reused; a
        // group with no matching branch returns the convertView that was passed in.
        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Time registrations
        if (groupPosition == 0) {
            // Child 0 of group 0 is the add-time button row, so registration rows are shifted by
            // one: child 3, for example, shows childRows.get(2).
            if (childPosition == 0) {
                convertView = infalInflater.inflate(
                        R.layout.wo_ongoing_details_add_time_worked_button_child, null);

            } else {
                convertView = infalInflater
                        .inflate(R.layout.wo_ongoing_details_add_time_registration_notes_child, null);
                TextView workingTimeValue = (TextView) convertView
                        .findViewById(R.id.text_view_working_time_value);
                // Indexes 0 to 5 hold working time, traveling time, distance, date, note and
                // performed-by; a row with fewer than six entries throws
                // IndexOutOfBoundsException.
                workingTimeValue.setText(childRows.get(childPosition - 1).get(0));

                TextView travelingTimeValue = (TextView) convertView
                        .findViewById(R.id.text_view_traveling_time_value);
                travelingTimeValue.setText(childRows.get(childPosition - 1).get(1));

                TextView traveledDistanceValue = (TextView) convertView
                        .findViewById(R.id.text_view_traveled_distance_value);
                traveledDistanceValue.setText(childRows.get(childPosition - 1).get(2));

                TextView date = (TextView) convertView.findViewById(R.id.text_view_date_value);
                date.setText(childRows.get(childPosition - 1).get(3));

                TextView note = (TextView) convertView.findViewById(R.id.text_view_note);
                note.setText(childRows.get(childPosition - 1).get(4));

                TextView performedBy = (TextView) convertView.findViewById(R.id.text_view_performed_by);
                performedBy.setText(childRows.get(childPosition - 1).get(5));

                // An empty note is set to GONE so it takes no space in the row.
                if (note.getText().toString().isEmpty()) {
                    note.setVisibility(View.GONE);
                }else {
                    note.setVisibility(View.VISIBLE);
                }



            }
        }

        // Attachments
        if (groupPosition == 3 && childPosition == 0) {
            // getChildrenCount gives this group exactly one child, so this branch covers every row
            // the group shows.
            convertView = createPictureView(parent);
        }
        // Name
        if (groupPosition == 1) {
            convertView = createNameView();
            // Name rows keep their edit icons unless the work order disallows editing.
            if (!this.workOrder.isEditAllowed()) {
                hideEditIcons(convertView);
            }
        }

        if (groupPosition == 2) {
            convertView = createUrgencyView();

            ImageView locationIcon = (ImageView) convertView.findViewById(R.id.location_icon_stub);
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.location_clickable_layout);

            // Both the whole location row and its icon call openLocation on the host activity.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WODetailCompletedActivityNew) context).openLocation();
                }
            });

            // Coordinates of exactly 0,0 are treated as no location, so the icon becomes INVISIBLE
            // and keeps its space; the row click set above still calls openLocation.
            if (this.workOrder.getLatitude() == 0 && this.workOrder.getLongitude() == 0) {
                locationIcon.setVisibility(View.INVISIBLE);
            }

            locationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WODetailCompletedActivityNew) context).openLocation();
                }
            });

        }
        // Buttons
        if (groupPosition == 4) {
            convertView = createBottomButtons();
            //create buttons
            Button leftButton = (Button)  convertView.findViewById(R.id.wo_details_btn_left);
            Button middleButton = (Button) convertView.findViewById(R.id.wo_details_btn_middle);
            Button rightButton = (Button) convertView.findViewById(R.id.wo_details_btn_right);

            // When editing is not allowed, all three buttons are removed and the summary loses its
            // edit icons; otherwise each button gets a label and a handler.
            if (!this.workOrder.isEditAllowed()) {
                leftButton.setVisibility(View.GONE);
                middleButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                hideEditIcons(convertView);
            } else {
                //edit buttons
                leftButton.setText(R.string.reopen_button_title);
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((WODetailCompletedActivityNew) context).completeWorkOrder();
                    }
                });

                middleButton.setText(R.string.attest_button_title);
                middleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((WODetailCompletedActivityNew) context).attestWorkOrder();
                    }
                });

                rightButton.setText(R.string.delete_title);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((WODetailCompletedActivityNew) context).deleteWorkOrder();
                    }
                });

                // Summary click handlers are bound only for an editable order, so an order that
                // allows edits but is not editable keeps its buttons but shows no edit icons.
                if (this.workOrder.isEditable()) {
                    bindSummaryClicks(convertView);
                } else {
                    hideEditIcons(convertView);
                }
            }
            // This runs after both branches, so a non-editable order always ends with the delete
            // button INVISIBLE, including when it was set GONE above, which makes it hold its
            // space again.
            if (!this.workOrder.isEditable()) {
                rightButton.setVisibility(View.INVISIBLE);
            }

            // SRC_IN keeps each background's shape and fills it with the color: gold for the first
            // two buttons and red for delete.
            leftButton.getBackground().setColorFilter(context.getResources().getColor(R.color.StandardGoldColor ), android.graphics.PorterDuff.Mode.SRC_IN);
            middleButton.getBackground().setColorFilter(context.getResources().getColor(R.color.StandardGoldColor ), android.graphics.PorterDuff.Mode.SRC_IN);

            rightButton.getBackground().setColorFilter(context.getResources().getColor(R.color.Red), android.graphics.PorterDuff.Mode.SRC_IN);


            // Dynamic fields are added to the same row after the buttons are configured.
            addDynamicFields(convertView);
        }


        return convertView;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 has the add button plus one child per registration, so two rows give 3; groups 1
        // to 4 have one child each, and any other index has none.
        int childrenCount = 0;
        if (groupPosition == 0) {
            childrenCount += 1 + childRows.size();
        } else if (groupPosition == 1 || groupPosition == 2 || groupPosition == 3 || groupPosition == 4) {
            childrenCount +=1;
        }

        return childrenCount;

    }

    @Override
    void onPictureClicked(int position) {
        // Position 0 is the upload entry and opens S3UploaderActivity; FLAG_ACTIVITY_NEW_TASK lets
        // startActivity work from a context that is not an Activity.
        if (position == 0) {

            Intent intent = new Intent(this.context.getApplicationContext(), S3UploaderActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // Other positions index AppState.getTrips() with the same position, cast the entry to
            // PhotoRecord and hand it to the host activity; an entry of another type throws
            // ClassCastException.
            PhotoRecord selectedAttachment = (PhotoRecord) AppState.getTrips().get(position);

            ((WODetailActivity) context).onAttachmentSelected(selectedAttachment);
        }

    }

    /**
     * Every child reports as selectable, so the list delivers clicks for all rows.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
