/*
 * Runs a GeocodeAddressTask for an address that has no match and records which listener callbacks
 * fire and in what order. Passing Runnable::run as the executor makes the background work run
 * inline inside executeOnExecutor. Idling the main looper then delivers whatever the task posted
 * back to it. The expected list holds only started and ended, so a success call fails the test,
 * and both coordinates must then read zero.
 */
package legacyscreens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.task.DataEvent;
import app.task.GeocodeAddressTask;
import app.task.RequestListener;

/** The work-order location picker's address lookup: an address with no match ends as a failure, with no place kept. */
@RunWith(RobolectricTestRunner.class)
public class GeocodeAddressTaskTest {

    @Test
    public void noMatchFailsAndKeepsNoOldPlace() {
        List<String> told = new ArrayList<>();
        // The task is given a starting latitude and longitude, and the test checks that neither is
        // returned after the failed lookup.
        GeocodeAddressTask task = new GeocodeAddressTask(RuntimeEnvironment.getApplication(), "nowhere at all", 59.9, 10.7);
        task.setListener(new RequestListener() {
            public void onRequestStarted(DataEvent e) { told.add("started"); }
            public void onRequestSucceeded(DataEvent e) { told.add("succeeded"); }
            public void onRequestEnded(DataEvent e) { told.add("ended"); }
        });
        task.executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("started", "ended"), told);
        assertEquals(0, task.getLatitude(), 0);
        assertEquals(0, task.getLongitude(), 0);
    }
}
