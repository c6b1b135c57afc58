/*
 * Feeds an expandable list for a work order's detail screen with five groups, all under the same
 * plain header. The groups hold time registrations, name and summary, urgency and location, a
 * picture grid, and action buttons with dynamic fields. Child views are inflated fresh on each
 * call and filled from the adapter's own WorkOrder2, which setWorkOrder updates from a caller's
 * instance. Click handlers cast the context to detail activity classes and call back into them, so
 * the adapter needs such an activity as its context. The editable flag is shared state:
 * setEditable, bindSummaryClicks and hideEditIcons write it, and every edit and dynamic-field
 * click reads it.
 */
package app.journal.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.activities.workorder.wodetail.WODetailActivity;
import com.tortevio.unified.activities.workorder.wodetail.WODetailInProgressActivityNew;
import com.tortevio.unified.activities.workorder.wodetail.WODynamicFieldsDetailActivity;
import com.tortevio.unified.amazonS3.S3UploaderActivity;

import app.model2.FilterCondition;
import app.model2.PhotoRecord;
import app.model2.WorkOrder2;
import options.OptionSet;

import java.util.ArrayList;

public class WorkOrderDetailAdapter extends BaseExpandableListAdapter {
	/**
	 * Must be set before any view is built. Every inflater, resource lookup and callback goes
	 * through it, and the callbacks cast it to activity classes.
	 */
	protected Context context;
	/**
	 * Starts as an empty instance so views can be built before setWorkOrder. setWorkOrder updates
	 * this object rather than replacing it.
	 */
	protected WorkOrder2 workOrder = new WorkOrder2();
	/**
	 * Source of the fields drawn by addDynamicFields, replaced through setFieldsProvider.
	 */
	protected OptionSet fieldsProvider = new OptionSet();

	/**
	 * Read when a click happens, not when a listener is attached, so a later change affects
	 * listeners already in place. It is overwritten to true by bindSummaryClicks and to false by
	 * hideEditIcons each time a name or urgency row is built.
	 */
	protected boolean		editable = true;
	/**
	 * Both are replaced each time createPictureView runs, so they refer to the most recently built
	 * picture row.
	 */
	protected GridView	pictureGrid;
	protected ImageListAdapter	pictureAdapter;
	/**
	 * One inner list per time registration. Each must hold at least six strings, in this order:
	 * working time, traveling time, distance, date, note and performer.
	 */
	protected ArrayList<ArrayList<String>> childRows;
	/**
	 * The last instance passed to setWorkOrder, kept by reference next to workOrder, which was
	 * updated from it.
	 */
	protected WorkOrder2 currentWorkOrder;

	/**
	 * Children carry no data objects because views are filled straight from the fields, so this
	 * returns null.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Picks the child layout only by group and child index. convertView is returned unchanged only
	 * when no branch matches, for example group 3 with a child index other than 0.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = convertView;

		// Child 0 is the add-time button, and each later child shows childRows entry childPosition
		// - 1. With two registrations, children 1 and 2 show entries 0 and 1.
		if(0 == groupPosition) {
			if(0 == childPosition){
				row =  inflater.inflate(R.layout.wo_ongoing_details_add_time_worked_button_child, null);
			} else {
				row =  inflater.inflate(R.layout.wo_ongoing_details_add_time_registration_notes_child, null);
				TextView wTime = (TextView) row.findViewById(R.id.text_view_working_time_value);
				wTime.setText(childRows.get(childPosition - 1).get(0));
				TextView tTime = (TextView) row.findViewById(R.id.text_view_traveling_time_value);
				tTime.setText(childRows.get(childPosition - 1).get(1));
				TextView tDist = (TextView) row.findViewById(R.id.text_view_traveled_distance_value);
				tDist.setText(childRows.get(childPosition - 1).get(2));
				TextView sDate = (TextView) row.findViewById(R.id.text_view_date_value);
				sDate.setText(childRows.get(childPosition - 1).get(3));
				TextView note = (TextView) row.findViewById(R.id.text_view_note);
				note.setText(childRows.get(childPosition - 1).get(4));
				TextView performer = (TextView) row.findViewById(R.id.text_view_performed_by);
				performer.setText(childRows.get(childPosition - 1).get(5));
				// An empty note is set to GONE so the row keeps no blank space for it.
				if(note.getText().toString().isEmpty())
					note.setVisibility(View.GONE);
				else
					note.setVisibility(View.VISIBLE);
			}
		}

		if(3 == groupPosition) {
			if(0 == childPosition){
				row = createPictureView(parent);
			}
		}

		if(1 == groupPosition) {
			row = createNameView();
		}

		// The two listeners cast the context differently, so it must be both a WODetailActivity
		// and a WODetailInProgressActivityNew.
		if(2 == groupPosition)
		{
			LinearLayout parentLayout;
			ImageView locationIcon;
			OnClickListener adrOnClickListener;

			row = createUrgencyView();
			locationIcon = (ImageView) row.findViewById(R.id.location_icon_stub);
			adrOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					((WODetailActivity) context).copyAddress();
				}
			};

			parentLayout = (LinearLayout)row.findViewById(R.id.location_clickable_layout);
			parentLayout.setOnClickListener(adrOnClickListener);
			// Both coordinates exactly zero count as no location. The icon is hidden but keeps its
			// space, and its listener is still attached below.
			if (0 == workOrder.getLatitude() && 0 == workOrder.getLongitude())
				locationIcon.setVisibility(View.INVISIBLE);

			locationIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((WODetailInProgressActivityNew) context).showLocation();
				}
			});
		}
		// Holds the action buttons and, below them, the dynamic fields.
		if(4 == groupPosition){
			Button completeButton;
			Button deleteButton;
			Button confirmButton;

			row = createBottomButtons();
			completeButton = (Button)row.findViewById(R.id.wo_details_btn_left);
			completeButton.setText(R.string.complete_button_title);
			completeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Completion is requested only when worked time is positive. Zero or a
					// negative value goes to onNoWorkedTime instead.
					if(workOrder.getWorkTime() > 0)
						((WODetailInProgressActivityNew)context).completeWorkOrder();
					else
						((WODetailInProgressActivityNew)context).onNoWorkedTime();
				}
			});
			confirmButton = (Button)row.findViewById(R.id.wo_details_btn_middle);
			// GONE removes the middle button from the layout, while a hidden delete button stays
			// INVISIBLE and keeps its space.
			confirmButton.setVisibility(View.GONE);

			deleteButton = (Button)row.findViewById(R.id.wo_details_btn_right);
			deleteButton.setText(R.string.delete_title);
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((WODetailInProgressActivityNew)context).deleteWorkOrder();
				}
			});
			// deleting is only offered on an editable work order that passes the owner check
			if((workOrder.getCreatorId() != AppState.getSyncTimestamp(context)) || !workOrder.isEditable())
				deleteButton.setVisibility(View.INVISIBLE);
			// Fills this row's dynamic_fields_layout, so it must run after the button row is
			// inflated.
			addDynamicFields(row);
		}
		return row;
	}

	/**
	 * Rebuilds dynamic_fields_layout from fieldsProvider. It clears the layout, then for each
	 * field adds a 1-pixel gray divider and a row with an uppercased label, a value that takes the
	 * remaining width, and an icon. Because it clears first, running it again on the same row does
	 * not duplicate entries, and with no fields the layout ends empty.
	 */
	void addDynamicFields(View row) {
		LinearLayout dynamicFieldsLayout = (LinearLayout) row.findViewById(R.id.dynamic_fields_layout);
		final ArrayList<FilterCondition> fields = fieldsProvider.getFields();
		dynamicFieldsLayout.removeAllViews();
		for (int i = 0; i < fields.size(); i++) {
			final FilterCondition field = fields.get(i);
			final int inPx = 40;
			final int divider = 1;
			final float scale = context.getResources().getDisplayMetrics().density;
			View line = new View(context);
			line.setBackgroundColor(context.getResources().getColor(R.color.Gray));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, divider);
			line.setLayoutParams(params);
			LinearLayout backgroundLayout = new LinearLayout(context);
			// Converts 40 dp to pixels, rounding half up: at density 2.0 this is 40 * 2 + 0.5 =
			// 80.5, cast to 80.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(inPx * scale + 0.5f));
			backgroundLayout.setLayoutParams(linearParams);
			backgroundLayout.setGravity(Gravity.CENTER_VERTICAL);

			TextView descriptiveLabel = new TextView(context);
			descriptiveLabel.setText(field.getDisplayText().toUpperCase());
			descriptiveLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			descriptiveLabel.setTextColor(context.getResources().getColor(R.color.Black));
			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the left margin changes, to 5 dp. The other three keep their current values.
			labelParams.setMargins(
					(int) (5 * scale + 0.5f),
					labelParams.topMargin,
					labelParams.rightMargin,
					labelParams.bottomMargin);
			descriptiveLabel.setLayoutParams(labelParams);
			TextView filterValue = new TextView(context);
			filterValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			filterValue.setTextColor(context.getResources().getColor(R.color.Gray));
			// Weight 1 lets the value fill the space between label and icon, and right gravity
			// keeps its text next to the icon.
			filterValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			filterValue.setGravity(Gravity.RIGHT);

			ImageView rightIcon = new ImageView(context);
			// type 5 holds a boolean value, shown as a check mark instead of text
			if (field.getType() == 5) {
				// The cast assumes a Boolean value for type 5. A false value leaves the icon
				// empty, and the value text is never set for this type.
				if ((Boolean) field.getValue())
					rightIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.trip_state_check_icon));
				else
					rightIcon.setImageDrawable(null);
			} else {
				// All other types show their formatted value next to a gray arrow.
				rightIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right_gray));
				filterValue.setText(field.formatValue());
			}
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// Margins of 10 dp on the left and 5 dp elsewhere, each rounded the same way as the
			// row height.
			relativeParams.setMargins(
					(int) (10 * scale + 0.5f),
					(int) (5 * scale + 0.5f),
					(int) (5 * scale + 0.5f),
					(int) (5 * scale + 0.5f));	
			rightIcon.setLayoutParams(relativeParams);
			
			// The label and the value both open the field editor, but only while editable is true
			// at click time. The icon has no listener.
			descriptiveLabel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(editable)
							((WODynamicFieldsDetailActivity) context).selectField(field);
					}
			});
			filterValue.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(editable)
							((WODynamicFieldsDetailActivity) context).selectField(field);
					}
			});
			backgroundLayout.addView(descriptiveLabel);
			backgroundLayout.addView(filterValue);
			backgroundLayout.addView(rightIcon);
			// A divider goes before every row, so the first row also gets one above it.
			dynamicFieldsLayout.addView(line);
			dynamicFieldsLayout.addView(backgroundLayout);
		}
	}

	/**
	 * Sets editable to false, which also silences the summary and dynamic-field click handlers. It
	 * then hides whichever of the six edit icons exist in pageView and skips any that are missing.
	 */
	void hideEditIcons(View pageView) {
		editable = false;
		ImageView summaryEditIcon = (ImageView) pageView.findViewById(R.id.wo_details_summary_edit_icon);
		ImageView editIcon = (ImageView) pageView.findViewById(R.id.wo_details_edit_icon);
		ImageView customerEditIcon = (ImageView) pageView.findViewById(R.id.wo_customer_edit_icon);
		ImageView dueDateEditIcon = (ImageView) pageView.findViewById(R.id.wo_details_due_date_edit_icon);
		ImageView priorityEditIcon = (ImageView) pageView.findViewById(R.id.wo_priority_edit_icon);
		ImageView locationEditIcon = (ImageView) pageView.findViewById(R.id.wo_details_location_edit_icon);

		if (null != summaryEditIcon) summaryEditIcon.setVisibility(View.INVISIBLE);
		if (null != editIcon) editIcon.setVisibility(View.INVISIBLE);
		if (null != customerEditIcon) customerEditIcon.setVisibility(View.INVISIBLE);
		if (null != dueDateEditIcon) dueDateEditIcon.setVisibility(View.INVISIBLE);
		if (null != priorityEditIcon) priorityEditIcon.setVisibility(View.INVISIBLE);
		if (null != locationEditIcon) locationEditIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * Group 0 has the add-time button plus one child per registration, so two registrations give
	 * 3. Groups 1 to 4 have one child each, and any other index gets 0.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int childCount = 0;

		if (0 == groupPosition)
			childCount = 1 + childRows.size();
		else if (1 == groupPosition || 2 == groupPosition || 3 == groupPosition || 4 == groupPosition)
			childCount = 1;
		return childCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	/**
	 * Must stay in step with the group branches in getChildView and getChildrenCount.
	 */
	@Override
	public int getGroupCount() {
		return 5;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Every group uses the same header layout, inflated fresh on each call without using
	 * convertView or isExpanded.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View row;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		row = inflater.inflate(R.layout.plain_group_header, null);
		return row;
	}

	/**
	 * Reports that the ids from getGroupId and getChildId, which are just positions, do not
	 * identify items across data changes.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setFieldsProvider(OptionSet fieldsProvider) {
		this.fieldsProvider = fieldsProvider;
	}

	/**
	 * Inflates the three-button row and tints each button background with a SRC_IN color filter:
	 * left and middle gold, right red. Callers set the texts, listeners and visibility.
	 */
	protected View createBottomButtons() {
		LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.wo_ongoing_details_bottom_workorder_child, null);
		Button btnLeft = (Button)row.findViewById(R.id.wo_details_btn_left);
		Button btnMiddle = (Button)row.findViewById(R.id.wo_details_btn_middle);
		Button btnRight = (Button)row.findViewById(R.id.wo_details_btn_right);

		btnLeft.getBackground().setColorFilter(context.getResources().getColor(R.color.StandardGoldColor), PorterDuff.Mode.SRC_IN);
		btnMiddle.getBackground().setColorFilter(context.getResources().getColor(R.color.StandardGoldColor), PorterDuff.Mode.SRC_IN);
		btnRight.getBackground().setColorFilter(context.getResources().getColor(R.color.Red), PorterDuff.Mode.SRC_IN);
		return row;
	}

	/**
	 * Builds the photo grid over AppState.getTrips(), sends item clicks to onPictureClicked and
	 * sizes the grid from the parent's width.
	 */
	protected View createPictureView(ViewGroup parent) {
		int columns;
		int gridHeight;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.wo_ongoing_details_picture_child_new, null);
		pictureGrid = (GridView)row.findViewById(R.id.gridRecyclerView);
		pictureAdapter = new ImageListAdapter(context, R.layout.wo_ongoing_details_picture_row, AppState.getTrips());
		pictureGrid.setAdapter(pictureAdapter);
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				onPictureClicked(position);
			}
		});
		// the grid gets a fixed height large enough to show every thumbnail row
	    float thumbnailWidth = 86 * context.getResources().getDisplayMetrics().density;
	    float thumbnailHeight = 86 * context.getResources().getDisplayMetrics().density;
	    float spaceBetweenImage = 10 * context.getResources().getDisplayMetrics().density;
	    int gridWidth = parent.getWidth();
	    // Columns fill the width minus two outer gaps. At density 2.0 (172 px thumbnails, 20 px
	    // gaps) and a width of 1080, floor((1080 - 40) / 192) = 5. Seven entries then need ceil(7
	    // / 5) = 2 rows, so the height is round(2 * 192 + 20) = 404, plus one more gap for 424.
	    columns = (int) Math.floor((gridWidth - 2 * spaceBetweenImage) / (thumbnailWidth + spaceBetweenImage));
	    double v = AppState.getTrips().size() + 0.0;
	    int rows = (int) Math.ceil(v/ (double) columns);
	    gridHeight = Math.round(rows * (thumbnailHeight + spaceBetweenImage) + spaceBetweenImage);
	    pictureGrid.getLayoutParams().height = gridHeight + (int) spaceBetweenImage;
		return row;
	}

	/**
	 * Fills name, summary, description and project name from workOrder, then applies the editable
	 * choice.
	 */
	protected View createNameView() {
		LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.wo_ongoing_details_name_on_workorder_child, null);
		TextView summaryLabel;
		TextView woName;
		TextView woDescription;
		TextView customerName;

		summaryLabel = (TextView)row.findViewById(R.id.wo_details_summary);
		woName = (TextView)row.findViewById(R.id.wo_details_name);
		woDescription = (TextView)row.findViewById(R.id.wo_details_description);
		customerName = (TextView)row.findViewById(R.id.wo_details_customer_text);
		woName.setText(workOrder.getName());
		summaryLabel.setText(workOrder.getSummary());
		woDescription.setText(workOrder.getDescription());
		customerName.setText(workOrder.getProjectName());
		View hideDivider8 = row.findViewById(R.id.divider8);
		// A name that is blank after trimming hides both the name and its divider. Otherwise both
		// are shown again, which matters for a reused layout.
		if(workOrder.getName().trim().isEmpty()) {
			woName.setVisibility(View.GONE);
			hideDivider8.setVisibility(View.GONE);
		} else {
			woName.setVisibility(View.VISIBLE);
			hideDivider8.setVisibility(View.VISIBLE);
		}

		// Editable work orders get edit click handlers and editable set to true. Others get their
		// edit icons hidden and editable set to false.
		if (workOrder.isEditable())
			bindSummaryClicks(row);
		else
			hideEditIcons(row);
		return row;
	}

	/**
	 * Fills priority text and icon, due date, target address and coordinates, then applies the
	 * same editable choice as createNameView.
	 */
	protected View createUrgencyView() {
		LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.wo_ongoing_details_urgency_on_workorder_child, null);
		TextView woPriorityText;
		TextView woDueDate;
		TextView woPlaceInfo;
		TextView woLongitude;
		TextView woLatitude;
		ImageView woPriorityIcon;

		woPriorityText = (TextView)row.findViewById(R.id.wo_details_priority_text);
		woDueDate = (TextView)row.findViewById(R.id.wo_details_due_date);
		woPlaceInfo = (TextView)row.findViewById(R.id.wo_details_place);
		woLongitude = (TextView)row.findViewById(R.id.wo_details_longitude_value);
		woLatitude = (TextView)row.findViewById(R.id.wo_details_latitude_value);
		woPriorityIcon = (ImageView)row.findViewById(R.id.wo_priority_icon);
		woPriorityText.setText(workOrder.getPriorityText(context.getApplicationContext()));
		woPriorityIcon.setImageDrawable(context.getResources().getDrawable(workOrder.getPriorityIcon()));
		// The pattern quotes its dashes, space and colon literally, giving day-month-year followed
		// by 24-hour hours and minutes.
		woDueDate.setText(workOrder.formatDueDate(context, "dd'-'MM'-'yyyy' 'HH':'mm"));
		woPlaceInfo.setText(workOrder.getTargetAddress());
		// Four decimals, so 12.345678 shows as 12.3457. String.format uses the default locale, so
		// the decimal separator can differ between devices.
		woLongitude.setText(String.format("%.04f", workOrder.getLongitude()));
		woLatitude.setText(String.format("%.04f", workOrder.getLatitude()));
		if (workOrder.isEditable())
			bindSummaryClicks(row);
		else
			hideEditIcons(row);
		return row;
	}

	void onPictureClicked(int position) {
		// the first grid cell opens the uploader, the others show an attachment
		if(0 == position) {
			Intent intent = new Intent(context.getApplicationContext(), S3UploaderActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			// Grid positions are used directly as indices into AppState.getTrips(), the list the
			// grid adapter was built from. The entry at any non-zero position must be a
			// PhotoRecord.
			PhotoRecord attachment = (PhotoRecord) AppState.getTrips().get(position);
			((WODetailActivity) context).onAttachmentSelected(attachment);
		}
	}

	/**
	 * Building a later name or urgency row overwrites this flag according to
	 * workOrder.isEditable().
	 */
	public void setEditable(boolean flag) {
		this.editable = flag;
	}

	/**
	 * A null argument is ignored and the previous work order stays in place. Views already built
	 * keep their old values until the list asks for them again.
	 */
	public void setWorkOrder(WorkOrder2 currentWorkOrder) {
		if(null == currentWorkOrder)
			return;
		this.currentWorkOrder = currentWorkOrder;
		this.workOrder.update(currentWorkOrder);
	}

	/**
	 * Sets editable to true and attaches a listener to each clickable layout found in the row,
	 * skipping any that are absent, so one method serves name, urgency and button rows. Each
	 * listener checks editable again at click time and calls the matching method on
	 * WODetailActivity.
	 */
	protected void bindSummaryClicks(View row) {
		editable = true;
		LinearLayout clickableLayout;
		clickableLayout = (LinearLayout) row.findViewById(R.id.summary_clickable_layout);
		if(null != clickableLayout) {
			clickableLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(editable)
						((WODetailActivity) context).editSummary();
				}
			});
		}
		clickableLayout = (LinearLayout) row.findViewById(R.id.description_clickable_layout);
		if(null != clickableLayout) {
			clickableLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(editable)
						((WODetailActivity) context).editDescription();
				}
			});
		}
		clickableLayout = (LinearLayout) row.findViewById(R.id.priority_clickable_layout);
		if(null != clickableLayout) {
			clickableLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(editable)
						((WODetailActivity) context).editPriority();
				}
			});
		}
		clickableLayout = (LinearLayout) row.findViewById(R.id.customer_clickable_layout);
		if(null != clickableLayout) {
			clickableLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(editable)
						((WODetailActivity) context).editCustomer();
				}
			});
		}
		clickableLayout = (LinearLayout) row.findViewById(R.id.due_date_clickable_layout);
		if(null != clickableLayout) {
			clickableLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(editable)
						((WODetailActivity) context).editDueDate();
				}
			});
		}
		// This layout calls showLocation rather than an edit method, yet it is still gated on
		// editable.
		clickableLayout = (LinearLayout) row.findViewById(R.id.location_show_clickable_layout);
		if(null != clickableLayout) {
			clickableLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(editable)
						((WODetailActivity) context).showLocation();
				}
			});
		}
		clickableLayout = (LinearLayout) row.findViewById(R.id.location_edit_clickable_layout);
		if(null != clickableLayout) {
			clickableLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(editable)
						((WODetailActivity) context).editLocation();
				}
			});
		}
	}
}
