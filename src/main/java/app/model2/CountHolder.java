/*
 * Mutable holder for a single int count, starting at zero.
 */
package app.model2;

public class CountHolder {

	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
