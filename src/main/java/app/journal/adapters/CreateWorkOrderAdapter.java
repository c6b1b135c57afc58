/*
 * Builds the child rows of the expandable list used to create a work order, in four groups of one
 * child each: name, urgency, attachments and a submit button row. Name and urgency rows always get
 * summary click handlers. The single visible button forwards to the host activity by casting
 * context to its creation activity type.
 */
package app.journal.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.workorder.wodetail.WODetailCreateActivityNew;
import com.tortevio.unified.amazonS3.S3UploaderActivity;

import java.util.ArrayList;

public class CreateWorkOrderAdapter extends WorkOrderDetailAdapter {


    public CreateWorkOrderAdapter(Context context, ArrayList<ArrayList<String>> listDataChild) {
        super();

        this.context = context;
        this.childRows = listDataChild;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, final ViewGroup parent) {
        // Attachments
        if (groupPosition == 2 && childPosition == 0) {
            convertView = createPictureView(parent);
        }
        // Name
        if (groupPosition == 0) {
            convertView = createNameView();
            bindSummaryClicks(convertView);
        }
        // Buttons
        if (groupPosition == 3) {
            // Only the middle button is used: it starts submission and is tinted gold with SRC_IN.
            // The side buttons are INVISIBLE rather than GONE, so they still hold their space in
            // the row.
            convertView = createBottomButtons();
            //create buttons
            Button leftButton = (Button) convertView.findViewById(R.id.wo_details_btn_left);
            Button middleButton = (Button) convertView.findViewById(R.id.wo_details_btn_middle);
            Button rightButton = (Button) convertView.findViewById(R.id.wo_details_btn_right);

            middleButton.setText(R.string.details_create_button_title);
            middleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WODetailCreateActivityNew) context).startSubmission();
                }
            });


            middleButton.getBackground().setColorFilter(context.getResources().getColor(R.color.StandardGoldColor), android.graphics.PorterDuff.Mode.SRC_IN);

            leftButton.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
            addDynamicFields(convertView);
        }

        if (groupPosition == 1) {
            convertView = createUrgencyView();
            bindSummaryClicks(convertView);
        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childrenCount = 0;
        // Each of the four groups has exactly one child; any other group index gets 0.
        if (groupPosition == 0 || groupPosition == 1 || groupPosition == 2 || groupPosition == 3) {
            childrenCount += 1;
        }

        return childrenCount;
    }

    @Override
    void onPictureClicked(int position) {
        // Only the first picture position reacts, opening S3UploaderActivity in a new task; clicks
        // at other positions do nothing.
        if (position == 0) {
            Intent intent = new Intent(this.context.getApplicationContext(), S3UploaderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public int getGroupCount() {
        // This count must match the groups 0 to 3 that getChildView and getChildrenCount handle.
        return 4;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
