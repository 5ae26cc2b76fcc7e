package com.jalvolin.carsystem;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvolin.carsystem.activities.DashboardActivity;
import com.jalvolin.carsystem.activities.RequestDetailsActivity;
import com.jalvolin.carsystem.activities.RequestsActivity;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RequestsTest extends AppTest {

    @Before
    public void twoRequests() throws Exception {
        driverOnDuty();
        Host.deliverPush(app, GATEWAY.pushMessage("add", 502));
        Host.deliverPush(app, GATEWAY.pushMessage("add", 503));
    }

    private RequestsActivity requestList() throws Exception {
        DashboardActivity dashboard = launch(DashboardActivity.class);
        View requests = dashboard.findViewById(R.id.btnRequests);
        assertEquals(View.VISIBLE, requests.getVisibility());
        requests.performClick();
        return (RequestsActivity) Host.follow(dashboard);
    }

    private static View row(RequestsActivity list, String type) {
        RecyclerView rows = Host.laidOut((RecyclerView) list.findViewById(R.id.rv_requests));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.issue_type_card_lbl)).getText().toString().contains(type)) {
                return row;
            }
        }
        throw new AssertionError("no " + type + " request in the list");
    }

    @Test
    public void theListOpensARequestForAPickedCar() throws Exception {
        RequestsActivity list = requestList();
        assertEquals(2, Host.laidOut((RecyclerView) list.findViewById(R.id.rv_requests)).getChildCount());

        row(list, "Repair").findViewById(R.id.btnRequestDetails).performClick();
        Intent details = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(RequestDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(502, details.getIntExtra(RequestDetailsActivity.RQ_SERVERID, -1));
        assertEquals(11, ACRCarSystemSettings.getInstance().getLong(app, "selcaritem_servId", -1));
    }

    @Test
    public void aRequestForACarNotPickedDoesNotOpen() throws Exception {
        RequestsActivity list = requestList();
        row(list, "Taxi").findViewById(R.id.btnRequestDetails).performClick();
        waitForDialog(app.getString(R.string.rq_no_available_car));
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());
    }
}
