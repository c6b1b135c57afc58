/*
 * Data record for one work order, holding identifiers, approval, start and end dates and times,
 * customer, driver, vehicle, category, location, description, duration, cost, counts and warnings.
 * Nearly every member is a plain accessor. The derived values are getTotalCount, the two count
 * formatters that go through DateFormatter.formatNumber, and the byNewestFirst comparator.
 * resetStartTime and resetLastSeen store -1 in place of a time.
 */
package app.model2;

import app.util.DateFormatter;

import java.util.Comparator;
import java.util.Date;

public class WorkOrder {

	private long serial;

	/**
	 * Boxed, so besides true and false it can be null, which is also its starting value.
	 */
	private Boolean approved;

	private Date startDate;

	private Date endDate;

	/**
	 * Start and end times are longs kept apart from the Date fields; -1 is what resetStartTime
	 * stores.
	 */
	private long startTime;

	private long endTime;

	private int attempts;

	private long lastSeen;

	private double distance;

	private String customer;

	private String reference;

	private String driver;

	private String title;

	private int priority;

	private int doneCount;

	private String vehicle;

	private String category;

	private String location;

	private String description;

	private long duration;

	private double cost;

	private String comment;

	private int warnings;

	private int quantity;

	/**
	 * Sorts by end date, descending, by swapping the operands, so an order that ends later comes
	 * first. A null end date throws NullPointerException, and the Comparator is returned raw.
	 */
	public static Comparator byNewestFirst() {
		return new Comparator<WorkOrder>() {

			@Override
			public int compare(WorkOrder o1, WorkOrder o2) {
				return o2.getEndDate().compareTo(o1.getEndDate());
			}
		};
	}

    public void setLocation(String location) {
        this.location = location;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSerial(long serial) {
        this.serial = serial;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWarnings(int warnings) {
        this.warnings = warnings;
    }

    public void resetLastSeen() {
        // The same -1 marker that resetStartTime uses for the start time.
        lastSeen = -1;
    }

    public void resetStartTime() {
        startTime = -1;
    }

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public void setLastSeen(long lastSeen) {
		this.lastSeen = lastSeen;
	}

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

    public void setCost(double cost) {
        this.cost = cost;
    }

	public void setDoneCount(int doneCount) {
		this.doneCount = doneCount;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Boolean getApproved() {
		return approved;
	}

	public String getReference() {
		return reference;
	}

    public double getDistance() {
        return distance;
    }

    public String getCustomer() {
        return customer;
    }

	public String getLocation() {
		return location;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public long getDuration() {
		return duration;
	}

	public String getDescription() {
		return description;
	}

	public int getTotalCount() {
		// Sum of doneCount and quantity; for example, 3 done plus 5 gives 8, and very large counts
		// wrap on int overflow.
		return doneCount + quantity;
	}

	public String getDriver() {
		return driver;
	}

	public Date getStartDate() {
		return startDate;
	}

    public String getVehicle() {
        return vehicle;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public String formatDoneCount() {
        // Shares DateFormatter.formatNumber with formatQuantity, so both counts render in the same
        // style.
        return DateFormatter.formatNumber(this.doneCount);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getQuantity() {
        return quantity;
    }

    public String formatQuantity() {
        return DateFormatter.formatNumber(this.quantity);
    }

    public int getPriority() {
        return priority;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }
}
