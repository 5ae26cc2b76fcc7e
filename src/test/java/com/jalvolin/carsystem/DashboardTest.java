/*
 * Tests the dashboard's status button against Host.GATEWAY. The cases are going free from
 * unavailable, going unavailable behind a confirm dialog that can be cancelled, and a gateway
 * refusal that puts the old status back. Each test reads the stored status server id, the button's
 * text and progress, the current_status label and the gateway's event strings. It polls with
 * Host.idleUntil because the update finishes in the background.
 */
package com.jalvolin.carsystem;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jalvolin.carsystem.activities.DashboardActivity;
import com.jalvolin.carsystem.controllers.RequestsController;
import com.jalvolin.carsystem.controllers.SelectedCarsController;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.circularbutton.CircularProgressButton;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DashboardTest extends AppTest {

    /**
     * Returns -1 when no status is stored; the tests compare against 1 for free and 3 for
     * unavailable.
     */
    private long storedStatus() {
        return ACRCarSystemSettings.getInstance().getLong(app, "selstatus_servId", -1);
    }

    private static String text(DashboardActivity dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    @Test
    public void goingFreeShowsProgressThenOffersUnavailable() throws Exception {
        signInWithServerData();
        SelectedCarsController.getInstance().addSelectedCarItem(11);
        DashboardActivity dashboard = launch(DashboardActivity.class);
        CircularProgressButton status = dashboard.findViewById(R.id.btnStatus);
        assertEquals("Unavailable", text(dashboard, R.id.current_status));
        assertEquals("Free", status.getText().toString());
        assertEquals(0, status.getProgress());

        // Progress 50 with empty text is the busy state while the update runs; it returns to 0
        // once the reply is drawn.
        status.performClick();
        assertEquals(50, status.getProgress());
        assertEquals("", status.getText().toString());

        waitForEvent("status " + DRIVER + " car 11 -> free");
        // The gateway event can be logged before the screen is redrawn, so progress 0 is awaited
        // separately before the labels are checked.
        Host.idleUntil("the status redrawn", () -> status.getProgress() == 0);
        assertEquals("Free", text(dashboard, R.id.current_status));
        assertEquals("Unavailable", status.getText().toString());
        assertEquals(1, storedStatus());
    }

    @Test
    public void goingUnavailableAsksFirstThenDropsTheRequests() throws Exception {
        driverOnDuty();
        // Pushed request 502 gives the driver an open request, which shows btnRequests and is what
        // going unavailable must drop.
        Host.deliverPush(app, GATEWAY.pushMessage("add", 502));
        DashboardActivity dashboard = launch(DashboardActivity.class);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btnRequests).getVisibility());

        dashboard.findViewById(R.id.btnStatus).performClick();
        waitForDialog(app.getString(R.string.change_status_to_unavailable_msg));
        // Cancelling keeps the stored status at 1 and keeps the request, so the second click below
        // must raise the same dialog again.
        Host.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, storedStatus());
        assertTrue(RequestsController.getInstance().existsRequestItems());

        dashboard.findViewById(R.id.btnStatus).performClick();
        waitForDialog(app.getString(R.string.change_status_to_unavailable_msg));
        Host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitForEvent("status " + DRIVER + " car 11 -> unavailable");
        Host.idleUntil("the status redrawn", () -> "Unavailable".equals(text(dashboard, R.id.current_status)));
        // After the confirmed change the stored id is 3, the requests are gone and btnRequests is
        // hidden.
        assertEquals(3, storedStatus());
        assertFalse(RequestsController.getInstance().existsRequestItems());
        assertEquals(View.GONE, dashboard.findViewById(R.id.btnRequests).getVisibility());
    }

    @Test
    public void aRefusedUpdateRestoresThePreviousStatus() throws Exception {
        driverOnDuty();
        // car 21 is another user's, so the gateway refuses the status for it
        SelectedCarsController.getInstance().addSelectedCarItem(21);
        DashboardActivity dashboard = launch(DashboardActivity.class);
        CircularProgressButton status = dashboard.findViewById(R.id.btnStatus);

        status.performClick();
        waitForDialog(app.getString(R.string.change_status_to_unavailable_msg));
        Host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The stored id is already 3 right after confirming, before any reply; the refusal later
        // sets it back to 1.
        assertEquals(3, storedStatus());

        Host.idleUntil("the status restored", () -> storedStatus() == 1 && status.getProgress() == 0);
        assertEquals("Free", text(dashboard, R.id.current_status));
        // No unavailable event is logged for car 11 either, so the refusal for car 21 stopped the
        // update for the whole selection.
        assertFalse(GATEWAY.events().contains("status " + DRIVER + " car 11 -> unavailable"));
    }
}
