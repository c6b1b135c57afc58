/*
 * Base row view for work order lists. When its layout finishes inflating, it binds the summary,
 * project name, priority, due icon and due date views. setWorkOrder fills those views from a
 * WorkOrder2 and keeps the order for subclasses, which extend initViews and setWorkOrder and call
 * super first.
 */
package com.tortevio.unified.activities.workorder.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortevio.vallevel.R;

import app.model2.WorkOrder2;

public abstract class WorkOrderCellGroup extends RelativeLayout {
	protected Context context;

	TextView projectNameTextView;
	
	TextView summaryTextView;
	
	ImageView priorityImageView;
	
	ImageView dueImageView;
	
	TextView dueDateTextView;
	
	/**
	 * The last order passed to setWorkOrder; subclass click handlers send this value to their
	 * observers.
	 */
	WorkOrder2 workOrder;
	
	public WorkOrderCellGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	private void initContext(Context context) {
		this.context = context;
	}

	protected void initViews() {
		summaryTextView = (TextView) findViewById(R.id.summary_text_view);
		projectNameTextView = (TextView) findViewById(R.id.project_name_text_view);
		priorityImageView = (ImageView) findViewById(R.id.priority_image_view);
		dueImageView = (ImageView) findViewById(R.id.due_image_view);
		dueDateTextView = (TextView) findViewById(R.id.due_date_text_view);
	}

	/**
	 * Views are bound only here, so setWorkOrder must not run before inflation finishes, or the
	 * view fields are still null.
	 */
	@Override
	protected void onFinishInflate() {
		initViews();
	}

	public void setWorkOrder(WorkOrder2 workOrder) {
		this.workOrder = workOrder;
		summaryTextView.setText(workOrder.getSummary());
		projectNameTextView.setText(workOrder.getProjectName());
		priorityImageView.setImageDrawable(context.getResources().getDrawable(workOrder.getPriorityIcon()));
		dueImageView.setImageDrawable(context.getResources().getDrawable(workOrder.getDueIcon()));
		dueDateTextView.setText(workOrder.formatDueDate(context, "dd'-'MM'-'yyyy' 'HH':'mm"));
		dueDateTextView.setTextColor(workOrder.getDueColor());
		// An empty formatted due date hides the view entirely (GONE), so rows without a due date
		// collapse that line.
		if (dueDateTextView.getText().toString().isEmpty()) {
			dueDateTextView.setVisibility(View.GONE);
		} else {
			dueDateTextView.setVisibility(View.VISIBLE);
		}
	}
}
