/*
 * Callback contract notified when a WorkOrder2 is added or removed.
 */
package app.callbacks;

import app.model2.WorkOrder2;

public interface ActionCallback {

    public void onAdd(WorkOrder2 item);

    public void onRemove(WorkOrder2 item);
}
