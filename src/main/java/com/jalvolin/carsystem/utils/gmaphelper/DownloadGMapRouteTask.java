package com.jalvolin.carsystem.utils.gmaphelper;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalvolin.carsystem.gateway.GatewayHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Downloads the driving route between two points from the directions web service and draws it on
 * the map as a polyline.
 */
public class DownloadGMapRouteTask extends AsyncTask<Void, Void, List<LatLng>> {

    /**
     * The "directions.url" system property points runs at another directions service, such as
     * the stand-in on this machine.
     */
    private static final String DIRECTIONS_URL = System.getProperty("directions.url",
            "https://maps.googleapis.com/maps/api/directions/json");

    private GoogleMap map;
    private LatLng from, to;

    public DownloadGMapRouteTask(GoogleMap map, LatLng from, LatLng to) {
        this.map = map;
        this.from = from;
        this.to = to;
    }

    /**
     * Returns the start of every step of every leg of the first route, then the route's end; null
     * when the download or the parsing fails.
     */
    @Override
    protected List<LatLng> doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            String url = String.format(Locale.ENGLISH, "%s?origin=%f,%f&destination=%f,%f&mode=driving",
                    DIRECTIONS_URL, from.latitude, from.longitude, to.latitude, to.longitude);
            connection = (HttpURLConnection) new URL(url).openConnection();
            JSONObject directions = new JSONObject(GatewayHandler.readText(connection.getInputStream()));

            List<LatLng> points = new ArrayList<>();
            JSONArray legs = directions.getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
            JSONObject lastStep = null;
            for (int i = 0; i < legs.length(); i++) {
                JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
                for (int j = 0; j < steps.length(); j++) {
                    lastStep = steps.getJSONObject(j);
                    points.add(toLatLng(lastStep.getJSONObject("start_location")));
                }
            }
            if (lastStep != null) {
                points.add(toLatLng(lastStep.getJSONObject("end_location")));
            }
            return points;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static LatLng toLatLng(JSONObject location) throws Exception {
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }

    @Override
    protected void onPostExecute(List<LatLng> points) {
        if (points != null && !points.isEmpty()) {
            map.addPolyline(new PolylineOptions().addAll(points).color(Color.BLUE));
        }
    }
}
