/*
 * Shows one week of filed time. A period download returns tickets as JSON, each is read into a
 * WorkOrder2, and their journal entries are bucketed into seven Monday-first day lists. The drive
 * times in those lists are summed into day labels, a week total, a per-day average and a
 * per-ticket list for the selected day. The week is held as monday plus an exclusive end in
 * sunday; fetchWeek moves it and rolls it back from previousMonday and previousSunday when no
 * download happens or it fails. RequestListener callbacks handle both the period download and the
 * report export, while requestInProgress blocks the week arrows during a period download.
 */
package com.tortevio.unified.activities.timefiling;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.WorkOrderActivity;
import com.tortevio.unified.activities.workorder.wodetail.WODetailCompletedActivityNew;
import com.tortevio.unified.activities.workorder.wodetail.WODetailInProgressActivityNew;
import com.tortevio.unified.activities.workorder.wodetail.WODetailNewActivityNew;
import com.tortevio.unified.activities.workorder.wotemplate.WOTemplateListActivity;
import com.tortevio.unified.CrashReportHandler;
import com.tortevio.unified.AppState;

import base.BaseActivity;

import app.task.DataEvent;
import app.task.JsonRequestTask;
import app.task.RequestListener;
import app.task.TicketsForPeriodTask;

import app.model2.JournalEntry;
import app.model2.WorkOrder2;

import json.TicketJsonMapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateFormatter;
import app.util.NetworkUtils;

public class TimeFilingDataActivity extends BaseActivity implements RequestListener {
	
    private int minDayOffsetBound = 0;
    private int maxDayOffsetBound = 0;
	/**
	 * Rows of the customer list for the selected day. buildCustomerList replaces this with a new
	 * list each time, so the adapter must be recreated after every rebuild because it is built
	 * around the list instance.
	 */
	private List<CustomerSummary> customerSummaries;
	/**
	 * Seven lists indexed Monday 0 to Sunday 6; a work order appears at most once per day but can
	 * appear on several days.
	 */
	private ArrayList<ArrayList<WorkOrder2>> workOrders2ByWeekDay;
	/**
	 * Every ticket from the last period result; the ticket icon click searches it by id.
	 */
	ArrayList<WorkOrder2> workOrders2;
    private LinearLayout loadingLayout;
    private TextView dateIntervalLabel;
    private TextView downloadingStatusText;
    /**
     * Shared by updateDayLabels and selectDay, each of which resets it with setTime before use.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Index 0 to 6 of today's weekday, set on each grouping, so the same weekday is preselected
     * whichever week is shown.
     */
    int selectedDayIdx = 0;
    /**
     * Set by the week arrows before fetchWeek and cleared when the period request succeeds, fails
     * or is not sent; while true those arrows ignore clicks.
     */
    boolean requestInProgress = false;
    /**
     * Range before the latest shift, restored by fetchWeek when offline and by onRequestEnded on a
     * failed download.
     */
    private Date previousMonday;
    private Date previousSunday;
	
    //Monday
    Date monday;
    /**
     * Despite its name, holds the Monday seven days after monday; isWithinWeek treats it as an
     * exclusive end, and formatEndDate steps back one day to reach the Sunday.
     */
    Date sunday;
	/**
	 * Set to the current time on each grouping and used only to pick selectedDayIdx.
	 */
	Date today;
    TextView mondayNumber;
    TextView mondayHours;
    ImageView mondayIcon;

    //Tuesday
    TextView tuesdayNumber;
    TextView tuesdayHours;
    ImageView tuesdayIcon;
    
    //Wednesday
    TextView wednesdayNumber;
    TextView wednesdayHours;
    ImageView wednesdayIcon;

    //Thursday
    TextView thursdayNumber;
    TextView thursdayHours;
    ImageView thursdayIcon;
    
    //Friday
    TextView fridayNumber;
    TextView fridayHours;
    ImageView fridayIcon;

    //Saturday
    TextView saturdayNumber;
    TextView saturdayHours;
    ImageView saturdayIcon;
    
    //Sunday
    TextView sundayNumber;
    TextView sundayHours;
    ImageView sundayIcon;
    
    //Summary
    TextView weekNumber;
    TextView selectedDayMonth;
    ImageView selectedDayIcon;
    TextView sumPerWeekValue;
    TextView sumPerDayValue;
    
    //Customer summary- for a day
    private class CustomerSummary {

    	private String customerName = "";
    	private String timeSpent = "";
    	/**
    	 * Stays -1 until setWorkOrderId is called; the ticket icon click matches it against
    	 * WorkOrder2 ids.
    	 */
    	private long workOrderId = -1;

        CustomerSummary(String customerName, String timeSpent) {
            this.customerName = customerName;
            this.timeSpent = timeSpent;
        }

        public String getCustomerName() {
        	return customerName;
        }
        
        public long getWorkOrderId() {
            return workOrderId;
        }
        
        public String getTimeSpent() {
        	return timeSpent;
        }
        
        public void setWorkOrderId(long ticketId) {
            this.workOrderId = ticketId;
        }
    }    

    /**
     * Opens the template list with WOCreateStatusKey 10 through startActivity, so no result comes
     * back to onActivityResult from here.
     */
    protected void openNewWorkOrder() {
		Intent myIntent = new Intent(TimeFilingDataActivity.this, WOTemplateListActivity.class);
		myIntent.putExtra("WOCreateStatusKey", 10);
		this.startActivity(myIntent);   	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.time_filing_activity);

		//check for uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

		minDayOffsetBound = -1;
		maxDayOffsetBound = 1;

		// Seven empty day lists exist before the first download, so a day icon click, which reads
		// the list at its index, works before data arrives.
		workOrders2ByWeekDay = new ArrayList<ArrayList<WorkOrder2>>();
		for (int i = 0; i < 7; ++i) {
			workOrders2ByWeekDay.add(new ArrayList<WorkOrder2>());
		}

		//get current week
		resetWeekRange();

		//create references
		bindViews();

		//show week
		showDownloadStatus(AppState.getFilingListDownloadedDate(getApplicationContext()));
		// Offset 0 downloads the range resetWeekRange just set; the last download time shown above
		// is replaced by the downloading status once the request starts.
		fetchWeek(0);
	}
	
	/**
	 * Sets monday to the Monday of the current week and sunday to seven days later. Because the
	 * first day of week is MONDAY, on a Sunday the date moves back six days to that week's Monday
	 * rather than forward one.
	 */
	private void resetWeekRange() {
		
	    //reset to this week
	    Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setTime(now);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		monday = DateFormatter.truncateToDay(calendar.getTime());

		// Recomputes from now rather than adding to monday, which gives the same Monday plus seven
		// days.
		calendar.setTime(now);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		calendar.add(Calendar.DATE, 7);
		sunday = DateFormatter.truncateToDay(calendar.getTime());
	}

	/**
	 * True from monday up to but excluding sunday; the isSameDay test admits a date equal to
	 * monday, which after() rejects.
	 */
	private boolean isWithinWeek(Date date) {
		return (date.after(monday) && date.before(sunday)) || isSameDay(monday, date);
	}

	private void fetchWeek(int addWeeks) {

		// Both bounds move before the connectivity check; the earlier range is kept so it is
		// restored when no request is sent or the download fails. addWeeks 0 keeps the range and
		// only re-downloads it.
		previousMonday = monday;
		previousSunday = sunday;
		shiftWeekStart(addWeeks);
		shiftWeekEnd(addWeeks);

		if (NetworkUtils.isOnline(this)) {

		    // The activity is both context and listener, so onRequestStarted, onRequestSucceeded
		    // and onRequestEnded receive this task as their event.
		    TicketsForPeriodTask task = new TicketsForPeriodTask(this, this);

			task.setStartDate(monday);
			task.setEndDate(sunday);

		    task.execute();
		} else {
			monday = previousMonday;
			sunday = previousSunday;
			requestInProgress = false;
			showNoConnection();
		}
	}
	
	/**
	 * Moves monday by whole weeks; offset -1 gives the Monday seven days earlier and 0 leaves it
	 * unchanged.
	 */
	private void shiftWeekStart(int offset) {
	     //get last monday
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(monday);
	    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
	    calendar.add(Calendar.DATE, offset * 7);
	    this.monday = DateFormatter.truncateToDay(calendar.getTime());
	}
	
	/**
	 * Same shift for the end bound, which also holds a Monday, so both bounds stay seven days
	 * apart.
	 */
	private void shiftWeekEnd(int offset) {
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(sunday);
	    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
	    calendar.add(Calendar.DATE, offset * 7);
	    this.sunday = DateFormatter.truncateToDay(calendar.getTime());
	}

	/**
	 * Returns monday moved by offset weeks as yyyy-MM-dd; sendTimeReport passes 0, giving monday
	 * itself.
	 */
	private String formatStartDate(int offset) {
		
		Calendar calendar = Calendar.getInstance();
	    Date saveDate = calendar.getTime();
	    int dayOfWeek = calendar.getFirstDayOfWeek();
	    
	    // monday already holds a Monday, so setting MONDAY keeps that day whatever the default
	    // locale's first day of week is.
	    calendar.setTime(new Date(this.monday.getTime()));
	    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
	    calendar.add(Calendar.DATE, (offset * 7));
	    Date startDate = calendar.getTime();
	    calendar.setTime(saveDate);
	    calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
	    
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
	    return s.format(startDate);
	}
	
	/**
	 * Returns the last day of the range as yyyy-MM-dd: sunday holds the following Monday, so
	 * offset 0 adds -1 days and yields the Sunday six days after monday.
	 */
	private String formatEndDate(int offset) {
		
		Calendar calendar = Calendar.getInstance();
	    Date saveDate = calendar.getTime();
	    int dayOfWeek = calendar.getFirstDayOfWeek();
	    
	    calendar.setTime(new Date(this.sunday.getTime()));
	    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
	    calendar.add(Calendar.DATE, (offset * 7) - 1);
	    Date endDate = calendar.getTime();
	    calendar.setTime(saveDate);
	    calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
	    
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
	    return s.format(endDate);	
	}

	@Override
	public void onRequestEnded(DataEvent event) {
		// Both branches report failure. Only the period download restores the earlier week range
		// and clears requestInProgress, which re-enables the previous and next week buttons.
		if (event instanceof TicketsForPeriodTask) {
	        Toast.makeText(this, R.string.get_tickets_for_period_failed_message, Toast.LENGTH_SHORT).show();
	        showDownloadStatus(AppState.getFilingListDownloadedDate(getApplicationContext()));
	        requestInProgress = false;
	        monday = previousMonday;
	        sunday = previousSunday;
		} else if (event instanceof JsonRequestTask) {
            loadingLayout.setVisibility(View.INVISIBLE);
	        Toast.makeText(this, R.string.time_report_not_sent, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestStarted(DataEvent event) {
		// The export request only shows the loading indicator; any other event, here the period
		// download, also replaces the status text.
		if (event instanceof JsonRequestTask) {
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			showDownloadingStatus();
		}
	}

	private void showDownloadingStatus() {
		loadingLayout.setVisibility(View.VISIBLE);
        downloadingStatusText.setText(R.string.downloadingStatus);
        downloadingStatusText.setTextColor(android.graphics.Color.WHITE);
	}
	
	/**
	 * Hides the indicator and shows when the list was last downloaded: HH:mm if that was today, a
	 * day/month/year date otherwise, or the no-data text for null.
	 */
	private void showDownloadStatus(Date d) {
		
        loadingLayout.setVisibility(View.INVISIBLE);
        downloadingStatusText.setTextColor(android.graphics.Color.WHITE);

		if (d == null) {
	        downloadingStatusText.setText(R.string.noDataStatus);        		
		} else {
			String downloadedDateStr = null;
			if (DateFormatter.isToday(d)) {
				downloadedDateStr = DateFormatter.formatWithPattern(d, "HH':'mm");
			} else {
				downloadedDateStr = DateFormatter.formatWithPattern(d, "d'/'MM'/'yy");
			}
	        String downloadedStatusStr = getString(R.string.downloadedStatus) + ":  " +downloadedDateStr;
	        
	        downloadingStatusText.setText(downloadedStatusStr);
		}
	}
	
	/**
	 * Red text marks the offline state; the next showDownloadStatus or showDownloadingStatus sets
	 * it back to white.
	 */
	private void showNoConnection() {
        loadingLayout.setVisibility(View.INVISIBLE);
        downloadingStatusText.setText(R.string.noConnectionStatus);
        downloadingStatusText.setTextColor(android.graphics.Color.RED);
	}

	@Override
	public void onRequestSucceeded(DataEvent event) {
		
		// A fresh list is made for every period result, so tickets from an earlier week do not
		// carry over.
		if (event instanceof TicketsForPeriodTask) {
			workOrders2 = new ArrayList<WorkOrder2>();
		}

		if (event instanceof TicketsForPeriodTask) {
			
			requestInProgress = false;
	    	// The download time is stored before parsing, so it is updated even if the JSON cannot
	    	// be read.
	    	AppState.setFilingListDownloadedDate(new Date(), getApplicationContext());
	    			
	        showDownloadStatus(AppState.getFilingListDownloadedDate(getApplicationContext()));

	        
	        TicketsForPeriodTask task = (TicketsForPeriodTask)event;
	        JSONObject downloadData = task.getResult();
	        
	        TicketJsonMapper mapper = new TicketJsonMapper();

	    	try {
		        // Tickets are expected in the array under key d; if it or any element is missing,
		        // the JSONException skips groupWorkOrdersByDay and the day views keep their
		        // earlier contents.
		        JSONArray array = downloadData.getJSONArray("d");
		        
		        for(int i=0; i < array.length(); ++i) {
		        	
		        	JSONObject ticketObject = array.getJSONObject(i);
		        	
		        	WorkOrder2 workOrder = new WorkOrder2();
		        	TicketJsonMapper.readTicket(workOrder, ticketObject);
		        	
			        workOrders2.add(workOrder);
		        }
		        
		        // Regrouping refreshes every view that shows the week, so it runs only after all
		        // tickets are read.
		        groupWorkOrdersByDay();
		        
		        
	        } catch (JSONException e) {
			}
	    } else if (event instanceof JsonRequestTask) {
	        JsonRequestTask task = (JsonRequestTask)event;
	        JSONObject downloadData = task.getResult();

	        // For the export, d carries an error text and empty text means success; if d is
	        // missing, the caught exception leaves the text empty, so the success toast is shown.
	        String errorMessage = "";

	    	try {

	    		errorMessage = downloadData.getString("d");
	    	} catch (JSONException e) {
				e.printStackTrace();
			}

	        loadingLayout.setVisibility(View.INVISIBLE);

            if (errorMessage.isEmpty()) {
    	        Toast.makeText(this, R.string.time_report_sent, Toast.LENGTH_SHORT).show();
            } else {
    	        Toast.makeText(this, R.string.time_report_not_sent, Toast.LENGTH_SHORT).show();
            }
	    }
	}
	
	
	/**
	 * Buckets the downloaded tickets into the seven day lists, then refreshes the customer list,
	 * day labels, day hours and totals.
	 */
	private void groupWorkOrdersByDay() {
		
		Iterator<WorkOrder2> itJournal = workOrders2.iterator();
		today = new Date();
		
		//reverse week transformation
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(today);
		// Calendar numbers Sunday 1 through Saturday 7, so subtracting 2 gives Monday 0 through
		// Saturday 5 and Sunday -1.
		selectedDayIdx = calendar.get(Calendar.DAY_OF_WEEK) - 2;
		if (selectedDayIdx < 0) {
			//Sunday is the last day of the week
			selectedDayIdx = 6;
		}
		
        
		// New lists replace the old ones, so tickets of a previous week never remain in any day.
		workOrders2ByWeekDay = new ArrayList<ArrayList<WorkOrder2>>();
		workOrders2ByWeekDay.add(new ArrayList<WorkOrder2>());
		workOrders2ByWeekDay.add(new ArrayList<WorkOrder2>());
		workOrders2ByWeekDay.add(new ArrayList<WorkOrder2>());
		workOrders2ByWeekDay.add(new ArrayList<WorkOrder2>());
		workOrders2ByWeekDay.add(new ArrayList<WorkOrder2>());
		workOrders2ByWeekDay.add(new ArrayList<WorkOrder2>());
		workOrders2ByWeekDay.add(new ArrayList<WorkOrder2>());
		
		while (itJournal.hasNext()) {
			WorkOrder2 workOrder = itJournal.next();
			
			List<JournalEntry> journalEntries = workOrder.getTicketWorks();
			
			for (int entryIdx = 0; entryIdx < journalEntries.size(); ++entryIdx) {

				JournalEntry entry = journalEntries.get(entryIdx);
				Date entryDate = entry.getDate();

				// Entries outside the shown week are ignored, so a ticket with no entry in the
				// range lands in no day list.
				if (isWithinWeek(entryDate)) {
					
					calendar.setTime(entryDate);
		
					//map day of week to index, Monday first
					int weekOffset = calendar.get(Calendar.DAY_OF_WEEK);
					// Example: Monday is 2, minus one is 1, minus one more is 0; Sunday is 1,
					// minus one is 0, which is mapped to 6.
					weekOffset--;
					if (weekOffset == 0) {
						weekOffset = 6;
					} else {
						weekOffset--;
					}

					// A ticket with several entries on one day is added to that day once; the
					// per-day sums still add all its entries for that date.
					boolean alreadyExists = false;
					Iterator<WorkOrder2> it = workOrders2ByWeekDay.get(weekOffset).iterator();
					
					while (it.hasNext()) {
						WorkOrder2 workOrderForDate = it.next();
						
						if (workOrderForDate.getId() == workOrder.getId()) {
							alreadyExists = true;
							break;
						}
					}
					
					
					if (!alreadyExists) {
						workOrders2ByWeekDay.get(weekOffset).add(workOrder);
					}
				}
			}
		}
		
		// initDayViews calls selectDay, which rebuilds the customer list for selectedDayIdx again;
		// day hours and totals read the new day lists.
		buildCustomerList(selectedDayIdx);
		initDayViews();
		updateDayHours();
		updateTotals();
    }
	
	/**
	 * Builds one row per ticket of the given day, joining name and summary with " - " and summing
	 * the drive time of that ticket's entries on that date, then rebinds the list; an empty day
	 * gives an empty list.
	 */
	private void buildCustomerList(int dayOffset) {
        
	    customerSummaries = new ArrayList<CustomerSummary>();
	    
	    ArrayList<WorkOrder2> lTickets = workOrders2ByWeekDay.get(dayOffset);
	    
	    if (lTickets.size() > 0) {
	    	// Sorts the day list in place, so later reads of this day see the sorted order.
	    	Collections.sort(lTickets, WorkOrder2.dateComparator());
	    
	    	Calendar calendar = Calendar.getInstance();
	    	calendar.setTime(monday);
	    	calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			// dayDate is monday plus dayOffset days; offset 2 is the Wednesday.
			calendar.add(Calendar.DATE, dayOffset);
		    Date dayDate = calendar.getTime();
	    	
	    	Iterator<WorkOrder2> iSummaryIt = lTickets.iterator();
	    	while (iSummaryIt.hasNext()){
	    		WorkOrder2 workOrder = iSummaryIt.next();

	            String customerName = workOrder.getName() + " - " +workOrder.getSummary();
	    		double timeSpent = 0;
	    		
	            String timeSpentStr = "";
	            
	        	List<JournalEntry> journalEntries = workOrder.getTicketWorks();
	        	
	        	Iterator<JournalEntry> it = journalEntries.iterator();
	        	
	        	//sum entries for given date
	        	while (it.hasNext()){

	        		JournalEntry entry = it.next();
	        		
	        		Date entryDate = entry.getDate();
	        		if (isSameDay(entryDate, dayDate)) {
			        	long driveTime = entry.getDriveTime();
			        	
			            timeSpent += driveTime;
	        		}
	        	}
	    		
	            timeSpentStr = formatDuration(timeSpent);			
	            
	            CustomerSummary summary = new CustomerSummary(customerName, timeSpentStr);
	            summary.setWorkOrderId(workOrder.getId());
	            customerSummaries.add(summary);
	    	}
	    }
	    
        populateCustomerList();
	}
	
    /**
     * Adapter over the customerSummaries list present at construction; its constructor arguments
     * are not used for layout or data.
     */
    private class CustomerAdapter extends ArrayAdapter<CustomerSummary> {
	    public CustomerAdapter(Context context, int textViewResourceId) {
	        super(TimeFilingDataActivity.this, R.layout.tf_customer_item, customerSummaries);
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View v = convertView;

	        // Reuses a recycled row when one is given and inflates tf_customer_item only
	        // otherwise.
	        if (v == null) {
	            LayoutInflater vi = getLayoutInflater();
	            v = vi.inflate(R.layout.tf_customer_item, null);
	        }

	        CustomerSummary customerSummary = customerSummaries.get(position);

	        TextView customerView = (TextView)v.findViewById(R.id.text_view_customer);
	        TextView timeSpentView = (TextView)v.findViewById(R.id.text_view_time_spent);
	        ImageView ticketsIconView = (ImageView)v.findViewById(R.id.image_view_show_tickets);

	        customerView.setText(customerSummary.getCustomerName());
	        timeSpentView.setText(customerSummary.getTimeSpent());
			
			// Set on every bind, replacing the listener left from the row's previous position.
			ticketsIconView.setOnClickListener(
					new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							
							// Reads the row again at click time and finds its ticket in
							// workOrders2 by id; the first match is stored as the session ticket
							// and opened.
							CustomerSummary customerSummary = customerSummaries.get(position);
							
							Iterator<WorkOrder2> it = workOrders2.iterator();
							while (it.hasNext()) {
								WorkOrder2 workOrder = it.next();
								
								if (workOrder.getId() == customerSummary.getWorkOrderId()) {

									AppState.setUserSession(workOrder);
									
									Intent myIntent  = new Intent(getApplicationContext(), WODetailCompletedActivityNew.class);
									
									// Status 10 opens WODetailNewActivityNew, status 50
									// WODetailInProgressActivityNew, and any other status the
									// completed detail screen.
									if (workOrder.getStatus() == 10) {
										myIntent = new Intent(getApplicationContext(), WODetailNewActivityNew.class);
									} else if (workOrder.getStatus() == 50) {
										myIntent = new Intent(getApplicationContext(), WODetailInProgressActivityNew.class);
									}

									startActivity(myIntent);									
									break;
								}
							}
						} 

					}
				);	        


	        return v;
	    }
    }
    
    /**
     * A new adapter is needed each time because buildCustomerList replaces customerSummaries with
     * a new list.
     */
    private void populateCustomerList() {
		
        ListView customerView = (ListView) findViewById(R.id.list_view_customers);		
		CustomerAdapter customerAdapter = new CustomerAdapter(getApplicationContext(), R.layout.tf_customer_item);		
		customerView.setAdapter(customerAdapter);		
	}
    
	/**
	 * Adds up the drive time of every entry on the given day across the tickets bucketed for that
	 * day, with index 0 being monday; entries of those tickets on other days are skipped.
	 */
	private double sumHoursForDay(int dayOfWeek) {
		
		ArrayList<WorkOrder2> lDayTickets = workOrders2ByWeekDay.get(dayOfWeek);
		
		//get date for day
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(this.monday);
		calendar.add(Calendar.DATE, dayOfWeek);
	    Date dayDate = calendar.getTime();
	    
	    double currentDayTimeSpent = 0;
    	Iterator<WorkOrder2> iIt = lDayTickets.iterator();
    	
    	while (iIt.hasNext()){
    		WorkOrder2 workOrder = iIt.next();

    		List<JournalEntry> journalEntries = workOrder.getTicketWorks();
    		Iterator<JournalEntry> itEntry = journalEntries.iterator();
        	
    		while (itEntry.hasNext()){
    			JournalEntry entry = itEntry.next();
    			Date entryDate = entry.getDate();
    			//compare dates
    			if (isSameDay(entryDate, dayDate)) {
    			
    				long durationSeconds = entry.getDriveTime();

    				currentDayTimeSpent += durationSeconds;
    			}
    		}    		
    	}	
	    	
    	return currentDayTimeSpent;
	}	
	
	/**
	 * Compares calendar year, month and day of month in the default time zone, ignoring time of
	 * day.
	 */
	private boolean isSameDay(Date d1, Date d2) {
		return (d1.getYear() == d2.getYear() && d1.getMonth() == d2.getMonth() &&
        		d1.getDate() == d2.getDate());
	}
	
	private String formatDayHours(int dayOfWeek) {

	    double timeSpent = sumHoursForDay(dayOfWeek);
	    
	    return formatDuration(timeSpent);
	}
	
	/**
	 * Turns a second count into hours:minutes, truncating both; the variable named seconds holds
	 * minutes. Example: 5400 gives 1:30 and 3725 gives 1:02.
	 */
	private String formatDuration(double duration) {

		StringBuilder timeSpentStr = new StringBuilder();
		
		int seconds = (int) (duration % 3600 / 60);
		timeSpentStr.append((int) (duration / 3600));

		timeSpentStr.append(":");
		
		if (seconds < 10) {
			timeSpentStr.append("0");
		}

		timeSpentStr.append(seconds);
		
		return timeSpentStr.toString();
	}
	
	/**
	 * Sums all seven days and divides by 7 for the average, so empty days lower it. Example: a
	 * week total of 36000 shows 10:00 and a per-day value of 1:25.
	 */
	private void updateTotals() {
		
		double timeSpent = 0;
		
		for (int i = 0; i < 7; ++i) {
			timeSpent += sumHoursForDay(i);  
		}

	    sumPerWeekValue.setText(formatDuration(timeSpent));
	    
	    double timeSpentPerDay = timeSpent / 7;
	    
	    sumPerDayValue.setText(formatDuration(timeSpentPerDay));
	}
    
	private void updateDayHours() {
        
		mondayHours.setText(formatDayHours(0));
		tuesdayHours.setText(formatDayHours(1));
		wednesdayHours.setText(formatDayHours(2));
		thursdayHours.setText(formatDayHours(3));
		fridayHours.setText(formatDayHours(4));
		saturdayHours.setText(formatDayHours(5));
		sundayHours.setText(formatDayHours(6));
	}
	
	/**
	 * Runs after every grouping; the week arrows get their listeners only here, so they respond
	 * only once a period result has been grouped.
	 */
	private void initDayViews() {
		updateDayLabels();
		populateCustomerList();
        selectDay(selectedDayIdx);
        setPreviousWeekListener();
        setNextWeekListener();
	}
	
	private void updateDayLabels() {
		
		// The week number comes from the shared calendar's default locale settings, so it follows
		// that locale's week numbering.
		calendar.setTime(monday);
	    weekNumber.setText(String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)));
	    Date mDate = calendar.getTime();
	    
	    DateFormat df = new SimpleDateFormat("dd/MM");
	    
	    String dateStr = df.format(mDate);
	    mondayNumber.setText(dateStr);
	    
	    // The shared calendar advances one day per label, so the seven labels run Monday to Sunday
	    // as dd/MM.
	    calendar.add(Calendar.DATE, 1);
	    dateStr = df.format(calendar.getTime());
	    
	    tuesdayNumber.setText(dateStr);		    
	    calendar.add(Calendar.DATE, 1);
	    dateStr = df.format(calendar.getTime());
	    
	    wednesdayNumber.setText(dateStr);		    
	    calendar.add(Calendar.DATE, 1);
	    dateStr = df.format(calendar.getTime());
	    
	    thursdayNumber.setText(dateStr);		    
	    calendar.add(Calendar.DATE, 1);
	    dateStr = df.format(calendar.getTime());
	    
	    fridayNumber.setText(dateStr);		    
	    calendar.add(Calendar.DATE, 1);
	    dateStr = df.format(calendar.getTime());
	    
	    saturdayNumber.setText(dateStr);
	    
	    calendar.add(Calendar.DATE, 1);
	    dateStr = df.format(calendar.getTime());
	    
	    sundayNumber.setText(dateStr);
	}
	
	private void setDayClickListeners() {

        // Each icon selects its Monday-first index; these listeners are set once, from bindViews.
        mondayIcon.setOnClickListener(
        		new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						selectDay(0);
					}
				}
        	);

        tuesdayIcon.setOnClickListener(
        		new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						selectDay(1);
					}
				}
        	);

        wednesdayIcon.setOnClickListener(
        		new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						selectDay(2);
					}
				}
        	);

        thursdayIcon.setOnClickListener(
        		new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						selectDay(3);
					}
				}
        	);
               
        fridayIcon.setOnClickListener(
        		new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						selectDay(4);
					}
				}
        	);

        saturdayIcon.setOnClickListener(
        		new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						selectDay(5);
					}
				}
        	);
        
        sundayIcon.setOnClickListener(
        		new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						selectDay(6);
					}
				}
        	);
	}

	/**
	 * A click is ignored while a period download is pending and otherwise moves both bounds back
	 * one week.
	 */
	private void setPreviousWeekListener() {

        ImageView b = (ImageView) findViewById(R.id.image_view_previous_day_icon);
        
        b.setOnClickListener(
	    		new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if (!requestInProgress) {
							requestInProgress = true;
							fetchWeek(-1);
						}
					} 
				}
			);
	}

	/**
	 * Mirror of the previous-week arrow, moving both bounds forward one week.
	 */
	private void setNextWeekListener() {
        
        ImageView b = (ImageView) findViewById(R.id.image_view_next_day_icon);
        
        b.setOnClickListener(
	    		new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if (!requestInProgress) {
							requestInProgress = true;
							fetchWeek(1);
						}
					} 
				}
			);

	}

	/**
	 * Looks up every view used later and wires the buttons that do not depend on downloaded data;
	 * it must run before showDownloadStatus, which uses loadingLayout and downloadingStatusText.
	 */
	private void bindViews() {

        mondayNumber = (TextView) findViewById(R.id.text_view_monday_number);
        tuesdayNumber = (TextView) findViewById(R.id.text_view_tuesday_number);
        wednesdayNumber = (TextView) findViewById(R.id.text_view_wed_number);
        thursdayNumber = (TextView) findViewById(R.id.text_view_thu_number);
        fridayNumber = (TextView) findViewById(R.id.text_view_fri_number);
        saturdayNumber = (TextView) findViewById(R.id.text_view_sat_number);
        sundayNumber = (TextView) findViewById(R.id.text_view_sun_number);

        mondayHours = (TextView) findViewById(R.id.text_view_monday_hours);
        tuesdayHours = (TextView) findViewById(R.id.text_view_tuesday_hours);
        wednesdayHours = (TextView) findViewById(R.id.text_view_wednesday_hours);
        thursdayHours = (TextView) findViewById(R.id.text_view_thursday_hours);
        fridayHours = (TextView) findViewById(R.id.text_view_friday_hours);
        saturdayHours = (TextView) findViewById(R.id.text_view_saturday_hours);
        sundayHours = (TextView) findViewById(R.id.text_view_sunday_hours);

        weekNumber = (TextView) findViewById(R.id.text_view_week_number);
        selectedDayMonth = (TextView) findViewById(R.id.text_view_selected_day_month);

        sumPerWeekValue = (TextView) findViewById(R.id.text_view_sum_per_week_value);
        sumPerDayValue = (TextView) findViewById(R.id.text_view_sum_per_day_value);
        
        mondayIcon = (ImageView) findViewById(R.id.image_view_monday);
        tuesdayIcon = (ImageView) findViewById(R.id.image_view_tuesday);
        wednesdayIcon = (ImageView) findViewById(R.id.image_view_wednesday);
        thursdayIcon = (ImageView) findViewById(R.id.image_view_thursday);
        fridayIcon = (ImageView) findViewById(R.id.image_view_friday);
        saturdayIcon = (ImageView) findViewById(R.id.image_view_saturday);
        sundayIcon = (ImageView) findViewById(R.id.image_view_sunday);
        
        selectedDayIcon = (ImageView) findViewById(R.id.image_view_selected_day);

        setDayClickListeners();
        
        Button todayBtn = (Button) findViewById(R.id.today_button);

        todayBtn.setOnClickListener(
	    		new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Rebuilds the current week from now and downloads it; unlike the week
						// arrows, neither this nor refresh checks or sets requestInProgress.
						resetWeekRange();
						fetchWeek(0);
					} 
				}
			);

        ImageButton mRefreshButton = (ImageButton) findViewById(R.id.refresh_button);

        mRefreshButton.setOnClickListener(
	    		new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						fetchWeek(0);
					} 
				}
			);
    
        loadingLayout = (LinearLayout)findViewById(R.id.loading_indicator_layout);
        loadingLayout.setVisibility(View.INVISIBLE);
        
        dateIntervalLabel = (TextView)findViewById(R.id.dateIntervalLabel);
        downloadingStatusText = (TextView)findViewById(R.id.downloadingStatusTextView);
        
        ImageButton addButton = (ImageButton) findViewById(R.id.add_button);
        // An opaque black source under DST_OUT removes the destination pixels, so the button
        // background is not drawn.
        addButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);

        addButton.setOnClickListener(
			new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					openNewWorkOrder();
				} 
			}
		);
        
        ImageButton emailButton = (ImageButton) findViewById(R.id.imageButtonSendEmail);
        emailButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.DST_OUT);

        emailButton.setOnClickListener(
			new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					confirmSendReport();
				} 
			}
		);
	}
	
	/**
	 * Rebuilds the list for the day, shows that day's date in the locale's short date format and
	 * moves the marker under the chosen icon; an index outside 0 to 6 throws from the day list
	 * lookup before the switch.
	 */
	private void selectDay(int dayIndex) {

		buildCustomerList(dayIndex);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedDayIcon.getLayoutParams();

		calendar.setTime(monday);
		calendar.add(Calendar.DATE, dayIndex);
	    Date dayDate = calendar.getTime();
	    
	    String dayMonth = android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(dayDate);
	    selectedDayMonth.setText(dayMonth);

		
		switch (dayIndex) {
		
			case 0:				
				// addRule fills the ALIGN_LEFT slot, so each call overwrites the previous anchor
				// rather than adding a second one.
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.image_view_monday);
				selectedDayIcon.setLayoutParams(params);
				break;
				
			case 1:				
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.image_view_tuesday);				
				selectedDayIcon.setLayoutParams(params);
				break;
				
			case 2:				
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.image_view_wednesday);				
				selectedDayIcon.setLayoutParams(params);
				break;

			case 3:				
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.image_view_thursday);				
				selectedDayIcon.setLayoutParams(params);
				break;				

			case 4:				
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.image_view_friday);				
				selectedDayIcon.setLayoutParams(params);
				break;				

			case 5:				
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.image_view_saturday);				
				selectedDayIcon.setLayoutParams(params);
				break;				
	
			case 6:				
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.image_view_sunday);				
				selectedDayIcon.setLayoutParams(params);
				break;				
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1 with result code 1 opens the work order list; other results are
		// ignored.
		if (requestCode == 1 && resultCode == 1) {
			startActivity(new Intent(getApplicationContext(), WorkOrderActivity.class));
		}
	}
	
	/**
	 * Asks for confirmation, naming the shown week number; only the positive button sends, and the
	 * negative one just closes the dialog.
	 */
	private void confirmSendReport() {

	    String message = getString(R.string.send_time_report) + " " + weekNumber.getText() + " ?";

	    new AlertDialog.Builder(this)
	    .setTitle(getString(R.string.send_email))  
	    .setMessage(message)  
	    .setPositiveButton(getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {  
	    
	        public void onClick(DialogInterface dialog, int whichButton){
	        	sendTimeReport();
	        }   
	    }).setNegativeButton(getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog, int which) {
	        }   
	    }).setIcon(android.R.drawable.ic_dialog_alert).show();		
	}
	
	/**
	 * Exports monday through the Sunday before the sunday field, passing the start date as the
	 * body and the end date as the token of the UserTimeReportsExport request; its result arrives
	 * in the JsonRequestTask branch of onRequestSucceeded.
	 */
	private void sendTimeReport() {
    	
    	String startDate = formatStartDate(0);
    	String endDate = formatEndDate(0);

		if (NetworkUtils.isOnline(this)) {

	        JsonRequestTask task = new JsonRequestTask(this, this);

	        task.setEndpoint("UserTimeReportsExport");
	
	        task.setBody(startDate);
	        task.setToken(endDate);
	        
	        task.execute();
		} else {
			showNoConnection();
		}
	}
}
