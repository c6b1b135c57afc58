/*
 * Row view with accept and decline buttons that adds note and address to the base fields and
 * routes actions to a MultiCallback. A row tap calls onOpen, accept calls onClose and decline
 * calls onRefresh. Each call passes the order stored by setWorkOrder and happens only when an
 * observer has been set.
 */
package com.tortevio.unified.activities.workorder.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;

import app.callbacks.MultiCallback;

import app.model2.WorkOrder2;

public class NewWOCellGroup extends WorkOrderCellGroup
{

	private TextView noteTextView;

	private TextView addressTextView;
	
	private Button declineButton;
	
	private MultiCallback cellObserver;

	public NewWOCellGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void acceptWorkOrder()
	{
		if (cellObserver != null) {
			cellObserver.onClose(workOrder);
		}
	}
	
	private void declineWorkOrder()
	{
		if (cellObserver != null) {
			cellObserver.onRefresh(workOrder);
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

		declineButton = (Button) findViewById(R.id.decline_button);
		declineButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				declineWorkOrder();
				
			}
		});
		// The accept button stays a local because nothing changes it later; the decline button is
		// a field because setWorkOrder toggles it.
		Button acceptButton = (Button) findViewById(R.id.accept_button);
		acceptButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				acceptWorkOrder();

			}
		});
		noteTextView = (TextView) findViewById(R.id.note_text_view);
		addressTextView = (TextView) findViewById(R.id.address_text_view);
	}
	
	protected void openWorkOrder()
	{
		if (cellObserver != null) {
			cellObserver.onOpen(workOrder);
		}
	}

	public void setCellObserver(MultiCallback cellObserver)
	{
		this.cellObserver = cellObserver;
	}

	@Override
	public void setWorkOrder(WorkOrder2 workOrder) {
		super.setWorkOrder(workOrder);
		
		noteTextView.setText(workOrder.getNote());
		addressTextView.setText(workOrder.getAddress());
		
		// Decline is shown only when the assignee id equals the value from
		// AppState.getSyncTimestamp. Otherwise it is INVISIBLE, so it still keeps its space in the
		// row.
		if (workOrder.getAssigneeId() == AppState.getSyncTimestamp(context)) {
			declineButton.setVisibility(View.VISIBLE);
		} else {
			declineButton.setVisibility(View.INVISIBLE);
		}
	}

}
