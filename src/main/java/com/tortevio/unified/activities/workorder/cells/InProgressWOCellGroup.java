/*
 * Row view for a work order that shows spent time, trip time, distance, note, address and three
 * on/off icons, and reports row taps to a SingleCallback. The base class binds the shared views
 * when inflation finishes; initViews then binds the extra views, and setWorkOrder fills them after
 * the base class has stored the order. A tap calls onSelect with the stored order and does nothing
 * until setCellObserver has supplied an observer.
 */
package com.tortevio.unified.activities.workorder.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevio.vallevel.R;

import app.callbacks.SingleCallback;

import app.model2.WorkOrder2;

public class InProgressWOCellGroup extends WorkOrderCellGroup
{

	private TextView workTypeTextView;

	private TextView tripTimeTextView;

	private TextView distanceTextView;
	
	private ImageView workImageView;
	
	private ImageView parkImageView;
	
	private ImageView kmImageView;

	private TextView noteTextView;

	private TextView addressTextView;
	
	private SingleCallback cellObserver;

	public InProgressWOCellGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	@Override
	protected void initViews() {
		super.initViews();
		
		this.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				onCellClicked();
				
			}
		});

		// Each id must exist in the inflated layout; a missing one leaves its field null, and
		// setWorkOrder then throws.
		workTypeTextView = (TextView) findViewById(R.id.spent_time_text_view);
		tripTimeTextView = (TextView) findViewById(R.id.trip_time_text_view);
		distanceTextView = (TextView) findViewById(R.id.distance_text_view);
		workImageView = (ImageView) findViewById(R.id.work_image_view);
		parkImageView = (ImageView) findViewById(R.id.park_image_view);
		kmImageView = (ImageView) findViewById(R.id.km_image_view);
		noteTextView = (TextView) findViewById(R.id.note_text_view);
		addressTextView = (TextView) findViewById(R.id.address_text_view);
	}
	
	protected void onCellClicked()
	{
		if (cellObserver != null) {
			cellObserver.onSelect(workOrder);
		}
	}

	public void setCellObserver(SingleCallback cellObserver)
	{
		this.cellObserver = cellObserver;
	}

	@Override
	public void setWorkOrder(WorkOrder2 workOrder) {
		// Stores the order first, so onCellClicked later passes the same order this row displays.
		super.setWorkOrder(workOrder);
		workTypeTextView.setText(workOrder.getSpentTime());
		tripTimeTextView.setText(workOrder.getTripTime());
		distanceTextView.setText(workOrder.getDistance());
		
		noteTextView.setText(workOrder.getNote());
		addressTextView.setText(workOrder.getAddress());
		
		// The "no" drawable is chosen only for an exact zero; every other value shows the normal
		// icon.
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
	}

}
