/*
 * Row view for a work order list that fills itself from a WorkOrder2 and passes taps on to an
 * ActionCallback. The base class binds the shared views on inflation, and initViews adds this
 * row's own views. setWorkOrder then shows times, distance, note, address, three on/off icons and
 * an attest button. A row tap calls onAdd and the attest button calls onRemove, both only once
 * setCellObserver has supplied an observer.
 */
package com.tortevio.unified.activities.workorder.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevio.vallevel.R;

import app.callbacks.ActionCallback;
import app.model2.WorkOrder2;

import java.text.SimpleDateFormat;

public class CompletedWOCellGroup extends WorkOrderCellGroup
{

	private TextView workTypeTextView;

	private TextView tripTimeTextView;

	private TextView distanceTextView;
	
	private ImageView workImageView;
	
	private ImageView parkImageView;
	
	private ImageView kmImageView;

	private TextView noteTextView;

	private TextView addressTextView;
	
	private ActionCallback cellObserver;
	
	private Button attestButton;

	public CompletedWOCellGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void attestWorkOrder()
	{
		if (cellObserver != null) {
			cellObserver.onRemove(workOrder);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		this.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				openWorkOrder();
				
			}
		});

		workTypeTextView = (TextView) findViewById(R.id.spent_time_text_view);
		tripTimeTextView = (TextView) findViewById(R.id.trip_time_text_view);
		distanceTextView = (TextView) findViewById(R.id.distance_text_view);
		workImageView = (ImageView) findViewById(R.id.work_image_view);
		parkImageView = (ImageView) findViewById(R.id.park_image_view);
		kmImageView = (ImageView) findViewById(R.id.km_image_view);
		noteTextView = (TextView) findViewById(R.id.note_text_view);
		addressTextView = (TextView) findViewById(R.id.address_text_view);
		// attest_button is used at once, so a layout without that id throws NullPointerException
		// during inflation.
		attestButton = (Button) findViewById(R.id.attest_button);
		attestButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				attestWorkOrder();
				
			}
		});
	}
	
	protected void openWorkOrder()
	{
		if (cellObserver != null) {
			cellObserver.onAdd(workOrder);
		}
	}

	public void setCellObserver(ActionCallback cellObserver)
	{
		this.cellObserver = cellObserver;
	}

	@Override
	public void setWorkOrder(WorkOrder2 workOrder) {
		// Runs first: it stores the order that the click handlers send and sets the due date text
		// and visibility, which the code below partly overwrites.
		super.setWorkOrder(workOrder);
		workTypeTextView.setText(workOrder.getSpentTime());
		tripTimeTextView.setText(workOrder.getTripTime());
		distanceTextView.setText(workOrder.getDistance());
		
		noteTextView.setText(workOrder.getNote());
		addressTextView.setText(workOrder.getAddress());
		
		// Each icon shows its "no" drawable only for an exact zero; any other value, negative
		// included, shows the normal drawable.
		if (workOrder.getParkingTime() == 0) {
			parkImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_parking));
		} else {
			parkImageView.setImageDrawable(getResources().getDrawable(R.drawable.parking));
		}
		
		if (workOrder.getWorkTime() == 0) {
			workImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_time));
		} else {
			workImageView.setImageDrawable(getResources().getDrawable(R.drawable.time));
		}
		
		if (workOrder.getKilometers() == 0) {
			kmImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_odometer));
		} else {
			kmImageView.setImageDrawable(getResources().getDrawable(R.drawable.odometer));
		}
		// Replaces the priority icon that the base class just set with the status icon.
		priorityImageView.setImageResource(workOrder.getStatusIcon());
		
		// Once the order is attested, the attest button is removed from the layout (GONE) rather
		// than only hidden.
		if (workOrder.isAttested()) {
			attestButton.setVisibility(View.GONE);
		} else {
			attestButton.setVisibility(View.VISIBLE);
		}
		
		// Rewrites the due date text through formatDueDateWithFormat; its visibility stays as the
		// base class set it from its own formatted text.
		SimpleDateFormat sdf = new SimpleDateFormat("dd'-'MM'-'yyyy' 'HH':'mm");
		dueDateTextView.setText(workOrder.formatDueDateWithFormat(context, sdf));
	}

}
