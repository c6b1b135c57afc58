/*
 * Mutable holder for a single int index, starting at zero.
 */
package app.model2;

public class Position {

	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
