/*
 * Turns a Location into a street address with a Google Geocoding API request and hands it to the
 * calling activity. doInBackground reads the API key from the app's manifest metadata, builds the
 * latlng query and reads the whole response with readStream. It then takes formatted_address from
 * the first entry of results. onPostExecute passes that string to onAddressResolved only when
 * context is a WODetailCreateActivityNew; on any failure the default single-space address is
 * passed on instead.
 */
package app.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tortevio.unified.activities.workorder.wodetail.WODetailCreateActivityNew;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.model.Marker;

public class ReverseGeocodeTask extends AsyncTask<Location, Void, String> {

    @Override
    protected void onPostExecute(String result) {
        if(context instanceof WODetailCreateActivityNew) {
            ((WODetailCreateActivityNew) context).onAddressResolved(result);
        }
    }

    /**
     * Appends a newline after each line read and closes the stream in the finally block. On a read
     * error it returns whatever text was read before the error.
     */
    private String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    // Context of the calling activity; used to read the API key and to deliver the result
    Context context;
    /**
     * Set to null by the constructor and not read in this class.
     */
    Marker listener;

    public ReverseGeocodeTask(Context c) {
        super();
        context = c;
        listener = null;
    }

    @Override
    protected String doInBackground(Location... loc) {

        // Only the first Location is used, so execute needs at least one.
        Location location = loc[0];

        String uri = null;

        ApplicationInfo app = null;
        String key = "";
        try {
            app = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            key = bundle.getString("com.google.android.geo.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            // the request is sent with an empty key
        }

        // Asks for Swedish-language results. Example: latitude 59.3 and longitude 18.0 give
        // latlng=59.3,18.0.
        uri = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                + location.getLatitude()
                + "," + location.getLongitude()
                + "&sensor=true&language=sv" + "&key=" + key;

        HttpGet httpGet = new HttpGet(uri);
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;

        JSONObject jsonObject = new JSONObject();
        // Returned unchanged on a non-200 status or an I/O error. It is also returned when results
        // is missing or empty, because getJSONObject(0) then throws JSONException.
        String address = " ";
        try {
            response = client.execute(httpGet);

            int st = response.getStatusLine().getStatusCode();

            if (st == HttpStatus.SC_OK) {
                HttpEntity httpEntity = response.getEntity();
                String jsonAddress = readStream(httpEntity.getContent());
                try {
                    jsonObject = new JSONObject(jsonAddress);
                    JSONArray array = (JSONArray) jsonObject.get("results");
                    JSONObject obj = array.getJSONObject(0);
                    address = obj.getString("formatted_address");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the request whether it succeeded or failed; a new client is created for
            // every call.
            client.getConnectionManager().shutdown();
        }
        return address;

    }

}
