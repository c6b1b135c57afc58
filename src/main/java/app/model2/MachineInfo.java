/*
 * Holds a machine's identity, position, usage counters and ticket list, filled from defaults, a
 * server JSON response or a Parcel. The no-arg constructor sets placeholder values and reads a
 * localized unknown-status string through AppState, so it needs the application context.
 * updateFromJson overwrites description, company, position, counters and status from the object
 * under key "d", turning LastCommunication into UTC text through formatDate. Parceling carries
 * only id, description, companyName and status. Every other field of a copy rebuilt from a Parcel
 * is zero, false or null, except the ticket list, which starts empty.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import json.DateParser;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineInfo implements Parcelable {

	private long id;
	private String description;
	private String companyName;
	private int status;
	private boolean hasPosition;
	private double latitude;
	private double longitude;
	private String lastCommunication;
	private int sessionCount;
	private double drivenHours;
	private double drivenKms;
	private double usedFuel;
	private double engineHours;
	private double productionHours;
	private double odometer;
	private double engineCounter;
	private int workOrders;
	private int urgentWorkOrders;
	private String note;
	/**
	 * Initialized at declaration, so every constructor, the Parcel one included, starts with an
	 * empty list.
	 */
	private ArrayList<WorkOrder2> workOrderList = new ArrayList<WorkOrder2>();

	public MachineInfo() {
		id = -1;
		description = "";
		companyName = "";
		status = -1;
		hasPosition = false;
		latitude = 0f;
		longitude = 0f;
		// AppState's context must be set before any MachineInfo is built with this constructor.
		lastCommunication = AppState.getAppContext().getResources().getString(R.string.machine_status_unknown);
		sessionCount = 0;
		drivenKms = 0f;
		drivenHours = 0f;
		usedFuel = 0f;
		engineHours = 0f;
		productionHours = 0f;
		odometer = 0f;
		engineCounter = 0f;
		workOrders = 0;
		urgentWorkOrders = 0;
		note = "";
	}

	/* Formats a JSON date string as UTC time, or returns "-" when the parser gives no date. */
	public static String formatDate(String jsonDateString) {
		String result;
		Date d = DateParser.parseNullableDate(jsonDateString);
		if (d != null) {
			// A new formatter is made on each call with an explicit UTC zone, so the output does
			// not depend on the device time zone.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			result = format.format(d);

		} else
			result = "-";
		return result;
	}

	public void updateFromJson(JSONObject jsonObject) throws JSONException {
		// A missing key or wrong type throws JSONException part-way, leaving the fields assigned
		// before it already updated. id, note and the ticket list are never touched here.
		JSONObject miniObject = jsonObject.getJSONObject("d");
		description = miniObject.getString("MachineDescription");
		companyName = miniObject.getString("CompanyName");
		hasPosition = miniObject.getBoolean("HasPosition");
		latitude = miniObject.getDouble("Latitude");
		longitude = miniObject.getDouble("Longitude");
		lastCommunication = formatDate(miniObject.getString("LastCommunication"));
		sessionCount = miniObject.getInt("SessionCount");
		drivenHours = miniObject.getDouble("DrivenHours");
		drivenKms = miniObject.getDouble("DrivenKms");
		usedFuel = miniObject.getDouble("UsedFuel");
		engineHours = miniObject.getDouble("EngineHours");
		productionHours = miniObject.getDouble("ProductionHours");
		odometer = miniObject.getDouble("Odometer");
		engineCounter = miniObject.getDouble("EngineCounter");
		workOrders = miniObject.getInt("WorkOrders");
		urgentWorkOrders = miniObject.getInt("UrgentWorkOrders");
		// Status is read last, so a failure on any earlier key keeps the old status.
		status = miniObject.getInt("Status");
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/** The machine's name is its description. */
	public String getName() {
		return description;
	}

	public void setName(String name) {
		description = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLastCommunication() {
		return lastCommunication;
	}

	/** The machine's tickets, as the machine status screen loaded them. */
	public ArrayList<WorkOrder2> getWorkOrders() {
		// Returns the live list, not a copy, so changes made through it alter this machine.
		return workOrderList;
	}

	public void setWorkOrders(ArrayList<WorkOrder2> workOrders) {
		// Stores the caller's list itself, so the caller's later changes show here; null is
		// accepted and is then what getWorkOrders returns.
		workOrderList = workOrders;
	}

	/** Orders machines by name, ignoring case. */
	public static Comparator<MachineInfo> nameComparator() {
		return new Comparator<MachineInfo>() {
			public int compare(MachineInfo a, MachineInfo b) {
				// String.valueOf maps a null name to "null", so a null description sorts as that
				// text instead of throwing.
				return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
			}
		};
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the Parcel constructor's read order: a long, two strings,
		// then an int.
		out.writeLong(id);
		out.writeString(description);
		out.writeString(companyName);
		out.writeInt(status);
	}

	/**
	 * Android reads this static CREATOR field to rebuild instances; it is declared raw, so its
	 * methods narrow the return types to MachineInfo.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		/**
		 * {@inheritDoc}
		 */
		public MachineInfo createFromParcel(Parcel in) {
			return new MachineInfo(in);
		}

		/**
		 * {@inheritDoc}
		 */
		public MachineInfo[] newArray(int size) {
			return new MachineInfo[size];
		}
	};

	/**
	 * Reads the four fields in the order writeToParcel wrote them. It skips the no-arg
	 * constructor's defaults and AppState lookup, so lastCommunication and note stay null.
	 */
	public MachineInfo(Parcel source) {
		id = source.readLong();
		description = source.readString();
		companyName = source.readString();
		status = source.readInt();
	}
}
