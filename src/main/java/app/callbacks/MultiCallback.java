/*
 * Callback contract for open, close and refresh events, each carrying a WorkOrder2.
 */
package app.callbacks;

import app.model2.WorkOrder2;

public interface MultiCallback {

	public void onOpen(WorkOrder2 item);

	public void onClose(WorkOrder2 item);

    public void onRefresh(WorkOrder2 item);

}
