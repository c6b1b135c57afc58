/*
 * Single-method callback invoked with the WorkOrder2 that was selected.
 */
package app.callbacks;

import app.model2.WorkOrder2;

public interface SingleCallback {

	public void onSelect(WorkOrder2 item);

}
