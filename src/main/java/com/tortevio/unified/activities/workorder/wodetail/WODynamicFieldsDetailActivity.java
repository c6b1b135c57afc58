/*
 * Lets the user edit one dynamic ticket field at a time and save it. selectField keeps the chosen
 * field as selectedField and edits a copy in currentField. It opens the editor for the field's
 * type: a text dialog, the date fragment, the wheel time picker, the choice list, or a direct
 * toggle for booleans. Every editor writes into currentField and calls saveField, which checks the
 * value and the connection and then starts the task for that type. When a task ends, the field
 * list and adapter are refreshed from currentField or selectedField. The dialog fragments reach
 * currentField by casting their activity to this class.
 */
package com.tortevio.unified.activities.workorder.wodetail;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import app.journal.adapters.WorkOrderDetailAdapter;
import app.model2.FilterCondition;
import app.task.DataEvent;
import app.task.SetTicketFlagTask;
import app.task.UpdateCostTask;
import app.task.UpdateDueDateTask;
import app.task.UpdateFieldTask;
import app.task.UpdateNoteTask;
import app.task.UpdateStatusTask;
import app.util.NetworkUtils;
import wheel.NumericWheelAdapter;
import wheel.FormattedWheelAdapter;
import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.kankan.wheel.widget.WheelView;

import json.DateParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Super class for ticket info activities with dynamic fields. A field is edited with a dialog
 * matching its type and then saved with the task for that type.
 */
public class WODynamicFieldsDetailActivity extends WODetailActivity {
	/**
	 * One task slot per value type. Each save method cancels the unfinished task in its own slot
	 * before starting a new one, so the same type never has two saves running at once.
	 */
	UpdateStatusTask integerValueTask;
	UpdateNoteTask stringValueTask;
	UpdateCostTask doubleValueTask;
	SetTicketFlagTask booleanValueTask;
	UpdateDueDateTask dateValueTask;
	UpdateFieldTask otherValueTask;

	/**
	 * selectedField is the field object passed to selectField and is never edited here;
	 * currentField is the working copy. Every rejected or abandoned edit is undone with
	 * currentField.copyFrom(selectedField).
	 */
	FilterCondition selectedField;
	protected DynamicDateFragment datePickerFragment;
	FilterCondition currentField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The date fragment and the multiselect fragment read currentField from this activity, so
		// both must exist before any editor opens.
		datePickerFragment = new DynamicDateFragment();
		currentField = new FilterCondition();
	}
	
	@Override
	public Class<?> getActivityClass() {
		return null;
	}
	
	@Override
	protected int getLayoutId() {
		return 0;
	}
	
	@Override
	public void loadData(){
		
	}
	
	/**
	 * Restores the edited field when one of the field tasks fails.
	 */
	@Override
	public void onRequestEnded(DataEvent event) {
		// For any field task, the snapshot in selectedField is copied back into currentField, the
		// list is redrawn and editing is unlocked before the superclass handles the event.
		if(event instanceof SetTicketFlagTask || event instanceof UpdateCostTask || 
				event instanceof UpdateDueDateTask || event instanceof UpdateStatusTask 
				|| event instanceof UpdateNoteTask || event instanceof UpdateFieldTask){
			currentField.copyFrom(selectedField);
			getAdapter().notifyDataSetChanged();
			showProgress();
		}
		super.onRequestEnded(event);
	}
	
	@Override
	public void onRequestSucceeded(DataEvent event) {
		// The edited copy is merged into ticketFieldList, and the list is handed back to the
		// adapter so the saved value shows.
		if(event instanceof SetTicketFlagTask || event instanceof UpdateCostTask || 
				event instanceof UpdateDueDateTask || event instanceof UpdateStatusTask 
				|| event instanceof UpdateNoteTask || event instanceof UpdateFieldTask){
			ticketFieldList.updateField(currentField);
			getAdapter().setFieldsProvider(ticketFieldList);
			getAdapter().notifyDataSetChanged();
			showProgress();
		}
		super.onRequestSucceeded(event);
	}
	
	@Override
	public void onRequestStarted(DataEvent event) {
		super.onRequestStarted(event);
	}

	/**
	 * Despite their names, these two only toggle whether the adapter allows edits. Editing is
	 * locked while an editor or a save is in progress and unlocked when it finishes.
	 */
	private void hideProgress(){
		getAdapter().setEditable(false);
	}
	
	private void showProgress(){
		getAdapter().setEditable(true);
	}
	
	@Override
	public WorkOrderDetailAdapter getAdapter(){
		return null;
	}
	
	
	@Override
	public void setTimeField(int fieldId, long date) {}
	
	/**
	 * Based on the field's type different submethods are invoked.
	 */
	
	public void selectField(FilterCondition field){
		hideProgress();
		selectedField = field;
		currentField.copyFrom(field);
		
		switch(field.getType()){
			case 0:	//Int
			case 1:	//Text
			case 7:
			case 8:
			case 9: //decimal
				showTextInputDialog();
				break;
			case 2:	//Date
			case 3:	//Time
			case 4:	//Date & Time
				showDateOrTimePicker();
				break;
			case 5:	//Boolean
				toggleBooleanValue();
				break;
			case 6:	//Multi-value
				showMultiselectDialog();
				break;
		}
	}
	
	private void toggleBooleanValue() {
		// The cast assumes the value is a non-null Boolean. No dialog is shown, so the flipped
		// value goes straight to saveField.
		Boolean newValue = !(Boolean) currentField.getValue();
		currentField.setValue(newValue);
		saveField();
	}

	

	/**
	 * Type 3 goes straight to the wheel time picker. Types 2 and 4 open the date fragment first,
	 * and for type 4 the fragment then chains into the time picker.
	 */
	private void showDateOrTimePicker() {
		if(currentField.getType() == 3)
			showTimePicker();
		else
			datePickerFragment.show(getSupportFragmentManager(), "datePicker");
	}

	private void showMultiselectDialog() {
		// The choices come from currentField's extra value, read when the fragment builds its
		// dialog.
		MultiselectValueDialogFragment fragment = new MultiselectValueDialogFragment();
		fragment.show(getSupportFragmentManager(), "tmp");
	}
	
	/**
	 * Date editor. awaitingDateSet lets onDateSet act at most once per showing, and
	 * openTimePickerNext makes a type 4 field continue to the time picker.
	 */
	public static class DynamicDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		private FilterCondition field;
		private StringBuilder displayBuilder;
		private boolean awaitingDateSet;
		private boolean openTimePickerNext;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			awaitingDateSet = true;
			// field and displayBuilder are the activity's own objects, not copies, so the writes
			// below change currentField and the activity's dateText directly.
			field = ((WODynamicFieldsDetailActivity)getActivity()).currentField;
			displayBuilder = ((WODynamicFieldsDetailActivity)getActivity()).dateText;
			
			if(field.getType() == 4)
				openTimePickerNext = true;
			else
				openTimePickerNext = false;
			
			Date d;

			// A missing value, or one that isDefaultDate accepts, opens the picker on the current
			// date instead.
			if(field.getValue() == null)
				d = new Date();
			else{
				d = DateParser.parseDate((String) field.getValue());
				if(field.isDefaultDate(d))
				d = new Date();
			}
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
			
			// Cancel does not just close the dialog. It stores the zero-millisecond value
			// "/Date(0)/" and saves it.
			picker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int j) {
							if (j == DialogInterface.BUTTON_NEGATIVE) {
								awaitingDateSet = false;
								String dt = "/Date("+Long.toString((new Date(0)).getTime())+")/";
								field.setValue(dt);
								((WODynamicFieldsDetailActivity)getActivity()).saveField();
							}
						}
					});
			// OK sets the flag again and reads the picker's own year, month and day, so the result
			// does not depend on the system calling the listener.
			picker.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int j) {
							if (j == DialogInterface.BUTTON_POSITIVE) {
								awaitingDateSet = true;
								DatePicker tnp = ((DatePickerDialog) dialog).getDatePicker();
								onDateSet(tnp, tnp.getYear(), tnp.getMonth(), tnp.getDayOfMonth());
							}
						}
					});
			// The dialog cannot be dismissed with back or an outside tap, so one of the two
			// buttons always decides the value.
			picker.setCancelable(false);
			return picker;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The flag is cleared first, so a second call for the same showing does nothing.
			if (awaitingDateSet) {
				awaitingDateSet = false;

				displayBuilder.setLength(0);
				// Built as year-month-day without zero padding; monthOfYear is zero-based, so 0
				// with day 5 ends in "-1-5".
				displayBuilder.append(year);
				displayBuilder.append("-");
				displayBuilder.append(monthOfYear + 1);
				displayBuilder.append("-");
				displayBuilder.append(dayOfMonth);
				// The deprecated Date constructor takes the year minus 1900 and gives local
				// midnight. Its milliseconds are wrapped as "/Date(ms)/", the form DateParser
				// reads back.
				Date d = new Date(year - 1900, monthOfYear, dayOfMonth);
				String dt = "/Date("+Long.toString(d.getTime())+")/";
				field.setValue(dt);
				if(openTimePickerNext){
					// For type 4, showTimePicker starts from this midnight value, so the chosen
					// hour and minute are applied to the picked day.
					openTimePickerNext = false;
					((WODynamicFieldsDetailActivity)getActivity()).showTimePicker();
				}
					
				else
					((WODynamicFieldsDetailActivity)getActivity()).saveField();
			}
		}
		
		
	}
	
	/**
	 * Tapping an item stores that string as the value and saves. The dialog cannot be cancelled
	 * and has no cancel button, so the user must pick an item.
	 */
	public static class MultiselectValueDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) { // Use the Builder class for convenient dialog construction
			@SuppressWarnings("unchecked")
			final ArrayList<String> items = (ArrayList<String>) ((WODynamicFieldsDetailActivity)getActivity()).currentField.getExtraValue();
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    CharSequence[] s = items.toArray(new CharSequence[items.size()]);
		    builder.setTitle(getResources().getString(R.string.set_value));
		    builder.setItems(s, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		            	   String s = items.get(which);
		            	   ((WODynamicFieldsDetailActivity)getActivity()).currentField.setValue(s);
		            	   ((WODynamicFieldsDetailActivity)getActivity()).saveField();
		               }
		    });
		    builder.setCancelable(false);
		    return builder.create();
		}
	}
	
	
	/**
	 * On the create screen the value only goes into the local list and adapter; no check or
	 * network call is made.
	 */
	protected void saveField() {
		if(getActivityClass().equals(WODetailCreateActivityNew.class)){
			ticketFieldList.updateField(currentField);
			getAdapter().setFieldsProvider(ticketFieldList);
			getAdapter().notifyDataSetChanged();
			showProgress();
			return;
		}
		
		// The invalid-value warning is shown before the snapshot is restored, so its message still
		// shows the rejected value.
		if(!currentField.isValid()){
			showInvalidWarning();
			currentField.copyFrom(selectedField);
			showProgress();
			return;
		}
		
		if(!NetworkUtils.isNetworkAvailable(this)){
			AppState.showNoConnectionToast(this);
			currentField.copyFrom(selectedField);
			showProgress();
			return;
		}
		
		// Multi-value fields (6) are saved as strings. Codes with no case go to the generic
		// UpdateFieldTask with the raw value.
		switch(currentField.getType()){
			case 0: //Int
				saveIntegerValue();
				break;
			case 1:	//Text
			case 6:	//multi-value
				saveStringValue();
				break;
			case 2:	//Date
			case 3:	//Time
			case 4:	//Date & Time
				saveDateValue();
				break;
			case 5:	//Boolean														
				saveBooleanValue();
				break;
			case 7:
			case 8:
			case 9: //decimal
				saveDoubleValue();
				break;
			default:
				saveOtherValue();
				break;
		}
		
	}
	
	protected void showInvalidWarning() {
		String msg = getResources().getString(R.string.dynamic_field_invalid_warning) + " " + currentField.getDisplayText();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.alert_warning_title));
		builder.setMessage(msg).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Every save method follows the same pattern: it sends the ticket id, uses the field name as
	 * the label, and casts the value to the type that task expects.
	 */
	private void saveStringValue() {
		if (stringValueTask != null && stringValueTask.getStatus() != AsyncTask.Status.FINISHED) {
			stringValueTask.cancel(true);
		}

		stringValueTask = new UpdateNoteTask(this);
		stringValueTask.setTicketId(ticketInfo.getTicketId());
		stringValueTask.setLabel(currentField.getFieldName());
		stringValueTask.setNote((String) currentField.getValue());
		stringValueTask.execute();
	}
	
	private void saveDoubleValue() {
		if (doubleValueTask != null && doubleValueTask.getStatus() != AsyncTask.Status.FINISHED) {
			doubleValueTask.cancel(true);
		}

		doubleValueTask = new UpdateCostTask(this);
		doubleValueTask.setTicketId(ticketInfo.getTicketId());
		doubleValueTask.setLabel(currentField.getFieldName());
		// The text dialog stores a Double for types 7 to 9, so this cast holds for values entered
		// there.
		doubleValueTask.setCost((Double) currentField.getValue());
		doubleValueTask.execute();
	}

	private void saveBooleanValue() {
		if (booleanValueTask != null && booleanValueTask.getStatus() != AsyncTask.Status.FINISHED) {
			booleanValueTask.cancel(true);
		}
		booleanValueTask = new SetTicketFlagTask(this);
		booleanValueTask.setTicketId(ticketInfo.getTicketId());
		booleanValueTask.setLabel(currentField.getFieldName());
		booleanValueTask.setFlag((Boolean) currentField.getValue());
		booleanValueTask.execute();
	}
	
	private void saveDateValue() {
		// The "/Date(ms)/" string written by the pickers is parsed back into a Date before it is
		// sent.
		Date valueDate = DateParser.parseDate((String)currentField.getValue());
		
		if (dateValueTask != null && dateValueTask.getStatus() != AsyncTask.Status.FINISHED) {
			dateValueTask.cancel(true);
		}
		dateValueTask = new UpdateDueDateTask(this);
		dateValueTask.setTicketId(ticketInfo.getTicketId());
		dateValueTask.setLabel(currentField.getFieldName());
		dateValueTask.setDueDate(valueDate);
		dateValueTask.execute();
	}
	
	private void saveIntegerValue() {
		if (integerValueTask != null && integerValueTask.getStatus() != AsyncTask.Status.FINISHED) {
			integerValueTask.cancel(true);
		}
		integerValueTask = new UpdateStatusTask(this);
		integerValueTask.setTicketId(ticketInfo.getTicketId());
		integerValueTask.setLabel(currentField.getFieldName());
		integerValueTask.setStatusCode((Integer) currentField.getValue());
		integerValueTask.execute();
	}
	
	
	private void saveOtherValue() {
		if (otherValueTask != null && otherValueTask.getStatus() != AsyncTask.Status.FINISHED) {
			otherValueTask.cancel(true);
		}
		otherValueTask = new UpdateFieldTask(this);
		otherValueTask.setTicketId(ticketInfo.getTicketId());
		otherValueTask.setLabel(currentField.getFieldName());
		otherValueTask.setValue(currentField.getValue());
		otherValueTask.execute();
	}

	/**
	 * popupView, popupInput and popupTitle are reused for every text edit. Text fields (type 1)
	 * get a normal keyboard, and numeric types get the phone keypad.
	 */
	private void showTextInputDialog() {
		popupInput.setHintTextColor(Color.BLACK);
		popupInput.setHint("");

		popupTitle.setText(getResources().getString(R.string.set_value));
		popupInput.setText(currentField.formatValue());
		popupInput.setSelection(popupInput.getText().length());
		if(currentField.getType() == 1)
			popupInput.setInputType(InputType.TYPE_CLASS_TEXT);
		else
			popupInput.setInputType(InputType.TYPE_CLASS_PHONE);
		
		// The keyboard is requested 200 ms later, after the dialog has had time to attach the
		// input view.
		popupInput.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(popupInput, 0);
			}
		}, 200);

		// A view can have only one parent, so the view is detached from the previous dialog before
		// it is added to a new one.
		if (popupView.getParent() != null)
			((ViewManager) popupView.getParent()).removeView(popupView);

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(popupView)
		.setPositiveButton(R.string.save_title, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int type = currentField.getType();
				String value = popupInput.getText().toString();
				try {
				// Input is trimmed before parsing. Blank gives 0 or 0.0, and " 12 " gives 12 for
				// type 0. Text that does not parse, such as "1,5", ends in the catch block. Type 1
				// stores the raw, untrimmed text.
				if(type == 0){
					if(value.trim().isEmpty())
						currentField.setValue(new Integer(0));
					else
						currentField.setValue(Integer.parseInt(value.trim()));
				}else if(type == 7 || type == 8 || type == 9){
					if(value.trim().isEmpty())
						currentField.setValue(new Double(0));
					else
						currentField.setValue(Double.parseDouble(value.trim()));
				}else
					currentField.setValue(value);
				} catch (NumberFormatException e) {
					// A parse failure saves nothing: it warns, restores the snapshot and unlocks
					// editing.
					showInvalidWarning();
					currentField.copyFrom(selectedField);
					showProgress();
					return;
				}
					
				saveField();
			}
		})
		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			// Cancel only unlocks editing; currentField was not changed, so nothing needs to be
			// restored.
			public void onClick(DialogInterface dialog, int i) {
				showProgress();
				}
			});
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}


	/**
	 * Opens on the hour and minute of currentField's value, or of the current time when the value
	 * is missing or counts as a default date.
	 */
	public void showTimePicker() {
		Date d;
		if(currentField.getValue() == null)
			d = new Date();
		else{
			d = DateParser.parseDate((String)currentField.getValue());
			if(currentField.isDefaultDate(d))
				d = new Date();
			}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);
		
		LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = factory.inflate(R.layout.time_picker_layout, (ViewGroup)findViewById(R.id.time_choosing_layout));
		final WheelView hourPicker = (WheelView) view.findViewById(R.id.hour_picker_view);
		hourPicker.setViewAdapter(new NumericWheelAdapter(this,0,23));
		final WheelView minutePicker = (WheelView) view.findViewById(R.id.minutes_picker_view);
		FormattedWheelAdapter minutesWheelAdapter = new FormattedWheelAdapter(this, 0, 59, "%02d", 15);
		minutePicker.setViewAdapter(minutesWheelAdapter);
		minutePicker.setCyclic(false);
		
		hourPicker.setCurrentItem(hours);
		// the minute wheel has one item per 15 minutes
		minutePicker.setCurrentItem(minutes / 15);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setTitle(getResources().getString(R.string.choose_time));
		final Date initialDate = d;
		builder.setPositiveButton(R.string.done_title, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int j) {
		    	int hours = hourPicker.getCurrentItem();
		    	// The wheel index is multiplied back into minutes. For example, 37 minutes opens
		    	// on item 2 (37 / 15) and is saved as 30. The day, seconds and milliseconds come
		    	// from initialDate.
		    	int minutes = minutePicker.getCurrentItem() * 15;
		    	Calendar alteredTime = Calendar.getInstance();
		    	alteredTime.setTime(initialDate);
		    			    	
		    	alteredTime.set(Calendar.HOUR_OF_DAY, hours);
		    	alteredTime.set(Calendar.MINUTE, minutes);
		    	String dt = "/Date("+Long.toString(alteredTime.getTime().getTime())+")/";
		    	currentField.setValue(dt);
		    	
		    	saveField();
			}
		});
		builder.setNegativeButton(R.string.alert_dialog_cancel, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					// Like the date dialog's cancel, this stores and saves "/Date(0)/". For a type
					// 4 field this also replaces the day already picked.
					String dt = "/Date("+Long.toString((new Date(0)).getTime())+")/";
					currentField.setValue(dt);
					saveField();
					}
				});
		
		builder.setCancelable(false);
		builder.show();
	}
}
