/*
 * Turns a coordinate pair into a one-line place description off the main thread, then hands it to
 * a callback or shows it in a text view. doInBackground asks the platform Geocoder for at most one
 * address. It joins that address's sub-locality, locality, postal code, country code and country
 * name, skipping empty parts. onPostExecute then delivers the string on the UI thread. When no
 * geocoder is present, no address comes back or the lookup throws, the result stays "-".
 */
package com.jalvolin.carsystem.asynctasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvolin.carsystem.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class RequestItemLocationWorkerTask extends AsyncTask<Void, Void, String> {

    public interface IGPSLocationName {
        void onLocationAddressName(String address);
    }

    private Context context;
    private TextView mLocationTxt;
    private double longitude, latitude;
    private IGPSLocationName igpsLocationName;

    public RequestItemLocationWorkerTask(Context context, TextView locationTxt,
                                         double longitude, double latitude, IGPSLocationName igpsLocationName) {
        this.context = context;
        mLocationTxt = locationTxt;
        this.longitude = longitude;
        this.latitude = latitude;
        this.igpsLocationName = igpsLocationName;
    }

    @Override
    protected String doInBackground(Void... params) {
        // This placeholder is what gets returned when no geocoder is present, the address list is
        // null or empty, or any exception is raised.
        String gpsIssueLocation = "-";
        try {
            if (Geocoder.isPresent()) {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                List<Address> listAddresses = null;
                try {
                    // getFromLocation takes latitude first, while the constructor takes longitude
                    // first, so both fields are kept apart by name and not by position.
                    listAddresses = geocoder.getFromLocation(latitude,
                            longitude, 1);
                    if (null != listAddresses && listAddresses.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        Address returnedAddress = listAddresses.get(0);
                        // Each part carries its own trailing delimiter, so with only a locality
                        // "Springfield" and a country code "US" present the result is
                        // "Springfield, US/".
                        appendIfNotEmpty(sb, returnedAddress.getSubLocality(), ", ");
                        appendIfNotEmpty(sb, returnedAddress.getLocality(), ", ");
                        appendIfNotEmpty(sb, returnedAddress.getPostalCode(), " - ");
                        appendIfNotEmpty(sb, returnedAddress.getCountryCode(), "/");
                        appendIfNotEmpty(sb, returnedAddress.getCountryName(), "");
                        gpsIssueLocation = sb.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        return gpsIssueLocation;
    }

    @Override
    protected void onPostExecute(String gpsIssueLocation) {
        // The callback wins when both are given; the text view is filled only without a callback,
        // and with neither nothing happens.
        if (igpsLocationName != null) {
            igpsLocationName.onLocationAddressName(gpsIssueLocation);
        } else if (mLocationTxt != null) {
            mLocationTxt.setText(context.getString(R.string.issue_location_card_lbl, gpsIssueLocation));
            mLocationTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The value and its delimiter are appended together or not at all; a null or empty value adds
     * nothing.
     */
    private void appendIfNotEmpty(StringBuilder sb, String value, String delimiter) {
        if (!TextUtils.isEmpty(value)) {
            sb.append(value);
            sb.append(delimiter);
        }
    }
}
