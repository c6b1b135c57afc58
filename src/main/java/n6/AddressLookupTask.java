/*
 * Turns a location into a one-line street address on a background thread, then puts it into the
 * work order list's adapter on the UI thread. doInBackground asks the platform Geocoder for at
 * most one match and joins that match's address lines with commas. onPostExecute looks up the
 * expandable list in the held activity and updates it only when the list's adapter is a
 * WorkOrderAdapter. An empty lookup or any exception gives null, which leaves the list as it was.
 */
package n6;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.ExpandableListView;

import com.tortevio.vallevel.R;

import java.util.List;
import java.util.Locale;

import c4.WorkOrderAdapter;

/**
 * Looks up the street address of a machine's position and shows it in the machine status screen's
 * list (its WorkOrderAdapter).
 */
public class AddressLookupTask extends AsyncTask<Location, Void, String> {

    private final Activity activity;

    public AddressLookupTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Location... locations) {
        try {
            // Only the first location passed to execute is read. An empty argument array throws
            // here, and the catch below turns that into null.
            Location location = locations[0];
            List<Address> addresses = new Geocoder(activity, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty())
                return null;
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            // getMaxAddressLineIndex is inclusive, hence the <=. For the lines "Main St 1" and
            // "Oslo" the result is "Main St 1, Oslo".
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i > 0)
                    text.append(", ");
                text.append(address.getAddressLine(i));
            }
            return text.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String address) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.workOrderExpandableListView);
        // A null address, a missing list or an adapter of another type ends the call without
        // touching the screen.
        if (address == null || list == null || !(list.getExpandableListAdapter() instanceof WorkOrderAdapter))
            return;
        WorkOrderAdapter adapter = (WorkOrderAdapter) list.getExpandableListAdapter();
        adapter.setAddress(address);
        adapter.notifyDataSetChanged();
    }
}
