/*
 * Tests location reporting through Robolectric's location manager. fix advances the main looper 31
 * seconds and simulates a GPS fix, and listening tells whether a GPS request is registered. Each
 * test checks the gateway's location events. A free driver reports every fix until logout, and an
 * unavailable driver reports one fix and stops listening. A denied permission leads to a
 * permission request with no listening, and disabled providers lead to a dialog that opens the
 * location settings.
 */
package com.jalvolin.carsystem;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.jalvolin.carsystem.activities.CarListActivity;
import com.jalvolin.carsystem.activities.DashboardActivity;
import com.jalvolin.carsystem.activities.SplashActivity;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LocationTest extends AppTest {

    private ShadowLocationManager locationManager() {
        return Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * A GPS fix, half a minute after the last one, as the app asks for.
     */
    private void fix(double latitude, double longitude) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // The fix carries the advanced elapsed clock and the current wall time, so it is newer
        // than any fix given before it.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        locationManager().simulateLocation(location);
    }

    private boolean listening() {
        // True while at least one GPS location request is registered.
        return !locationManager().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
    }

    /**
     * Starts the app as the phone does, through the splash, for a driver already on duty.
     */
    private Activity startedOnDuty() throws Exception {
        driverOnDuty();
        // follow launches the screen the splash starts, which must be the dashboard for an on-duty
        // driver; the services it started are then run so the location service is up.
        Activity dashboard = Host.follow(launch(SplashActivity.class));
        assertTrue(dashboard instanceof DashboardActivity);
        Host.runServices(app);
        return dashboard;
    }

    @Test
    public void aFreeDriverReportsEveryFixUntilLogout() throws Exception {
        startedOnDuty();
        fix(52.1, 13.1);
        waitForEvent("location " + DRIVER + " 52.1 13.1");
        fix(52.2, 13.2);
        waitForEvent("location " + DRIVER + " 52.2 13.2");

        CarListActivity carList = launch(CarListActivity.class);
        ViewGroup menu = carList.findViewById(R.id.menu1);
        // The last child of menu1 opens the menu whose logout item is clicked next.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        carList.findViewById(R.id.logout).performClick();
        waitForScreen(carList, "LoginActivity");
        // Handles the stop logout recorded, destroying the location service before listening is
        // checked.
        Host.runServices(app);

        assertFalse(listening());
        fix(52.3, 13.3);
        // One looper pass with a condition that always holds gives the fix a chance to be
        // reported; the event must still be absent.
        Host.idleUntil("a moment", () -> true);
        assertFalse(GATEWAY.events().contains("location " + DRIVER + " 52.3 13.3"));
    }

    @Test
    public void anUnavailableDriverReportsOnce() throws Exception {
        driverOnDuty();
        // Status id 3 is unavailable, so the dashboard registers for one fix and drops the request
        // after reporting it.
        ACRCarSystemSettings.getInstance().putLong(app, "selstatus_servId", 3);
        launch(DashboardActivity.class);
        assertTrue(listening());

        fix(52.1, 13.1);
        waitForEvent("location " + DRIVER + " 52.1 13.1");
        assertFalse(listening());
    }

    @Test
    public void withoutPermissionTheAppAsksAndReportsNothing() throws Exception {
        driverOnDuty();
        // Both location permissions are denied after install granted them, so the dashboard must
        // ask for fine location first and register nothing.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DashboardActivity dashboard = launch(DashboardActivity.class);

        String[] asked = Shadows.shadowOf(dashboard).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertFalse(listening());
    }

    @Test
    public void withLocationOffTheAppOffersItsSettings() throws Exception {
        driverOnDuty();
        // With GPS and network both off, the dashboard shows open_location_settings; its positive
        // button starts the system location settings for a result.
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        DashboardActivity dashboard = launch(DashboardActivity.class);

        waitForDialog(app.getString(R.string.open_location_settings));
        Host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent settings = Shadows.shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }
}
