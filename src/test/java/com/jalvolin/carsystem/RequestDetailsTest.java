package com.jalvolin.carsystem;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvolin.carsystem.activities.RequestDetailsActivity;
import com.jalvolin.carsystem.controllers.LogOperationController;
import com.jalvolin.carsystem.controllers.RequestsController;
import com.jalvolin.carsystem.entities.ActionNameType;
import com.jalvolin.carsystem.entities.OperationNameType;
import com.jalvolin.carsystem.gateway.Gateway;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.WorkaroundMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RequestDetailsTest extends AppTest {

    @Before
    public void freeDriver() throws Exception {
        driverOnDuty();
    }

    private RequestDetailsActivity details(int issueId) throws Exception {
        Host.deliverPush(app, GATEWAY.pushMessage("add", issueId));
        Intent open = new Intent(app, RequestDetailsActivity.class).putExtra(RequestDetailsActivity.RQ_SERVERID, issueId);
        return Robolectric.buildActivity(RequestDetailsActivity.class, open).setup().get();
    }

    private static GoogleMap map(RequestDetailsActivity details) {
        final GoogleMap[] ready = new GoogleMap[1];
        ((WorkaroundMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(map -> ready[0] = map);
        Host.idleUntil("the map", () -> ready[0] != null);
        return ready[0];
    }

    private static AlertDialog acceptDialog(RequestDetailsActivity details, int hours, int minutes, String cost) {
        details.findViewById(R.id.btnAcceptRequest).performClick();
        // the dialog hooks its accept button up once it has been shown
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_hours)).setSelection(hours);
        ((Spinner) dialog.findViewById(R.id.spinner_minutes)).setSelection(minutes);
        ((EditText) dialog.findViewById(R.id.tv_estimated_cost)).setText(cost);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static String text(RequestDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void aRequestShowsOnTheMapAndIsAccepted() throws Exception {
        RequestDetailsActivity details = details(502);
        assertEquals("Repair on site", text(details, R.id.issue_type_name));
        assertEquals("Tow truck / B-AC-1011", text(details, R.id.tv_selected_car));
        GoogleMap map = map(details);
        Host.idleUntil("the request's marker", () -> map.getMarkers().size() == 1);
        MarkerOptions marker = map.getMarkers().get(0);
        assertEquals(52.5030, marker.getPosition().latitude, 1e-9);
        assertEquals(13.3320, marker.getPosition().longitude, 1e-9);
        // Robolectric's geocoder finds no address, which the app shows as "-"
        assertEquals("-", marker.getTitle());

        acceptDialog(details, 1, 2, "45");
        waitForEvent("accepted issue 502 by " + DRIVER + " car 11 cost 45 time 1:30");
        Host.idleUntil("the waiting label", () -> details.findViewById(R.id.tv_wait_for_approval).getVisibility() == View.VISIBLE);
        assertEquals(502, LogOperationController.getInstance().getAcceptedRequestServerId());
        // the logged request has no action or operation yet
        assertEquals(ActionNameType.NONE, LogOperationController.getInstance().getCurrentOperation().getActionName());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.btnAcceptRequest).getVisibility());
    }

    @Test
    public void aZeroTimeOrAnEmptyCostIsRefused() throws Exception {
        RequestDetailsActivity details = details(502);
        AlertDialog accept = acceptDialog(details, 0, 0, "45");
        waitForDialog(app.getString(R.string.estimation_not_valid));

        ((Spinner) accept.findViewById(R.id.spinner_hours)).setSelection(2);
        ((EditText) accept.findViewById(R.id.tv_estimated_cost)).setText("");
        accept.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(app.getString(R.string.estimated_cost_empty));

        assertTrue(accept.isShowing());
        assertFalse(LogOperationController.getInstance().existsOpItems());
    }

    @Test
    public void aRequestTakenByAnotherUserIsDropped() throws Exception {
        RequestDetailsActivity details = details(504);
        acceptDialog(details, 1, 0, "45");
        waitForDialog(app.getString(R.string.issue_accepted_by_another_user));

        Host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(RequestsController.getInstance().existsRequestByServerId(504));
        assertEquals("RequestsActivity", startedScreen(details));
    }

    @Test
    public void aRequestAlreadyTakenByThisUserIsRefused() throws Exception {
        RequestDetailsActivity details = details(502);
        String token = ACRCarSystemSettings.getInstance().get(app, "authtoken");
        assertEquals(100, Gateway.acceptIssue(token, "502", "10", "0:30", "11"));

        acceptDialog(details, 1, 0, "45");
        waitForDialog(app.getString(R.string.issue_accepted_by_you));
        assertFalse(LogOperationController.getInstance().existsOpItems());
    }

    @Test
    public void reachedOperationAndFinishedResumeAfterARestart() throws Exception {
        accepted(502, ActionNameType.ACCEPTED);
        RequestDetailsActivity details = launch(RequestDetailsActivity.class);
        assertEquals(app.getString(R.string.issue_received_lbl), text(details, R.id.btnAcceptRequest));

        details.findViewById(R.id.btnAcceptRequest).performClick();
        waitForEvent("action issue 502 reached");
        // once reached, the request's own type is reported as the operation
        waitForEvent("operation issue 502 repair");
        assertEquals(ActionNameType.REACHED, LogOperationController.getInstance().getAcceptedRequestActionName(502));
        assertEquals(app.getString(R.string.issue_finished_lbl), text(details, R.id.btnAcceptRequest));

        RequestDetailsActivity restarted = launch(RequestDetailsActivity.class);
        Spinner operations = restarted.findViewById(R.id.spinner_operations);
        assertEquals(View.VISIBLE, operations.getVisibility());
        assertEquals(OperationNameType.REPAIR.ordinal(), operations.getSelectedItemPosition());
        operations.setSelection(OperationNameType.RECOVER.ordinal());
        waitForEvent("operation issue 502 recover");
        Host.idleUntil("the operation logged",
                () -> LogOperationController.getInstance().getAcceptedRequestOpName(502) == OperationNameType.RECOVER);

        RequestDetailsActivity again = launch(RequestDetailsActivity.class);
        assertEquals(OperationNameType.RECOVER.ordinal(), ((Spinner) again.findViewById(R.id.spinner_operations)).getSelectedItemPosition());
        again.findViewById(R.id.btnAcceptRequest).performClick();
        waitForEvent("action issue 502 finished");
        waitForScreen(again, "RequestFeedbackActivity");
        assertTrue(LogOperationController.getInstance().isOperationFinished());
        List<String> events = GATEWAY.events();
        assertEquals(1, events.stream().filter("operation issue 502 repair"::equals).count());
    }

    @Test
    public void aTowRequestShowsTheTowPanelTheRouteAndTheMapsLink() throws Exception {
        // a phone with the maps app that opens geo: links
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        PackageInfo mapsApp = new PackageInfo();
        mapsApp.packageName = maps.getPackageName();
        Shadows.shadowOf(app.getPackageManager()).installPackage(mapsApp);
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);

        accepted(501, ActionNameType.REACHED);
        Host.deliverPush(app, GATEWAY.pushMessage("tow_location", 501));
        RequestDetailsActivity details = launch(RequestDetailsActivity.class);

        assertEquals(View.VISIBLE, details.findViewById(R.id.table_layout_tow).getVisibility());
        assertEquals("Berlin Tow Service", text(details, R.id.service_name));
        GoogleMap map = map(details);
        Host.idleUntil("both markers and the route", () -> map.getMarkers().size() == 2 && map.getPolylines().size() == 1);
        assertTrue(GATEWAY.events().contains("route 52.520000,13.405000 -> 52.480000,13.440000"));
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(5, route.size());
        assertEquals(52.52, route.get(0).latitude, 1e-9);
        assertEquals(13.44, route.get(4).longitude, 1e-9);

        Host.idleUntil("the route link", () -> details.findViewById(R.id.tr_tow_route_location).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.btnViewTowRoute).performClick();
        Intent geoLink = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals("geo:52.520000,13.405000?z=14&q=52.480000,13.440000 (Berlin Tow Service)", geoLink.getDataString());
        assertNull(Shadows.shadowOf(details).getNextStartedActivity());
    }
}
