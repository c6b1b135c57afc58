package app.journal.adapters;

import app.model2.WorkOrder;

/**
 * A listener which will be notified of a user's interaction with a trip cell.
 */
public interface CellActionListener {

    /**
     * Handle a touch event on a trip cell.
     *
     * @param trip The trip that was touched.
     */
    void onTripSelected(WorkOrder trip);

    /**
     * Handle a long press on a trip cell.
     *
     * @param trip The trip that was pressed.
     *
     * @return true if we consume the callback.
     */
    boolean onTripLongPressed(WorkOrder trip);

    /**
     * Unlike the long press, this returns nothing, so a listener cannot report whether it consumed
     * the toggle.
     */
    void onTripToggled(WorkOrder trip);
}
