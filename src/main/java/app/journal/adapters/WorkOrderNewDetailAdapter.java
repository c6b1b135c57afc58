/*
 * Arranges the detail adapter's views in four groups: name, urgency and location, pictures, and
 * accept, decline and delete buttons with dynamic fields. There is no time-registration group. Its
 * own callbacks cast the context to WODetailNewActivityNew, while the picture and summary clicks
 * from the base class cast it to WODetailActivity.
 */
package app.journal.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.activities.workorder.wodetail.WODetailNewActivityNew;

import java.util.ArrayList;

public class WorkOrderNewDetailAdapter extends WorkOrderDetailAdapter {

	public WorkOrderNewDetailAdapter(Context ctx, ArrayList<ArrayList<String>> cr) {
		super();
		context = ctx;
		childRows = cr;
		setWorkOrder(AppState.getUserSession());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if(2 == groupPosition) {
			if(0 == childPosition){
				row = createPictureView(parent);
			}
		}

		if(0 == groupPosition) {
			row = createNameView();
		}

		if(1 == groupPosition) {
			row = createUrgencyView();
			LinearLayout parentLayout = (LinearLayout)row.findViewById(R.id.location_clickable_layout);
			ImageView locationIcon = (ImageView) row.findViewById(R.id.location_icon_stub);
			TextView woLongitude = (TextView)row.findViewById(R.id.wo_details_longitude_value);
			TextView woLatitude = (TextView)row.findViewById(R.id.wo_details_latitude_value);
			OnClickListener adrOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					((WODetailNewActivityNew)context).copyAddress();
				}
			};
			DateFormat.getDateFormat(AppState.getAppContext());
			parentLayout.setOnClickListener(adrOnClickListener);
			if (0 == workOrder.getLatitude() && 0 == workOrder.getLongitude())
				locationIcon.setVisibility(View.INVISIBLE);
			// Overwrites the four-decimal text from createUrgencyView with %f, which gives six
			// decimals, so 12.345678 shows as 12.345678.
			woLongitude.setText(String.format("%f", workOrder.getLongitude()));
			woLatitude.setText(String.format("%f", workOrder.getLatitude()));
			// createUrgencyView already made this choice, so the result for editable is the same.
			if (workOrder.isEditable())
				bindSummaryClicks(row);
			else
				hideEditIcons(row);

			locationIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((WODetailNewActivityNew)context).showLocation();
				}
			});
		}

		// Applying the editable choice right before addDynamicFields sets the flag that those
		// field clicks read.
		if(3 == groupPosition){
			row = createBottomButtons();
			if (workOrder.isEditable())
				bindSummaryClicks(row);
			else
				hideEditIcons(row);
			
			Button btn = (Button)row.findViewById(R.id.wo_details_btn_right);
			btn.setText(R.string.delete_title);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((WODetailNewActivityNew) context).deleteWorkOrder();
				}
			});
			btn.getBackground().setColorFilter(context.getResources().getColor(R.color.Red), PorterDuff.Mode.SRC_IN);
			// Delete is hidden unless the creator id matches AppState.getSyncTimestamp(context)
			// and the work order is editable.
			if((workOrder.getCreatorId() != AppState.getSyncTimestamp(context)) || !workOrder.isEditable())
				btn.setVisibility(View.INVISIBLE);
			
			btn = (Button)row.findViewById(R.id.wo_details_btn_middle);
			btn.setText(R.string.decline_title);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((WODetailNewActivityNew) context).showDeclineWarning();
				}
			});
			btn.getBackground().setColorFilter(context.getResources().getColor(R.color.StandardGoldColor), PorterDuff.Mode.SRC_IN);
			// Decline is shown only when the assignee id matches
			// AppState.getSyncTimestamp(context).
			if (workOrder.getAssigneeId() == AppState.getSyncTimestamp(context))
				btn.setVisibility(View.VISIBLE);
			else
				btn.setVisibility(View.INVISIBLE);
			
			// Accept has no visibility check and stays visible.
			btn = (Button)row.findViewById(R.id.wo_details_btn_left);
			btn.setText(R.string.accept_title);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((WODetailNewActivityNew) context).reconfirmJob();
				}
			});
			btn.getBackground().setColorFilter(context.getResources().getColor(R.color.StandardGoldColor), PorterDuff.Mode.SRC_IN);			
			addDynamicFields(row);
		}

		return row;
	}

	/**
	 * Each of the four groups has exactly one child, and childRows is never read by this adapter.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int childCount = 0;

		if (0 == groupPosition || 1 == groupPosition || 2 == groupPosition || 3 == groupPosition)
			childCount = 1;
		return childCount;
	}

	@Override
	public int getGroupCount() {
		return 4;
	}
}
