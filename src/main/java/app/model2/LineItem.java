/*
 * Data holder for one line item: id, name, quantity, unit price, total price, a nullable selection
 * flag, and level, rank, maximum, average, ceiling and minimum values. Nothing is computed, since
 * totalPrice is stored apart from quantity and unitPrice, so callers must keep them consistent.
 * byName supplies a case-insensitive name ordering for sorting.
 */
package app.model2;

import java.util.Comparator;

public class LineItem {

	private long id;

	private String name;

	private int quantity;

	private double totalPrice;

	private double unitPrice;

	/**
	 * Boxed Boolean that starts null, so getSelected can return null, and unboxing that in a
	 * condition throws NullPointerException.
	 */
	private Boolean selected;

	private int level;

	private int rank;

	private double maximum;

	private double average;

	private double ceiling;

	private double minimum;

	/**
	 * Returns a raw Comparator, so typed sorts get an unchecked conversion. Each comparison calls
	 * getName on both items, so a null name throws. "apple" sorts before "Banana" because case is
	 * ignored.
	 */
	public static Comparator byName() {
		return new Comparator<LineItem>() {

			@Override
			public int compare(LineItem o1, LineItem o2) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		};
	}

	public Boolean getSelected() {
		return selected;
	}

	public String getName() {
		return name;
	}

	public long getId() {
		return id;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

    public double getCeiling() {
        return ceiling;
    }

    public int getLevel() {
        return level;
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    public int getRank() {
        return rank;
    }

    public double getAverage() {
        return average;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setCeiling(double ceiling) {
        this.ceiling = ceiling;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setAverage(double average) {
        this.average = average;
    }
}
