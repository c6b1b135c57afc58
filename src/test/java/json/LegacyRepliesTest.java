/*
 * Starts FleetServer on the legacy JSON fixture and posts to its ExternalServices paths through
 * RequestSender. The JSON replies are then fed to TripParser and to SignatureUploader. The
 * trust-store properties are set before the server starts so the requests accept its certificate.
 * Each test gets its own server, stopped afterwards.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.tortevio.unified.RequestSender;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.model2.ItemGroup;
import app.model2.WorkOrder;
import app.model2.WorkOrder2;
import data.TripData;
import stubs.server.FleetServer;
import upload.SignatureUploader;

/** The legacy replies as the Java screens read them: sent by RequestSender, answered by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LegacyRepliesTest {

    private FleetServer server;

    @Before
    public void setUp() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", "stubs/server/fleet-server.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", FleetServer.STORE_PASSWORD);
        server = FleetServer.start(Paths.get("src/test/resources/legacy/fleet-legacy.json"), 0, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every request carries userCode UC-1001. When arrayName and array are given, they add a named
     * array to the body, which the ticket test finds in the recorded request.
     */
    private JSONObject post(String path, String arrayName, List<?> array) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userCode", "UC-1001"));
        return new RequestSender().send(server.url() + "/ExternalServices/" + path, params, arrayName, array, false);
    }

    @Test
    public void tripsOfAWeekComeByDayNewestFirstAndSearchFindsThem() {
        TripData trips = TripParser.parse(post("Trips.asmx/GetTripsForMachine", null, null));

        // Three trips fall on two days. The first section's first trip ends at 9003, and the
        // second date entry counts 2 trips.
        assertEquals(3, trips.getTrips().size());
        List<Pair<Date, Object>> days = trips.getSections();
        assertEquals(2, days.size());
        assertEquals(9003L, ((List<WorkOrder>) days.get(0).second).get(0).getEndTime());
        assertEquals(2, (int) trips.getDates().get(1).second);
        WorkOrder assigned = trips.getTrip(9002);
        assertEquals(7001L, assigned.getStartTime());
        assertEquals("Harbour", assigned.getDriver());

        // The filter "quarry" matches one trip. After switching to FILTER_UNUSED, summing each
        // day's items gives two trips.
        trips.filter("quarry");
        assertEquals(1, trips.getMatchCount());
        trips.setFilterMode(TripData.FILTER_UNUSED);
        int unused = 0;
        for (app.model2.DailyWorkOrders day : trips.getDailyWorkOrders())
            unused += day.getItems().size();
        assertEquals(2, unused);
    }

    @Test
    public void ticketsGroupByPriorityAndShowTheirLoggedTime() {
        SignatureUploader orders = new SignatureUploader(RuntimeEnvironment.getApplication());
        // The ids 7001 and 7002 go out as the "ticketIds" array that the last assertion looks for.
        orders.update(post("Tickets.asmx/GetTicketsForProject", "ticketIds", Arrays.asList(7001L, 7002L)), null);

        List<ItemGroup> groups = orders.getGroupsByPriority(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("Urgent", "High", "Low"),
                Arrays.asList(groups.get(0).getName(), groups.get(1).getName(), groups.get(2).getName()));
        WorkOrder2 brakes = orders.getOrderById(7002);
        assertNotNull(brakes);
        // Order 7002's spent time reads "1:30" and its kilometres 12.5, within 0.001.
        assertEquals("1:30", brakes.getSpentTime());
        assertEquals(12.5, brakes.getKilometers(), 0.001);

        // After load(50, 0) the count is 2, the two tickets the reply held.
        orders.load(50, 0);
        assertEquals(2, orders.getCount());
        assertTrue(server.requests().get(0).contains("\"ticketIds\":[7001,7002]"));
    }
}
